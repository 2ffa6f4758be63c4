/*
 * Turns incoming Firebase data messages into local app effects. onMessageReceived converts the
 * data map to JSON, requires a notification_type key and hands the JSON text to sendNotification.
 * Every message that gets that far also needs a description. It then bumps a stored notification
 * count, broadcasts "intentNotify" and sets a refresh flag. Next, the type string picks branches.
 * Some only update preferences or broadcast. Most wrap a screen Intent in a one-shot PendingIntent
 * and post a notification, and several do so only when the user is logged in. The two builder
 * methods post it, creating a high-importance channel with its sound muted on Android O and above
 * and playing the sound by hand there.
 */
package com.app.posterity.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.posterity.R;
import com.app.posterity.activity.AnswerPlayActivity;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.LoginSignupActivity;
import com.app.posterity.services.NotificationCountService;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Assigned on each sendNotification call from the "MyPref" file; only the type 9 branch reads
     * or writes it.
     */
    SharedPreferences pref;
    private String actionCode = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        LogM.v("from: " + remoteMessage.getFrom().toString());
        LogM.v("data: " + remoteMessage.getData().toString());
        try {
            Map<String, String> params = remoteMessage.getData();
            // The JSONObject is built from the data map, so every value arrives as a string,
            // including numeric ids.
            JSONObject object = new JSONObject(params);
            LogM.v("JSON_OBJECT:" + object.toString());
            // Throws (and skips the notification) when the type is missing
            String notification_type = object.getString("notification_type");
            // The object is passed as text, so sendNotification parses it again.
            sendNotification("" + object);

        } catch (Exception e) {
            // Any failure here drops the message silently: no count change, broadcast or
            // notification.
            e.printStackTrace();
        }
    }

    private void sendNotification(String messageBody) {

        try {
            JSONObject object = new JSONObject(messageBody);
            LogM.e("JSON_OBJECT:", "--" + object.toString());
            String notification_type = object.getString("notification_type");
            // A missing description throws before anything below runs, so such a message does not
            // change the count either.
            String description = object.getString("description");
            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            // The count is raised for every message type, including the ones that post nothing,
            // before any branch is chosen.
            int count = Pref.getIntValue(this, PrefKey.NOTIFICATION_COUNT, 0);
            Pref.setIntValue(this, PrefKey.NOTIFICATION_COUNT, count + 1);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("intentNotify");
            // A bare broadcast with no extras, telling listeners that a message arrived.
            sendBroadcast(broadcastIntent);

            Pref.setValueboolean(this, PrefKey.IS_REFRESH_NOTIFICATION, true);
            // For every type except "0", NotificationCountService is started; a failure to start
            // is logged and the branches below still run.
            if (!notification_type.equals("0")) {
                try {
                    startService(new Intent(getBaseContext(), NotificationCountService.class));
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // Type 0 posts no notification and only broadcasts refreshList.
            if (notification_type.equals("0")) {
                Log.i("Notify", "0");
                Intent broadcastIntent0 = new Intent();
                broadcastIntent0.setAction("refreshList");
                sendBroadcast(broadcastIntent0);

            }
            // Type 1 opens HomeActivity with from "5". The request code is random in 0..499, and
            // FLAG_ONE_SHOT lets the PendingIntent be used once.
            if (notification_type.equals("1")) {
                Log.i("Notify", "1");
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("from", "5");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

                // When ISLOGIN is false, this type has no visible effect beyond the count,
                // broadcast and service start above.
                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    // notification_id must be an integer string, because the builder parses it;
                    // otherwise the outer catch swallows the NumberFormatException and nothing is
                    // shown.
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                }
            }


            // Types 2 to 5 share one body that opens AnswerPlayActivity for the given story_id
            // with from 2 and type 0. The request code is the hashCode of notification_id; for
            // example "12" gives 49*31+50 = 1569.
            if (notification_type.equals("2")) {
                Log.i("Notify", "2");
                Intent intent = new Intent(this, AnswerPlayActivity.class);
                // story_id is required; if it is absent, getString throws before any notification
                // is built.
                intent.putExtra("story_id", object.getString("story_id"));
                intent.putExtra("from", 2);
                intent.putExtra("type", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, object.getString("notification_id").hashCode() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                }
            }

            // Same handling as type 2.
            if (notification_type.equals("3")) {
                Log.i("Notify", "3");
                Intent intent = new Intent(this, AnswerPlayActivity.class);
                intent.putExtra("story_id", object.getString("story_id"));
                intent.putExtra("from", 2);
                intent.putExtra("type", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, object.getString("notification_id").hashCode() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                }
            }

            // Same handling as type 2.
            if (notification_type.equals("4")) {
                Log.i("Notify", "4");
                Intent intent = new Intent(this, AnswerPlayActivity.class);
                intent.putExtra("story_id", object.getString("story_id"));
                intent.putExtra("from", 2);
                intent.putExtra("type", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, object.getString("notification_id").hashCode() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                   }
            }

            // Same handling as type 2.
            if (notification_type.equals("5")) {
                Log.i("Notify", "5");
                Intent intent = new Intent(this, AnswerPlayActivity.class);
                intent.putExtra("story_id", object.getString("story_id"));
                intent.putExtra("from", 2);
                intent.putExtra("type", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, object.getString("notification_id").hashCode() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                }
            }

            // Type 6 opens HomeActivity with from "6".
            if (notification_type.equals("6")) {
                Log.i("Notify", "6");
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("from", "6");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                }
            }
            // Type 7 opens HomeActivity with from "8", so the extra does not equal the type number
            // here.
            if (notification_type.equals("7")) {
                Log.i("Notify", "7");
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("from", "8");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                }
            }

           // Type 8 opens HomeActivity with from "1".
           if (notification_type.equals("8")) {
                Log.i("Notify", "8");
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("from", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                }
            }

            if (notification_type.equals("9")) {
                Log.i("Notify", "9");
                // Any stored value other than 2 becomes 1, and 2 is left as is. commit writes
                // synchronously, before the activity is launched below.
                if (pref.getInt(PrefKey.OTHERCOACHMARK, 0) != 2) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(PrefKey.OTHERCOACHMARK, 1);
                    editor.commit();
                }
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("from", "9");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
                if (is_logIn) {
                    notificationBuilderWithID(object.getString("notification_id"), description, pendingIntent);
                    // Besides posting the notification, this also opens HomeActivity at once. A
                    // copy gets FLAG_ACTIVITY_NEW_TASK, which starting an activity from a service
                    // requires, while the PendingIntent keeps the original intent.
                    startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                }
            }

            // Type 10 broadcasts deleteUser carrying the description as "message" and flags the
            // circle list for refresh, whether or not the user is logged in.
            if (notification_type.equals("10")) {
                Log.i("Notify", "10");

                Intent broadcastIntent10 = new Intent();
                broadcastIntent10.putExtra("message", object.getString("description"));
                broadcastIntent10.setAction("deleteUser");
                sendBroadcast(broadcastIntent10);

                Pref.setValueboolean(this, PrefKey.REFRESHCIRCLELISTREMOVEUSER, true);

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("from", "4");

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

                boolean is_logIn = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);

                if (is_logIn) {
                    // This payload's notification_id is not read; a random id in 0..9999 is used
                    // instead, turned into a string and parsed back to an int by the builder.
                    int rand = new Random().nextInt(10000);
                    String code = String.valueOf(rand);
                    notificationBuilderWithID(code, description, pendingIntent);

                }
            }

            // Types 11 and 12 set both subscription flags to true; types 13 and 14 below set them
            // to false. None of the four posts a notification.
            if (notification_type.equals("11")) {
                Pref.setValueboolean(this,PrefKey.IS_SUBSCRIBED,true);
                Pref.setValueboolean(this, PrefKey.IS_SUBSCRIBED_CIRCLE_DOC, true);
            }

            if (notification_type.equals("12")){
                Pref.setValueboolean(this,PrefKey.IS_SUBSCRIBED,true);
                Pref.setValueboolean(this,PrefKey.IS_SUBSCRIBED_CIRCLE_DOC,true);
            }
            if (notification_type.equals("13") || notification_type.equals("14")){
                Pref.setValueboolean(this,PrefKey.IS_SUBSCRIBED,false);
                Pref.setValueboolean(this, PrefKey.IS_SUBSCRIBED_CIRCLE_DOC, false);
            }
            // Type 16 posts a notification whether or not the user is logged in. The login state
            // picks the target screen, which is also launched immediately.
            if (notification_type.equals("16")) {
                Intent intent;
                Log.i("IS_LOGIN", "SERVICE"+ Pref.getValueboolean(this, PrefKey.ISLOGIN, false));
                if (!Pref.getValueboolean(this,PrefKey.ISLOGIN,false)){
                    intent = new Intent(this, LoginSignupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
                    // "title" is required and goes into the builder's first parameter, which the
                    // builder does not read; the posted title is always the app name.
                    notificationBuilderWithoutID(object.getString("title"), description, pendingIntent);
                    startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } else {
                    // Logged-in users are sent to HomeActivity with from "4", the same extra used
                    // for type 10.
                    intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("from", "4");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilderWithoutID(object.getString("title"), description, pendingIntent);
                    startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                }
            }
        } catch (Exception e) {
            // Any JSON, parsing or service error in a branch ends processing of this message
            // silently.
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification titled with the app name and showing description, under the integer
     * parsed from notificationID. Posting again with the same id replaces the earlier
     * notification. A non-numeric id throws NumberFormatException to the caller.
     */
    private void notificationBuilderWithID(String notificationID, String description, PendingIntent pendingIntent) {

        String appname = getString(R.string.app_name);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The default notification sound is replaced by a sound resource addressed through this
        // app's package name.
        notification = Uri.parse("android.resource://" + getPackageName() + "/2131820544");

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// New Notification Required in Android Version O and Above

            CharSequence name = getString(R.string.app_name);

            // A fixed channel id is used, so every call targets the same channel.
            String CHANNEL_ID = "posterity_01";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            // The channel is made silent, and the ringtone is played by hand below, so the custom
            // sound is heard exactly once.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);

            try {
                // If loading or playing the ringtone fails, the error is logged and the
                // notification is still posted, without sound.
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On O and above, the builder must name the channel, and the notification's own sound
            // is cleared to match the silent channel.
            Notification.Builder notificationBuilder = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher_transparent)
                    .setColor(this.getResources().getColor(R.color.notification_icon))
                    .setContentTitle(appname)
                    .setContentText(description)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(null);

            notificationManager.notify(Integer.parseInt(notificationID), notificationBuilder.build());
        } else {

            // Below O, no channel exists, so the sound is attached to the notification itself and
            // BigTextStyle lets a long description expand.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(appname)
                    .setContentText(description)
                    .setSound(notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
            notificationManager.notify(Integer.parseInt(notificationID), notificationBuilder.build());
        }


    }
    /**
     * Builds and posts the same notification as notificationBuilderWithID, with the same sound and
     * channel handling. The difference is that the id is fixed, so its first parameter is not
     * read.
     */
    private void notificationBuilderWithoutID(String id, String description, PendingIntent pendingIntent) {

        String appname = getString(R.string.app_name);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification = Uri.parse("android.resource://" + getPackageName() + "/2131820544");

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// New Notification Required in Android Version O and Above

            CharSequence name = getString(R.string.app_name);

            String CHANNEL_ID = "posterity_01";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);

            try {
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Notification.Builder notificationBuilder = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher_transparent)
                    .setColor(this.getResources().getColor(R.color.notification_icon))
                    .setContentTitle(appname)
                    .setContentText(description)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(null);

            // A fixed id of 204 means each new notification from this method replaces the previous
            // one.
            notificationManager.notify(204, notificationBuilder.build());

        } else {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(appname)
                    .setContentText(description)
                    .setSound(notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
            // Uses the same fixed id below O, so replacement behaves the same on every version.
            notificationManager.notify(204, notificationBuilder.build());
        }


    }
}
