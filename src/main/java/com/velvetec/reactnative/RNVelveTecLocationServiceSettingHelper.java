/*
 * Checks whether device location is on and, when it is off, asks the user to turn it on. The
 * public popup method either shows a non-cancelable explanation dialog whose button then runs the
 * request, or runs the request at once. The request uses the Play services settings check when
 * Play services is available and the context is an Activity, and otherwise opens the system
 * location settings screen. The check only reacts to failure: a RESOLUTION_REQUIRED status starts
 * the system resolution dialog, whose result returns to the Activity under the caller's
 * requestCode. The builder-based check is tried first, and a reflection-based one is the fallback
 * if it throws.
 */
package com.velvetec.reactnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class RNVelveTecLocationServiceSettingHelper {

    /**
     * Used by the popup when its msg argument is null or blank, and as the label of the dialog's
     * only button.
     */
    private static String DEFAULT_EXPLAIN_CONTENT = "Please Turn On Location Services to allow our app to determine your location.";
    private static String DEFAULT_EXPLAIN_BUTTON = "OK";

    /**
     * Package-visible route into the request path, used by the dialog's button handler.
     */
    static void reEnableLocationServiceSetting(Context context, int requestCode){
        enableLocationServiceSetting(context, requestCode);
    }

    private static void enableLocationServiceSetting(Context context, int requestCode){
        // Both conditions are needed because startResolutionForResult must be given an Activity,
        // so a plain Context always goes to the settings screen.
        if (isGooglePlayServicesAvailable(context) && context instanceof Activity){
            requestLocationServiceSettings((Activity) context, requestCode);
        } else {
            openLocationSetting(context);
        }
    }

    private static  boolean isGooglePlayServicesAvailable(Context context){
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    /**
     * Returns true if either the GPS or the network provider is enabled, and false if both are off
     * or the system service is null.
     */
    public static boolean isLocationServiceSettingEnable(Context context){
        Object systemService = context.getSystemService(Context.LOCATION_SERVICE);
        if (systemService != null){
            LocationManager locationManager = (LocationManager) systemService;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                return true;
            }
        }
        return false;
    }

    private static void openLocationSetting(Context context){
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            // Any exception, for example when no activity handles the intent, is only printed, and
            // the caller is not told.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void  requestLocationServiceSettings(final Activity activity, final int requestCode){
        OnFailureListener onFailureListener = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                try {
                    // The cast assumes an ApiException, and any other exception type throws
                    // ClassCastException, which the catch below prints.
                    int statusCode = ((ApiException) e).getStatusCode();
                    // Any other status code is ignored, so the user sees nothing in that case.
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.

                            // Show the dialog by calling startResolutionForResult().
                            ((ApiException) e).getStatus().startResolutionForResult(activity, requestCode);
                            break;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        };
        try {
            // Any Throwable from the builder-based path, including linkage errors, switches to the
            // reflection-based path with the same listener.
            requestLocationServiceSettingsV21(activity, onFailureListener);
        } catch (Throwable throwable) {
            requestLocationServiceSettingsV20(activity, onFailureListener) ;
        }
    }


    // Fallback that creates the SettingsClient and calls checkLocationSettings by reflection.
    private static void requestLocationServiceSettingsV20(Activity activity, OnFailureListener onFailureListener) {
        try {
            LocationRequest locationRequest = LocationRequest.create();
            // This path asks for high-accuracy location, while the builder path leaves priority at
            // its default.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);

            try {
                Class[] paramClasses = new Class[1];
                paramClasses[0] =Activity.class;
                // Looks up a public SettingsClient(Activity) constructor and
                // checkLocationSettings(LocationSettingsRequest) by name, and failures here are
                // only printed.
                Constructor constructor = SettingsClient.class.getConstructor(paramClasses);
                Object settingsClient = constructor.newInstance(activity);
                Class[] paramReturn = new Class[1];
                paramReturn[0] = LocationSettingsRequest.class;
                Method returnMethod = SettingsClient.class.getMethod(
                        "checkLocationSettings", paramReturn);

                Task locationSettingsResponseTask = (Task) returnMethod.invoke(settingsClient, builder.build());
                locationSettingsResponseTask.addOnFailureListener(activity, onFailureListener);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } catch (Throwable throwable) {
            // Reached only if building the request itself throws, in which case it opens the
            // system settings screen.
            openLocationSetting(activity);
        }
    }

    private static void requestLocationServiceSettingsV21(Activity activity, OnFailureListener onFailureListener){
        // The 60_000L argument is the request interval in milliseconds, that is one minute.
        LocationRequest locationRequest = new LocationRequest.Builder(60_000L)
                .build();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        // Registering with the Activity ties the listener to its lifecycle, so it is removed when
        // the Activity stops.
        task.addOnFailureListener(activity, onFailureListener);
    }

    public static void showPopupEnableLocationServiceSetting(
            final Context activity, final int requestCode, boolean explain, String msg) {
        if (msg == null || msg.isBlank()){
            msg = DEFAULT_EXPLAIN_CONTENT;
        }
        if (explain) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg)
                    .setPositiveButton(DEFAULT_EXPLAIN_BUTTON, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request runs before the dialog is dismissed, using the same
                            // context and requestCode given to the popup.
                            reEnableLocationServiceSetting(activity, requestCode);
                            dialog.dismiss();
                        }
                    });
            // With cancel turned off, back press and outside taps do not close the dialog, so the
            // button is the only way out.
            builder.setCancelable(false);
            builder.create().show();
        } else {
            enableLocationServiceSetting(activity, requestCode);
        }
    }
}
