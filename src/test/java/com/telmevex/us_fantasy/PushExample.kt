/*
 * Prints how many notifications the service posts for each of three pushes, each handed to a fresh
 * PushHost, with their titles and texts. Two pushes come from brazePush and differ only in whether
 * the process is reported as cached; the third carries just a title key, to show what a push
 * outside Braze's format leads to.
 */
package com.telmevex.us_fantasy

import android.app.Notification
import com.google.firebase.messaging.RemoteMessage
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/** README run: pushes handed to the service that the manifest declares, and what each posts. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PushExample {
    private fun show(what: String, posted: List<Notification>) {
        println("$what -> ${posted.size} notification(s)")
        // Each extra is read as a CharSequence and prints as null when absent.
        posted.forEach {
            println("    title: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)}, text: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
    }

    @Test
    fun a_backgroundBrazePush() {
        val host = PushHost()
        host.inBackground()
        show("Braze push, app in background", host.deliver(host.brazePush("Kick-off", "Your match starts now")))
    }

    @Test
    fun b_foregroundBrazePush() {
        val host = PushHost()
        show("Braze push, app in foreground", host.deliver(host.brazePush("Kick-off", "Your match starts now")))
    }

    @Test
    fun c_backgroundOtherPush() {
        val host = PushHost()
        host.inBackground()
        show(
            "push not from Braze, app in background",
            host.deliver(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "Hello").build())
        )
    }
}
