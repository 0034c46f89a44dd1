/*
 * Turns Firebase messages sent to the alerts topic into stored Alert records and UI events.
 * onMessageReceived hands the data map onward only when the sender is /topics/alerts.
 * storeAndPublishAlert builds an Alert from its string fields and drops it with a warning if
 * isValid fails. Otherwise it writes the alert through AlertDatabase, then posts it wrapped in
 * AlertEnvelope on the default EventBus. subscribeToAlerts joins the topic those messages come
 * from.
 */
package ca.zenvitix.mobile.android.data.push;

import app.alerts.AlertDatabase;
import app.alerts.Alert;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {
    private void
    storeAndPublishAlert(Map messageData)
    {
        // Create alert object.
        Alert alert = new Alert(
            (String)messageData.get("id"),
            (String)messageData.get("body"),
            (String)messageData.get("src"),
            (String)messageData.get("ts"),
            (String)messageData.get("expiry_ts"),
            (String)messageData.get("route"),
            (String)messageData.get("stop_code"));

        // Verify validity of alert data.
        if(!alert.isValid()) {
            Log.w("PUSHN", "Alert malformed");
            // A malformed alert is neither saved nor posted.
            return;
        }

        // Save alert to database.
        SQLiteDatabase db = new AlertDatabase(this).getWritableDatabase();
        // Saving comes before posting, so the alert is already stored when subscribers receive the
        // envelope.
        AlertDatabase.saveAlert(db, alert);
        db.close();

        // Publish alert to UI.
        org.greenrobot.eventbus.EventBus.getDefault().post(new AlertEnvelope(alert));
    }

    public static void
    subscribeToAlerts()
    {
        FirebaseMessaging.getInstance().subscribeToTopic("alerts");
    }

    @Override
    public void
    onMessageReceived(RemoteMessage message)
    {
        // Get sender.
        String from = message.getFrom();
        new StringBuilder().append("From ").append(from);

        // Check if message includes data payload.
        if(message.getData().size() > 0) {
            new StringBuilder().append("Message data payload: ").append(message.getData());
        }

        // Check if message includes notification payload.
        if(message.getNotification() != null)
            new StringBuilder().append("Message Notification Body: ").append(message.getNotification().getBody());

        // Messages from any other sender are neither stored nor posted.
        if(from.equals("/topics/alerts"))
            storeAndPublishAlert(message.getData());
    }

    /**
     * Event carrying one saved Alert to EventBus subscribers.
     */
    public static final class AlertEnvelope {
        public final Alert alert;
        public AlertEnvelope(Alert alert)
        {this.alert = alert;}
    }
}
