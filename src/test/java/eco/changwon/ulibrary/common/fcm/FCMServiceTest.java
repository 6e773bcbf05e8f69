package eco.changwon.ulibrary.common.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.popup.PushMsgActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void pushNotificationOpensMessagePopup() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "반납 안내");
        data.put("body", "내일까지 반납해 주세요.");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        PushMsgActivity popup = Robolectric.buildActivity(PushMsgActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();

        assertEquals("반납 안내", ((TextView) popup.findViewById(R.id.textLoginTitle)).getText().toString());
        assertEquals("내일까지 반납해 주세요.", ((TextView) popup.findViewById(R.id.loginWinMsgText)).getText().toString());
        popup.findViewById(R.id.btnLogin).performClick();
        assertTrue(popup.isFinishing());
    }
}
