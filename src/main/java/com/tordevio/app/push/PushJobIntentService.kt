/*
 * Handles push payloads that enqueueWork queues as background work. After field injection in
 * onCreate, onHandleWork drops the message unless the session passes its authentication checks. It
 * then hands the extras to processMessage, which posts any spoken text and dispatches on the type
 * field. The handlers build a notification, let handleSound choose its sound, priority and, on
 * Oreo and later, its channel, and post it under a shared or per-rescan id. The last inbox count
 * shown is kept in Prefs, so a repeated inbox_count push with the same number is skipped.
 */
package com.tordevio.app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.tordevio.app.Prefs
import com.tordevio.app.R
import com.tordevio.app.documents.DocumentListActivity
import com.tordevio.app.inmotion.TTSInMotionEvent
import com.tordevio.app.loads.event.UpdateLoadsEvent
import com.tordevio.app.messaging.ConversationDetailActivity
import com.tordevio.app.messaging.ConversationListActivity
import com.tordevio.app.rescanning.RescanRequestDetailActivity
import com.tordevio.sdk.auth.SessionManager
import com.tordevio.sdk.messaging.ConversationManager
import com.tordevio.sdk.messaging.event.MessageArrivedEvent
import com.tordevio.sdk.scanning.RescanManager
import com.tordevio.sdk.util.inject.InjectingApplication

import de.greenrobot.event.EventBus

import javax.inject.Inject

class PushJobIntentService: JobIntentService()
{
    private val LOG_TAG = javaClass.canonicalName

    /**
     * These are filled by the inject call in onCreate. The handlers dereference them with !!, so
     * they must not run before onCreate.
     */
    @JvmField
    @Inject
    var mRescanManager: RescanManager? = null
    @JvmField
    @Inject
    var mConversationManager: ConversationManager? = null
    @JvmField
    @Inject
    var mSessionManager: SessionManager? = null

    companion object {

        // Unique job ID for this service.
        private var JOB_ID = 1011
        /**
         * Prefix for the per-sound channel ids that handleSound builds, e.g. "Message Notification
         * Service: honk".
         */
        private var CHANNEL_ID = "Message Notification Service"

        // Notification IDs
        @JvmField
        var MESSAGE_NOTIFICATION_ID = 122
        /**
         * Each rescan notification uses this plus its numeric rescan id, so rescan_id "17" gets id
         * 4113.
         */
        @JvmField
        var RESCAN_NOTIFICATION_ID_START = 4096

        /**
         * JobIntentService expects one job id per service class, so every caller shares JOB_ID.
         * The intent's extras become the Bundle that processMessage reads.
         */
        fun enqueueWork(context: Context, work: Intent)
        {
            JobIntentService.enqueueWork(context, PushJobIntentService::class.java, JOB_ID, work)
        }
    }

    override fun onCreate()
    {
        super.onCreate()

        // Inject
        (application as InjectingApplication).appComponent.inject(this)
    }

    override fun onHandleWork(intent: Intent)
    {
        Log.d(LOG_TAG, "onHandleWork()")
        val extras = intent.extras

        // Not authenticated - drop the message on the floor
        if (!mSessionManager!!.isAuthenticated)
        {
            Log.w(LOG_TAG, "Ignoring push message (not authenticated)")
            return
        }

        // Drive Axle client but not Drive Axle authenticated - drop message on the floor
        if (mSessionManager!!.authentication != null &&
            !mSessionManager!!.authentication.isDriveAxleAuthenticated)
        {
            Log.w(LOG_TAG, "Ignoring push message (not Drive Axle authenticated)")
            return
        }

        // All good - go ahead and process the message
        try
        {
            // Reached only when the session is authenticated and authentication is either null or
            // Drive Axle authenticated. Any exception from a handler, including null extras or a
            // failed cast of a missing field, is caught and logged here.
            processMessage(extras!!)
        }
        catch (e: Exception)
        {
            Log.e(LOG_TAG, "Exception while displaying push message", e)
        }
    }

