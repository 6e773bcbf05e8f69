/*
 * Starts the messaging service with an intent shaped like a delivered push, then checks the
 * notification it posts and the popup its content intent opens. Posting may happen off the test
 * thread, so each test polls the notification manager for up to about five seconds before
 * asserting.
 */
package eco.changwon.ulibrary.common.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import eco.changwon.ulibrary.ChangwonApplication;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.popup.PushMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    /** The push service hands a message over as a start of the messaging service with its data. */
    private static Intent push(String title, String body) {
        // The title, the body and the application's channel id travel as extras on the messaging
        // action.
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("channelId", ChangwonApplication.channelId)
                .putExtra("title", title).putExtra("body", body);
    }

    @Test
    public void pushNotificationOpensMessagePopup() throws Exception {
        Robolectric.buildService(FCMService.class, push("반납 안내", "내일까지 반납해 주세요.")).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls at most 100 times, 50 ms apart; if nothing is posted by then, get(0) below throws.
        for (int wait = 0; wait < 100 && shadowOf(manager).size() == 0; wait++) {
            Thread.sleep(50);
        }

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(ChangwonApplication.channelId, notification.getChannelId());
        // The popup is built from the intent saved in the notification's pending intent, as a tap
        // would launch it.
        PushMsgActivity popup = Robolectric.buildActivity(PushMsgActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();

        assertEquals("반납 안내", ((TextView) popup.findViewById(R.id.textLoginTitle)).getText().toString());
        assertEquals("내일까지 반납해 주세요.", ((TextView) popup.findViewById(R.id.loginWinMsgText)).getText().toString());
        // Opening the popup must have removed the notification.
        assertEquals(0, shadowOf(manager).size());
        popup.findViewById(R.id.btnLogin).performClick();
        // The popup's button closes it.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aSecondPushOpensItsOwnMessage() throws Exception {
        FCMService service = Robolectric.buildService(FCMService.class, push("반납 안내", "내일까지 반납해 주세요.")).create().startCommand(0, 1).get();
        // The second message goes to the same service instance with a new start id.
        service.onStartCommand(push("예약 안내", "예약하신 책이 도착했습니다."), 0, 2);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the first listed notification carries the second title as its ticker text,
        // so the assertion reads the newer message.
        for (int wait = 0; wait < 100 && (shadowOf(manager).size() == 0
                || !"예약 안내".equals(String.valueOf(shadowOf(manager).getAllNotifications().get(0).tickerText))); wait++) {
            Thread.sleep(50);
        }

        Intent shown = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The second body must reach the popup intent under the msg extra.
        assertEquals("예약하신 책이 도착했습니다.", shown.getStringExtra("msg"));
    }
}
