/*
 * Drives the bridge module as JS would, through BridgeHost. Each call's promise outcome is
 * compared as a string, and emitted events are read from the host's list. Licence answers arrive
 * only when a test idles the main looper, so assertions before idle see the state right after a
 * call, and those after it see the refusal. Each test has its own host and argument map, and
 * several tests change args in place, so later calls see earlier puts.
 */
package com.velvetec.reactnative

import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.provider.Settings
import com.facebook.react.bridge.JavaOnlyMap
import com.velvetec.client.VelveTecClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RNVelveTecSdkWrapperModuleTest {
    private val host = BridgeHost()
    /**
     * Holds the three keys a request needs; tests that need options add them to this map.
     */
    private val args = JavaOnlyMap.of("license", "lic", "userId", "u1", "reason", "login")

    private fun locationEnabled(enabled: Boolean) {
        val manager = host.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(enabled)
    }

    /**
     * Formats one recorded event as its name and payload; the default index is the latest one.
     */
    private fun event(index: Int = host.events.size - 1) = host.events[index].let { "${it.first} ${it.second}" }

    @Test
    fun requestGeolocationResolvesThenReportsTheLicenceRefusal() {
        // The promise resolves as soon as the request starts; the refusal arrives later as an
        // event, not as a rejection.
        assertEquals("resolved: Request GeoLocation successfully", host.call { requestGeolocation(args, it) })
        assertEquals("resolved: true", host.call { isGeolocationInProgress(it) })
        // Idling delivers the licence refusal, which ends the geolocation.
        host.idle()
        assertEquals(
            "onVelveTecError {code=3, message=Licence refused for user u1, isNeedRetry=false}", event()
        )
        assertEquals("resolved: false", host.call { isGeolocationInProgress(it) })
    }

    @Test
    fun missingOrBlankRequiredArgumentRejectsBeforeTheClientIsTouched() {
        // A missing key and a key holding only whitespace are both rejected with code UNEXPECTED.
        assertEquals(
            "rejected: UNEXPECTED Not found 'license' parameter",
            host.call { requestGeolocation(JavaOnlyMap.of("userId", "u1", "reason", "r"), it) }
        )
        assertEquals(
            "rejected: UNEXPECTED Not found 'reason' parameter",
            host.call { requestGeolocation(JavaOnlyMap.of("license", "l", "userId", "u1", "reason", " "), it) }
        )
        // No client exists yet, so the session id resolves as an empty string, which prints as
        // nothing after the colon, where after invalidateUserSession it resolves as null.
        assertEquals("resolved: ", host.call { getCurrentUserSessionID(it) })
    }

    @Test
    fun customFieldsKeepGivenValuesAndGetTheMissingDefaults() {
        val given = JavaOnlyMap.of(
            "license", "lic", "userId", "u1", "reason", "login", "reason_code", "RC7",
            "custom_fields", JavaOnlyMap.of("env", "web", "a", "1")
        )
        // Given custom fields are kept and platform_version is added because it is missing; the
        // client singleton for the activity holds the merged map.
        host.call { requestGeolocation(given, it) }
        assertEquals(
            mapOf("env" to "web", "a" to "1", "platform_version" to "1.10.0"),
            VelveTecClient.getInstance(host.activity).customFields
        )
        // The reason_code from the request is what getReasonCode returns.
        assertEquals("resolved: RC7", host.call { getReasonCode(it) })
    }

    @Test
    fun locationServicesOffCancelOnlyWhenAsked() {
        locationEnabled(false)
        // With this flag true and location off, the request ends at once with error code 2.
        args.putBoolean("cancel_if_ls_disabled", true)
        host.call { requestGeolocation(args, it) }
        assertEquals("onVelveTecError {code=2, message=Location services are disabled, isNeedRetry=false}", event())
        assertEquals("resolved: false", host.call { isGeolocationInProgress(it) })

        // putBoolean overwrites the earlier true; the first request has already ended, so this one
        // is accepted and stays in progress.
        args.putBoolean("cancel_if_ls_disabled", false)
        host.call { requestGeolocation(args, it) }
        assertEquals("resolved: true", host.call { isGeolocationInProgress(it) })
    }

    @Test
    fun updatingStartsReportsBluetoothAndStops() {
        // Starting resolves, and the first event is a Bluetooth scan permission error.
        assertEquals("resolved: Start updating successfully", host.call { startUpdating(args, it) })
        assertEquals(
            "onGeolocationBluetoothErrorEvent {code=onBluetoothPermissionNotGranted, message=Bluetooth scan permission is not granted}",
            event(0)
        )
        assertEquals("resolved: true", host.call { isIndoorUpdating(it) })
        // Stopping emits a stopped event with code 0 and ends updating.
        assertEquals("resolved: Stop updating", host.call { stopUpdating(args, it) })
        assertEquals("onGeolocationStoppedUpdatingEvent {code=0, message=No error}", event())
        assertEquals("resolved: false", host.call { isIndoorUpdating(it) })

        // A second start is refused once the looper idles, reported as a stopped event with code
        // 3.
        host.call { startUpdating(args, it) }
        host.idle()
        assertEquals(
            "onGeolocationStoppedUpdatingEvent {code=3, message=The licence server refused the licence}", event()
        )
        assertEquals("resolved: false", host.call { isIndoorUpdating(it) })
    }

    @Test
    fun cancellationReportsWhetherAGeolocationWasCancelled() {
        // Cancelling resolves with the method name even when nothing is running; only the event
        // tells whether anything was cancelled.
        assertEquals("resolved: cancelCurrentGeolocation", host.call { cancelCurrentGeolocation("USER", "no client", it) })
        assertEquals("onGeolocationCancellationFinishedEvent {isCancelled=false, description=No request to cancel}", event())

        host.call { requestGeolocation(args, it) }
        assertEquals("resolved: cancelCurrentGeolocation", host.call { cancelCurrentGeolocation("USER", "changed my mind", it) })
        assertEquals(
            "onGeolocationCancellationFinishedEvent {isCancelled=true, description=Cancelled (USER): changed my mind}", event()
        )
        // Once cancelled, the request produces no licence event on idle, so only the two
        // cancellation events are recorded.
        assertEquals("resolved: false", host.call { isGeolocationInProgress(it) })
        host.idle()
        assertEquals(2, host.events.size)
    }

    @Test
    fun myIpServiceRunsUntilTheLicenceRefusal() {
        // The service counts as running until idle delivers the refusal as onMyIpFailedEvent,
        // whose payload is a map with errorMessage.
        assertEquals("resolved: startMyIpService successfully", host.call { startMyIpService(args, it) })
        assertEquals("resolved: true", host.call { isMyIpServiceRunning(it) })
        host.idle()
        val (name, payload) = host.events.single()
        assertEquals("onMyIpFailedEvent", name)
        assertEquals("Licence refused for user u1", (payload as JavaOnlyMap).getString("errorMessage"))
        assertEquals("resolved: false", host.call { isMyIpServiceRunning(it) })
        // Ack and stop still resolve after the service has stopped.
        assertEquals("resolved: ackMyIpSuccess", host.call { ackMyIpSuccess(it) })
        assertEquals("resolved: stopMyIpServer", host.call { stopMyIpService(it) })
    }

    @Test
    fun sessionAndTimeQueriesNeedAClientAndThenReadIt() {
        // Time drift rejects while no client has been created.
        assertEquals(
            "rejected: UNEXPECTED Can't calculate time drift. Geolocate this person, then try again",
            host.call { getTimeDrift(it) }
        )
        // A session id given in the request is what getCurrentUserSessionID returns later.
        args.putString("userSessionId", "s-1")
        host.call { requestGeolocation(args, it) }
        assertEquals("resolved: s-1", host.call { getCurrentUserSessionID(it) })
        // Network time is null until the licence exchange runs on idle; after that it is a
        // millisecond timestamp within a minute of the local clock.
        assertEquals("resolved: null", host.call { getCurrentNetworkTime(it) })
        host.idle()
        val networkTime = host.call { getCurrentNetworkTime(it) }.removePrefix("resolved: ").toLong()
        assertEquals(System.currentTimeMillis().toDouble(), networkTime.toDouble(), 60_000.0)
        // Only checks that the drift parses as a Long.
        host.call { getTimeDrift(it) }.removePrefix("resolved: ").toLong()
        assertEquals("resolved: InvalidateUserSession successfully", host.call { invalidateUserSession(it) })
        // Invalidation leaves the session id null, unlike the empty string seen before any client
        // existed.
        assertEquals("resolved: null", host.call { getCurrentUserSessionID(it) })
    }

    @Test
    fun locationSettingGoesToSettingsAndSettlesOnResume() {
        // With location on, the request resolves true at once.
        assertEquals("resolved: true", host.call { isLocationServiceSettingEnable(it) })
        assertEquals("resolved: true", host.call { requestLocationServiceSetting(JavaOnlyMap(), it) })

        locationEnabled(false)
        assertEquals("resolved: false", host.call { isLocationServiceSettingEnable(it) })
        val outcome = BridgeHost.Outcome()
        // Called directly with a kept Outcome, because the promise stays pending after settings
        // opens.
        host.module.requestLocationServiceSetting(JavaOnlyMap(), outcome)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.activity).nextStartedActivity.action)
        assertEquals("pending", outcome.toString())
        locationEnabled(true)
        // Resuming the host is what settles the pending request, using whether location is on at
        // that point.
        host.context.onHostResume(host.activity)
        assertEquals("resolved: true", outcome.toString())
    }

    @Test
    fun explanationPopupShowsTheDefaultTextAndOkOpensSettings() {
        locationEnabled(false)
        val outcome = BridgeHost.Outcome()
        // A blank explanation text falls back to the default message.
        host.module.requestLocationServiceSetting(
            JavaOnlyMap.of("show_explanation_dialog", true, "explanation_content_dialog", "  "), outcome
        )
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(
            "Please Turn On Location Services to allow our app to determine your location.",
            shadowOf(dialog).message.toString()
        )
        // Settings opens only after the positive button is pressed.
        assertNull(shadowOf(host.activity).nextStartedActivity)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.activity).nextStartedActivity.action)
        // Location stayed off, so resuming settles the request with false.
        host.context.onHostResume(host.activity)
        assertEquals("resolved: false", outcome.toString())
    }

    @Test
    fun withoutAnActivityEveryCallRejects() {
        // Without onHostResume the context has no current activity, and every call is rejected,
        // plain queries included.
        val detached = BridgeHost(resumed = false)
        assertEquals("rejected: UNEXPECTED The activity is null", detached.call { requestGeolocation(args, it) })
        assertEquals("rejected: UNEXPECTED The activity is null", detached.call { getCurrentUserSessionID(it) })
    }

    @Test
    fun sdkExceptionRejectsWithItsOwnCodeAndReachesTheErrorEvent() {
        // A second request while one is in progress is rejected with the SDK exception's own code
        // and is also reported as error code 4 with isNeedRetry true.
        host.call { requestGeolocation(args, it) }
        assertEquals(
            "rejected: GEOLOCATION_IN_PROGRESS A geolocation is already in progress",
            host.call { requestGeolocation(args, it) }
        )
        assertEquals("onVelveTecError {code=4, message=A geolocation is already in progress, isNeedRetry=true}", event())
    }
}
