/*
 * Robolectric tests drive the home screen and the screens around it against the backend: the
 * drawer and its sections, the home tabs, the updates list, drawer search, the two tutorial
 * screens and the first-login screen. Each test logs a user in through TestUser, builds an
 * activity, then alternates taps with settle() or advance() so that background loads and delayed
 * posts on the main looper finish before anything is asserted. The form helpers post as whichever
 * user logged in last, because they read the token from the app's preferences. Other helpers read
 * fragments, texts and list rows back out of the views.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.LoginScreen;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.fragments.AddressBookFragment;
import com.evnolin.plancentralpub.fragments.CalenderFragment;
import com.evnolin.plancentralpub.fragments.DashboardSubFragment;
import com.evnolin.plancentralpub.fragments.FilesSubFragment;
import com.evnolin.plancentralpub.fragments.HomeMainFragment;
import com.evnolin.plancentralpub.fragments.PlansSubFragment;
import com.evnolin.plancentralpub.fragments.PreferencesFragment;
import com.evnolin.plancentralpub.fragments.PricingWeb;
import com.evnolin.plancentralpub.fragments.ProfileFragment;
import com.evnolin.plancentralpub.fragments.SupportFragment;
import com.evnolin.plancentralpub.fragments.UpdatesSubFragment;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import view.activitys.FirstLoginActivity;
import view.activitys.TutorialVideo;
import view.tutorials.WebViewTutorials;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppProcess {

    /** A fresh app process: no remembered home tab, no dashboard load under way. */
    @Before
    public void freshProcess() {
        // The chained assignment clears all three public static flags in one statement, so a value
        // set by an earlier test in the same run does not decide which tab this test sees.
        GlobalConfig.setPlans = GlobalConfig.setChats = GlobalConfig.setFiles = false;
        DashboardSubFragment.setSwtchguard(false);
    }

    @Test
    public void drawerShowsUserAndOpensEachSection() throws Exception {
        // The user logs in directly rather than through the login helper, so the activity
        // LoginScreen started is still queued and can be checked next.
        TestUser.create("Ann").login();
        settle();
        // The intent LoginScreen started is read from the application's queue and then reused to
        // build HomeScreen, so the home screen gets whatever extras the login passed.
        Intent afterLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), afterLogin.getComponent().getClassName());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, afterLogin).setup().get();
        ImageView picture = home.findViewById(R.id.img_panel_user_name);
        // Each poll lets 100 ms pass on the looper; advance() always returns true, so only the
        // drawable check decides when the wait ends.
        TestUser.waitFor(() -> advance() && picture.getDrawable() != null);
        assertEquals("Ann Tester", text(home, R.id.txt_panel_user_name));
        assertNull(TestUser.pref("userPass")); // the profile's password is not kept on the device
        assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth()); // the server's avatar, not no_image (48 px)

        // Each row is {view to click, fragment class expected in the main container, action bar
        // heading}; the loop clicks them in this order, so Pricing is the section still shown
        // after it.
        Object[][] sections = {{R.id.panel_linear_user_name, ProfileFragment.class, "Profile"},
                {R.id.panel_linear_home, HomeMainFragment.class, "Plan Central"},
                {R.id.panel_linear_dashboard, DashboardSubFragment.class, "Dashboard"},
                {R.id.panel_linear_calender, CalenderFragment.class, "Calendar"},
                {R.id.panel_linear_address_book, AddressBookFragment.class, "Address Book"},
                {R.id.panel_linear_preferences, PreferencesFragment.class, "Preferences"},
                {R.id.linear_panel_help, SupportFragment.class, "Support"},
                {R.id.panel_linear_pricing, PricingWeb.class, "Pricing"}};
        for (Object[] s : sections) {
            home.findViewById((Integer) s[0]).performClick();
            settle();
            // settle() has let the fragment transaction and its loads finish, so the container now
            // holds the section just opened.
            assertEquals(s[1], shown(home, R.id.home_fragmentLayout_main_container).getClass());
            assertEquals(s[2], ((TextView) home.getActionBar().getCustomView().findViewById(R.id.txt_action_heading)).getText().toString());
        }
        // PricingWeb is still in the container from the last loop step, so the phrase is searched
        // for in the pricing page's texts, joined by texts().
        assertTrue(texts(shown(home, R.id.home_fragmentLayout_main_container).getView()).contains("free package"));

        home.findViewById(R.id.linear_panel_tutorial).performClick();
        // The tutorial entry's intent is read from the activity's own queue, not the
        // application's.
        assertEquals(TutorialVideo.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.panel_linear_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(confirm).getMessage().toString());
        // Tapping the positive button stands in for the user confirming the logout.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Work posted by the button's handler runs only when the main looper idles, so the started
        // login screen is checked after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeTabsSwitchBetweenPlansUpdatesAndFiles() throws Exception {
        // login() clears what the login started, so the intent queue checked later holds only what
        // this test triggers.
        login("Ann");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        settle();
        assertTrue(shown(home, R.id.home_main_fragment_framelayout_container) instanceof PlansSubFragment);
        // The add-project control shows on the Plans tab and is hidden on Updates, as the next
        // step checks.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAddProject).getVisibility());

        home.findViewById(R.id.btn_home_main_fragment_updates).performClick();
        settle();
        assertTrue(shown(home, R.id.home_main_fragment_framelayout_container) instanceof UpdatesSubFragment);
        assertEquals(View.GONE, home.findViewById(R.id.tvAddProject).getVisibility());

        home.findViewById(R.id.btn_home_main_fragment_files).performClick();
        settle();
        assertTrue(shown(home, R.id.home_main_fragment_framelayout_container) instanceof FilesSubFragment);

        home.findViewById(R.id.btn_home_main_fragment_plans).performClick();
        settle();
        assertTrue(shown(home, R.id.home_main_fragment_framelayout_container) instanceof PlansSubFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAddProject).getVisibility());
    }

    @Test
    public void updatesTabListsRecentEventsOfOwnPlansAndOpensThePlan() throws Exception {
        login("Bob");
        String bobsPlan = plan("Bobs secret plan");
        // Bob's plan gets an activity too, so one update exists that Ann must not see; the count
        // of two below excludes it.
        call("createActivityProcess.php", "listId=" + bobsPlan + "&actName=" + enc("Hidden task"));

        // Logging in again clears the stored credentials first, so every call from here on carries
        // Ann's token.
        login("Ann");
        String garden = plan("Garden works");
        call("createActivityProcess.php", "listId=" + garden + "&actName=" + enc("Buy seeds"));
        // The comment is posted with the userId that Ann's login stored in preferences.
        call("userDetails.php", "type=add-comment&userId=" + TestUser.pref("userId") + "&listId=" + garden
                + "&userName=Ann&comment=" + enc("Seeds are in"));

        ActivityController<HomeScreen> screen = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = screen.get();
        home.findViewById(R.id.btn_home_main_fragment_updates).performClick();
        settle();
        ListView list = home.findViewById(R.id.listAllUpdates);
        // The wait needs an adapter that holds at least one row and TestUser.loaded() to be true
        // before rows are read.
        TestUser.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && TestUser.loaded());
        // Each row reads as "plan | activity | type" from its three text views.
        List<String> rows = rows(list, R.id.tvPlanName, R.id.tvActName, R.id.tvActType);
        assertEquals(2, rows.size());
        // The comment was made after the activity and is listed first, so the newest update leads.
        assertEquals("Garden works | Seeds are in | Ann Tester commented on a plan", rows.get(0));
        assertEquals("Garden works | Buy seeds | Activity created by Ann Tester", rows.get(1));
        // Leaving and coming back twice before the list has loaded still shows each update once.
        screen.pause().resume().pause().resume();
        settle();
        // The rows read after the pause/resume cycles are compared with those read before, so a
        // duplicate row from a second load would make the lists differ.
        assertEquals(rows, rows(list, R.id.tvPlanName, R.id.tvActName, R.id.tvActType));

        // Row 1 is the "Buy seeds" activity, whose plan is Garden works; its row view is built
        // fresh through getView for the click.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PlanActivities.class.getName(), opened.getComponent().getClassName());
        assertEquals(garden, opened.getStringExtra("planId"));
    }

    /**
     * Bob's "Garden party" would match a search for "Garden", but it belongs to another user, so
     * only Ann's two plans should ever be listed.
     */
    @Test
    public void drawerSearchFiltersOwnPlansAndOpensTheChosenOne() throws Exception {
        login("Bob");
        plan("Garden party");
        login("Ann");
        plan("Garden works");
        String kitchen = plan("Kitchen refit");

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        settle();
        // The drawer opens at once: Robolectric does not run its slide animation.
        ((DrawerLayout) home.findViewById(R.id.drawerlayout_home_container)).openDrawer(home.findViewById(R.id.relative_panel), false);
        EditText search = home.findViewById(R.id.etxt_panel_search);
        search.requestFocus();
        ListView list = home.findViewById(R.id.lst_panel_search_list);
        // Before anything is typed the list holds both of Ann's plans and none of Bob's.
        TestUser.waitFor(() -> advance() && list.getAdapter().getCount() == 2);
        // Upper-case "KITCH" still leaves "Kitchen refit", so the filter ignores case.
        search.setText("KITCH");
        TestUser.waitFor(() -> advance() && list.getAdapter().getCount() == 1);
        // The row shows the plan's name and, in brackets, its count of activities, which is 0 for
        // a new plan.
        assertEquals("Kitchen refit | (0)", rows(list, R.id.txt_plans_row_name, R.id.txt_plans_row_plan_activities_no).get(0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PlanActivities.class.getName(), opened.getComponent().getClassName());
        assertEquals(kitchen, opened.getStringExtra("planId"));
        // The default passed is true, so the check also fails when the extra is missing.
        assertFalse(opened.getBooleanExtra("isArchivePlan", true));
    }

    @Test
    public void tutorialVideoPlaysTheTutorialAndReturnsHome() throws Exception {
        login("Ann");
        TutorialVideo screen = Robolectric.buildActivity(TutorialVideo.class).setup().get();
        VideoView player = screen.findViewById(R.id.player);
        // The player's path is read from the shadow VideoView, since Robolectric plays no video.
        assertEquals("https://videos.example/api/images/tutorial_1080x1920.mp4", shadowOf(player).getVideoPath());
        screen.findViewById(R.id.btn_login_login).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webTutorialLoadsItsPageAndOkOrItsLinkReturnsHome() throws Exception {
        login("Ann");
        WebViewTutorials screen = Robolectric.buildActivity(WebViewTutorials.class).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        assertEquals("https://app.example/tutorial.php", shadowOf(page).getLastLoadedUrl());
        // The loaded page is fetched once more over HTTP to check that it holds the tutorial text.
        assertTrue(TestUser.get(shadowOf(page).getLastLoadedUrl()).contains("Make a project, add its activities"));
        screen.findViewById(R.id.ok_tutorial).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Calling the client's shouldOverrideUrlLoading directly stands in for a tap on a link in
        // the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.example/mplan.html");
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLoginCreatesTheFirstPlanAndGoesOnToTheTutorial() throws Exception {
        // Bob is created but never logged in, so Ann is the active user and Bob's email is a real,
        // different invitee.
        TestUser friend = TestUser.create("Bob");
        login("Ann");
        FirstLoginActivity screen = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        fill(screen, "Team kickoff", friend.email, "Bob Tester");
        screen.findViewById(R.id.txt_continue).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it.
        TestUser.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(TutorialVideo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The plan search on the server, run with Ann's token, confirms the plan was really
        // created.
        assertTrue(call("searchTerms.php", "type=plan").contains("\"listName\":\"Team kickoff\""));
    }

    @Test
    public void firstLoginRefusesBadProjectNamesAndInvitees() throws Exception {
        TestUser me = login("Ann");
        FirstLoginActivity screen = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        // Each case is {project name, invitee email, invitee name, expected toast}; the fourth
        // case uses the user's own email, which must be refused like a malformed one.
        String[][] cases = {{"", "", "", "Please enter project name."},
                {"2024 kickoff", "", "", "Please enter valid project name."},
                {"Kickoff", "bob@", "Bob", "Please enter valid email id."},
                {"Kickoff", me.email, "Ann Tester", "Please enter valid email id."},
                {"Kickoff", "bob@test.example", "", "Please enter name."},
                {"Kickoff", "bob@test.example", "B0b", "Please enter valid name."}};
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            screen.findViewById(R.id.txt_continue).performClick();
            // Idling the looper lets any posted toast appear before its text is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case got through validation, so nothing was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void leavingFirstLoginLogsOutAndStopsThePushTopic() throws Exception {
        login("Ann");
        // The topic name is built from the userId that login stored; login has already subscribed
        // it.
        String topic = "/topics/produser" + TestUser.pref("userId");
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains(topic));
        FirstLoginActivity screen = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        screen.onBackPressed();
        assertEquals(LoginScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The stored token is gone after leaving the screen, so the user is logged out on the
        // device.
        assertNull(TestUser.pref("token"));
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains(topic));
    }

    /** A new user logged in through LoginScreen (after whoever was logged in), with the screens it started left behind. */
    private static TestUser login(String name) throws Exception {
        // The previous user's credentials are wiped before the new login, so nothing of theirs
        // carries over.
        RuntimeEnvironment.getApplication().getSharedPreferences("login-credentials", Context.MODE_PRIVATE).edit().clear().commit();
        TestUser user = TestUser.create(name).login();
        settle();
        // Activities started during the login are dropped from the queue, leaving it empty for the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return user;
    }

    private static void fill(Activity screen, String project, String email, String name) {
        ((EditText) screen.findViewById(R.id.edt_project_name)).setText(project);
        ((EditText) screen.findViewById(R.id.edt_email_1)).setText(email);
        ((EditText) screen.findViewById(R.id.edt_name_1)).setText(name);
    }

    /** A new plan of the logged-in user, made on the server; its id. */
    private static String plan(String name) throws Exception {
        // The server's JSON reply carries the new plan's id in "listId".
        return new JSONObject(call("createPlanProcess.php", "listName=" + enc(name))).getString("listId");
    }

    /** A form post to the backend as the logged-in user. */
    private static String call(String script, String form) throws Exception {
        // The token comes from the preferences at call time, so a call acts as whoever logged in
        // most recently.
        return TestUser.post(TestUser.pref("token"), script, form);
    }

    /** Lets time pass on the main looper (Picasso and dialogs post delayed work). */
    private static boolean advance() {
        // Time moves on by 100 ms and due tasks run; returning true lets this be chained with &&
        // inside waitFor conditions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** Runs the main looper until the screen's background loads have ended. */
    private static void settle() {
        // AsyncTask's shared pool is read as a ThreadPoolExecutor so its count of active threads
        // can be checked.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The counter lives in an array because the lambda can only capture an effectively final
        // local.
        int[] quiet = {0};
        // Each 100 ms step adds one to the counter while the pool is idle and resets it to 0 when
        // any task is active; waiting ends after 6 quiet steps in a row. For example, active, five
        // quiet, active, then six quiet ends after the twelfth quiet-or-active step.
        TestUser.waitFor(() -> advance() && (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 6);
    }

    private static Fragment shown(HomeScreen home, int container) {
        // The fragment is found by the id of the container it was placed in.
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    /** All texts a view shows, one after another. */
    private static String texts(View v) {
        // Buttons and edit fields are TextViews too; each text gets a trailing space, so "Free"
        // and "package" in separate views read as "Free package ".
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        // Views that are neither TextView nor ViewGroup add nothing.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** What each row of the list shows in the given views. */
    private static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh through the adapter, so rows off screen are read as
            // well.
            View row = list.getAdapter().getView(i, null, list);
            List<String> parts = new ArrayList<>();
            for (int id : ids) parts.add(((TextView) row.findViewById(id)).getText().toString());
            // A row's texts are joined with " | " in the order the ids were given.
            out.add(String.join(" | ", parts));
        }
        return out;
    }
}
