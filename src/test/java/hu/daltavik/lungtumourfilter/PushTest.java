/*
 * Drives the Firebase messaging service directly, calling the same methods the platform would, and
 * checks what those calls leave behind. A message with a title and a body posts notification 0,
 * and that notification's content intent opens the message screen. A new FCM token is always kept
 * in APP_DATA, but it reaches the backend only once a uuid is stored there.
 */
package hu.daltavik.lungtumourfilter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import hu.daltavik.lungtumourfilter.services.LTFFirebaseMessagingService;
import hu.daltavik.lungtumourfilter.views.PushNotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestSupport {

    @Test
    public void aMessageBecomesANotificationThatOpensItsScreen() {
        LTFFirebaseMessagingService service = Robolectric.setupService(LTFFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A data-only message shows nothing.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"), null, null));
        assertNull(shadowOf(manager).getNotification(0));

        // A message with a title and a body posts notification id 0; the test then reads that
        // notification's title and the intent saved in its PendingIntent.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"), "Screening", "Come on Monday"));

        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Screening", shadowOf(notification).getContentTitle().toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Launching the saved intent plays the part of tapping the notification, so the screen
        // must show the title and text carried in that intent.
        PushNotificationActivity screen = launch(PushNotificationActivity.class, intent);
        assertEquals("Screening", ((TextView) screen.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Come on Monday", ((TextView) screen.findViewById(R.id.notification_text)).getText().toString());
    }

    @Test
    public void theNotificationOpensTheLatestMessage() {
        LTFFirebaseMessagingService service = Robolectric.setupService(LTFFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "First", "Old news"));
        // Both messages are checked under notification id 0, so the second one takes that slot,
        // and its intent must carry the newer title and text rather than the first message's.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "Second", "New news"));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        PushNotificationActivity screen = launch(PushNotificationActivity.class, intent);
        assertEquals("Second", text(screen, R.id.notification_title));
        assertEquals("New news", text(screen, R.id.notification_text));
    }

    @Test
    public void aNewTokenIsStoredAndSentOnlyWithAUuid() {
        LTFFirebaseMessagingService service = Robolectric.setupService(LTFFirebaseMessagingService.class);
        // No uuid is stored yet, so this token is only kept under fcm_token; the loop at the end
        // checks that it never reached the backend.
        service.onNewToken("token-a");
        assertEquals("token-a", context().getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).getString("fcm_token", ""));

        // With a uuid and a language now stored, the next token is sent, and the backend records
        // it under the uuid together with the language.
        context().getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putString("uuid", "push-user").putString("app_lang_str", "en_GB").apply();
        service.onNewToken("token-b");
        // The upload finishes asynchronously, so the test polls the backend's token map until the
        // uuid appears.
        waitFor(() -> backend.getTokens().containsKey("push-user"));
        assertEquals("token-b", backend.getTokens().get("push-user").get("token"));
        assertEquals("en_GB", backend.getTokens().get("push-user").get("lang"));
        for (Map<String, String> sent : backend.getTokens().values()) {
            assertFalse("token-a".equals(sent.get("token")));
        }
    }
}
