/*
 * Checks that the running application, with no activity started, has registered the notification
 * channel named by ChangwonApplication.channelId at high importance.
 */
package eco.changwon.ulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangwonApplicationTest {

    @Test
    public void startedAppHasItsNotificationChannel() {
        // getNotificationChannel returns null for an unknown id, so assertNotNull fails first if
        // the channel was never created.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(ChangwonApplication.channelId);
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }
}
