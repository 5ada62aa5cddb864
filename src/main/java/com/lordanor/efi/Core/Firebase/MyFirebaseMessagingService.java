package com.lordanor.efi.Core.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.lordanor.efi.Activities.MainActivity;
import com.lordanor.efi.Core.Utils.Utils;
import com.lordanor.efi.Core.Utils.VolumeController;
import com.lordanor.efi.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Raise the volume before showing the notification
        final String title =  remoteMessage.getData().get("title");
        final String message = remoteMessage.getData().get("text");
        // A volume failure is ignored so that the notification is still shown.
        try{
            VolumeController v = new VolumeController(this);
            v.Increase();
        }catch (Exception e){}
        sendNotification(message, title, "");
    }


    private void sendNotification(String messageBody, String messageTitle, String click_action) {

        Intent intent = new Intent(  this , MainActivity.class);
        // The message text goes to MainActivity as the extra "Url".
        intent.putExtra("Url", messageBody);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code and the notification id both start at 0 and only grow where the active
        // notifications can be read (API 23+). Below that level each new notification replaces
        // the one before it.
        int number = 0;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            // One above the highest id still showing, so no notification that shows is replaced.
            for (StatusBarNotification notification : notifications) {
                number = Math.max(number, notification.getId() + 1);
            }
        }

        PendingIntent pendingIntent = PendingIntent.getActivity( getApplicationContext() ,  number /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String NOTIFICATION_CHANNEL_ID = "news";
        // From API 26 a notification must have a channel. Creating the channel again with the same
        // id does no harm, but later changes to its settings are not applied to a channel that
        // already exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,"efi", NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Utils.getColor(this, R.color.color7));
            // The pattern is 0 ms delay, 1000 ms on, 500 ms off, then 1000 ms on.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
        // DEFAULT_ALL turns on every default (sound, vibration and lights) alongside the
        // explicit sound.
        notificationBuilder.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_logo).setTicker(messageTitle).setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle(messageTitle).setColor(Utils.getColor(this, R.color.color7)).setColorized(true)
                .setContentText(messageBody).setSound(defaultSoundUri).setContentIntent(pendingIntent).setLargeIcon(icon);
        notificationManager.notify(number , notificationBuilder.build());
    }
}