    /**
     * The tts text is posted before dispatch, so it is spoken for any type, including an
     * unrecognized type or one whose handler later throws.
     */
    fun processMessage(bundle: Bundle)
    {
        // Check for spoken message
        val tts = bundle["tts"] as? String
        if (tts != null)
        {
            Log.d(LOG_TAG, "posting TTSInMotionEvent")
            EventBus.getDefault().post(TTSInMotionEvent(tts))
        }

        // Handle push message types
        val type = bundle["type"] as? String
        // A missing type is null and falls through to the warning.
        when(type)
        {
            "new_transaction" -> return handleNewTransaction(bundle)
            "new_rescan_request" -> return handleNewRescan(bundle)
            "load_changed" -> return handleLoadChanged(bundle)
            "summary" -> return handleSummary(bundle)
            "inbox_count" -> return handleInboxCount(bundle)
            else -> Log.w(LOG_TAG, "Unrecognized push message type: " + type)
        }
    }

    fun handleLoadChanged(bundle: Bundle)
    {
        // The cast throws if load_id is missing. The id is only logged, and the posted event
        // carries nothing from the bundle.
        val loadId = bundle["load_id"] as String
        Log.i(LOG_TAG, "Got message for load: $loadId")
        EventBus.getDefault().post(UpdateLoadsEvent())
    }

    fun handleNewTransaction(bundle: Bundle)
    {
        Log.d(LOG_TAG, "handleNewTransaction()")
        // Conversation detail is allowed here. handleSound then sets the sound and, on Oreo and
        // later, replaces this channel id with a per-sound one.
        val notificationBuilder = buildNotification(bundle, true, "Notifications Channel")
        handleSound(bundle, notificationBuilder)
        showNotification(MESSAGE_NOTIFICATION_ID, notificationBuilder.build())

        // Update count
        val inboxCount = getInboxCount(bundle)

        // Storing the count makes a later inbox_count push with the same number skip its
        // notification in handleInboxCount.
        Prefs.setLastInboxCount(applicationContext, inboxCount.toLong())

        // Notification Update
        EventBus.getDefault().post(MessageArrivedEvent())

        // Immediate sync of new messages from server
        mConversationManager!!.syncForeground(false)
    }

    /**
     * Example with a stored count of 2: inbox_count "2" is skipped, "5" shows a notification and
     * stores 5, and "0" or a missing value cancels the message notification and stores 0.
     */
    fun handleInboxCount(bundle: Bundle)
    {
        val inboxCount = getInboxCount(bundle)
        Log.d(LOG_TAG, "handleInboxCount(): " + inboxCount)

        // Any time the inbox_count received in the push payload is 0, do not show a notification in the notification bar.
        if (inboxCount == 0)
        {
            // Clear the message notification
            clearNotification()
            Prefs.setLastInboxCount(applicationContext, 0L)
        }
        else if (inboxCount != Prefs.getLastInboxCount(applicationContext).toInt())
        {
            // No sound
            val notificationBuilder = buildNotification(bundle, true, "Notifications Channel (Low)")
            // handleSound is not called, so the builder keeps the channel id passed above, and no
            // sound or priority is set here.
            showNotification(MESSAGE_NOTIFICATION_ID, notificationBuilder.build())

            // Update count
            Prefs.setLastInboxCount(applicationContext, inboxCount.toLong())

            // Notification Update
            EventBus.getDefault().post(MessageArrivedEvent())
        }
        else
        {
            Log.d(LOG_TAG, "Inbox count matches, so skipping...");
        }
    }

    /**
     * inbox_count arrives as a string, and a missing value gives 0. A non-numeric value makes the
     * !! throw, which under processMessage ends in the catch of onHandleWork.
     */
    fun getInboxCount(bundle: Bundle): Int
    {
        val stringCount = bundle["inbox_count"] as String?

        return if (stringCount != null)
        {
            stringCount.toIntOrNull()!!
        }
        else
        {
            0
        }
    }

    fun getTransactionUuid(bundle: Bundle): String?
    {
        return bundle["transaction_uuid"] as String?
    }

    fun handleSummary(bundle: Bundle)
    {
        // Conversation detail is off, so a tap opens only the conversation list. Reusing
        // MESSAGE_NOTIFICATION_ID replaces any message notification already shown.
        val notificationBuilder = buildNotification(bundle, false, "Notifications Channel")
        handleSound(bundle, notificationBuilder)
        showNotification(MESSAGE_NOTIFICATION_ID, notificationBuilder.build())

        EventBus.getDefault().post(MessageArrivedEvent())
    }

