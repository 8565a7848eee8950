// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
// Geolocation, updating and the my-IP service each ask the licence server (LicenseServer, a
// stand-in that refuses every licence) and so end in a licence failure through the listeners.
package com.velvetec.client;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * One client per application. Answers from the licence server arrive on the main looper, so a
 * request stays in progress until then.
 */
public class VelveTecClient implements IVelveTecClient {
    private static VelveTecClient instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LicenseServer licenseServer = new LicenseServer();
    private final HashMap<String, String> customFields = new HashMap<>();
    private String license;
    private String userId;
    private String geolocationReason;
    private String userSessionId;
    private String userPhoneNumber;
    private String carbonUrl;
    private String carbonApiKey;
    private ReasonCode reasonCode;
    private VelveTecClientListener eventListener;
    private VelveTecClientDeviceConfigListener deviceConfigListener;
    private VelveTecClientStopUpdatingListener stopUpdatingListener;
    private VelveTecClientBluetoothListener bluetoothListener;
    private Runnable pendingGeolocation;
    private Runnable pendingUpdating;
    private Runnable pendingMyIp;
    private Date networkTime;
    private long timeDrift;

    private VelveTecClient(Context context) {
        this.context = context;
    }

    public static synchronized VelveTecClient getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new VelveTecClient(application);
        }
        return instance;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGeolocationReason(String geolocationReason) {
        this.geolocationReason = geolocationReason;
    }

    public void setUserSessionID(String userSessionId) {
        this.userSessionId = userSessionId;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public void setReasonCode(ReasonCode reasonCode) {
        this.reasonCode = reasonCode;
    }

    public ReasonCode getReasonCode() {
        return reasonCode;
    }

    public void setCarbonUrl(String carbonUrl, String carbonApiKey) {
        this.carbonUrl = carbonUrl;
        this.carbonApiKey = carbonApiKey;
    }

    /** Sent with each request; the map is the client's own, so changes to it last. */
    public HashMap<String, String> getCustomFields() {
        return customFields;
    }

    public void setEventListener(VelveTecClientListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDeviceConfigEventListener(VelveTecClientDeviceConfigListener deviceConfigListener) {
        this.deviceConfigListener = deviceConfigListener;
    }

    public void setStopUpdatingListener(VelveTecClientStopUpdatingListener stopUpdatingListener) {
        this.stopUpdatingListener = stopUpdatingListener;
    }

    public void setBluetoothListener(VelveTecClientBluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
    }

    public String getCurrentUserSessionID() {
        return userSessionId;
    }

    public void invalidateUserSession() {
        userSessionId = null;
    }

    /** The licence server's clock as of its last answer; null before any answer. */
    public Date getCurrentNetworkTime() {
        return networkTime;
    }

    /** Device clock less the licence server's clock, in milliseconds, as of its last answer. */
    public long getTimeDrift() {
        return timeDrift;
    }

    private LicenseServer.Answer checkLicense() {
        LicenseServer.Answer answer = licenseServer.check(license, userId);
        networkTime = new Date(answer.serverTime);
        timeDrift = System.currentTimeMillis() - answer.serverTime;
        return answer;
    }

    private Set<LocationServiceType> disabledLocationServices() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Set<LocationServiceType> disabled = EnumSet.noneOf(LocationServiceType.class);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            disabled.add(LocationServiceType.GPS);
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            disabled.add(LocationServiceType.NETWORK);
        }
        return disabled;
    }

    public boolean isGeolocationInProgress() {
        return pendingGeolocation != null;
    }

    public void requestGeolocation() throws VelveTecClientException {
        if (pendingGeolocation != null) {
            throw new VelveTecClientException(Error.GEOLOCATION_IN_PROGRESS);
        }
        if (userSessionId == null) {
            userSessionId = UUID.randomUUID().toString();
        }
        final VelveTecClientListener listener = eventListener;
        Set<LocationServiceType> disabled = disabledLocationServices();
        if (!disabled.isEmpty() && deviceConfigListener != null
                && deviceConfigListener.onLocationServicesDisabled(disabled)) {
            listener.onGeolocationFailed(Error.LOCATION_SERVICES_DISABLED, Error.LOCATION_SERVICES_DISABLED.getMessage());
            return;
        }
        pendingGeolocation = new Runnable() {
            @Override
            public void run() {
                pendingGeolocation = null;
                listener.onGeolocationFailed(Error.LICENSE_REFUSED, checkLicense().message);
            }
        };
        handler.post(pendingGeolocation);
    }

    /** A cancelled geolocation reports nothing more to the event listener. */
    public void cancelCurrentGeolocation(CancelReason cancelReason, String message,
                                         VelveTecClientGeolocationCancellationListener listener) {
        if (pendingGeolocation == null) {
            listener.onGeolocationCancellationFinished(false, "No geolocation in progress");
            return;
        }
        handler.removeCallbacks(pendingGeolocation);
        pendingGeolocation = null;
        listener.onGeolocationCancellationFinished(true, "Cancelled (" + cancelReason.getCode() + "): " + message);
    }

    public boolean isUpdating() {
        return pendingUpdating != null;
    }

    /** Indoor updating listens for Bluetooth beacons: the Bluetooth listener hears when it can't. */
    public void startUpdating() {
        if (pendingUpdating != null) {
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            bluetoothListener.onBluetoothPermissionNotGranted("Bluetooth scan permission is not granted");
        } else {
            BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                bluetoothListener.onBluetoothDisable("Bluetooth is disabled");
            }
        }
        final VelveTecClientStopUpdatingListener listener = stopUpdatingListener;
        pendingUpdating = new Runnable() {
            @Override
            public void run() {
                pendingUpdating = null;
                listener.onStopUpdating(Error.LICENSE_REFUSED, checkLicense().message);
            }
        };
        handler.post(pendingUpdating);
    }

    public void stopUpdating() {
        if (pendingUpdating == null) {
            return;
        }
        handler.removeCallbacks(pendingUpdating);
        pendingUpdating = null;
        stopUpdatingListener.onStopUpdating(Error.NONE, "Stopped by the app");
    }

    public boolean isMyIpServiceRunning() {
        return pendingMyIp != null;
    }

    public void startMyIpService(final VelveTecClientIpChangeListener listener) {
        stopMyIpService();
        pendingMyIp = new Runnable() {
            @Override
            public void run() {
                pendingMyIp = null;
                LicenseServer.Answer answer = checkLicense();
                listener.onMyIpFailure(Error.LICENSE_REFUSED.getCode(), answer.message, answer.serverTime);
            }
        };
        handler.post(pendingMyIp);
    }

    public void stopMyIpService() {
        if (pendingMyIp != null) {
            handler.removeCallbacks(pendingMyIp);
            pendingMyIp = null;
        }
    }

    /** Acknowledges the last my-IP success; the licence server lets none through, so there is none. */
    public void ackMyIpSuccess() {
    }
}
