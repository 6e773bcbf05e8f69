/*
 * Registers the app's notification channel when the process starts, so notifications posted under
 * channelId have a channel to land in on Android 8.0 and later.
 */
package eco.changwon.ulibrary;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class ChangwonApplication extends Application {

    /**
     * Public and static so code that builds notifications can use the same id the channel is
     * registered under.
     */
    public static String channelId = "L";
    private String channelName = "도서관 알림";

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so on older versions nothing is registered
        // here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setDescription("도서의 반납, 연장, 연체 등의 정보를 받을 수 있습니다.");

            notificationManager.createNotificationChannel(channel);
        }
    }
}
