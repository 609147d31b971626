/*
 * Starts UpdatePushService under Robolectric with a simulated push intent and checks the one
 * notification it posts. Each push carries key and value extras. The assertions read the
 * notification's channel, icon, title and text, so successive pushes show which source of title
 * and body wins.
 */
package store.q05.adbactivator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdatePushServiceTest {
    private final NotificationManager manager = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Extras come in key, value pairs; an odd count would index past the end of the array.
     */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The google. prefix keeps this extra out of the message's data map.
        intent.putExtra("google.message_id", "0:1");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(UpdatePushService.class, intent).create().startCommand(0, 1);
    }

    private void assertShown(String title, String body) {
        // There is still one notification after each push, because each push replaces the last one
        // under id 1.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification shown = notifications.getNotification(1);
        assertEquals("adb-activator-updates", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("adb-activator-updates"));
        assertNotNull(shown.getSmallIcon());
        assertEquals(title, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void eachPushReplacesTheUpdateNotificationWithItsTitleAndBody() {
        // Both the notification payload and the data keys are set; the payload's title and body
        // are shown.
        push("gcm.n.title", "1.4 is out", "gcm.n.body", "Tap to update", "title", "data title", "body", "data body");
        assertShown("1.4 is out", "Tap to update");

        // Without a payload, the data title and body are used.
        push("title", "1.5 is out", "body", "Fixes pairing");
        assertShown("1.5 is out", "Fixes pairing");

        // With neither, fixed default text is shown.
        push();
        assertShown("Доступно обновление ADB Activator", "Новая версия уже доступна в Demo Market.");
    }
}
