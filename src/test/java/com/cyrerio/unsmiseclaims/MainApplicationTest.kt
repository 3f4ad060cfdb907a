/*
 * Starting MainActivity must make it the React context's current activity and register five
 * modules, each found by, and reporting, the name JavaScript uses for it.
 */
package com.cyrerio.unsmiseclaims

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @Test
    fun mainActivityStartsWithTheAppsFiveModules() {
        val js = JavaScriptSide()
        assertSame(js.activity.get(), js.context.currentActivity)
        for (name in listOf("BiometricAuthentication", "Locale", "RNFileSystem", "Scan", "RNFileDownload")) {
            assertEquals(name, js.module<com.facebook.react.bridge.NativeModule>(name).name)
        }
    }
}
