/*
 * Posts high-priority notifications with a custom layout and routes each one by its topic string.
 * shownotification builds the notification, asks getchannel for the channel whose id is the string
 * resource for that topic, and asks pintent for the activity opened on tap. On Android O and
 * later, createnotificationchannels must first register the channels, creating one for each id
 * getchannel can return; below O it does nothing, and the builder's priority, sound and vibration
 * apply instead. "Circular", "NoticeTeacher", "Event" and "Gallery" each get their own channel,
 * while any other topic falls back to the other channel and the main activity.
 */
package fenravik.com.admin.helpingclasses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import fenravik.com.admin.AlbumActivity;
import fenravik.com.admin.MainActivity;
import fenravik.com.admin.MessageSeeActivity;
import fenravik.com.admin.R;

public class notificationhelper {
    /**
     * Topic must not be null, since getchannel and pintent both switch on it and a switch on a
     * null String throws NullPointerException. The title and description fill the custom layout
     * rather than the standard content text.
     */
    public static void shownotification(Context context, String topic, String title, String description){
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews notificationlayoutexpanded=new RemoteViews(context.getPackageName(),R.layout.custom_notification);
        notificationlayoutexpanded.setTextViewText(R.id.title,title);
        notificationlayoutexpanded.setTextViewText(R.id.description,description);
        notificationlayoutexpanded.setImageViewResource(R.id.image,R.mipmap.ic_launcher_round);
        // The channel id is the text of the resource id from getchannel, so it must match the id
        // given when the channel was created; the vibration pattern alternates wait and vibrate
        // durations in milliseconds, starting with a 3000 ms wait.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,context.getString(getchannel(topic)))
                .setSmallIcon(R.drawable.icon_skooliyanoti)
                .setVibrate(new long[]{3000, 2000, 3000})
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(notificationlayoutexpanded)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://"+context.getPackageName()+"/raw/notificationtone"))
                .setContentIntent(pintent(context,topic));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // The id is the current time cut down to an int, so notifications posted in different
        // milliseconds get different ids and stack instead of replacing one another.
        notificationManager.notify((int)(System.currentTimeMillis()), builder.build());
    }
    /**
     * Chooses the activity opened on tap from the topic; the two message topics also pass the
     * signed-in account from the "profile" preferences, as empty strings when the keys are absent.
     */
    public static PendingIntent pintent(Context context,String topic){
        Intent intent;
        switch (topic){
            case "Circular":
            case "NoticeTeacher":
                intent = new Intent(context, MessageSeeActivity.class);
                SharedPreferences sharedPreferences=context.getSharedPreferences("profile",Context.MODE_PRIVATE);
                intent.putExtra("accountid", sharedPreferences.getString("username",""));
                intent.putExtra("viewingtype", sharedPreferences.getString("accounttype",""));
                intent.putExtra("flag","showforme");
                break;
            case "Event":
                intent = new Intent(context, AlbumActivity.class);
                intent.putExtra("flag","events");
                break;
            case "Gallery":
                intent = new Intent(context, AlbumActivity.class);
                intent.putExtra("flag","albums");
                break;
            default:
                intent = new Intent(context, MainActivity.class);
                break;
        }
        // A time-based request code keeps this PendingIntent apart from earlier ones; with a
        // shared request code, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
        // matching intent with the newest ones.
        return PendingIntent.getActivity(context, (int)(System.currentTimeMillis()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public static void createnotificationchannels(Context context){
        Uri uri=Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notificationtone);
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (O), so older devices keep the builder's
        // own settings and need nothing created here.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
            return;
        // Each channel uses the same resource text as its id and visible name, with high
        // importance, vibration and the bundled tone; the id must equal what getchannel returns
        // for the matching topic.
        NotificationChannel notificationChannelCirculars = new NotificationChannel(context.getString(R.string.Circular_Channel), context.getString(R.string.Circular_Channel), NotificationManager.IMPORTANCE_HIGH);
        notificationChannelCirculars.enableVibration(true);
        notificationChannelCirculars.setSound(uri,null);
        notificationManager.createNotificationChannel(notificationChannelCirculars);

        NotificationChannel notificationgallery = new NotificationChannel(context.getString(R.string.Gallery_Channel), context.getString(R.string.Gallery_Channel), NotificationManager.IMPORTANCE_HIGH);
        notificationgallery.enableVibration(true);
        notificationgallery.setSound(uri,null);
        notificationManager.createNotificationChannel(notificationgallery);

        NotificationChannel notificationevent = new NotificationChannel(context.getString(R.string.Event_Channel), context.getString(R.string.Event_Channel), NotificationManager.IMPORTANCE_HIGH);
        notificationevent.enableVibration(true);
        notificationevent.setSound(uri,null);
        notificationManager.createNotificationChannel(notificationevent);

        NotificationChannel notificationteacherspecific = new NotificationChannel(context.getString(R.string.TeacherSpecific_Channel), context.getString(R.string.TeacherSpecific_Channel), NotificationManager.IMPORTANCE_HIGH);
        notificationteacherspecific.enableVibration(true);
        notificationteacherspecific.setSound(uri,null);
        notificationManager.createNotificationChannel(notificationteacherspecific);

        NotificationChannel notificationChannelOther = new NotificationChannel(context.getString(R.string.Other_Channel), context.getString(R.string.Other_Channel), NotificationManager.IMPORTANCE_HIGH);
        notificationChannelOther.enableVibration(true);
        notificationChannelOther.setSound(uri,null);
        notificationManager.createNotificationChannel(notificationChannelOther);
    }
    /**
     * Returns a string resource id, not the channel text, so callers resolve it with getString;
     * for example "Event" yields R.string.Event_Channel and an unlisted topic such as "Notice"
     * yields R.string.Other_Channel.
     */
    public static int getchannel(String topic){
        int channelname;
        switch (topic){
            case "Circular":
                channelname = R.string.Circular_Channel;
                break;
            case "Event":
                channelname = R.string.Event_Channel;
                break;
            case "Gallery":
                channelname = R.string.Gallery_Channel;
                break;
            case "NoticeTeacher":
                channelname = R.string.TeacherSpecific_Channel;
                break;
            default:
                channelname = R.string.Other_Channel;
        }
        return channelname;
    }
}
