/*
 * Runs one scripted session against a single BridgeHost, printing each call's promise outcome
 * followed by only the events emitted since the previous print. The host, its client and its event
 * list persist from one section to the next, so each section starts from the state the last one
 * left: licence refusals, the refused second start, the cancelled request and the invalidated
 * session all shape later output.
 */
package com.velvetec.reactnative

import android.content.Context
import android.location.LocationManager
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** README run: calls the bridge as JS would and prints each promise and event. */
@RunWith(RobolectricTestRunner::class)
class VelveTecBridgeExample {
    private val host = BridgeHost()
    /**
     * Count of events already printed; show moves it forward so each event prints once.
     */
    private var shown = 0

    private fun show(call: String, outcome: String) {
        println("$call -> $outcome")
        host.events.drop(shown).forEach { (name, data) -> println("    event $name $data") }
        shown = host.events.size
    }

    /**
     * Idling lets pending licence answers arrive, and their events print under a heading with an
     * empty outcome.
     */
    private fun licenceAnswers() {
        host.idle()
        show("(licence server answers)", "")
    }

    @Test
    fun run() {
        val args = JavaOnlyMap.of(
            "license", "my-licence", "userId", "user-42", "reason", "login", "userSessionId", "session-1",
            "reason_code", "RC1", "custom_fields", JavaOnlyMap.of("team", "blue")
        )
        println("== requestGeolocation")
        // The missing license key is rejected before any client exists.
        show("requestGeolocation(no license)", host.call { requestGeolocation(JavaOnlyMap.of("userId", "u", "reason", "r"), it) })
        show("requestGeolocation($args)", host.call { requestGeolocation(args, it) })
        licenceAnswers()
        println("== updating")
        show("startUpdating", host.call { startUpdating(args, it) })
        show("isIndoorUpdating", host.call { isIndoorUpdating(it) })
        show("stopUpdating", host.call { stopUpdating(args, it) })
        // This second start is the one the licence server refuses when the looper next idles.
        show("startUpdating", host.call { startUpdating(args, it) })
        licenceAnswers()
        println("== cancellation")
        // The earlier request was ended by the licence refusal, so a new one is accepted.
        show("requestGeolocation", host.call { requestGeolocation(args, it) })
        show("isGeolocationInProgress", host.call { isGeolocationInProgress(it) })
        show("cancelCurrentGeolocation(USER)", host.call { cancelCurrentGeolocation("USER", "changed my mind", it) })
        show("isGeolocationInProgress", host.call { isGeolocationInProgress(it) })
        println("== my IP")
        show("startMyIpService", host.call { startMyIpService(args, it) })
        show("isMyIpServiceRunning", host.call { isMyIpServiceRunning(it) })
        licenceAnswers()
        show("ackMyIpSuccess", host.call { ackMyIpSuccess(it) })
        show("stopMyIpService", host.call { stopMyIpService(it) })
        println("== session and time")
        show("getCurrentUserSessionID", host.call { getCurrentUserSessionID(it) })
        show("getReasonCode", host.call { getReasonCode(it) })
        show("getTimeDrift", host.call { getTimeDrift(it) })
        show("getCurrentNetworkTime", host.call { getCurrentNetworkTime(it) })
        show("invalidateUserSession", host.call { invalidateUserSession(it) })
        show("getCurrentUserSessionID", host.call { getCurrentUserSessionID(it) })
        println("== location setting")
        val locationManager = host.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setLocationEnabled(false)
        show("isLocationServiceSettingEnable", host.call { isLocationServiceSettingEnable(it) })
        val pending = BridgeHost.Outcome()
        // Called directly so the pending Outcome can be printed before and after the resume.
        host.module.requestLocationServiceSetting(JavaOnlyMap(), pending)
        show("requestLocationServiceSetting", "$pending, opened ${shadowOf(host.activity).nextStartedActivity?.action}")
        shadowOf(locationManager).setLocationEnabled(true)
        // Resuming the host settles the pending request with the now-enabled setting.
        host.context.onHostResume(host.activity)
        show("(user turns location on and comes back)", "requestLocationServiceSetting $pending")
        println("== errors")
        show("requestGeolocation", host.call { requestGeolocation(args, it) })
        // The first request is still in progress, so this one is rejected and also reported as an
        // error event.
        show("requestGeolocation again", host.call { requestGeolocation(args, it) })
        licenceAnswers()
        // A fresh host that was never resumed has no activity, so even getReasonCode rejects.
        show("getReasonCode without an activity", BridgeHost(resumed = false).call { getReasonCode(it) })
    }
}