    fun handleNewRescan(bundle: Bundle)
    {
        // Always vibrate, but handle sound
        bundle.putString("alert", "true")
        bundle.putString("sound", "default")

        // handleRescan passes this modified bundle to handleSound, so the payload's own alert and
        // sound values are overridden by an alert with the default sound.
        handleRescan(bundle)
        mRescanManager!!.synchronize()
    }

    fun buildNotification(
        bundle: Bundle,
        addConversationDetail: Boolean,
        channel: String
    ): NotificationCompat.Builder
    {
        val content = bundle["banner"] as String?

        var builder = NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentText(content)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // For callers that go through handleSound, this is replaced by a per-sound channel id.
            builder = builder.setChannelId(channel)
        }

        val inboxCount = getInboxCount(bundle)

        // Example: "3" gives "3 new messages", "1" gives "1 new message", and 0 or a missing count
        // gives "New message".
        if (inboxCount > 0)
        {
            val messageString = if (inboxCount == 1) {
                "message"
            } else {
                "messages"
            }
            builder.setContentTitle(inboxCount.toString() + " new " + messageString);
        }
        else
        {
            builder.setContentTitle("New message")
        }

        builder.setNumber(inboxCount)

        // The back stack always starts at the conversation list, so Back from the detail screen
        // returns there.
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntent(Intent(this, ConversationListActivity::class.java))

        val transactionUuid = getTransactionUuid(bundle)

