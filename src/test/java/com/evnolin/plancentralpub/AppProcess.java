package com.evnolin.plancentralpub;

import android.os.AsyncTask;

import org.junit.After;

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

    /** OkHttp names a dispatcher thread after the call it runs while it runs it. */
    private static boolean httpCallRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http")) return true;
        }
        return false;
    }
}
