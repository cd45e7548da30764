/*
 * Stand-in for React Native's JS side: the JS engine and its bridge (the host's reactnativejni) cannot run
 * here. It gives the native modules a ReactApplicationContext whose CatalystInstance answers only what they
 * use: the device event emitter, which records every emit(name, data); and it makes the Promises that a JS
 * caller would get, recording how each settled.
 */
package com.pellanex.stubs

import android.app.Activity
import android.app.Application
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.robolectric.Robolectric
import java.lang.reflect.Proxy
import java.util.Collections

class JsBridge(private val app: Application) {
    /** Every event emitted to JS, as "name: data". */
    val events: MutableList<String> = Collections.synchronizedList(mutableListOf())

    val context = ReactApplicationContext(app).also { it.initializeWithInstance(catalystInstance()) }

    /** The activity JS runs in comes to the foreground (LifecycleEventListener.onHostResume). */
    fun resume(activity: Activity) = context.onHostResume(activity)

    /** The app started as the launcher starts it (the package manager's launch intent), its activity in front for JS. */
    @Suppress("UNCHECKED_CAST")
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get().also { resume(it) }
    }

    /** A promise as JS would hand it in; [settled] gets "resolve: value" or "reject: code message". */
    fun promise(settled: (String) -> Unit): Promise = proxy(Promise::class.java) { name, args ->
        if (name == "resolve") settled("resolve: ${args[0]}")
        else settled("reject: " + args.filter { it is String || it is Throwable }
            .joinToString(" ") { if (it is Throwable) it.toString() else it.toString() })
        null
    }

    private fun catalystInstance(): CatalystInstance {
        val thread = proxy(MessageQueueThread::class.java) { _, _ -> null }
        val queues = proxy(ReactQueueConfiguration::class.java) { _, _ -> thread }
        val emitter = proxy(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) { _, args ->
            events.add("${args[0]}: ${args.getOrNull(1)}"); null
        }
        return proxy(CatalystInstance::class.java) { name, _ ->
            when (name) {
                "getReactQueueConfiguration" -> queues
                "getJSModule" -> emitter
                else -> null
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(self)
                "equals" -> self === args?.get(0)
                "toString" -> type.simpleName
                else -> answer(method.name, args ?: emptyArray()).let { r ->
                    r ?: when (method.returnType) {
                        java.lang.Boolean.TYPE -> false
                        Integer.TYPE -> 0
                        java.lang.Long.TYPE -> 0L
                        else -> null
                    }
                }
            }
        } as T
}
