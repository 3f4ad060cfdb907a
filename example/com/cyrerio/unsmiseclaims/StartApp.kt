/*
 * Builds MainActivity through Robolectric and takes the React context from MainApplication's host.
 * It then finds the named module's @ReactMethod by reflection and invokes it with arguments made
 * to fit its parameter types. Every reply, whether through a callback, a promise or the context's
 * JavaScript receiver, goes through answer, which prints it and sets answered.
 */
package com.cyrerio.unsmiseclaims

import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does (MainApplication, then MainActivity) and plays the JavaScript
 * side: calls -Dcall=Module.method with the comma-separated -Dargs (a map as key=value;key=value)
 * and prints what comes back through callbacks, promises and device events.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val context = (activity.application as MainApplication).reactNativeHost.reactContext
        var answered = false
        fun answer(text: String) {
            println(text)
            answered = true
        }
        context.setJavaScriptReceiver { module, method, args -> answer("$module.$method ${args.toList()}") }

        // The property needs at least one dot, and any text after a second dot is dropped.
        val (moduleName, methodName) = System.getProperty("call").split(".")
        val module = context.getNativeModule(moduleName) ?: error("No module named $moduleName")
        // Overloads are not told apart: the first @ReactMethod with the name is taken.
        val method = module.javaClass.methods.first { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
        val given = ArrayDeque(System.getProperty("args", "").split(",").filter { it.isNotEmpty() })
        // Each parameter other than Callback, Promise and ReadableMap takes the next -Dargs entry,
        // in order, as a String.
        val arguments = method.parameterTypes.map { type ->
            when (type) {
                Callback::class.java -> Callback { answer("callback ${it.toList()}") }
                Promise::class.java -> object : Promise {
                    override fun resolve(value: Any?) = answer("resolved $value")
                    override fun reject(code: String, message: String) = answer("rejected $code: $message")
                }
                ReadableMap::class.java -> JavaOnlyMap().apply {
                    // A map takes one -Dargs entry, split on ; into pairs that are cut at the
                    // first =, so a=1;b=x=y gives a to 1 and b to x=y.
                    given.removeFirst().split(";").forEach { putString(it.substringBefore("="), it.substringAfter("=")) }
                }
                else -> given.removeFirst()
            }
        }
        method.invoke(module, *arguments.toTypedArray())
        // Each round without a reply runs queued main-thread work and sleeps 10 ms, so about ten
        // seconds pass before the returned line is printed.
        repeat(1000) {
            if (!answered) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        if (!answered) println("$moduleName.$methodName returned")
    }
}
