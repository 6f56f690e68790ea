/*
 * Tests the plan edit screen (its Edit, Share, Time and Settings tabs) and the attachment viewer,
 * under Robolectric, against the live backend that the app's own HTTP client reaches. Each test
 * first logs in a test user and creates a plan through the AddPlan form, then builds a fresh
 * HomeScreen and reaches PlanEdit by replaying the intent the home screen recorded as started.
 * Some setup skips the UI and posts the app's own forms through send, which reads the logged-in
 * user's token and id from preferences, so a login must come before any such post. Each reply must
 * report success, or the test fails at once.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.AddAddress;
import com.evnolin.plancentralpub.activities.AddPlan;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.activities.PlanEdit;
import com.evnolin.plancentralpub.activities.PlanEditNoteShowDetails;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanListHeaderRow;
import com.evnolin.plancentralpub.http.CustomHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends AppProcess and runs each test under the Robolectric runner, so activities are built by
 * hand and dialogs and toasts are read through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanEditTest extends AppProcess {

    /**
     * Opening a plan from its row must fill the Edit tab with the stored title, priority, status
     * and start date.
     */
    @Test
    public void editControlOfPlanRowLoadsPlanIntoEditTab() throws Exception {
        olgasGardenWork();
        PlanEdit edit = openEdit("Garden work");
        assertEquals("Garden work", text(edit, R.id.txt_action_heading));
        assertEquals("Garden work", text(edit, R.id.etxt_activity_edit_edit_fragment_title));
        assertEquals("High", ((Spinner) edit.findViewById(R.id.spn_activity_edit_edit_fragment_priority)).getSelectedItem());
        assertEquals("Not started", ((Spinner) edit.findViewById(R.id.spn_activity_edit_edit_fragment_status)).getSelectedItem());
        // addPlan confirms the start-date picker without changing it, so the plan starts today,
        // shown in MM/dd/yyyy form.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()),
                text(edit, R.id.txt_activity_edit_edit_fragment_start_date));
    }

    /**
     * Edits every field on the Edit tab, saves, and checks the values survive both in the home
     * list and in a freshly opened PlanEdit.
     */
    @Test
    public void savedEditShowsInListAndReopenedScreen() throws Exception {
        olgasGardenWork();
        PlanEdit edit = openEdit("Garden work");
        ((EditText) edit.findViewById(R.id.etxt_activity_edit_edit_fragment_title)).setText("Garden plans");
        ((EditText) edit.findViewById(R.id.etxt_plan_edit_description)).setText("Roses and beans");
        ((Spinner) edit.findViewById(R.id.spn_activity_edit_edit_fragment_priority)).setSelection(2);
        ((Spinner) edit.findViewById(R.id.spn_activity_edit_edit_fragment_status)).setSelection(1);
        // DatePickerDialog months count from zero, so month 4 is May: these two calls set
        // 05/01/2031 and 05/20/2031, as asserted below.
        pickDate(edit, R.id.txt_activity_edit_edit_fragment_start_date, 2031, 4, 1);
        pickDate(edit, R.id.txt_activity_edit_edit_fragment_end_date, 2031, 4, 20);
        edit.findViewById(R.id.txt_action_bar_save).performClick();
        // The screen finishing is taken as the sign that the save went through, before the list is
        // read again.
        TestUser.waitFor(edit::isFinishing);

        // home builds a new HomeScreen, so the renamed row comes from reloaded data and not from
        // the old screen.
        assertTrue(rowOf(home(), "Garden plans") >= 0);
        PlanEdit again = openEdit("Garden plans");
        assertEquals("Roses and beans", text(again, R.id.etxt_plan_edit_description));
        // Spinner positions 2 and 1, chosen above, show as "Low" and "In progress"; the test
        // depends on that order in both lists.
        assertEquals("Low", ((Spinner) again.findViewById(R.id.spn_activity_edit_edit_fragment_priority)).getSelectedItem());
        assertEquals("In progress", ((Spinner) again.findViewById(R.id.spn_activity_edit_edit_fragment_status)).getSelectedItem());
        assertEquals("05/01/2031", text(again, R.id.txt_activity_edit_edit_fragment_start_date));
        assertEquals("05/20/2031", text(again, R.id.txt_activity_edit_edit_fragment_end_date));
    }

    /**
     * Two checks on the Edit tab: an end date before the start date is refused when it is picked,
     * and a blank title is refused when saving.
     */
    @Test
    public void editTabRefusesEmptyTitleAndEndBeforeStart() throws Exception {
        olgasGardenWork();
        PlanEdit edit = openEdit("Garden work");
        pickDate(edit, R.id.txt_activity_edit_edit_fragment_start_date, 2031, 4, 20);
        pickDate(edit, R.id.txt_activity_edit_edit_fragment_end_date, 2031, 4, 1);
        // The refusal comes as a toast as soon as the end date (05/01) is confirmed after a start
        // date of 05/20, with no save click.
        assertEquals("End date must be greater than or equal to the Start date", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.etxt_activity_edit_edit_fragment_title)).setText("  ");
        edit.findViewById(R.id.txt_action_bar_save).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        // The activity still running shows that the save with a blank title did not go through.
        assertFalse(edit.isFinishing());
    }

    /**
     * Covers sharing from start to finish: the invitee is suggested from the owner's address book,
     * receives the plan, and then sees it, with both people on it.
     */
    @Test
    public void shareTabInvitesAddressBookContactWhoThenSeesThePlan() throws Exception {
        TestUser bea = TestUser.create("Bea");
        PlanEdit edit = shareTabWithContact(bea);
        // Typing the first six characters of the address must narrow the suggestions to exactly
        // one entry.
        ListView suggestions = suggest(edit, bea.email.substring(0, 6));
        assertEquals(1, suggestions.getAdapter().getCount());
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertEquals(bea.email, text(edit, R.id.etxt_plan_edit_share_fragment_invite));
        edit.findViewById(R.id.btn_plan_edit_share_fragment_send).performClick();
        // The send is asynchronous; the toast naming the invitee's address marks its completion.
        TestUser.waitFor(() -> ("Plan shared with " + bea.email).equals(ShadowToast.getTextOfLatestToast()));

        // The invitee logs in, so the lists that follow are built for the invitee's account and
        // not the owner's.
        bea.login();
        ListView plans = home();
        TestUser.waitFor(() -> rowOf(plans, "Garden work") >= 0);
        // sectionOf reports the header above the row, so the plan must be filed under the shared
        // section and not under the user's own plans.
        assertEquals("Shared Projects", sectionOf(plans, rowOf(plans, "Garden work")));
        ListView people = openPeople(plans, "Garden work");
        // Two people are expected: the owner and the invitee.
        TestUser.waitFor(() -> people.getAdapter().getCount() == 2);
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            emails.add(((TextView) people.getAdapter().getView(i, null, people).findViewById(R.id.txt_activity_option_people_on_this_plan_row_email_id)).getText().toString());
        // On failure, the message lists the addresses actually found.
        assertTrue(emails.toString(), emails.contains(bea.email));
    }

    /**
     * The Share tab must refuse, on the screen, both a bare name and a list with an empty entry
     * between two commas.
     */
    @Test
    public void invalidEmailListIsRefusedOnTheScreen() throws Exception {
        olgasGardenWork();
        PlanEdit edit = openEdit("Garden work");
        tab(edit, R.id.imageViewShare);
        for (String invite : new String[] {"bea", "bea@test.example,,olga@test.example"}) {
            ((EditText) edit.findViewById(R.id.etxt_plan_edit_share_fragment_invite)).setText(invite);
            edit.findViewById(R.id.btn_plan_edit_share_fragment_send).performClick();
            assertEquals("Please insert valid email ids with comma separated.", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Checks the Time tab totals: hours are summed per person and, after the toggle, per activity,
     * with one total for the plan in the footer.
     */
    @Test
    public void timeTabSumsTimeLogsByPersonAndByActivity() throws Exception {
        TestUser bea = TestUser.create("Bea");
        olgasGardenWork();
        String planId = planId("Garden work");
        // Shares the plan by posting the share form directly, with sendEmail "N", so the invitee
        // becomes a member without going through the Share tab.
        post("chkShareEmails.php", "emails", bea.email, "listId", planId, "subject", "", "message", "", "shareType", "E", "sendEmail", "N", "cc", "");
        // The logged-in owner's id comes from preferences; the invitee's id is looked up among the
        // plan's members, since time entries are recorded against a user id.
        String me = TestUser.pref("userId"), beaId = memberId(planId, bea.email);
        String weeding = addActivity(planId, "Weeding"), sowing = addActivity(planId, "Sowing");
        logTime(planId, weeding, me, "1.5");
        logTime(planId, sowing, me, "2");
        logTime(planId, weeding, beaId, "0.5");

        PlanEdit edit = openEdit("Garden work");
        tab(edit, R.id.imageViewTime);
        ListView list = edit.findViewById(R.id.lst_plan_edit_time_fragment_time_log_list);
        // Waits for both people's rows and for loading to finish, so the footer total is final
        // before it is read.
        TestUser.waitFor(() -> list.getAdapter().getCount() == 2 && TestUser.loaded());
        // Owner: 1.5 + 2 = 3.50; invitee: 0.5 = 0.50. The owner's row is expected first.
        assertEquals(List.of("Olga Tester 3.50", "Bea Tester 0.50"), rows(list));
        // 3.50 + 0.50 = 4.00.
        assertEquals("4.00", text(edit, R.id.txt_plan_edit_time_fragment_footer_summary_time));
        edit.findViewById(R.id.btn_plan_edit_time_fragment_by_activity).performClick();
        // Weeding: 1.5 + 0.5 = 2.00; Sowing: 2.00. The footer stays 4.00 because only the grouping
        // changes.
        assertEquals(List.of("Weeding 2.00", "Sowing 2.00"), rows(list));
        assertEquals("4.00", text(edit, R.id.txt_plan_edit_time_fragment_footer_summary_time));
    }

    /**
     * Sets each settings option, saves, and checks that a freshly opened Settings tab shows the
     * same choices.
     */
    @Test
    public void settingsOptionsAreSavedAndShownAgain() throws Exception {
        olgasGardenWork();
        PlanEdit edit = openSettings("Garden work");
        edit.findViewById(R.id.rdb_plan_edit_settings_fragment_only_when_status_updated).performClick();
        edit.findViewById(R.id.rdb_plan_edit_settings_fragment_only_those_with_editable_rights).performClick();
        edit.findViewById(R.id.rdb_plan_edit_settings_fragment_send_an_update_once_a_day).performClick();
        ((Spinner) edit.findViewById(R.id.spn_plan_edit_settins_fragment_alerts_in_days)).setSelection(4);
        ((EditText) edit.findViewById(R.id.etxt_plan_edit_settings_fragment_plan_central_username)).setText("garden-team");
        edit.findViewById(R.id.txt_action_bar_save).performClick();
        // The wait for loading after the save keeps the reopened screen from reading the settings
        // before they are stored.
        TestUser.waitFor(TestUser::loaded);

        PlanEdit again = openSettings("Garden work");
        assertTrue(((RadioButton) again.findViewById(R.id.rdb_plan_edit_settings_fragment_only_when_status_updated)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdb_plan_edit_settings_fragment_only_those_with_editable_rights)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdb_plan_edit_settings_fragment_send_an_update_once_a_day)).isChecked());
        assertEquals("5", ((Spinner) again.findViewById(R.id.spn_plan_edit_settins_fragment_alerts_in_days)).getSelectedItem().toString());
        assertEquals("garden-team", text(again, R.id.etxt_plan_edit_settings_fragment_plan_central_username));
    }

    /**
     * A custom field is added through the form, shown again on a fresh Settings tab, then deleted
     * by checking its box.
     */
    @Test
    public void customFieldIsAddedShownAgainAndDeleted() throws Exception {
        olgasGardenWork();
        PlanEdit edit = openSettings("Garden work");
        // Values "Low,High" with default "Low" make up a well-formed field; the refused variant is
        // in settingsFormsRefuseBadValuesOnTheScreen.
        addBudgetField(edit, "Low,High");
        ViewGroup fields = edit.findViewById(R.id.linear_plan_edit_settings_fragment_added_fields_container);
        // Exactly one row is expected in the field container once the add completes.
        TestUser.waitFor(() -> fields.getChildCount() == 1);

        PlanEdit again = openSettings("Garden work");
        ViewGroup shown = again.findViewById(R.id.linear_plan_edit_settings_fragment_added_fields_container);
        // Each stored field is shown as a CheckBox labelled with the field's name; checking it
        // marks it for the delete button.
        assertEquals("Budget", ((CheckBox) shown.getChildAt(0)).getText().toString());
        ((CheckBox) shown.getChildAt(0)).setChecked(true);
        again.findViewById(R.id.btn_plan_edit_settings_fragment_delete_fields).performClick();
        TestUser.waitFor(() -> shown.getChildCount() == 0);
        // Once the list is empty, the add-field button must be visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_plan_edit_settings_fragment_add_fields).getVisibility());
    }

    /**
     * Activity types are added and deleted on the plan's Settings tab, and only the types left
     * over are offered on an existing activity once the feature is turned on.
     */
    @Test
    public void activityTypesAreAddedDeletedAndOfferedOnTheActivity() throws Exception {
        olgasGardenWork();
        // The activity is created before the types exist, so the test also covers types added
        // after an activity was made.
        String weeding = addActivity(planId("Garden work"), "Weeding");
        PlanEdit edit = openSettings("Garden work");
        addType(edit, "Bug");
        addType(edit, "Feature");
        ViewGroup types = edit.findViewById(R.id.linear_plan_edit_settings_fragment_added_activity_type_container);
        ((CheckBox) types.getChildAt(0)).setChecked(true);
        edit.findViewById(R.id.btn_plan_edit_settings_fragment_delete_activity_type).performClick();
        TestUser.waitFor(() -> types.getChildCount() == 1);
        assertEquals("Feature", ((CheckBox) types.getChildAt(0)).getText().toString());
        ((CheckBox) edit.findViewById(R.id.chk_plan_edit_settings_fragments_enable_activity_type)).setChecked(true);
        edit.findViewById(R.id.btn_plan_edit_settings_fragment_update).performClick();
        TestUser.waitFor(TestUser::loaded);

        // Builds the activity editor with the same extras the app passes for an existing activity,
        // identified by the id returned when it was created.
        Intent open = new Intent(edit, ActivityEdit.class).putExtra("correct_tag", true).putExtra("actId", weeding);
        ActivityEdit activity = Robolectric.buildActivity(ActivityEdit.class, open).setup().get();
        // The type spinner and its adapter may not exist at first, so both are awaited before the
        // adapter is read.
        TestUser.waitFor(() -> activity.findViewById(R.id.spn_activity_type) != null
                && ((Spinner) activity.findViewById(R.id.spn_activity_type)).getAdapter() != null);
        Adapter offered = ((Spinner) activity.findViewById(R.id.spn_activity_type)).getAdapter();
        assertEquals(1, offered.getCount());
        assertEquals("Feature", offered.getItem(0).toString());
    }

    /**
     * The chat-integration email is subscribed and unsubscribed from the Settings tab; the
     * button's label shows the current state, both right away and after reopening.
     */
    @Test
    public void chatIntegrationEmailIsSubscribedAndUnsubscribed() throws Exception {
        olgasGardenWork();
        PlanEdit edit = openSettings("Garden work");
        assertEquals("Subscribe", text(edit, R.id.btn_slack_update));
        ((EditText) edit.findViewById(R.id.etxt_plan_edit_settings_fragment_slack_email_container)).setText("team@chat.example");
        edit.findViewById(R.id.btn_slack_update).performClick();
        // The toast marks completion of the subscribe request; the label must change only after
        // it.
        TestUser.waitFor(() -> "Email address was subscribe".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unsubscribe", text(edit, R.id.btn_slack_update));

        PlanEdit again = openSettings("Garden work");
        // A fresh Settings tab must load the subscribed address back into the field.
        assertEquals("team@chat.example", text(again, R.id.etxt_plan_edit_settings_fragment_slack_email_container));
        assertEquals("Unscribe", text(again, R.id.btn_slack_update));
        again.findViewById(R.id.btn_slack_update).performClick();
        TestUser.waitFor(() -> "Email address was unsubscribe".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Subscribe", text(again, R.id.btn_slack_update));
    }

    /**
     * Three Settings forms must each refuse a bad value with its own toast: a value list with an
     * empty entry, the given activity type, and a user name with a space, which "garden-team" in
     * another test shows is accepted.
     */
    @Test
    public void settingsFormsRefuseBadValuesOnTheScreen() throws Exception {
        olgasGardenWork();
        PlanEdit edit = openSettings("Garden work");
        addBudgetField(edit, "Low,,High");
        assertEquals("Please enter valid values with comma separated.", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.etxt_plan_edit_settings_fragment_activity_type)).setText("Fifteen letters");
        edit.findViewById(R.id.btn_plan_edit_settings_fragment_add_activity_type).performClick();
        assertEquals("Please enter valid activity type to add activity type.", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.etxt_plan_edit_settings_fragment_plan_central_username)).setText("garden team");
        edit.findViewById(R.id.btn_plan_edit_settings_fragment_update).performClick();
        assertEquals("Please insert valid user name", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An image attachment is loaded straight into the viewer's WebView, and the download writes
     * all 7 of its bytes.
     */
    @Test
    public void attachmentViewerShowsImageAndDownloadsIt() throws Exception {
        olgasGardenWork();
        // The array has seven elements, which is the length assertDownloads checks.
        JSONObject note = attach(planId("Garden work"), "roses.png", new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        PlanEditNoteShowDetails viewer = viewer(note);
        WebView page = viewer.findViewById(R.id.wv_show_note_details_web_view);
        assertEquals(note.getString("att_url"), shadowOf(page).getLastLoadedUrl());
        assertDownloads(viewer, "roses.png", 7);
    }

    /**
     * A document attachment is not loaded directly: its address must appear as a url= parameter
     * followed by "&" in the page loaded instead.
     */
    @Test
    public void attachmentViewerShowsDocumentAndDownloadsIt() throws Exception {
        olgasGardenWork();
        // "%PDF-1.4 budget" is 8 + 1 + 6 = 15 bytes, the length checked after download.
        JSONObject note = attach(planId("Garden work"), "budget.pdf", "%PDF-1.4 budget".getBytes());
        PlanEditNoteShowDetails viewer = viewer(note);
        WebView page = viewer.findViewById(R.id.wv_show_note_details_web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("url=" + note.getString("att_url") + "&"));
        assertDownloads(viewer, "budget.pdf", 15);
    }

    /** The viewer with the extras its callers (discussion comments, note popup) pass for one attachment. */
    private static PlanEditNoteShowDetails viewer(JSONObject note) throws Exception {
        // The extras use index 0, one attachment, and take the URL, type and original name from
        // the note returned by attach.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlanEditNoteShowDetails.class)
                .putExtra("Attachment_URL_0", note.getString("att_url")).putExtra("Attachment_Type_0", note.getString("attType"))
                .putExtra("Attachment_Name_0", note.getString("attOgName"));
        return Robolectric.buildActivity(PlanEditNoteShowDetails.class, open).setup().get();
    }

    /**
     * Clicks the viewer's download button and checks that the file in the public Downloads folder
     * has the expected length.
     */
    private static void assertDownloads(Activity viewer, String name, int bytes) {
        // External storage is marked as mounted before the click, so the shadowed environment
        // reports storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        viewer.findViewById(R.id.img_show_note_details_tool_download).performClick();
        // The success toast marks the end of the download, so the file length is read only after
        // writing has finished.
        TestUser.waitFor(() -> "File downloaded to folder `Download`".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(bytes, file.length());
    }

    /** Olga's plan on the Share tab, with the invitee in her address book. */
    private static PlanEdit shareTabWithContact(TestUser invitee) throws Exception {
        // The contact is added before the plan is opened, so the Share tab's suggestion list can
        // include the invitee.
        TestUser.create("Olga").login();
        addContact(invitee.firstName, invitee.email);
        addPlan("Garden work");
        PlanEdit edit = openEdit("Garden work");
        tab(edit, R.id.imageViewShare);
        TestUser.waitFor(TestUser::loaded);
        return edit;
    }

    /**
     * Types a partial address into the invite field and returns the suggestion list once it has at
     * least one entry.
     */
    private static ListView suggest(Activity edit, String typed) {
        ListView suggestions = edit.findViewById(R.id.list_sha);
        ((EditText) edit.findViewById(R.id.etxt_plan_edit_share_fragment_invite)).setText(typed);
        TestUser.waitFor(() -> suggestions.getAdapter().getCount() > 0);
        return suggestions;
    }

    /**
     * Counts the type rows before adding, then waits for exactly one more, so each call waits for
     * its own add and not for an earlier one.
     */
    private static void addType(Activity edit, String title) {
        ViewGroup types = edit.findViewById(R.id.linear_plan_edit_settings_fragment_added_activity_type_container);
        int before = types.getChildCount();
        ((EditText) edit.findViewById(R.id.etxt_plan_edit_settings_fragment_activity_type)).setText(title);
        edit.findViewById(R.id.btn_plan_edit_settings_fragment_add_activity_type).performClick();
        TestUser.waitFor(() -> types.getChildCount() == before + 1);
    }

    private static void tab(Activity edit, int id) {
        edit.findViewById(id).performClick();
        // Runs pending main-thread tasks so the newly chosen tab's views are in place before the
        // caller looks them up.
        ShadowLooper.idleMainLooper();
    }

    /** PlanEdit on its Settings tab, once the settings and the chat-integration email have loaded. */
    private static PlanEdit openSettings(String title) {
        PlanEdit edit = openEdit(title);
        tab(edit, R.id.imageViewSettings);
        TestUser.waitFor(TestUser::loaded);
        return edit;
    }

    /**
     * Turns each time-log row into "title time", built through the adapter so the rows need not be
     * on screen; an empty adapter gives an empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txt_time_log_list_row_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txt_time_log_list_row_time)).getText());
        }
        return rows;
    }

    private static void addContact(String name, String email) {
        AddAddress add = Robolectric.buildActivity(AddAddress.class).setup().get();
        ((EditText) add.findViewById(R.id.etxt_add_address_name)).setText(name);
        ((EditText) add.findViewById(R.id.etxt_add_address_email)).setText(email);
        // The AddAddress screen finishing is taken as the sign the contact was stored.
        add.findViewById(R.id.btn_add_address_createNew).performClick();
        TestUser.waitFor(add::isFinishing);
    }

    /** The people tab of the plan's activities, opened from the info control of its row. */
    private static ListView openPeople(ListView plans, String title) {
        // The list's context is the HomeScreen activity that owns it, whose recorded started
        // intent is read below.
        Activity home = (Activity) plans.getContext();
        View row = plans.getAdapter().getView(rowOf(plans, title), null, plans);
        ((View) row.findViewById(R.id.img_plans_row_info).getParent()).performClick();
        // Robolectric only records the started intent, so PlanActivities is built from that intent
        // by hand.
        PlanActivities plan = Robolectric.buildActivity(PlanActivities.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits until the People control has a listener and loading is done, so the click is not
        // lost on a screen that is not ready.
        TestUser.waitFor(() -> plan.findViewById(R.id.imageViewPeople).hasOnClickListeners() && TestUser.loaded());
        plan.findViewById(R.id.imageViewPeople).performClick();
        TestUser.waitFor(() -> plan.findViewById(R.id.lst_activity_option_people_on_this_plan) != null);
        return plan.findViewById(R.id.lst_activity_option_people_on_this_plan);
    }

    /**
     * Walks the adapter from the top down to the given position and keeps the title of the last
     * header row seen; gives null if no header comes before it.
     */
    private static String sectionOf(ListView list, int position) {
        String section = null;
        for (int i = 0; i <= position; i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof PlanListHeaderRow) section = ((PlanListHeaderRow) o).title;
        }
        return section;
    }

    /**
     * Reads the plan's id from the Plan object behind its row on a freshly loaded home list.
     */
    private static String planId(String title) {
        ListView list = home();
        TestUser.waitFor(() -> rowOf(list, title) >= 0);
        return ((Plan) list.getAdapter().getItem(rowOf(list, title))).plan_id;
    }

    /** An activity as AddActivity posts it. */
    private static String addActivity(String planId, String name) throws Exception {
        // Posts the same form fields the app sends, mostly empty, with priority Medium and an
        // empty people list, and returns the new activity's id from the reply.
        return post("createActivityProcess.php", "userId", TestUser.pref("userId"), "listId", planId, "actName", name, "actStatus", "",
                "actStartDate", "", "actEndDate", "", "actPriority", "Medium", "actDesc", "", "type_id", "",
                "activities_per_plan", "", "txtArrWho", "[]").getString("actId");
    }

    /** A time entry as the activity's Time tab posts it. */
    private static void logTime(String planId, String actId, String whoId, String hours) throws Exception {
        // The entry is dated today in yyyy-MM-dd form; hours go as text, for example "1.5".
        post("AddTimeTracker.php", "userId", TestUser.pref("userId"), "listId", planId, "actId", actId, "whoId", whoId,
                "ttDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "ttTime", hours, "ttComments", "");
    }

    /**
     * Looks up a member's user id by email in the plan's people list. The userId field is sent
     * empty here, and an AssertionError is thrown if the address is not on the plan.
     */
    private static String memberId(String planId, String email) throws Exception {
        JSONArray people = post("userDetails.php", "type", "add-actpeople", "listId", planId, "userId", "").getJSONArray("data");
        for (int i = 0; i < people.length(); i++)
            if (people.getJSONObject(i).getString("userEmail").equals(email)) return people.getJSONObject(i).getString("userId");
        throw new AssertionError(email + " is not on the plan");
    }

    /** A plan note with one file, posted as the app posts a note attachment; returns the note. */
    private static JSONObject attach(String planId, String name, byte[] bytes) throws Exception {
        // The file is written to the app's cache folder, then sent as one "files" part next to the
        // plain text fields.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        MultipartEntity body = new MultipartEntity();
        body.addPart("userId", new StringBody(TestUser.pref("userId")));
        body.addPart("listId", new StringBody(planId));
        body.addPart("text", new StringBody(""));
        body.addPart("files", new FileBody(file));
        body.addPart("share", new StringBody("true"));
        // Returns the first note in the reply's data array, whose attachment fields the viewer
        // tests read.
        return send("postcomment.php", body).getJSONArray("data").getJSONObject(0);
    }

    /**
     * Pairs up the arguments as name, value: post("x", "a", "1", "b", "2") sends a=1 and b=2. An
     * odd count runs past the end of the array and throws.
     */
    private static JSONObject post(String script, String... form) throws Exception {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i < form.length; i += 2) pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
        return send(script, new UrlEncodedFormEntity(pairs));
    }

    /**
     * Sends a POST to the named script with the stored token in the Aut-Token header and parses
     * the reply body as JSON.
     */
    private static JSONObject send(String script, HttpEntity body) throws Exception {
        HttpPost post = new HttpPost("https://service.example/api/" + script);
        post.setHeader("Aut-Token", TestUser.pref("token"));
        post.setEntity(body);
        JSONObject reply = new JSONObject(EntityUtils.toString(new CustomHttpClient().getCustomHttpClient().execute(post).getEntity()));
        // Any reply whose userAuth is not "success" fails the test, with the full reply as the
        // message.
        assertEquals(reply.toString(), "success", reply.getString("userAuth"));
        return reply;
    }

    /**
     * Clicks the date field to open its picker, sets the date on the newest dialog, confirms it,
     * then runs pending main-thread tasks so the field's text and any toast are up to date.
     */
    private static void pickDate(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Olga, logged in, with her new plan "Garden work". */
    private static void olgasGardenWork() throws Exception {
        TestUser.create("Olga").login();
        // Always logs in before creating the plan, since AddPlan and later posts act for the
        // logged-in user.
        addPlan("Garden work");
    }

    /** Fills the settings tab's new field form (field "Budget", default "Low") and submits it. */
    private static void addBudgetField(PlanEdit edit, String values) {
        // The first click opens the new-field form, whose inputs are then filled and submitted by
        // the form's own add button.
        edit.findViewById(R.id.btn_plan_edit_settings_fragment_add_fields).performClick();
        ((EditText) edit.findViewById(R.id.etxt_plan_edit_settings_fragment_field_name)).setText("Budget");
        ((EditText) edit.findViewById(R.id.etxt_plan_edit_settings_fragment_field_values)).setText(values);
        ((EditText) edit.findViewById(R.id.etxt_plan_edit_settings_fragment_field_default_values)).setText("Low");
        edit.findViewById(R.id.btn_plan_edit_settings_fragment_field_form_add_field).performClick();
    }

    private static void addPlan(String title) {
        // Fills only the title, confirms the start-date picker unchanged, and submits; the screen
        // finishing marks the plan as created.
        AddPlan add = Robolectric.buildActivity(AddPlan.class).setup().get();
        ((EditText) add.findViewById(R.id.etxt_add_plan_title)).setText(title);
        add.findViewById(R.id.txt_add_plan_start_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        add.findViewById(R.id.btn_add_project_submit).performClick();
        TestUser.waitFor(add::isFinishing);
    }

    /** The plans list on the Home screen, once it has loaded. */
    private static ListView home() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ListView list = home.findViewById(R.id.lst_plans_sub_fragment_my_plans);
        // Waits until the list has at least one row, which need not yet be the plan a caller
        // wants; callers that need a given plan wait on rowOf as well.
        TestUser.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Opens PlanEdit from the edit control of the plan's row in edit mode, and waits for the plan. */
    private static PlanEdit openEdit(String title) {
        ListView list = home();
        TestUser.waitFor(() -> rowOf(list, title) >= 0);
        Activity home = (Activity) list.getContext();
        // Edit mode is switched on before the row view is built, so the row made by getView next
        // carries the edit control.
        home.findViewById(R.id.tvEdit).performClick();
        View row = list.getAdapter().getView(rowOf(list, title), null, list);
        row.findViewById(R.id.planEditLinearClicked).performClick();
        // PlanEdit is built from the intent HomeScreen recorded, carrying the same extras the app
        // passes.
        PlanEdit edit = Robolectric.buildActivity(PlanEdit.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The title field's presence marks the Edit tab as ready.
        TestUser.waitFor(() -> edit.findViewById(R.id.etxt_activity_edit_edit_fragment_title) != null);
        return edit;
    }

    /**
     * Returns the index of the first Plan whose name equals the title, skipping header rows, or -1
     * when there is none.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Plan && title.equals(((Plan) o).plan_name)) return i;
        }
        return -1;
    }
}
