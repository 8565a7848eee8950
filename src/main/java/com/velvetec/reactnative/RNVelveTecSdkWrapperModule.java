/*
 * Exposes the SDK client to JavaScript as a React Native module. Each @ReactMethod first checks
 * for a current activity, then posts its work to that activity's UI thread and settles the JS
 * promise there. The geolocation, updating and IP-service entry points copy JS arguments into one
 * lazily created client held in mVelveTecClient. The module registers itself as that client's
 * listener, so results come back as events through emitEvent rather than through the promise. Most
 * query methods return a default when no client exists yet. A location-settings request parks its
 * promise in a field that onHostResume settles when the app returns to the foreground.
 */
package com.velvetec.reactnative;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.velvetec.client.CancelReason;
import com.velvetec.client.Error;
import com.velvetec.client.VelveTecClient;
import com.velvetec.client.VelveTecClientBluetoothListener;
import com.velvetec.client.VelveTecClientDeviceConfigListener;
import com.velvetec.client.VelveTecClientException;
import com.velvetec.client.VelveTecClientGeolocationCancellationListener;
import com.velvetec.client.VelveTecClientIpChangeListener;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.client.VelveTecClientStopUpdatingListener;
import com.velvetec.client.IVelveTecClient;
import com.velvetec.client.ReasonCode;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * React Native bridge over the VelveTec client. It configures a single shared client from JS
 * arguments and runs every SDK call on the current activity's UI thread. SDK callbacks are
 * forwarded to JS as named events.
 */
