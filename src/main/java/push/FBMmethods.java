/*
 * Manages one Firebase topic per user for push delivery. subscribeChannel first checks Google Play
 * services and subscribes only when they are available; otherwise it shows a toast on the UI
 * thread. unscribeChannel unsubscribes without that check. Both build the same topic string from
 * topicEnvironment() and the user id, so a subscribe and a later unsubscribe with the same id
 * address one topic.
 */
package push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes and unsubscribes the user's push topic, named "/topics/" + topicEnvironment() +
 * "user" + userId. For example, userId "42" gives "/topics/produser42".
 */
public class FBMmethods {

    /**
     * Request code handed to the Play services error dialog; any result it produces comes back to
     * the Activity under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The context must be an Activity whenever Play services are not ready, since both the toast
     * path here and the error dialog in checkPlayServices cast it to Activity.
     */
    public void subscribeChannel(final Context context, String userId) {

        if (checkPlayServices(context)) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topicEnvironment() + "user" + userId);
            Log.d("subscribe", "/topics/" + topicEnvironment() + "user" + userId);
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), "This device is not supported GCM", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    public void unscribeChannel(String userId) {

        Log.d("unsubscribe", topicEnvironment() + "user" + userId);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" + topicEnvironment() + "user" + userId);

    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error also shows the
     * system dialog, and every failure returns false so the caller skips subscribing.
     */
    private boolean checkPlayServices(Context ctx) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int result = googleApiAvailability.isGooglePlayServicesAvailable(ctx);

        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(result)) {
                googleApiAvailability.getErrorDialog((Activity) ctx, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d("support", "This device is not supported.");

            }
            return false;
        }
        return true;
    }

    public String topicEnvironment() {
        return "prod";
    }


}
