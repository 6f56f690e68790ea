/*
 * Helpers for a per-user Firebase topic and the instance token. subscribeChannel uses
 * "/topics/user" + userId, without the environment segment that FBMmethods inserts. The token can
 * be saved and read back through CurrentUserInfo under the key "token_gcm".
 */
package push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;

public class GCMmethods extends FirebaseMessagingService {


    public void subscribeChannel(String userId) {
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/user" + userId);
        Log.d("subscribe", "subscribe");
    }

    /**
     * The token may be null before Firebase has issued one, in which case the log prints "null".
     */
    public String getToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("token", String.valueOf(token));
        return token;
    }

    public void saveTokenSharPref(final Context context, String token) {
        CurrentUserInfo.setUserStringPref(context, "token_gcm", token);
        return;
    }

    /**
     * Reports true whenever a stored value exists, even an empty string; only a null read gives
     * false.
     */
    public boolean checkExistTokenSharPref(Context ctx) {
        boolean status = true;

        String str = getTokenSharePref(ctx);
        if(str == null) {
            status = false;
        }
        return status;
    }

    public String getTokenSharePref(Context ctx) {
        return CurrentUserInfo.getUserStringPref(ctx,"token_gcm");
    }

    public void unscribe(final Context context, String userId) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return "";
            }
        };
        // Execute the task
        task.execute(null, null, null);
    }

    private boolean checkPlayServices(Context ctx) {
        return true;
    }


}
