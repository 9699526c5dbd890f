/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity
 * when tapped. onMessageReceived copies the known payload keys into instance fields and passes
 * them to sendNotification. sendNotification may download an image, packs the other values into
 * the launch intent's extras and posts a big-picture or big-text notification. generateUniqueId
 * must run first there, because its value is both the PendingIntent request code and the
 * notification id.
 */
package com.lorrilix.bollywoodfilms.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    private int uniqueId = 0;
    private String message;
    private String image;
    private String url;
    private String assetcode;
    private String badge;
    private String title = "";
    private String asset_type;
    private String asset_name;
    private String push_id;
    private String push_date;
    private String push_type;
    private String start_date;
    private String end_date;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if( remoteMessage.getData() != null ){
            try {
                // The fields outlive a single message, so they are cleared first; otherwise a
                // message without, say, "image" would reuse the previous one's image. title goes
                // back to "" rather than null.
                message = url = image = assetcode = asset_type = asset_name = push_id = push_date = null;
                title = "";
                // Each key is copied only when present, so missing keys reach sendNotification as
                // null, or as "" for title.
                if ( remoteMessage.getData().containsKey("alert") ){
                    message = remoteMessage.getData().get("alert");
                }
                if ( remoteMessage.getData().containsKey("url") ){
                    url = remoteMessage.getData().get("url");
                }
                if ( remoteMessage.getData().containsKey("image") ){
                    image = remoteMessage.getData().get("image");
                }
                if ( remoteMessage.getData().containsKey("title") ){
                    title = remoteMessage.getData().get("title");
                }
                if ( remoteMessage.getData().containsKey("assetcode") ){
                    assetcode = remoteMessage.getData().get("assetcode");
                }
                if ( remoteMessage.getData().containsKey("asset_type") ){
                    asset_type = remoteMessage.getData().get("asset_type");
                }
                if ( remoteMessage.getData().containsKey("asset_name") ){
                    asset_name = remoteMessage.getData().get("asset_name");
                }
                if ( remoteMessage.getData().containsKey("push_id") ){
                    push_id = remoteMessage.getData().get("push_id");
                }
                if ( remoteMessage.getData().containsKey("push_date") ){
                    push_date = remoteMessage.getData().get("push_date");
                }

                sendNotification(message, url, image, assetcode, asset_type, asset_name, push_id, push_date, title);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String message, String video_url, String image_url, String assetcode,
                                  String asset_type, String asset_name, String push_id, String push_date, String title) {
        try {
            generateUniqueId();

            Bitmap myBitmap = null;
            // The download runs only for a non-blank URL; an IOException leaves myBitmap null and
            // the notification is still posted.
            if (image_url != null && image_url.trim().length() > 0) {
                try {
                    URL url = new URL(image_url);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    myBitmap = BitmapFactory.decodeStream(input);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(this, MainActivity.class);
            // These extras are what MainActivity gets when the notification is tapped; "code"
            // carries assetcode, and the message, title and image URL are not included.
            Bundle mBundle = new Bundle();
            mBundle.putString("url", video_url);
            mBundle.putString("code", assetcode);
            mBundle.putString("asset_type", asset_type);
            mBundle.putString("asset_name", asset_name);
            mBundle.putString("push_id", push_id);
            mBundle.putString("push_date", push_date);
            intent.putExtras(mBundle);
            // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it
            // and hands it this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Android matches PendingIntents by request code and intent but not by extras, so the
            // per-message uniqueId keeps each notification's extras separate; FLAG_ONE_SHOT lets
            // it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder;

            // This test is length > 5, not the non-blank test above. A non-blank URL of five
            // characters or fewer gets the text style, and a failed download still takes this
            // branch with a null bitmap.
            if (image_url != null && image_url.length() > 5)
            {
                // The bitmap shows when the notification is expanded, with the message repeated as
                // its summary line.
                notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setContentTitle(title)
                                .setSound(defaultSoundUri)
                                .setColor(Color.parseColor("#96257b"))
                                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(myBitmap).setSummaryText(message))
                                .setContentIntent(pendingIntent);
            } else {
                notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setContentTitle(title)
                                .setColor(Color.parseColor("#96257b"))
                                .setSound(defaultSoundUri)
                                .setContentText(message)
                                .setContentIntent(pendingIntent);
            }

            NotificationManager
                    notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // A new id per message means each one gets its own notification instead of replacing
            // the last; any exception in this method is printed and the notification is dropped.
            notificationManager.notify(uniqueId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast keeps only the low 32 bits of the current millisecond time, so 4294967301 ms gives
     * 5 and ids can be negative; messages handled in the same millisecond share an id.
     */
    private void generateUniqueId()
    {
        long millis = System.currentTimeMillis();
        uniqueId  = (int) millis;
    }

    private int getNotificationIcon() {
        // API 21 (Lollipop) and later use drawable icon_other; older versions use mipmap icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_other : R.mipmap.icon;
    }
}
