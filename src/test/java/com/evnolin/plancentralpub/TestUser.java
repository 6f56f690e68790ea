package com.evnolin.plancentralpub;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import com.evnolin.plancentralpub.activities.LoginScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A fresh, activated account on the backend replacement, and the waits a screen test needs. */
public final class TestUser {
    public static final String PASSWORD = "Passw0rd1";
    public final String email;
    public final String firstName;

    private TestUser(String email, String firstName) {
        this.email = email;
        this.firstName = firstName;
    }

    /** Signs up a new account and opens the activation link from its mail, as its owner would. */
    public static TestUser create(String firstName) throws Exception {
        AppHost.start();
        String email = "u" + System.nanoTime() + "@test.example";
        post(null, "signUpProcessNew.php", "email=" + AppProcess.enc(email) + "&password=" + PASSWORD + "&first_name=" + AppProcess.enc(firstName)
                + "&last_name=Tester");
        Matcher link = Pattern.compile("https://\\S+activate\\.php\\?code=\\w+").matcher(mailsTo(email));
        if (!link.find()) throw new IllegalStateException("no activation mail for " + email);
        get(link.group());
        return new TestUser(email, firstName);
    }

    /** Logs in through LoginScreen and waits until the session is stored. */
    public TestUser login() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login-credentials", Context.MODE_PRIVATE).edit().clear().commit();
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.etxt_login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.etxt_login_password)).setText(PASSWORD);
        screen.findViewById(R.id.btn_login_login).performClick();
        waitFor(() -> pref("token") != null);
        return this;
    }

    public static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login-credentials", Context.MODE_PRIVATE).getString(key, null);
    }

    /** No progress dialog is up: the screen's loads have landed. */
    public static boolean loaded() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    public static String mailsTo(String email) throws Exception {
        return get("https://service.example/api/outbox.php?email=" + AppProcess.enc(email));
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits, without running the main looper, until no background task runs: what the tasks hand to the main
     * thread has not been delivered yet.
     */
    public static void backgroundDone() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 6; quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("background work did not end in time");
            Thread.sleep(50);
        }
    }

    /** A form post to the backend as the user of the token (no user when null), as the app's own calls send it. */
    public static String post(String token, String script, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/api/" + script).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Aut-Token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }
}