public class RNVelveTecSdkWrapperModule extends ReactContextBaseJavaModule implements VelveTecClientListener,
        VelveTecClientDeviceConfigListener, VelveTecClientIpChangeListener,
        VelveTecClientStopUpdatingListener, VelveTecClientBluetoothListener,
        LifecycleEventListener {
    /**
     * Passed unchanged to the location-settings helper when it shows its popup; nothing else in
     * this class reads it.
     */
    private static final int ENABLE_LOCATION_SERVICE_SETTING_REQUEST_CODE = 1012;
    /**
     * Sent as the "platform_version" custom field unless the caller's custom_fields already supply
     * that key.
     */
    private static final String PLATFORM_VERSION = "1.10.0";
    private static final String NULL_ACTIVITY_ERROR_MESSAGE = "The activity is null";
    /**
     * Used by getTimeDrift, which rejects when no client has been created. Most other getters
     * resolve a default in that case.
     */
    private static final String NULL_VELVETEC_INSTANCE_ON_GET_TIME_DRIFT_ERROR_MESSAGE = "Can't calculate time drift. Geolocate this person, then try again";
    /**
     * Used by getCurrentNetworkTime, which also rejects instead of resolving a default when the
     * client is still null.
     */
    private static final String NULL_VELVETEC_INSTANCE_ON_GET_CURRENT_NETWORK_TIME_ERROR_MESSAGE = "Can't calculate network time. Geolocate this person, then try again";
    /**
     * Kept so emitEvent can reach the JS event emitter after construction.
     */
    private final ReactApplicationContext mReactContext;
    /**
     * Null until the first requestGeolocation, startUpdating or startMyIpService call. After that
     * the same instance is reused and reconfigured on every such call.
     */
    private VelveTecClient mVelveTecClient;
    /**
     * Written by initVelveTecClient from cancel_if_ls_disabled and returned to the SDK from
     * onLocationServicesDisabled.
     */
    private Boolean mDisallowGeolocation = false;
    /**
     * At most one pending promise from requestLocationServiceSetting. It is set before the
     * settings popup opens, and onHostResume resolves it and clears it back to null.
     */
    private Promise onRequestLocationServiceSettingPromise;

    /**
     * These strings are the event names that JS listeners subscribe to, so renaming one breaks the
     * matching JS subscription.
     */
    private String VELVETEC_GEOLOCATION_AVAILABLE_EVENT = "onGeolocationAvailable";
    private String VELVETEC_ERROR_EVENT = "onVelveTecError";
    private String VELVETEC_MYIP_SUCCESS_EVENT = "onMyIpSuccessEvent";
    private String VELVETEC_MYIP_FAILED_EVENT = "onMyIpFailedEvent";
    private String VELVETEC_GEOLOCATION_CANCELLATION_FINISHED_EVENT = "onGeolocationCancellationFinishedEvent";
    private String VELVETEC_GEOLOCATION_STOPPED_UPDATING_EVENT = "onGeolocationStoppedUpdatingEvent";
    private String VELVETEC_GEOLOCATION_BLUETOOTH_ERROR_EVENT = "onGeolocationBluetoothErrorEvent";

    public RNVelveTecSdkWrapperModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        // Registering here is what makes onHostResume run, and onHostResume is the only place a
        // pending location-setting promise gets settled.
        mReactContext.addLifecycleEventListener(this);
    }

    /**
     * Reads an optional or required boolean. The default is returned whenever the key is absent
     * and not required.
     */
    private Boolean getBooleanFromReadableMap(ReadableMap parameterList, String key, Boolean defaultValue, boolean isRequired) {
        // Any NoSuchKeyException is treated as an absent key. Other exceptions from the map, such
        // as a value of the wrong type, are not caught here and reach the caller's catch.
        try {
            return parameterList.getBoolean(key);
        } catch (NoSuchKeyException e) {
            if (isRequired) {
                // Surfaces in the caller's catch as a non-SDK exception, so the JS promise is
                // rejected with the UNEXPECTED code and this message.
                throw new RuntimeException("Error while loading '" + key + "' parameter");
            }
        }

        return defaultValue;
    }

    /**
     * Builds the custom field map sent with each request. Caller entries come first, then "env"
     * and "platform_version" are added only if missing. Example: custom_fields {"store":"12"}
     * yields {store=12, env=react-native, platform_version=PLATFORM_VERSION}, while a
     * caller-supplied "env" is kept as given.
     */
    private HashMap<String, String> extractCustomFieldsForRequestGeolocation(ReadableMap argumentMap) {
        ReadableMap customFieldsMap = argumentMap.getMap("custom_fields");

        HashMap<String, String> customFields = new HashMap<String, String>();
        // A null custom_fields map still produces the two default entries.
        if (null != customFieldsMap) {
            ReadableMapKeySetIterator iterator = customFieldsMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                // Every value is read as a string, so the JS side must pass string values in
                // custom_fields.
                customFields.put(key, customFieldsMap.getString(key));
            }
        }

        if (!customFields.containsKey("env")) {
            customFields.put("env", getEnvironmentPrivate());
        }

        if (!customFields.containsKey("platform_version")) {
            customFields.put("platform_version", PLATFORM_VERSION);
        }

        return customFields;
    }

    private String getEnvironmentPrivate() {
        return "react-native";
    }

    /**
     * Returns defaultValue only when the key is absent and not required. A present but null or
     * blank optional value is returned as is.
     */
    private String getStringFromReadableMap(ReadableMap parameterList, String key, String defaultValue, boolean isRequired) {
        String value;
        try {
            value = parameterList.getString(key);
        } catch (NoSuchKeyException e) {
            // Example: with "license" missing, the message is "Error while loading 'license'
            // parameter". With "license" set to "  ", the check below throws "Not found 'license'
            // parameter" instead.
            if (isRequired) {
                throw new RuntimeException("Error while loading '" + key + "' parameter");
            } else {
                return defaultValue;
            }
        }

        // trim() makes whitespace-only strings count as empty for required keys.
        if ((value == null || value.trim().isEmpty()) && isRequired) {
            throw new RuntimeException("Not found '" + key + "' parameter");
        }

        return value;
    }

    /**
     * Copies one JS request into the shared client. The required keys are license, userId and
     * reason, and the optional ones are phoneNumber, userSessionId, cancel_if_ls_disabled,
     * reason_code, carbon_url with carbon_api_key, and custom_fields. All required keys are
     * validated before the client is touched, so a missing key leaves the client configuration
     * unchanged.
     */
    private void initVelveTecClient(ReadableMap parameterList) {
        if (parameterList == null) {
            throw new RuntimeException("Not found geolocation arguments");
        }

        String license = getStringFromReadableMap(parameterList, "license", null, true);
        String qa_userId = getStringFromReadableMap(parameterList, "userId", null, true);
        String qa_reason = getStringFromReadableMap(parameterList, "reason", null, true);
        String userPhoneNumber = getStringFromReadableMap(parameterList, "phoneNumber", null, false);
        String userSessionId = getStringFromReadableMap(parameterList, "userSessionId", null, false);
        // Stored for onLocationServicesDisabled. It falls back to false whenever the key is
        // absent.
        mDisallowGeolocation = getBooleanFromReadableMap(parameterList, "cancel_if_ls_disabled", false, false);

        HashMap<String, String> customFields = extractCustomFieldsForRequestGeolocation(parameterList);

        if (mVelveTecClient == null) {
            // Created on the first request only. Later calls reuse this instance and overwrite its
            // settings below.
            mVelveTecClient = VelveTecClient.getInstance(getReactApplicationContext());
        }

        mVelveTecClient.setLicense(license);
        // The listeners are set again on every request, so geolocation results and device-config
        // callbacks always reach this module.
        mVelveTecClient.setEventListener(this);
        mVelveTecClient.setDeviceConfigEventListener(this);
        mVelveTecClient.setUserId(qa_userId);
        mVelveTecClient.setGeolocationReason(qa_reason);
        // Optional values are passed through even when null, so an omitted phone number or session
        // id is sent to the client as null.
        mVelveTecClient.setUserSessionID(userSessionId);
        mVelveTecClient.setUserPhoneNumber(userPhoneNumber);

        // Without a reason_code key, this call does not touch the client's reason code.
        if (parameterList.hasKey("reason_code")) {
            ReasonCode reasonCode = ReasonCode.fromCode(parameterList.getString("reason_code"));
            mVelveTecClient.setReasonCode(reasonCode);
        }

        // Both keys must be present. A carbon_url without carbon_api_key, or the reverse, is
        // ignored.
        if (parameterList.hasKey("carbon_url") && parameterList.hasKey("carbon_api_key")) {
            String carbonUrl = parameterList.getString("carbon_url");
            String carbonApiKey = parameterList.getString("carbon_api_key");
            mVelveTecClient.setCarbonUrl(carbonUrl, carbonApiKey);
        }

        // Clearing first keeps fields from an earlier request from carrying over. The map is then
        // refilled from the freshly built customFields.
        mVelveTecClient.getCustomFields().clear();
        for (Map.Entry<String, String> entry : customFields.entrySet()) {
            mVelveTecClient.getCustomFields().put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Lighter setup for the IP service. It requires only license and userId, and it leaves
     * listeners, custom fields and the other settings as they already are on the client.
     */
    private void initVelveTecClientMyIP(ReadableMap parameterList) {
        if (parameterList == null) {
            throw new RuntimeException("Not found velvetec client myIP arguments");
        }
        String license = getStringFromReadableMap(parameterList, "license", null, true);
        String qa_userId = getStringFromReadableMap(parameterList, "userId", null, true);

        if (mVelveTecClient == null) {
            // Shares the same lazily created client as initVelveTecClient, so a later geolocation
            // call reuses it.
            mVelveTecClient = VelveTecClient.getInstance(getReactApplicationContext());
        }

        mVelveTecClient.setLicense(license);
        mVelveTecClient.setUserId(qa_userId);
    }

    /**
     * Payload for onGeolocationBluetoothErrorEvent: "code" carries the name of the callback that
     * fired, for example "onBluetoothDisable".
     */
    private void sendBluetoothErrorMessage(String code, String message) {
        WritableMap errorWritableMap = Arguments.createMap();
        errorWritableMap.putString("code", code);
        errorWritableMap.putString("message", message);
        emitEvent(errorWritableMap, VELVETEC_GEOLOCATION_BLUETOOTH_ERROR_EVENT);
    }

    /**
     * Payload for onVelveTecError: the SDK error code as a string, the message, and isNeedRetry
     * taken from the Error.
     */
    private void sendErrorMessage(Error err, String errorString) {
        WritableMap errorWritableMap = Arguments.createMap();
        errorWritableMap.putString("code", String.valueOf(err.getCode()));
        errorWritableMap.putString("message", errorString);
        errorWritableMap.putBoolean("isNeedRetry", err.isNeedRetry());
        emitEvent(errorWritableMap, VELVETEC_ERROR_EVENT);
    }

    private void sendGeoLocationAvaiable(String deviceInfo) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("data", deviceInfo);
        emitEvent(writableMap, VELVETEC_GEOLOCATION_AVAILABLE_EVENT);
    }

    /**
     * WritableMap has no long setter, so the timestamp travels as a double. Values up to 2^53 keep
     * every digit; for example, 1,700,000,000,000 ms arrives unchanged.
     */
    private void sendMyIPFailed(int errorCode, String errorMessage, long timestamp) {
        WritableMap payloadWritableMap = Arguments.createMap();
        payloadWritableMap.putInt("errorCode", errorCode);
        payloadWritableMap.putString("errorMessage", errorMessage);
        payloadWritableMap.putDouble("timestamp", timestamp);
        emitEvent(payloadWritableMap, VELVETEC_MYIP_FAILED_EVENT);
    }

    private void sendMyIPSuccess(String myIp) {
        WritableMap eventWritableMap = Arguments.createMap();
        eventWritableMap.putString("myIp", myIp);
        emitEvent(eventWritableMap, VELVETEC_MYIP_SUCCESS_EVENT);
    }

    /**
     * Payload for onGeolocationStoppedUpdatingEvent. The code is stringified the same way as in
     * sendErrorMessage.
     */
    private void sendStopUpdatingMessage(Error error, String message) {
        WritableMap payloadWritableMap = Arguments.createMap();
        payloadWritableMap.putString("code", String.valueOf(error.getCode()));
        payloadWritableMap.putString("message", message);
        emitEvent(payloadWritableMap, VELVETEC_GEOLOCATION_STOPPED_UPDATING_EVENT);
    }

    private void sendGeolocationCancellationFinished(boolean isCancelled, String description) {
        WritableMap payloadWritableMap = Arguments.createMap();
        payloadWritableMap.putBoolean("isCancelled", isCancelled);
        payloadWritableMap.putString("description", description);
        emitEvent(payloadWritableMap, VELVETEC_GEOLOCATION_CANCELLATION_FINISHED_EVENT);
    }

    /**
     * Every send* helper ends here, emitting through the RCTNativeAppEventEmitter JS module under
     * the given event name.
     */
    private void emitEvent(WritableMap params, String eventName) {
        mReactContext
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Tells the client that the last IP result was received. Without a client, the promise still
     * resolves and nothing else happens.
     */
    @ReactMethod
    public void ackMyIpSuccess(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            // Every bridge method starts with this guard, because each one runs its work through
            // the activity's runOnUiThread.
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mVelveTecClient != null) {
                        mVelveTecClient.ackMyIpSuccess();
                    }
                    promise.resolve("ackMyIpSuccess");
                } catch (Exception e) {
                    // SDK exceptions reject with their own Error code name and message. Anything
                    // else rejects as UNEXPECTED with the exception's message. The same mapping
                    // repeats in each bridge method below.
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void cancelCurrentGeolocation(final String cancelReasonCode, final String cancelMessage, final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mVelveTecClient != null) {
                        CancelReason cancelReason = CancelReason.fromCode(cancelReasonCode);
                        // The anonymous listener forwards the SDK's result as an event when the
                        // cancellation finishes.
                        mVelveTecClient.cancelCurrentGeolocation(cancelReason, cancelMessage, new VelveTecClientGeolocationCancellationListener() {
                            @Override
                            public void onGeolocationCancellationFinished(boolean isCancelled, String description) {
                                sendGeolocationCancellationFinished(isCancelled, description);
                            }
                        });
                    } else {
                        // With no client there is nothing to cancel, so the finished event is
                        // emitted right away with isCancelled false.
                        sendGeolocationCancellationFinished(false, "No request to cancel");
                    }
                    // Resolves as soon as the cancel call returns, before the
                    // cancellation-finished event may have fired.
                    promise.resolve("cancelCurrentGeolocation");

                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void getCurrentNetworkTime(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mVelveTecClient == null) {
                        promise.reject(
                                Error.UNEXPECTED.toString(),
                                NULL_VELVETEC_INSTANCE_ON_GET_CURRENT_NETWORK_TIME_ERROR_MESSAGE
                        );
                        return;
                    }

                    // Resolved as a decimal string of milliseconds since the epoch, so JS gets the
                    // full long value. For example, a Date of 1,500 ms resolves "1500".
                    Date networkTime = mVelveTecClient.getCurrentNetworkTime();
                    if (networkTime == null) {
                        // A client that has no network time yet yields a null resolution rather
                        // than a rejection.
                        promise.resolve(null);
                    } else {
                        promise.resolve(networkTime.getTime() + "");
                    }
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void getCurrentUserSessionID(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resolves an empty string when no client exists yet.
                    String userSessionId = "";
                    if (mVelveTecClient != null) {
                        userSessionId = mVelveTecClient.getCurrentUserSessionID();
                    }
                    promise.resolve(userSessionId);
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public String getName() {
        return "RNVelveTecSdkWrapperModule";
    }

    @ReactMethod
    public void getReasonCode(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resolves the reason code's string form, or null when there is no client or
                    // no code has been set.
                    ReasonCode reasonCode = null;
                    if (mVelveTecClient != null) {
                        reasonCode = mVelveTecClient.getReasonCode();
                    }

                    if (reasonCode == null) {
                        promise.resolve(null);
                    } else {
                        promise.resolve(reasonCode.getCode());
                    }
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void getTimeDrift(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mVelveTecClient == null) {
                        promise.reject(Error.UNEXPECTED.toString(),
                                NULL_VELVETEC_INSTANCE_ON_GET_TIME_DRIFT_ERROR_MESSAGE);
                        return;
                    }

                    // Sent as a string, just like the network time. A drift of -250 resolves
                    // "-250".
                    long timeDrift = mVelveTecClient.getTimeDrift();
                    promise.resolve("" + timeDrift);
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void invalidateUserSession(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mVelveTecClient != null) {
                        mVelveTecClient.invalidateUserSession();
                    }
                    promise.resolve("InvalidateUserSession successfully");
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void isGeolocationInProgress(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // False is resolved when no client has been created yet.
                    boolean isGeolocationInProgress = false;
                    if (mVelveTecClient != null) {
                        isGeolocationInProgress = mVelveTecClient.isGeolocationInProgress();
                    }
                    promise.resolve(isGeolocationInProgress);
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void isIndoorUpdating(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isUpdating = false;
                    if (mVelveTecClient != null) {
                        isUpdating = mVelveTecClient.isUpdating();
                    }
                    promise.resolve(isUpdating);
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void isLocationServiceSettingEnable(final Promise promise) {
        // Needs no client. The activity is captured as final so the UI-thread runnable can pass it
        // to the helper.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isLocationEnable = RNVelveTecLocationServiceSettingHelper.isLocationServiceSettingEnable(activity);
                    promise.resolve(isLocationEnable);
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void isMyIpServiceRunning(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // False when no client exists, because the IP service can only be started
                    // through startMyIpService, which creates one.
                    boolean isMyIpServiceRunning = false;
                    if (mVelveTecClient != null) {
                        isMyIpServiceRunning = mVelveTecClient.isMyIpServiceRunning();
                    }
                    promise.resolve(isMyIpServiceRunning);
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }


    @Override
    public void onBluetoothDisable(String message) {
        sendBluetoothErrorMessage("onBluetoothDisable", message);
    }

    @Override
    public void onBluetoothPermissionNotGranted(String message) {
        sendBluetoothErrorMessage("onBluetoothPermissionNotGranted", message);
    }

    @Override
    public void onGeolocationAvailable(String deviceInfo) {
        sendGeoLocationAvaiable(deviceInfo);
    }

    @Override
    public void onGeolocationFailed(Error error, String errorString) {
        sendErrorMessage(error, errorString);
    }

    @Override
    public void onHostDestroy() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostResume() {
        // This runs on every resume but only acts while a location-setting promise is pending. If
        // no activity is available, the promise stays pending until a later resume.
        if (onRequestLocationServiceSettingPromise != null && getCurrentActivity() != null) {
            boolean isEnabledLocationService = RNVelveTecLocationServiceSettingHelper.isLocationServiceSettingEnable(getCurrentActivity());
            // Resolves with the setting's state after the user returns, which can still be false
            // if they declined.
            onRequestLocationServiceSettingPromise.resolve(isEnabledLocationService);
            // Clearing the field makes sure the promise is settled only once.
            onRequestLocationServiceSettingPromise = null;
        }
    }

    /**
     * The return value comes from cancel_if_ls_disabled as of the last initVelveTecClient call.
     * It is false until a request sets it.
     */
    @Override
    public boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> locationServiceTypes) {
        return mDisallowGeolocation;
    }

    @Override
    public void onMyIpFailure(int errorCode, String errorMessage, long timestamp) {
        sendMyIPFailed(errorCode, errorMessage, timestamp);
    }

    @Override
    public void onMyIpSuccess(String myIp) {
        sendMyIPSuccess(myIp);
    }

    @Override
    public void onStopUpdating(Error error, String message) {
        // The callback's message parameter is not forwarded. The payload message always comes from
        // the Error, and a null error is reported the same way as NONE.
        if (error != null && error != Error.NONE) {
            sendStopUpdatingMessage(error, error.getMessage());
        } else {
            // Error is NONE or absent
            sendStopUpdatingMessage(Error.NONE, Error.NONE.getMessage());
        }
    }

    @ReactMethod
    public void requestGeolocation(final ReadableMap argumentMap, final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Configuration must come before the call on the next line, because it may be
                    // the step that creates mVelveTecClient.
                    initVelveTecClient(argumentMap);
                    mVelveTecClient.requestGeolocation();
                    promise.resolve("Request GeoLocation successfully");
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                        // SDK errors thrown at request time go to the error event as well as to
                        // the rejection. Parameter errors from initVelveTecClient only reject.
                        sendErrorMessage(err, err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void requestLocationServiceSetting(final ReadableMap args, final Promise promise) {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (RNVelveTecLocationServiceSettingHelper.isLocationServiceSettingEnable(activity)) {
                        // Already enabled, so it resolves true without any UI and leaves the
                        // pending-promise field untouched.
                        promise.resolve(true);
                    } else {
                        // Both popup options are optional. The dialog defaults to not shown, and
                        // the explanation text defaults to null.
                        boolean showExplanationDialog = getBooleanFromReadableMap(args, "show_explanation_dialog", false, false);
                        String explanationContentDialog = getStringFromReadableMap(args, "explanation_content_dialog", null, false);
                        // The promise is stored before the popup is shown. onHostResume then
                        // reports whether location services ended up enabled. The field holds at
                        // most one pending promise, so an earlier one is rejected here.
                        if (onRequestLocationServiceSettingPromise != null) {
                            onRequestLocationServiceSettingPromise.reject(Error.UNEXPECTED.toString(),
                                    "Replaced by a newer location service setting request");
                        }
                        onRequestLocationServiceSettingPromise = promise;
                        RNVelveTecLocationServiceSettingHelper.showPopupEnableLocationServiceSetting(
                                activity,
                                ENABLE_LOCATION_SERVICE_SETTING_REQUEST_CODE,
                                showExplanationDialog,
                                explanationContentDialog
                        );
                    }
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void startMyIpService(final ReadableMap argumentMap, final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only license and userId are applied here, so the geolocation settings from
                    // an earlier request stay on the shared client.
                    initVelveTecClientMyIP(argumentMap);
                    mVelveTecClient.startMyIpService(RNVelveTecSdkWrapperModule.this);
                    promise.resolve("startMyIpService successfully");
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void startUpdating(final ReadableMap argumentMap, final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    initVelveTecClient(argumentMap);
                    // The extra listeners are set before startUpdating so that stop and Bluetooth
                    // callbacks from the new session are routed to JS.
                    mVelveTecClient.setStopUpdatingListener(RNVelveTecSdkWrapperModule.this);
                    mVelveTecClient.setBluetoothListener(RNVelveTecSdkWrapperModule.this);
                    mVelveTecClient.startUpdating();
                    promise.resolve("Start updating successfully");
                } catch (Exception e) {
                    // As in requestGeolocation, SDK failures also reach the onVelveTecError
                    // event, while parameter errors only reject.
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                        sendErrorMessage(err, err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void stopMyIpService(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mVelveTecClient != null) {
                        mVelveTecClient.stopMyIpService();
                    }
                    promise.resolve("stopMyIpServer");
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void stopUpdating(final ReadableMap argumentMap, final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(Error.UNEXPECTED.toString(), NULL_ACTIVITY_ERROR_MESSAGE);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mVelveTecClient != null) {
                        mVelveTecClient.stopUpdating();
                    }
                    promise.resolve("Stop updating");
                } catch (Exception e) {
                    if (e instanceof VelveTecClientException) {
                        Error err = ((VelveTecClientException) e).getCode();
                        promise.reject(err.toString(), err.getMessage());
                        // As in startUpdating, SDK exceptions are also emitted on onVelveTecError,
                        // while other exceptions only reject.
                        sendErrorMessage(err, err.getMessage());
                    } else {
                        promise.reject(Error.UNEXPECTED.toString(), e.getMessage());
                    }
                }

            }
        });
    }
}
