/*
 * Forwards each incoming push intent to FBMnotification. It points that same intent at the
 * service, so all extras carry over, and starts the service as a wakeful service.
 */
package push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("GcmBroadcastReceiver", "Receive push notification");
        ComponentName comp = new ComponentName(context.getPackageName(),
                FBMnotification.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);


    }


}
