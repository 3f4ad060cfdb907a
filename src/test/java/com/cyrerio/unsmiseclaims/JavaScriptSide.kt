/*
 * One instance per test sets up MainActivity and takes the React context from MainApplication's
 * host. It keeps two ordered lists: events, for what the context sends to JavaScript, and results,
 * for callback and promise answers.
 */
package com.cyrerio.unsmiseclaims

import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Plays the JavaScript side in tests: starts the app as Android does and records what comes back. */
class JavaScriptSide {
    val activity: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val context: ReactContext =
        (RuntimeEnvironment.getApplication() as MainApplication).reactNativeHost.reactContext
    val events = mutableListOf<Pair<String, Any?>>()
    val results = mutableListOf<Any?>()

    init {
        // Each message is read as an event name, args[0], and its payload, args[1].
        context.setJavaScriptReceiver { _, _, args -> events.add(args[0] as String to args[1]) }
    }

    /**
     * The cast is unchecked, so a wrong type fails only where the result is used as a concrete
     * class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : NativeModule> module(name: String): T = context.getNativeModule(name) as T

    /**
     * A callback's arguments are kept as a list, so a single answer X reads as listOf(X).
     */
    val callback = Callback { args -> results.add(args.toList()) }

    val promise = object : Promise {
        override fun resolve(value: Any?) {
            results.add(value)
        }

        override fun reject(code: String, message: String) {
            // The code is dropped, so tests compare the text rejected: followed by the message.
            results.add("rejected: $message")
        }
    }
}

/** Runs the main thread's work until the condition holds, for at most five seconds. */
fun waitFor(condition: () -> Boolean) {
    // Robolectric's clock stands still in the app's instrumented package: count the waits instead.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
