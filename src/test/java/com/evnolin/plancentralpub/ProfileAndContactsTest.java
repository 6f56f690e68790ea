/*
 * Robolectric tests that drive HomeScreen's drawer sections and the screens they open, checking
 * results through what the screens show, toasts and the login flow. A test holds one HomeScreen
 * controller in the home field; openFromDrawer creates it on first use and then switches sections
 * by clicking drawer items on that same activity. Child screens are opened by startFrom, which
 * clicks a view, asserts which activity was started and builds that activity from the started
 * Intent. logIn drives LoginScreen from a cleared session and reports whether login succeeded. row
 * and rows read adapter views directly. Tests that leave background loads running end by switching
 * sections and waiting for TestUser::loaded.
 */
package com.evnolin.plancentralpub;

import static com.evnolin.plancentralpub.TestUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.AddAddress;
import com.evnolin.plancentralpub.activities.ChangePassword;
import com.evnolin.plancentralpub.activities.EditAddress;
import com.evnolin.plancentralpub.activities.EditProfile;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.LoginScreen;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import view.activitys.InviteUserActivity;

/** Profile, password, preferences, support, invitations and address book, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndContactsTest extends AppProcess {
    /**
     * Null until openFromDrawer first runs. JUnit creates a new instance for each test method, so
     * every test starts without a HomeScreen.
     */
    private ActivityController<HomeScreen> home;

    @Test
    public void profileShowsNameEmailPackageAndPictureFromTheServer() throws Exception {
        TestUser user = TestUser.create("Ann").login();
        HomeScreen screen = openFromDrawer(R.id.panel_linear_user_name);
        // The profile fields fill in from a server reply, so the test waits on the email before
        // reading the other labels.
        waitFor(() -> text(screen, R.id.txt_profile_user_email).equals(user.email));
        assertEquals("Ann Tester", text(screen, R.id.txt_profile_user_name));
        assertEquals("Free", text(screen, R.id.txt_profile_current_package_type));
        ImageView picture = screen.findViewById(R.id.img_profile_user_image);
        // The picture is set asynchronously after the profile loads; a non-null drawable shows
        // that it arrived.
        waitFor(() -> picture.getDrawable() != null);

        // Switching Home, Profile, Home while the profile's loads may still be running, then
        // waiting for TestUser::loaded, leaves no background work pending when the test ends.
        openFromDrawer(R.id.panel_linear_home);
        openFromDrawer(R.id.panel_linear_user_name);
        openFromDrawer(R.id.panel_linear_home);
        waitFor(TestUser::loaded);
    }

    @Test
    public void editedNamesAndPhonesAreSavedAndShownOnTheProfile() throws Exception {
        TestUser.create("Ann").login();
        HomeScreen screen = openFromDrawer(R.id.panel_linear_user_name);
        waitFor(() -> text(screen, R.id.txt_profile_user_name).equals("Ann Tester"));
        EditProfile edit = startFrom(screen, R.id.relative_profile_edit_profile_container, EditProfile.class);
        type(edit, R.id.etxt_edit_profile_first_name, "Bea");
        type(edit, R.id.etxt_edit_profile_last_name, "Stone");
        type(edit, R.id.etxt_edit_profile_mobile_phone, "+4470001");
        type(edit, R.id.etxt_edit_profile_work_phone, "+4470002");
        edit.findViewById(R.id.btn_edit_profile_change).performClick();
        waitFor(edit::isFinishing);

        // Pausing and resuming the single HomeScreen makes the profile section fetch the user
        // again, which is how the new name reaches it.
        home.pause().resume();
        waitFor(() -> text(screen, R.id.txt_profile_user_name).equals("Bea Stone"));
        // A second EditProfile is built from a fresh click, so its phone fields come from the
        // saved profile and not from the first screen.
        EditProfile again = startFrom(screen, R.id.relative_profile_edit_profile_container, EditProfile.class);
        assertEquals("+4470001", text(again, R.id.etxt_edit_profile_mobile_phone));
        assertEquals("+4470002", text(again, R.id.etxt_edit_profile_work_phone));
    }

    @Test
    public void editProfileRefusesAnEmptyFirstOrLastName() throws Exception {
        TestUser.create("Ann").login();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        // Each pass refills both names and then blanks one of them. Both the first-name case and
        // the last-name case are therefore checked.
        for (int emptied : new int[]{R.id.etxt_edit_profile_first_name, R.id.etxt_edit_profile_last_name}) {
            type(edit, R.id.etxt_edit_profile_first_name, "Bea");
            type(edit, R.id.etxt_edit_profile_last_name, "Stone");
            // Two spaces count as empty, so whitespace alone is refused.
            type(edit, emptied, "  ");
            edit.findViewById(R.id.btn_edit_profile_change).performClick();
            assertEquals("Please enter your first and last name.", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(edit.isFinishing());
        // The stored first name is still "Ann", which shows that neither refused attempt saved
        // anything.
        assertEquals("Ann", TestUser.pref("userFirstName"));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLongerDoes() throws Exception {
        TestUser user = TestUser.create("Ann").login();
        HomeScreen screen = openFromDrawer(R.id.panel_linear_user_name);
        ChangePassword change = startFrom(screen, R.id.relative_profile_change_password_container, ChangePassword.class);
        type(change, R.id.etxt_change_password_old, TestUser.PASSWORD);
        type(change, R.id.etxt_change_password_new, "N3wPassword");
        change.findViewById(R.id.btn_change_password_change).performClick();
        waitFor(change::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // No value in the login-credentials preferences equals the new password, so it is not kept
        // in plain form there.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login-credentials", Context.MODE_PRIVATE).getAll()
                .containsValue("N3wPassword"));

        // logIn starts from a cleared session, so these attempts really go through LoginScreen.
        // The old password is rejected and the new one logs in.
        assertEquals("Password is incorrect", logIn(user.email, TestUser.PASSWORD));
        assertEquals(null, logIn(user.email, "N3wPassword"));
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordWithTheServersMessage() throws Exception {
        TestUser user = TestUser.create("Ann").login();
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(change, R.id.etxt_change_password_old, "Wr0ngPassword");
        type(change, R.id.etxt_change_password_new, "N3wPassword");
        change.findViewById(R.id.btn_change_password_change).performClick();
        // The wrong old password is rejected by the server, so the test waits for the server's
        // message.
        waitFor(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // A failed change leaves the original password working.
        assertEquals(null, logIn(user.email, TestUser.PASSWORD));
    }

    @Test
    public void preferencesShowTheStoredOptionAndKeepANewChoice() throws Exception {
        TestUser.create("Ann").login();
        HomeScreen screen = openFromDrawer(R.id.panel_linear_preferences);
        // The latest dialog right after opening is the preferences loading dialog. Waiting for it
        // to close ensures the radio buttons reflect the stored option.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // For a new user, the stored option is the one asserted here.
        assertTrue(((RadioButton) screen.findViewById(R.id.rdb_preferences_fragment_send_email_each_time_plan_updated)).isChecked());

        screen.findViewById(R.id.rdb_preferences_fragment_notification_never).performClick();
        screen.findViewById(R.id.btn_preferences_fragment_update).performClick();
        waitFor(() -> "Update successful".equals(ShadowToast.getTextOfLatestToast()));

        openFromDrawer(R.id.panel_linear_home);
        HomeScreen reopened = openFromDrawer(R.id.panel_linear_preferences);
        RadioButton never = reopened.findViewById(R.id.rdb_preferences_fragment_notification_never);
        // After the section is reopened, its radio buttons are loaded again from the server, so
        // the Never option being checked proves the choice was saved.
        waitFor(never::isChecked);

        openFromDrawer(R.id.panel_linear_home);
        openFromDrawer(R.id.panel_linear_preferences);
        openFromDrawer(R.id.panel_linear_home);
        waitFor(TestUser::loaded);
    }

    @Test
    public void helpRequestIsSentAndTheResultShows() throws Exception {
        TestUser user = TestUser.create("Ann").login();
        HomeScreen screen = openFromDrawer(R.id.linear_panel_help);
        // The name field is filled in lower case from the profile, and the email field is filled
        // with the user's email.
        assertEquals("ann tester", text(screen, R.id.et_support_name));
        assertEquals(user.email, text(screen, R.id.et_support_email));
        type(screen, R.id.et_support_subject, "Sharing");
        type(screen, R.id.et_support_description, "How do I share a plan?");
        screen.findViewById(R.id.btn_support_submit).performClick();
        waitFor(() -> "Thank you! Your request has been sent.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void helpRequestWithoutSubjectIsRefusedOnTheScreen() throws Exception {
        TestUser.create("Ann").login();
        HomeScreen screen = openFromDrawer(R.id.linear_panel_help);
        type(screen, R.id.et_support_description, "How do I share a plan?");
        screen.findViewById(R.id.btn_support_submit).performClick();
        // The empty subject is caught on the screen, so the toast is already present without
        // waiting.
        assertEquals("Please enter subject and description.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitedEmailsAreSentAndListedWithTheirState() throws Exception {
        TestUser.create("Ann").login();
        HomeScreen screen = openFromDrawer(R.id.panel_linear_user_name);
        InviteUserActivity invite = startFrom(screen, R.id.rlt_invite_users, InviteUserActivity.class);
        ListView list = invite.findViewById(R.id.list_invited_users);
        // The invited list gets its adapter only after the first load, so the test waits before
        // queueing anything.
        waitFor(() -> list.getAdapter() != null);
        // The nanoTime suffix keeps addresses unique between runs, so the backend never sees them
        // as already invited.
        String first = "f" + System.nanoTime() + "@friends.example", second = "s" + System.nanoTime() + "@friends.example";
        type(invite, R.id.edt_emails, first);
        invite.findViewById(R.id.img_done).performClick();
        // A queued email's status view is hidden, so its row reads as the address alone.
        assertEquals(List.of(first), rows(list, R.id.txt_email, R.id.txt_status));
        // A queued row shows a remove button, which lets it be dropped before sending.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_remove).getVisibility());
        type(invite, R.id.edt_emails, second);
        // Send includes the address still in the field together with the queued one.
        invite.findViewById(R.id.btn_send).performClick();

        waitFor(() -> "Successfully invited".equals(ShadowToast.getTextOfLatestToast()));
        // containsAll allows the server to return the two invited rows in either order.
        waitFor(() -> rows(list, R.id.txt_email, R.id.txt_status).containsAll(List.of(first + " Invited", second + " Invited")));
    }

    @Test
    public void anEmailSentBeforeTheInvitedListHasLoadedIsInvited() throws Exception {
        TestUser.create("Ann").login();
        // The activity is only created, started and resumed, and the email is sent straight away,
        // so the Send path is checked before the list's adapter exists.
        InviteUserActivity invite = Robolectric.buildActivity(InviteUserActivity.class).create().start().resume().get();
        ListView list = invite.findViewById(R.id.list_invited_users);
        assertNull(list.getAdapter());
        String friend = "f" + System.nanoTime() + "@friends.example";
        type(invite, R.id.edt_emails, friend);
        invite.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "Successfully invited".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the list gets an adapter and shows the friend as Invited.
        waitFor(() -> list.getAdapter() != null && rows(list, R.id.txt_email, R.id.txt_status).equals(List.of(friend + " Invited")));
    }

    @Test
    public void invalidOrAlreadyInvitedEmailsAreNotQueuedOrInvited() throws Exception {
        TestUser.create("Ann").login();
        InviteUserActivity invite = Robolectric.buildActivity(InviteUserActivity.class).setup().get();
        ListView list = invite.findViewById(R.id.list_invited_users);
        waitFor(() -> list.getAdapter() != null);
        // An address like friend@nowhere is refused before it is queued, so the list stays empty.
        type(invite, R.id.edt_emails, "friend@nowhere");
        invite.findViewById(R.id.img_done).performClick();
        assertEquals("Please insert valid email", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        String friend = "f" + System.nanoTime() + "@friends.example";
        // Sending the same address twice gives the success toast first and then the per-address
        // refusal. In both cases the list keeps exactly one Invited row.
        for (String result : new String[]{"Successfully invited", friend + " not invited"}) {
            type(invite, R.id.edt_emails, friend);
            invite.findViewById(R.id.btn_send).performClick();
            waitFor(() -> result.equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> rows(list, R.id.txt_email, R.id.txt_status).equals(List.of(friend + " Invited")));
        }
    }

    @Test
    public void contactIsAddedEditedAndDeletedInTheAddressBook() throws Exception {
        TestUser.create("Ann").login();
        HomeScreen screen = openFromDrawer(R.id.panel_linear_address_book);
        ListView list = screen.findViewById(R.id.lst_address_book_list);
        // Opening the address book shows a swipe hint toast; waiting for it marks the section as
        // shown, and the list is still empty for a new user.
        waitFor(() -> "Swipe left to delete or edit a contact".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());

        // The add button sits in the action bar, which is why startFrom searches the whole window.
        AddAddress add = startFrom(screen, R.id.img_action_bar_right_icon, AddAddress.class);
        type(add, R.id.etxt_add_address_name, "Carl");
        type(add, R.id.etxt_add_address_last_name, "Moss");
        type(add, R.id.etxt_add_address_email, "carl@moss.example");
        type(add, R.id.etxt_add_address_company, "Moss Ltd");
        add.findViewById(R.id.btn_add_address_createNew).performClick();
        waitFor(add::isFinishing);
        assertEquals("Contact created successfully", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming HomeScreen reloads the address book, and the new contact's name and
        // email then appear together on its row.
        home.pause().resume();
        waitFor(() -> rows(list, R.id.txt_address_book_list_row_user_name, R.id.txt_address_book_list_row_email_id)
                .equals(List.of("Carl Moss carl@moss.example")));

        // The edit button belongs to the row's view, so the search starts from the row while the
        // started Intent is still read from HomeScreen.
        EditAddress edit = startFrom(row(list, 0), R.id.edit_button, screen, EditAddress.class);
        // EditAddress is filled from the contact, so the company field entered earlier shows here.
        assertEquals("Moss Ltd", text(edit, R.id.etxt_edit_address_company));
        type(edit, R.id.etxt_edit_address_last_name, "Reed");
        type(edit, R.id.etxt_edit_address_email, "carl@reed.example");
        edit.findViewById(R.id.btn_edit_address_update_address).performClick();
        waitFor(edit::isFinishing);
        home.pause().resume();
        waitFor(() -> rows(list, R.id.txt_address_book_list_row_user_name, R.id.txt_address_book_list_row_email_id)
                .equals(List.of("Carl Reed carl@reed.example")));

        row(list, 0).findViewById(R.id.delete_button).performClick();
        // Deleting first asks for confirmation, and the contact is removed only after the positive
        // button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to remove this contact?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Contact deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getAdapter().getCount() == 0);

        // Leaving and reopening the section, then waiting for TestUser::loaded, lets its reload
        // finish before the test ends.
        openFromDrawer(R.id.panel_linear_home);
        openFromDrawer(R.id.panel_linear_address_book);
        openFromDrawer(R.id.panel_linear_home);
        waitFor(TestUser::loaded);
    }

    @Test
    public void contactWithoutEmailIsRefusedOnTheScreen() throws Exception {
        TestUser.create("Ann").login();
        AddAddress add = Robolectric.buildActivity(AddAddress.class).setup().get();
        type(add, R.id.etxt_add_address_name, "Carl");
        add.findViewById(R.id.btn_add_address_createNew).performClick();
        // A name without an email is refused first. A malformed email like carl@moss is refused
        // with a separate message.
        assertEquals("Please insert name and email to add address", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etxt_add_address_email, "carl@moss");
        add.findViewById(R.id.btn_add_address_createNew).performClick();
        assertEquals("Please insert valid email id.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Opens HomeScreen as LoginScreen does (once) and taps the drawer item. */
    private HomeScreen openFromDrawer(int item) {
        // The controller is built only once per test. Later calls reuse the same HomeScreen and
        // just switch its section.
        if (home == null) home = Robolectric.buildActivity(HomeScreen.class).setup();
        home.get().findViewById(item).performClick();
        // Idling the main looper applies the section switch that the click posted, so the returned
        // activity shows the new views.
        ShadowLooper.idleMainLooper();
        return home.get();
    }

    private static <T extends Activity> T startFrom(Activity screen, int button, Class<T> target) {
        // The decor view covers the whole window, so views outside the content layout, such as
        // action bar icons, can be found.
        return startFrom(screen.getWindow().getDecorView(), button, screen, target);
    }

    /** Clicks the view and opens the activity it started, with the intent it was started with. */
    private static <T extends Activity> T startFrom(View parent, int button, Activity screen, Class<T> target) {
        parent.findViewById(button).performClick();
        // The recorded start is consumed here. The assertion fails when the click started a
        // different screen, or fails with a null pointer when it started none.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(target.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(target, started).setup().get();
    }

    /** Logs out and logs in through LoginScreen; null when logged in, else the toast shown. */
    private static String logIn(String email, String password) {
        CurrentUserInfo.clearAllPrefsData(RuntimeEnvironment.getApplication());
        // The toast is cleared so a toast from an earlier step is not mistaken for this login's
        // result.
        ShadowToast.reset();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(login, R.id.etxt_login_email, email);
        type(login, R.id.etxt_login_password, password);
        login.findViewById(R.id.btn_login_login).performClick();
        // The wait ends either when a token is stored, meaning login succeeded, or when a toast
        // appears, which holds the server's refusal.
        waitFor(() -> TestUser.pref("token") != null || ShadowToast.getTextOfLatestToast() != null);
        return TestUser.pref("token") != null ? null : ShadowToast.getTextOfLatestToast();
    }

    private static View row(ListView list, int position) {
        // The adapter builds a fresh view for the position, so the row can be read whether or not
        // the list has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row of the list as the texts of the given views that are shown, joined by a space. */
    private static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                View v = row.findViewById(id);
                // Hidden views are skipped, so a queued invite whose status is hidden reads as its
                // address alone.
                if (v.getVisibility() != View.VISIBLE) continue;
                line.append(line.length() > 0 ? " " : "").append(((TextView) v).getText());
            }
            out.add(line.toString());
        }
        return out;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
