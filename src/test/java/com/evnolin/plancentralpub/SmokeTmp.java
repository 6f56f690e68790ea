package com.evnolin.plancentralpub;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmp {
    @Test
    public void all() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("login-credentials", 0).edit().putString("userId", "1").putString("userEmail", "a@b.cd")
            .putString("userFullName", "A B").putString("token", "t").commit();
        PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_ACTIVITIES);
        StringBuilder sb = new StringBuilder(); Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.evnolin.plancentralpub.com.squareup.picasso");
        for (ActivityInfo ai : pi.activities) {
            try {
                Class<? extends Activity> k = Class.forName(ai.name).asSubclass(Activity.class);
                Intent i = new Intent(c, k);
                i.putExtra("planId", "1"); i.putExtra("plan_id", "1"); i.putExtra("chatId", "1"); i.putExtra("actId", "1");
                i.putExtra("Position", 0); i.putExtra("Plan_position", 0); i.putExtra("isArchivePlan", false);
                Robolectric.buildActivity(k, i).setup();
                ShadowLooper.idleMainLooper();
                sb.append("OK   ").append(ai.name).append('\n');
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                StackTraceElement[] st = r.getStackTrace();
                String where = "";
                for (StackTraceElement e : st) if (!e.getClassName().startsWith("android") && !e.getClassName().startsWith("org.robolectric") && !e.getClassName().startsWith("java")) { where = e.toString(); break; }
                sb.append("FAIL ").append(ai.name).append(": ").append(r).append(" @ ").append(where).append('\n');
            }
        }
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/smoke/result.txt"), sb.toString().getBytes());
    }
}
