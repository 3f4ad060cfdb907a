/*
 * Saves a language through the Locale module and checks that ReviewActivity, opened afterwards,
 * uses it both for its configuration and for its strings.
 */
package com.cyrerio.unsmiseclaims.locale_module

import android.graphics.Bitmap
import android.widget.TextView
import com.cyrerio.unsmiseclaims.JavaScriptSide
import com.cyrerio.unsmiseclaims.R
import com.cyrerio.unsmiseclaims.scan_module.review.ReviewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocaleModuleTest {
    private fun openScanScreen(): ReviewActivity {
        // The review screen works on the static cachedBitmap, so each opening seeds it with a
        // small blank bitmap first.
        ReviewActivity.cachedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        return Robolectric.buildActivity(ReviewActivity::class.java).setup().get()
    }

    @Test
    fun scanScreensShowTheLanguageJavaScriptSaved() {
        val js = JavaScriptSide()
        val english = openScanScreen()
        // This screen is opened before setLocale, so it shows the language in use when none has
        // been saved.
        assertEquals("en", english.resources.configuration.locales[0].language)
        assertEquals("Review", english.findViewById<TextView>(R.id.titleText).text)

        js.module<LocaleModule>("Locale").setLocale("fr")
        val french = openScanScreen()
        assertEquals("fr", french.resources.configuration.locales[0].language)
        assertEquals("Vérifier", french.findViewById<TextView>(R.id.titleText).text)
    }
}
