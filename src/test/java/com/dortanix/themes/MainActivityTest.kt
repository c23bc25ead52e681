/*
 * Checks the first launch of MainActivity with fresh state: the terms screen and the continue
 * button are visible, the launcher icon has a drawable, and the download preview bitmap is 1.5
 * times the height of main_preview.
 */
package com.dortanix.themes

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.messenger.sms.grim.reaper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun firstLaunchShowsTermsWithThemeResources() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.terms_screen).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnContinue).visibility)
        assertNotNull(activity.findViewById<ImageView>(R.id.ivLauncher).drawable)
        val preview = activity.resources.getDrawable(R.drawable.main_preview) as BitmapDrawable
        val mirrored = activity.findViewById<ImageView>(R.id.ivDownloadPreview).drawable as BitmapDrawable
        // Integer arithmetic: a preview 200 pixels high must give 300, and one 201 high gives 301.
        assertEquals(preview.bitmap.height * 3 / 2, mirrored.bitmap.height)
    }
}
