package com.dortanix.themes.root.util

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Scales its image to fill the view and crops the overflow at a chosen point.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private var cropX = 0f
    private var cropY = 0f

    init {
        scaleType = ScaleType.MATRIX
    }

    /**
     * Where the visible part sits within the overflow, as fractions from 0 to 1; 0, 0 keeps the
     * top left corner and 1, 1 the bottom right one.
     */
    fun setCropPosition(x: Float, y: Float) {
        cropX = x
        cropY = y
        updateMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        updateMatrix()
        return changed
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateMatrix()
    }

    private fun updateMatrix() {
        val image = drawable ?: return
        val viewWidth = (width - paddingLeft - paddingRight).toFloat()
        val viewHeight = (height - paddingTop - paddingBottom).toFloat()
        val imageWidth = image.intrinsicWidth.toFloat()
        val imageHeight = image.intrinsicHeight.toFloat()
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) return
        val scale = maxOf(viewWidth / imageWidth, viewHeight / imageHeight)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate((viewWidth - imageWidth * scale) * cropX, (viewHeight - imageHeight * scale) * cropY)
        imageMatrix = matrix
    }
}
