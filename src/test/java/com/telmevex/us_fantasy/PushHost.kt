package com.telmevex.us_fantasy

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.braze.Braze
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Does Android's part for the push handler: finds it in the manifest, creates it, hands it pushes. */
class PushHost {
    val app: Application = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    init {
        Braze.wipeData(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** The service that the manifest declares for the messaging event, created as Android would. */
    fun service(): CustomFirebaseMessagingService {
        val info = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
            .single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Service>
        return Robolectric.buildService(type).create().get() as CustomFirebaseMessagingService
    }

    fun inBackground() {
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), null)
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
    }

    fun brazePush(title: String, body: String): RemoteMessage =
        RemoteMessage.Builder("sender@fcm.googleapis.com").addData("_ab", "true").addData("t", title).addData("a", body).build()

    /** Hands the push to the service, then waits (bounded) while Braze's coroutines build the notification. */
    fun deliver(message: RemoteMessage): List<Notification> {
        service().onMessageReceived(message)
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (notifications.allNotifications.isNotEmpty()) return notifications.allNotifications
            Thread.sleep(20)
        }
        return notifications.allNotifications
    }
}
