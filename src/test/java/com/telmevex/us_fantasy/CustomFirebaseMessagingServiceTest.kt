/*
 * Hands the messaging service a push built by brazePush and checks what the notification manager
 * receives. With the process reported as cached, one notification is posted with the push's title,
 * text and Braze's small icon; without that, nothing is posted.
 */
package com.telmevex.us_fantasy

import android.app.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomFirebaseMessagingServiceTest {
    private val host = PushHost()

    @Test
    fun inBackgroundABrazePushShowsItsNotification() {
        host.inBackground()
        val notification = host.deliver(host.brazePush("Kick-off", "Your match starts now")).single()
        assertEquals("Kick-off", "${notification.extras.getCharSequence(Notification.EXTRA_TITLE)}")
        assertEquals("Your match starts now", "${notification.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        assertEquals(R.drawable.com_braze_push_small_notification_icon, notification.smallIcon.resId)
    }

    @Test
    fun inForegroundThePushIsDropped() {
        assertTrue(host.deliver(host.brazePush("Kick-off", "Your match starts now")).isEmpty())
    }
}
