/*
 * Turns Firebase Cloud Messaging traffic into app behaviour. When a message arrives, its data
 * pairs are logged and, if it has a notification part, a system notification is built that opens
 * PushNotificationActivity with the title and body as extras. When the token is refreshed, it is
 * stored in the APP_DATA preferences. It is then sent to Backend with the stored language, but
 * only once a uuid has been saved there.
 */
package hu.daltavik.lungtumourfilter.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.views.PushNotificationActivity;

import static hu.daltavik.lungtumourfilter.utils.Constants.*;

public class LTFFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logs each data key and value; an empty data map logs nothing.
        for (String key : remoteMessage.getData().keySet()) {
            Log.d("FCM DATA", key + " : " + remoteMessage.getData().get(key));
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // A data-only message has no notification part, so nothing is shown for it.
        if (notification != null) {
            sendNotification(notification.getBody(), notification.getTitle());
        }
    }

    /**
     * Note the argument order: body first, then title; the caller passes them in that order.
     */
    private void sendNotification(String body, String title) {
        Intent intent = new Intent(this, PushNotificationActivity.class);
        intent.putExtra(NOTIFICATION_TITLE, title);
        intent.putExtra(NOTIFICATION_TEXT, body);
        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives an
        // unsent one this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 means a new push replaces any notification from this service that is
        // still showing, rather than stacking next to it.
        notificationManager.notify(0, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("FCM", "Refreshed token");
        // The token is saved before the uuid check so it is kept even when it cannot be sent yet.
        SharedPreferences settings = getSharedPreferences(PREFS_APP_DATA, Context.MODE_PRIVATE);
        settings.edit().putString(FCM_CLIENT_TOKEN, token).apply();

        String uuid = settings.getString(VALUE_UUID, null);
        // Without a stored uuid the token is only saved locally; with one, an empty string stands
        // in for a missing language.
        if (uuid != null) {
            String valueAppLang = settings.getString(VALUE_APP_LANG, "");
            Backend.sendToken(uuid, token, valueAppLang);
        }
    }
}
