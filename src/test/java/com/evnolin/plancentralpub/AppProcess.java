package com.evnolin.plancentralpub;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;

import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A test is one run of the app's process. Its background work (AsyncTasks, Retrofit calls) ends before the test
 * does, so that no late result of it lands in the next test's main thread.
 */
public abstract class AppProcess {

    @After
    public void endProcess() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            quiet = tasks.getActiveCount() == 0 && !httpCallRunning() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /**
     * OkHttp names a dispatcher thread after the call it runs while it runs it. socket.io's websocket reader is
     * named after its URL too, but it is the chat's connection, not a call that ends.
     */
    private static boolean httpCallRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http") && !t.getName().contains("/socket.io/")) return true;
        }
        return false;
    }

    /** What the TextView with that id shows ("" when there is none). */
    protected static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(View v) {
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** A form post as the logged-in user, the way AddPlan/AddActivity send theirs. */
    protected static JSONObject post(String script, String form) throws Exception {
        return new JSONObject(TestUser.post(TestUser.pref("token"), script, form));
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
