package app.theme.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * The slot that holds a banner ad.
 */
class SmartAdBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs)