        // Only a single unread message links straight to its conversation. With several, a tap
        // opens the list.
        if (addConversationDetail && transactionUuid != null && inboxCount == 1)
        {
            val detailIntent = Intent(this, ConversationDetailActivity::class.java)
            Log.v(LOG_TAG, "Making a notification to go to transaction " + transactionUuid)
            detailIntent.putExtra("ARG_TRANSACTION_UUID", transactionUuid)
            stackBuilder.addNextIntent(detailIntent)
        }
        // Every message notification uses request code 0. FLAG_CANCEL_CURRENT cancels an earlier
        // matching PendingIntent and replaces it with this one.
        val pendingIntent = stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        builder.setContentIntent(pendingIntent)
        return builder
    }

    fun handleSound(bundle: Bundle, builder: NotificationCompat.Builder)
    {
        // A missing value, or any text other than "true" in any letter case, means no alert.
        val alert = (bundle["alert"] as String?)?.toBoolean() ?: false
        var sound = bundle["sound"] as String?
        Log.d(LOG_TAG, "Alert: " + alert + ", " + sound)

        val uri: Uri?

        if (alert)
        {
            // An unknown name falls back to the default sound, but the channel id below still uses
            // the raw name. For example, "chime" creates channel "Message Notification Service:
            // chime" with the default sound.
            when (sound)
            {
                "default" -> uri = getDefaultSound()
                "guitar" -> uri = Uri.parse("android.resource://$packageName/${R.raw.guitar}")
                "echo" -> uri = Uri.parse("android.resource://$packageName/${R.raw.echo}")
                "honk" -> uri = Uri.parse("android.resource://$packageName/${R.raw.honk}")
                "marimba" -> uri = Uri.parse("android.resource://$packageName/${R.raw.marimba}")
                "none" -> uri = Uri.parse("android.resource://$packageName/${R.raw.silence}")
                else -> uri = getDefaultSound()
            }
        }
        else
        {
            Log.d(LOG_TAG, "Alert is false, alarm is null")
            uri = null
            // Non-alert notifications share the low ": none" channel id.
            sound = "none"
        }

        // On Oreo, set the sound in the channel. Otherwise set the sound in the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // Oreo
        {
            val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build()

            // One channel per sound, and non-alerts on their own, as a channel keeps its first
            // importance
            val channelId = if (alert) "$CHANNEL_ID: $sound" else "$CHANNEL_ID (Low): $sound"
            builder.setChannelId(channelId)
            val notificationChannel: NotificationChannel

            if (alert)
            {
                Log.d(LOG_TAG, "High priority notification")
                notificationChannel = NotificationChannel(
                    channelId,
                    "Message Notifications, $sound",
                    NotificationManager.IMPORTANCE_HIGH
                )
                // The pattern has no initial delay and vibrates for 300 ms. It is also set for
                // "none", where vibration is then switched off.
                notificationChannel.vibrationPattern = longArrayOf(0L, 300L)

                when (sound)
                {
                    "none" -> notificationChannel.enableVibration(false)
                    else -> notificationChannel.enableVibration(true)
                }
            }
            else
            {
                Log.d(LOG_TAG, "Low priority notification")
                notificationChannel = NotificationChannel(
                    channelId,
                    "Message Notifications, $sound",
                    NotificationManager.IMPORTANCE_LOW
                )
            }

            // The sound is set on the channel
            notificationChannel.setSound(uri, audioAttributes)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel is repeated for every message. Android keeps the sound and
            // vibration that an existing id got when it was first created.
            notificationManager.createNotificationChannel(notificationChannel)
        }
        else
        {
            // Before Oreo there is no channel, so the builder itself carries the sound and
            // priority.
            if (alert)
            {
                // Pre-oreo, high priority
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                Log.d(LOG_TAG, "Set sound on pre oreo")
                builder.setSound(uri)

                // Vibrate if there's a sound
                if (uri != null)
                {
                    // In the alert branch, uri is null only when getDefaultSound finds neither
                    // default. That case gets neither sound nor vibration.
                    val longArray = longArrayOf(0L, 300L)
                    builder.setVibrate(longArray)
                }
            }
            else
            {
                // Remember that default is normal, so set low
                builder.setPriority(NotificationCompat.PRIORITY_LOW)
            }
        }
    }

    /**
     * Falls back to the default ringtone when no default notification sound is set. Both can be
     * null.
     */
    fun getDefaultSound(): Uri?
    {
        val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        return defaultUri ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    }

    /**
     * Calling notify with an id already shown replaces that notification. This is how all message
     * types share MESSAGE_NOTIFICATION_ID.
     */
    fun showNotification(id: Int, notification: Notification)
    {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notification)
    }

    /**
     * Cancels only the message notification. Rescan notifications, which use their own ids, stay.
     */
    fun clearNotification()
    {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(MESSAGE_NOTIFICATION_ID)
    }

    fun handleRescan(bundle: Bundle)
    {
        // The rescan_id and banner casts throw when those fields are absent; load_number is
        // optional.
        val rescanId = bundle["rescan_id"] as String
        Log.d(LOG_TAG, "handleRescan(): " + rescanId)
        val loadNumber = bundle["load_number"] as String?
        val content = bundle["banner"] as String

        val builder = buildRescanNotification(loadNumber, rescanId, content)
        // handleSound runs after the builder is complete, so on Oreo and later it overrides the
        // document channel id set in buildRescanNotification.
        handleSound(bundle, builder)

        var rescanNumber: Int
        try
        {
            // A non-numeric id falls back to 0, so all such requests share notification id 4096
            // and replace each other.
            rescanNumber = rescanId.toInt()
        }
        catch (e: Exception)
        {
            // Fail safe
            rescanNumber = 0
        }

        showNotification(RESCAN_NOTIFICATION_ID_START + rescanNumber, builder.build())
    }

    fun buildRescanNotification(
        loadNumber: String?,
        id: String,
        banner: String
    ): NotificationCompat.Builder
    {
        // Set title with load number, if present
        val title = if (loadNumber != null) {
            String.format(resources.getString(R.string.title_rescan_request), loadNumber)
        } else {
            getString(R.string.title_rescan_document)
        }

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntent(Intent(this, DocumentListActivity::class.java))
        // The document list sits beneath the request detail, so Back leads there.
        val detailsIntent = Intent(this, RescanRequestDetailActivity::class.java)
        detailsIntent.putExtra("ARG_RESCAN_REQUEST_ID", id)
        stackBuilder.addNextIntent(detailsIntent)
        // One request code per request, so a later request's intent does not cancel this one.
        val pending = stackBuilder.getPendingIntent(
            id.hashCode(),
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        // The LED is on for 400 ms and off for 1000 ms.
        val builder = NotificationCompat.Builder(this)
            .setContentTitle(title)
            .setContentText(banner)
            .setContentIntent(pending)
            .setLights(ContextCompat.getColor(this, R.color.led_pending_upload), 400, 1000)
            .setSmallIcon(R.drawable.ic_holo_dark_custom_content_document)

        builder.setChannelId("Document Notifications Channel")

        return builder
    }
}
