/*
 * Turns incoming push messages into system notifications. The service reads routing ids, title,
 * body and icon URL from the intent extras, and starts SendNotification only when chatType is set
 * and the user's is_push preference is on. That task downloads the icon on a background thread.
 * Then, on the main thread, it builds the notification, records the ids in NotificationObject and
 * picks the screen to open from moveType. One static counter, advanced through nextCount(),
 * supplies both the notification id and the PendingIntent request code.
 */
package push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.ChatActivity;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FBMnotification extends IntentService {

    /**
     * Shared by every instance and by both the worker and main threads. nextCount() is
     * synchronized so concurrent increments are not lost, and it returns the value from before the
     * increment.
     */
    static int count = 0;

    private static synchronized int nextCount() {
        return count++;
    }

    /**
     * IntentService uses this name for its worker thread; onHandleIntent runs there, one intent at
     * a time.
     */
    public FBMnotification() {
        super("firebase");
        Log.d("FBMnotification test", "FBMnotification test");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Advances the shared counter for every push received, whether or not a notification
            // follows; the value taken here is never used as an id.
            nextCount();
            Log.d("counts", String.valueOf(count));
            Log.d("--", "--");
            Log.d("push", "push");
            // A push with no extras leaves data null, so the log line below throws, the catch logs
            // it and nothing is posted.
            Bundle data = intent.getExtras();

            Log.d("data", data.toString());
            String chatType = data.getString("chatType");
            String actId = data.getString("actId");
            String planId = data.getString("planId");
            String moveType = data.getString("moveType");
            // Title, body and icon URL are read from the gcm.notification.* extras; any missing
            // key gives null.
            String imgUrl = data.getString("gcm.notification.icon");
            String message = data.getString("gcm.notification.body");
            String name = data.getString("gcm.notification.title");
            String chatId = data.getString("chatId");
            Log.d("push", "name " + name + " ,message " + message + " ,imgURL " + imgUrl + " ,planId " + planId + " ,chatId " + chatId + " ,chatType " + chatType + " ,moveType " + moveType + " ,actId " + actId);


            // A missing chatType or the literal text "null" means the push produces no
            // notification.
            if (chatType != null && !chatType.equals("null")) {
                if (CurrentUserInfo.getUserBooleanPref(FBMnotification.this, "is_push") == true) {
                    send(FBMnotification.this, name, message, imgUrl, planId, chatId, chatType, moveType, actId);
                }
            }
        } catch (Exception e) {
            Log.e("push error", "Exception", e);
        }
    }

    /**
     * Starts the image download and notification build asynchronously, so this returns before
     * anything is posted.
     */
    public void send(final Context ctx, String name, String message, String imgURL, String planId, String chatId, String chatType, String moveType, String actId) {

        new SendNotification(ctx, name, message, imgURL, planId, chatId, chatType, moveType, actId).execute();
    }

    /**
     * Holds one push's fields from construction until onPostExecute; a new task is made for each
     * push because an AsyncTask can be executed only once.
     */
    private class SendNotification extends AsyncTask<String, Void, Bitmap> {
        Context ctx;
        String name, message, imgURL;
        String planId;
        String chatId;
        String actId;
        String chatType;
        String moveType;
        public Plan myPlan;


        public SendNotification(Context ctx, String name, String message, String imgURL, String planId, String chatId, String chatType, String moveType, String actId) {
            this.ctx = ctx;
            this.name = name;
            this.message = message;
            this.imgURL = imgURL;
            this.planId = planId;
            this.chatId = chatId;
            this.chatType = chatType;
            this.moveType = moveType;
            this.actId = actId;
            myPlan = new Plan();


        }

        /**
         * Fetches the image at imgURL and decodes it. A null or malformed URL, a network error or
         * an undecodable stream all yield null, which onPostExecute receives as result. The stream
         * is closed and the connection disconnected on both the success and the failure path.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                URL url = new URL(imgURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                Log.e("error", "MalformedURLException", e);
            } catch (IOException e) {
                Log.e("error", "IOException", e);
            } catch (Exception e) {
                Log.e("error", "Exception", e);
            }

            return null;
        }


        /**
         * Runs on the main thread after the download and posts the notification. The whole body
         * sits in one try block, so any failure, such as a null moveType, is logged and no
         * notification appears.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
                // taken; the timed acquire releases it on its own after 15000 ms.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                wakeLock.acquire(15000);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
                builder.setSmallIcon(R.drawable.icon);


                // Before Lollipop the downloaded image becomes the large icon, and the app icon
                // replaces it only if setLargeIcon throws. From Lollipop on, no large icon is set;
                // a different small icon and an accent colour are used instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.icon);
                    try {
                        builder.setLargeIcon(result);
                    } catch (Exception e) {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                        builder.setLargeIcon(icon);
                    }

                } else {
                    builder.setSmallIcon(R.drawable.icon_o);
                    builder.setColor(Color.parseColor("#6baedf"));

                }


                // Pattern in milliseconds: wait 1000, then vibrate 1000.
                builder.setVibrate(new long[]{1000, 1000});
                builder.setTicker(name + ": " + message);
                builder.setContentText(message);
                builder.setContentTitle(name);
                builder.setAutoCancel(true);


                builder.setDefaults(Notification.DEFAULT_ALL);
                // BigTextStyle lets the expanded notification show the whole message instead of
                // one truncated line.
                NotificationCompat.BigTextStyle bigTextStyle
                        = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(message);
                builder.setStyle(bigTextStyle);


                Intent intentNotification = null;
                // These statics are overwritten by every notification built, so they hold the ids
                // of the most recent one.
                NotificationObject.planId = planId;
                NotificationObject.chatId = chatId;
                NotificationObject.actId = actId;

                Log.d("PC_new", "moveType =" + moveType);

                // moveType picks the target: "0" opens ChatActivity, "1" PlanActivities or
                // ActivityEdit, "2" PlanActivities and "3" ActivityEdit. Any other value leaves
                // intentNotification null.
                if (moveType.equals("0")) {// got chat message
                    Log.d("PC_new", "chatType = " + chatType);
                    Log.d("PC_new", "chatId = " + chatId);
                    Log.d("PC_new", "planId = " + planId);
                    intentNotification = new Intent(ctx, ChatActivity.class);
                    intentNotification.putExtra("chatId", chatId);
                    intentNotification.putExtra("planId", planId);
                  /*  0 =chatFromPlan,
                    1 =PrivatChat,
                    2= GroupChat*/
                    if (chatType.equals("0")) {
                        intentNotification.putExtra("planChat", true);
                    } else {
                        intentNotification.putExtra("planChat", false);
                    }

                    if (chatType.equals("1")) {
                        intentNotification.putExtra("privateChat", true);
                    } else {
                        intentNotification.putExtra("privateChat", false);
                    }

                    if (chatType.equals("2")) {
                        intentNotification.putExtra("groupChat", true);
                    } else {
                        intentNotification.putExtra("groupChat", false);
                    }
                    intentNotification.putExtra("backToHome", true);


                    // CLEAR_TOP closes the screens above an existing instance of the target in the
                    // task instead of stacking another copy.
                    intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else if (moveType.equals("1")) {
                    Log.d("PC_new", "chatId = " + chatId);
                    Log.d("PC_new", "planId = " + planId);
                    Log.d("PC_new", "actId = " + actId);

                    // A push without actId opens PlanActivities, one with an actId opens
                    // ActivityEdit, and both receive the same extras.
                    if (actId == null) {
                        intentNotification = new Intent(ctx, PlanActivities.class);
                    } else {
                        intentNotification = new Intent(ctx, ActivityEdit.class);
                    }
                    intentNotification.putExtra("notification", true);
                    intentNotification.putExtra("planId", planId);
                    intentNotification.putExtra("chatId", chatId);
                    intentNotification.putExtra("actId", actId);
                    intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else if (moveType.equals("2")) {
                    Log.d("PC_new", "planId = " + planId);

                    intentNotification = new Intent(ctx, PlanActivities.class);
                    intentNotification.putExtra("notification", true);
                    intentNotification.putExtra("fragment_by_default", 4);
                    intentNotification.putExtra("planId", planId);
                    intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else if (moveType.equals("3")) {
                    Log.d("PC_new", "actId = " + actId);
                    intentNotification = new Intent(ctx, ActivityEdit.class);
                    intentNotification.putExtra("notification", true);
                    intentNotification.putExtra("setNote", "setNote");
                    intentNotification.putExtra("actId", actId);
                    intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }


                // Distinct request codes keep each notification's PendingIntent separate. With a
                // repeated code and an equal intent, FLAG_UPDATE_CURRENT would replace the extras
                // in an earlier notification's PendingIntent.
                int id = nextCount();
                PendingIntent resultIntent = PendingIntent.getActivity(ctx, id, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(resultIntent);
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // The id is the value taken from count, which was raised when it was taken, so the
                // next notification is added rather than replacing this one.
                mNotifyMgr.notify(id, builder.build());
                Log.d("Create", "Create");

            } catch (Exception e) {
                Log.e("push", "Exception", e);
            }
        }
    }


}
