package com.tordevio.app.push

import android.content.Intent
import android.util.Log

import com.tordevio.sdk.auth.event.RequestVerifyEvent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import de.greenrobot.event.EventBus

/**
 * Listens for push notifications and passes them on to PushJobIntentService
 */
class MessagingService : FirebaseMessagingService()
{
    private val LOG_TAG = javaClass.canonicalName

    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        Log.d(LOG_TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data != null)
        {
            val intent = Intent()
            // Each data value is copied as a String extra, and the handlers read it back with
            // String casts, e.g. inbox_count "3".
            for (entry in remoteMessage.data.entries)
            {
                Log.d(LOG_TAG, "Data: " + entry.key + ", " + entry.value)
                intent.putExtra(entry.key, entry.value)
            }
            // Without this fixed extra, an empty data map would leave intent.extras null, and
            // onHandleWork unwraps the extras with !!.
            intent.putExtra("dummy", "value")
            PushJobIntentService.enqueueWork(this, intent)
        }
    }

    /**
     * Called when the FCM token has been updated.
     * @param fcmToken The updated token
     */
    override fun onNewToken(fcmToken: String)
    {
        super.onNewToken(fcmToken)
        Log.d(LOG_TAG, "Received new FCM token")

        // Save to preferences
        MessageSubscriptionManager.saveToken(this, fcmToken)

        // Request verification
        EventBus.getDefault().post(RequestVerifyEvent())
    }
}
