/*
 * Drops Firebase push messages while this app's process is reported as foreground, and otherwise
 * passes them to the Braze base service. The foreground check scans running app processes for one
 * named after the package with foreground importance.
 */
package com.telmevex.us_fantasy

import android.app.ActivityManager

import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class CustomFirebaseMessagingService : BrazeFirebaseMessagingService() {

    private fun isAppInForeground(): Boolean {
        try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            // A null process list counts as background, so the message is still handled.
            val runningAppProcesses = activityManager.runningAppProcesses ?: return false
            for (processInfo in runningAppProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.processName == packageName) {
                    return true
                }
            }
        } catch (ignored: Exception) {
        }
        // Any failure during the lookup also counts as background.
        return false
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        if (isAppInForeground()) {
            // Do not process push notification if app in foreground
            return
        }

        super.onMessageReceived(remoteMessage)
    }
}
