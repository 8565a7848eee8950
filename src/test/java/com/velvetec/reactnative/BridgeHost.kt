package com.velvetec.reactnative

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Does React Native's part: a bridge context on an activity, the package's module, JS's event emitter. */
class BridgeHost(resumed: Boolean = true) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val events = mutableListOf<Pair<String, Any?>>()
    val context = ReactApplicationContext(activity.application).apply {
        registerJSModule(RCTNativeAppEventEmitter::class.java, RCTNativeAppEventEmitter { name, data -> events += name to data })
    }
    val module = RNVelveTecSdkWrapperPackage().createNativeModules(context).single() as RNVelveTecSdkWrapperModule

    init {
        if (resumed) context.onHostResume(activity)
    }

    /** A promise as JS sees it: unsettled, resolved with a value, or rejected with a code and message. */
    class Outcome : Promise {
        var settled: String? = null
        override fun resolve(value: Any?) { settled = "resolved: $value" }
        override fun reject(code: String, message: String?) { settled = "rejected: $code $message" }
        override fun toString() = settled ?: "pending"
    }

    fun call(method: RNVelveTecSdkWrapperModule.(Promise) -> Unit): String = Outcome().also { module.method(it) }.toString()

    /** Lets the licence server's answers arrive. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
