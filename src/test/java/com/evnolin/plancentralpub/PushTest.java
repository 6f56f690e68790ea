/*
 * Checks that a push message reaching the app's broadcast receiver produces the expected
 * notification and that tapping it opens the right screen on the right fragment. Each test logs
 * Ann in on the device and creates backend data through form posts. deliver() then sends the push,
 * runs the intent service it starts, waits for its background tasks and returns every notification
 * shown so far. tap() fires a notification's content intent and builds the activity it starts.
 * Notifications pile up within a test, so a later push sits at a higher index.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.ChatActivity;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.fragments.ActivityEditEditFragment;
import com.evnolin.plancentralpub.fragments.ActivityEditNotesFragment;
import com.evnolin.plancentralpub.fragments.ActivityOptionsPlanFilesFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import push.FBMnotification;
import push.GcmBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppProcess {

    /** The sender's picture as the backend serves it, the large icon a push names. */
    private static final String ICON = "https://service.example/api/images/avatar.png";
    /**
     * The Robolectric application; its shadow records started services and activities, and its
     * notification manager holds the shown notifications.
     */
    private Application app;

    /**
     * Runs before every test, so no stored session from an earlier test is present when loginAnn
     * logs in afresh.
     */
    @Before
    public void loggedOut() {
        app = RuntimeEnvironment.getApplication();
        CurrentUserInfo.clearAllPrefsData(app);
    }

    // ---- jobs

    @Test
    public void chatMessagePushShowsNotificationAndOpensTheChat() throws Exception {
        loginAnn();
        // Bob logs in only against the backend; the device's stored session stays Ann's.
        String bobToken = login(TestUser.create("Bob"));
        // Bob creates a chat whose member list holds Ann's stored userId; the brackets in the key
        // are encoded because they are not plain form characters.
        String chatId = post(bobToken, "userDetails.php", "type=createCustomChat&chatType=1&name=Ann+Tester&"
                + enc("userList[]") + "=" + TestUser.pref("userId")).getString("chatId");
        // One message, so the chat list later shows exactly one row.
        post(bobToken, "userDetails.php", "type=customSendMess&chatId=" + chatId + "&mess=Hi+Ann");

        // Pairs of keys and values; chatType 1 with moveType 0 marks a chat push, and the
        // gcm.notification keys carry the title, body and icon.
        List<Notification> shown = deliver("chatType", "1", "moveType", "0", "chatId", chatId,
                "gcm.notification.title", "Bob Tester", "gcm.notification.body", "Hi Ann", "gcm.notification.icon", ICON);
        assertEquals(1, shown.size());
        assertEquals("Bob Tester", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi Ann", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        ChatActivity chat = tap(shown.get(0), ChatActivity.class);
        ListView list = chat.findViewById(R.id.lst_activity_option_latest_plan_update_notes_list);
        // The chat loads its messages in the background; waitFor keeps idling the main looper
        // until the adapter holds Bob's single message.
        TestUser.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The heading is the sender's name, not the name Bob gave the chat.
        assertEquals("Bob Tester", title(chat));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hi Ann", text(row, R.id.txt_activity_option_latest_plan_update_row_details));
    }

    @Test
    public void activityPushOpensTheActivity() throws Exception {
        loginAnn();
        String planId = plan();
        String actId = activity(planId);

        // moveType 1 with an actId names one activity.
        List<Notification> shown = deliver("chatType", "0", "moveType", "1", "planId", planId, "actId", actId,
                "gcm.notification.title", "Bob Tester", "gcm.notification.body", "updated Dig", "gcm.notification.icon", ICON);
        assertEquals("updated Dig", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        ActivityEdit screen = tap(shown.get(0), ActivityEdit.class);
        // The title appears only once ActivityEdit has fetched the activity by its id.
        TestUser.waitFor(() -> "Dig".equals(title(screen)));
        assertTrue(shownIn(screen) instanceof ActivityEditEditFragment);
    }

    @Test
    public void planFilesPushOpensThePlanOnItsFilesTab() throws Exception {
        loginAnn();
        String planId = plan();

        // moveType 2 with a planId names the plan's files.
        List<Notification> shown = deliver("chatType", "0", "moveType", "2", "planId", planId,
                "gcm.notification.title", "Bob Tester", "gcm.notification.body", "added a file", "gcm.notification.icon", ICON);
        assertEquals("added a file", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        PlanActivities screen = tap(shown.get(0), PlanActivities.class);
        TestUser.waitFor(() -> "Garden".equals(title(screen)));
        assertTrue(shownIn(screen) instanceof ActivityOptionsPlanFilesFragment);
    }

    @Test
    public void noNotificationWhenPushIsOffOrTheDataNamesNoChatTypeOrScreen() throws Exception {
        loginAnn();
        String planId = plan();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The first click turns push off, so the next push shows nothing; clicking again turns it
        // back on.
        home.findViewById(R.id.switch_push).performClick();
        assertTrue(deliver("chatType", "0", "moveType", "2", "planId", planId).isEmpty());

        home.findViewById(R.id.switch_push).performClick();
        // The literal string "null" for chatType counts as no chat type, just as leaving chatType
        // or moveType out does.
        assertTrue(deliver("chatType", "null", "moveType", "2", "planId", planId).isEmpty());
        assertTrue(deliver("moveType", "2", "planId", planId).isEmpty());
        assertTrue(deliver("chatType", "0", "planId", planId).isEmpty());
        // With every key present, the same push now shows a notification.
        assertEquals(1, deliver("chatType", "0", "moveType", "2", "planId", planId).size());
    }

    // ---- rules

    @Test
    public void activityNotePushOpensItsNotesAndAPlanUpdateWithoutActivityOpensThePlan() throws Exception {
        loginAnn();
        String planId = plan();
        String actId = activity(planId);

        // moveType 3 with an actId opens the activity on its notes.
        ActivityEdit note = tap(deliver("chatType", "0", "moveType", "3", "actId", actId).get(0), ActivityEdit.class);
        TestUser.waitFor(() -> "Dig".equals(title(note)));
        assertTrue(shownIn(note) instanceof ActivityEditNotesFragment);

        // Index 1, because the notes notification from the first push is still shown; moveType 1
        // without an actId opens the plan instead.
        PlanActivities plan = tap(deliver("chatType", "0", "moveType", "1", "planId", planId).get(1), PlanActivities.class);
        TestUser.waitFor(() -> "Garden".equals(title(plan)));
    }

    @Test
    public void eachPushKeepsItsOwnNotificationAndTarget() throws Exception {
        loginAnn();
        String first = plan(), second = plan();
        deliver("chatType", "0", "moveType", "2", "planId", first);
        List<Notification> shown = deliver("chatType", "0", "moveType", "2", "planId", second);
        assertEquals(2, shown.size());
        // Each send records one started activity, and getNextStartedActivity hands them back in
        // order, so each planId is checked against its own notification.
        shown.get(0).contentIntent.send();
        assertEquals(first, shadowOf(app).getNextStartedActivity().getStringExtra("planId"));
        shown.get(1).contentIntent.send();
        assertEquals(second, shadowOf(app).getNextStartedActivity().getStringExtra("planId"));
    }

    // ---- helpers

    /**
     * The host hands a push message to the app as FCM does: an ordered broadcast with the data as extras
     * to the app's receiver; the service it starts then handles the intent. The notifications shown then.
     */
    private List<Notification> deliver(String... data) {
        // The receive action of an FCM message, sent explicitly to GcmBroadcastReceiver so no
        // other receiver takes it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setComponent(new ComponentName(app, GcmBroadcastReceiver.class));
        // Keys sit at even positions and values at odd ones, so ("chatType","0","moveType","2")
        // gives two extras; an odd count throws.
        for (int i = 0; i < data.length; i += 2) push.putExtra(data[i], data[i + 1]);
        // Cleared so the next started service can only come from this broadcast.
        shadowOf(app).clearStartedServices();
        app.sendOrderedBroadcast(push, null);
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FBMnotification.class.getName(), started.getComponent().getClassName());
        // Exactly one service start is expected.
        assertNull(shadowOf(app).getNextStartedService());

        AtomicInteger running = new AtomicInteger();
        // Routes every AsyncTask to the real pool and counts the ones still running; the count
        // goes up before submitting, so a queued task already counts.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        // Runs the service's intent handling on this thread, with the intent the receiver started
        // it with.
        Robolectric.buildIntentService(FBMnotification.class, started).create().handleIntent();
        // waitFor also idles the main looper, so each task's result is delivered while it waits.
        TestUser.waitFor(() -> running.get() == 0);
        // Restores the default executor so screens built later run their tasks the usual way.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Delivers anything the last task posted after the count reached zero.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification and opens the screen it starts. */
    private <T extends Activity> T tap(Notification n, Class<T> screen) throws Exception {
        // Cleared so the next started activity is the one this tap starts.
        shadowOf(app).clearNextStartedActivities();
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // Built with the started intent, so its extras reach the screen's onCreate.
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    /** Ann logs in on this device; done once LoginScreen has opened the next screen. */
    private void loginAnn() throws Exception {
        TestUser.create("Ann").login();
        // Login is finished once LoginScreen has started its next screen.
        TestUser.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    /** A plan "Garden" of the logged-in user, made as AddPlan makes it; its id. */
    private static String plan() throws Exception {
        return post(TestUser.pref("token"), "createPlanProcess.php", "listName=Garden&listCode=GAR").getString("listId");
    }

    /** An activity "Dig" in the plan, made as AddActivity makes it; its id. */
    private static String activity(String planId) throws Exception {
        return post(TestUser.pref("token"), "createActivityProcess.php",
                "listId=" + planId + "&actName=Dig&actStatus=To+Do&txtArrWho=[]").getString("actId");
    }

    /** Logs the user in on another device; its session token. */
    private static String login(TestUser user) throws Exception {
        // No token: logging in needs no session.
        return post(null, "loginProcess.php", "user_email=" + enc(user.email) + "&user_pass=" + TestUser.PASSWORD)
                .getString("token");
    }

    /**
     * A reply that is not a JSON object throws JSONException and fails the test.
     */
    private static JSONObject post(String token, String script, String form) throws Exception {
        return new JSONObject(TestUser.post(token, script, form));
    }

    /**
     * ActivityEdit and PlanActivities both place their fragment in this container.
     */
    private static Fragment shownIn(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_layout_activity_edit_main_container);
    }

    private static String title(Activity screen) {
        return text(screen.getActionBar().getCustomView(), R.id.txt_action_heading);
    }
}
