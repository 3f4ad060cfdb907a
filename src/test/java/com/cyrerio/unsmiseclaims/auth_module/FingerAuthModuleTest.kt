/*
 * Drives the BiometricAuthentication module the way JavaScript would, with Robolectric's shadow
 * biometric manager, keyguard and prompt standing in for the device. The failed-attempt count is
 * kept both in the module and in SharedPrefHelper storage, so a module built later on the same app
 * reads it back, and the tests check both copies. Prompt outcomes arrive on later main-thread
 * turns, which is why the tests wait on them.
 */
package com.cyrerio.unsmiseclaims.auth_module

import android.app.KeyguardManager
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import com.cyrerio.unsmiseclaims.JavaScriptSide
import com.cyrerio.unsmiseclaims.waitFor
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class FingerAuthModuleTest {
    private val js = JavaScriptSide()
    private val module: FingerAuthModule = js.module("BiometricAuthentication")
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Opens the prompt and waits until Robolectric shows it, because the ShadowBiometricPrompt
     * calls that follow act on the current session.
     */
    private fun authenticate() {
        val options = Arguments.createMap()
        options.putString("cancelButtonText", "Cancel")
        options.putString("dialogDescription", "Sign in")
        module.authenticateAndroid(options, js.callback)
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
    }

    private fun attempts(module: FingerAuthModule): Any? {
        module.getLoginAttempts(js.callback)
        // Reads the reply at once, so getLoginAttempts must call back before it returns. Removing
        // the entry keeps results from growing while waitFor polls this helper.
        return (js.results.removeAt(js.results.size - 1) as List<*>)[0]
    }

    @Test
    fun isSupportedReportsEachBiometricStatus() {
        val biometric: ShadowBiometricManager = Shadow.extract(app.getSystemService(BiometricManager::class.java))
        val seen = mutableListOf<Any?>()
        biometric.setCanAuthenticate(true)
        // Each call answers for the state set just before it, and the lambda keeps only the first
        // argument, so seen follows the order of the four calls.
        module.isSupported { seen.add(it[0]) }
        biometric.setCanAuthenticate(false)
        module.isSupported { seen.add(it[0]) }
        biometric.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE)
        module.isSupported { seen.add(it[0]) }
        biometric.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
        module.isSupported { seen.add(it[0]) }
        assertEquals(listOf("ANDROID_FINGERPRINT", "ANDROID_NO_HARDWARE", "BIOMETRIC_ERROR_HW_UNAVAILABLE",
            "ANDROID_FINGER_NONE_ENROLLED"), seen)
    }

    @Test
    fun isPassCodeEnabledFollowsTheKeyguard() {
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        keyguard.setIsKeyguardSecure(true)
        // Both answers are present without waiting, so isPassCodeEnabled calls back before it
        // returns.
        module.isPassCodeEnabled(js.callback)
        keyguard.setIsKeyguardSecure(false)
        module.isPassCodeEnabled(js.callback)
        assertEquals(listOf(listOf("PASS_CODE_SECURE"), listOf("PASS_CODE_NOT_SECURE")), js.results)
    }

    @Test
    fun successCallsBackAndClearsTheCount() {
        authenticate()
        ShadowBiometricPrompt.failCurrentSessionOnce()
        // One rejected finger raises the count to 1 before success is tried.
        waitFor { attempts(module) == 1 }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitFor { js.results.contains(listOf("AUTHENTICATION_SUCCESS")) }
        assertEquals(0, attempts(module))
        // A module on a new context still reads 0, so success clears the stored count as well.
        assertEquals(0, attempts(FingerAuthModule(ReactApplicationContext(app))))
    }

    @Test
    fun errorsGoOutAsEvents() {
        authenticate()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        waitFor { js.events.isNotEmpty() }
        assertEquals("AUTHENTICATION_ERROR_EVENT", js.events[0].first)
        // The prompt's message text is not sent: the payload holds only response_type.
        assertEquals(mapOf("response_type" to "FINGERPRINT_ERROR_LOCKOUT"), js.events[0].second)
    }

    @Test
    fun fifthRejectedFingerAcrossARestartReachesTheMaximum() {
        repeat(4) { authenticate(); ShadowBiometricPrompt.failCurrentSessionOnce() }
        // The count is stored after it is raised in memory: wait for the stored one.
        waitFor { SharedPrefHelper.getInstance(app).getInt(SharedPrefHelper.KEY_PREF_SCAN_ATTEMPT) == 4 }
        // Four failures stay under the limit, so no event has been sent yet.
        assertEquals(emptyList<Any>(), js.events)

        val restarted = FingerAuthModule(js.context as ReactApplicationContext)
        // A module built afresh reads the four stored failures, and the fifth failure then sends
        // MAX_ATTEMPT_REACHED_MESSAGE.
        assertEquals(4, attempts(restarted))
        restarted.authenticateAndroid(Arguments.createMap().apply {
            putString("cancelButtonText", "Cancel"); putString("dialogDescription", "Sign in")
        }, js.callback)
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.failCurrentSessionOnce()
        waitFor { js.events.isNotEmpty() }
        assertEquals(mapOf("response_type" to "MAX_ATTEMPT_REACHED_MESSAGE"), js.events[0].second)

        module.resetLoginAttempts(js.callback)
        assertEquals(listOf("RESET_SUCCESS"), js.results.last())
        // resetLoginAttempts answers before it returns and also clears storage, so yet another new
        // module reads 0.
        assertEquals(0, attempts(FingerAuthModule(js.context as ReactApplicationContext)))
    }
}
