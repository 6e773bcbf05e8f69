/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the "channelId", "title", "body" and "image" data keys and builds a notification that opens
 * PushMsgActivity with the title and body as extras. When an image URL is present, it downloads
 * the image through loadBitmap and shows it in big-picture style.
 */
package eco.changwon.ulibrary.common.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.popup.PushMsgActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        final NotificationManager notificationManager = (NotificationManager)this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A key missing from the data payload yields null, and the notification is then built with
        // that null channel, title or text.
        String channel = remoteMessage.getData().get("channelId");
        String strTitle = remoteMessage.getData().get("title");
        String strMessage = remoteMessage.getData().get("body");
        String imageUrl = remoteMessage.getData().get("image");

        Intent intent = new Intent(this, PushMsgActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ticker", strTitle);
        intent.putExtra("msg", strMessage);
        // Request code 0 with FLAG_UPDATE_CURRENT means a still-pending intent from an earlier
        // message is given this message's extras; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification.setChannelId(channel);
        notification.setTicker(strTitle);
        notification.setContentTitle(strTitle);
        Bitmap bmpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        notification.setLargeIcon(bmpIcon);
        notification.setContentText(strMessage);
        notification.setContentIntent(pendingIntent);
        notification.setAutoCancel(true);
        notification.setSmallIcon(R.drawable.ic_launcher);
        notification.setPriority(NotificationCompat.PRIORITY_MAX);

        // The download runs on the thread that calls onMessageReceived, and when it fails
        // bigPicture receives the null bitmap.
        if (!TextUtils.isEmpty(imageUrl)) {
            Bitmap bmpImage = loadBitmap(imageUrl);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bmpImage);
            style.setSummaryText("공지사항 이미지");
            notification.setStyle(style);
        }

        // The fixed id makes each new message replace the previous notification rather than add a
        // second one.
        notificationManager.notify(18160, notification.build());
    }

    /**
     * Opens a plain connection, decodes the whole response body as a bitmap and returns it, or
     * returns null when the URL, the connection or the decoding fails; exceptions are only
     * printed.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        HttpURLConnection conn = null;
        try {
            URL aURL = new URL(url);
            conn = (HttpURLConnection)aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, once a connection object exists.
            if (conn != null) conn.disconnect();
        }
        return bm;
    }
}
