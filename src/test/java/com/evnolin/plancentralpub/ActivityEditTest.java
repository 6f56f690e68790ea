/*
 * Drives the ActivityEdit screen under Robolectric against the server reached through the
 * inherited post helper. Every test first calls owner(), which signs in a new account and creates
 * the plan "Garden" with one activity "Dig". The test then opens the screen with a caller's extras
 * and checks what it shows or what the server holds afterwards. The screen is built through an
 * ActivityController kept in a field, so a test can replay lifecycle steps on the same screen. Tab
 * helpers click a tab icon and poll with TestUser.waitFor until that tab's data has landed.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.ActivityEditUpdateTimeLog;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.PlanEditNoteShowDetails;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest extends AppProcess {
    /**
     * Base64 text that the notes test decodes and writes to soil.png; the served attachment is
     * compared with these same decoded bytes, so only their exact value matters.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPIXnefJMQwqmFUw/DVAAB8PfgQofqefAAAAABJRU5ErkJggg==";
    /**
     * Written by owner() and reassigned by tests that create a second activity; byId(), logTime()
     * and member() read them at call time, so a reassigned actId makes later opens target the new
     * activity.
     */
    private String planId, actId;
    /**
     * Replaced on every controller() call, so pause, resume and restart always act on the most
     * recently opened screen.
     */
    private ActivityController<ActivityEdit> controller;

    /**
     * GlobalConfig.planActivitiesList is static and one test fills it; without this clear a later
     * test would still see those entries.
     */
    @After
    public void forgetTheListedActivities() {
        GlobalConfig.planActivitiesList.clear();
    }

    @Test
    public void openingAnActivityLoadsItsDetailsIntoTheEditTab() throws Exception {
        owner("Olga");
        // Posting a note before the screen opens gives the Edit tab's note preview something to
        // show, with the poster's name beside it.
        post("postcomment.php", "listId=" + planId + "&actId=" + actId + "&text=Seeds+bought&files=&share=false");
        ActivityEdit screen = open(byId());
        assertEquals("Dig", title(screen));
        assertEquals(actId, text(screen, R.id.txt_activity_edit_activity_id));
        assertEquals("GAR-1", text(screen, R.id.txt_activity_edit_activity_site_id));
        assertEquals("Beds", text(screen, R.id.etxt_activity_edit_edit_fragment_description));
        assertEquals("2030-05-10", text(screen, R.id.txt_activity_edit_edit_fragment_end_date));
        assertEquals("Seeds bought", text(screen, R.id.notes_about));
        assertEquals("Olga Tester", text(screen, R.id.notes_name));
        assertEquals("High", spinner(screen, R.id.spn_activity_edit_edit_fragment_priority).getSelectedItem().toString());
        Spinner status = spinner(screen, R.id.spn_activity_edit_edit_fragment_status);
        assertEquals(5, status.getCount());
        assertEquals("To Do", status.getSelectedItem().toString());
        // The first assignee view comes from owner(), which puts its own userId in txtArrWho.
        assertEquals("Olga Tester", text(((ViewGroup) screen.findViewById(R.id.linear_activity_edit_edit_fragment_who_name_container)).getChildAt(0)));
    }

    @Test
    public void aPushOpensTheNotesTabAndBackGoesHome() throws Exception {
        owner("Olga");
        // Uses controller() rather than open(), so none of the Edit-tab waits apply; readiness is
        // judged by isShowedNotes instead.
        ActivityEdit screen = controller(new Intent().putExtra("notification", true).putExtra("actId", actId).putExtra("setNote", "setNote"));
        TestUser.waitFor(() -> screen.isShowedNotes);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_activity_edit_notes_fragment_empty_notes).getVisibility());
        // Opened from a push, back starts HomeScreen instead of returning to a caller.
        actionBar(screen, R.id.img_action_bar_back).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aListPositionAndABoardCardEachOpenTheirOwnActivity() throws Exception {
        owner("Olga");
        String first = actId;
        // Creates a second activity "Sow" with no assignees and moves actId to it.
        actId = post("createActivityProcess.php", "listId=" + planId + "&actName=Sow&actStatus=To+Do&txtArrWho=[]").getString("actId");
        for (String id : new String[]{first, actId}) {
            PlanActivity a = new PlanActivity();
            a.plan_activity_id = id;
            GlobalConfig.planActivitiesList.add(a);
        }
        // An int extra is read as an index into planActivitiesList; index 1 is the second id
        // added, which is Sow's.
        assertEquals("Sow", title(open(new Intent().putExtra("Activity-Position", 1))));
        // The same key carrying a String is treated as the activity id itself, so it must also
        // reach Sow.
        assertEquals("Sow", title(open(new Intent().putExtra("Activity-Position", actId))));
    }

    @Test
    public void editTabSavesTheChangesAndReopeningShowsThem() throws Exception {
        owner("Olga");
        // Bob gets edit access, which puts him in the assigned-people spinner for the step below.
        member("Bob", "E");
        ActivityEdit screen = open(byId());
        ((EditText) screen.findViewById(R.id.etxt_activity_edit_edit_fragment_title)).setText("Dig deeper");
        ((EditText) screen.findViewById(R.id.etxt_activity_edit_edit_fragment_description)).setText("North beds");
        select(spinner(screen, R.id.spn_activity_edit_edit_fragment_priority), "Low");
        select(spinner(screen, R.id.spn_activity_edit_edit_fragment_status), "Doing");
        screen.findViewById(R.id.txt_activity_edit_edit_fragment_end_date).performClick();
        // The month is zero-based, so 0 stores January and the reopened screen shows month 01.
        pickDate(2031, 0, 15);
        select(spinner(screen, R.id.spn_activity_assigned_people), "Bob Tester");
        actionBar(screen, R.id.txt_action_bar_save).performClick();
        // Save finishes the screen once the change is stored, so the reopen below loads fresh from
        // the server.
        TestUser.waitFor(screen::isFinishing);

        ActivityEdit again = open(byId());
        assertEquals("Dig deeper", title(again));
        assertEquals("North beds", text(again, R.id.etxt_activity_edit_edit_fragment_description));
        assertEquals("Low", spinner(again, R.id.spn_activity_edit_edit_fragment_priority).getSelectedItem().toString());
        assertEquals("Doing", spinner(again, R.id.spn_activity_edit_edit_fragment_status).getSelectedItem().toString());
        assertEquals("2031-01-15", text(again, R.id.txt_activity_edit_edit_fragment_end_date));
        assertEquals("Bob Tester", spinner(again, R.id.spn_activity_assigned_people).getSelectedItem().toString());
    }

    @Test
    public void savingWithoutATitleIsRefusedAndAnUnchangedEndDateIsKept() throws Exception {
        owner("Olga");
        ActivityEdit screen = open(byId());
        EditText title = (EditText) screen.findViewById(R.id.etxt_activity_edit_edit_fragment_title);
        View save = actionBar(screen, R.id.txt_action_bar_save);
        title.setText("");
        // An empty title is refused with a toast and the screen stays open.
        save.performClick();
        assertEquals("Please enter all fields to edit activity.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        title.setText("Dig again");
        save.performClick();
        TestUser.waitFor(screen::isFinishing);
        // The end date was never touched, so the second save must keep the date set in owner().
        assertEquals("2030-05-10", text(open(byId()), R.id.txt_activity_edit_edit_fragment_end_date));
    }

    @Test
    public void deletingTheActivityAfterConfirmationRemovesItFromThePlan() throws Exception {
        owner("Olga");
        ActivityEdit screen = open(byId());
        screen.findViewById(R.id.btn_activity_edit_edit_fragment_delete).performClick();
        // The delete confirmation is a PopupWindow, not a dialog, so its OK button is found in the
        // latest popup.
        popupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
        TestUser.waitFor(screen::isFinishing);
        // The plan held only this one activity, so a total of 0 proves it was removed.
        assertEquals(0, post("userDetails.php", "type=activity&listId=" + planId).getJSONObject("activity").getInt("total"));
        open(byId());
        // Opening an id that no longer exists finishes the screen with this toast; open() returns
        // early in that case.
        assertEquals("Activity has been deleted", ShadowToast.getTextOfLatestToast());
    }

    /** A reply other than 200 (here: the session has expired) closes the screen with the not-found message. */
    @Test
    public void aRefusedLoadClosesTheScreenWithAMessage() throws Exception {
        owner("Olga");
        // commit() writes synchronously, so the screen's first load already sends the bad token.
        RuntimeEnvironment.getApplication().getSharedPreferences("login-credentials", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        assertTrue(open(byId()).isFinishing());
        assertEquals("Activity has been deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assignTabMarksAssigneesAndATapAddsOrRemovesOne() throws Exception {
        owner("Olga");
        member("Bob", "E");
        ActivityEdit screen = open(byId());
        screen.findViewById(R.id.imageViewAssign).performClick();
        // Passing null accepts the first list that appears.
        ListView people = people(screen, null);
        assertEquals("Olga Tester", text(row(people, 0), R.id.assigned_name));
        assertTrue(assigned(people, 0));
        assertEquals("Bob Tester", text(row(people, 1), R.id.assigned_name));
        assertFalse(assigned(people, 1));
        // Tapping Bob assigns him. Each tap reloads the tab with a new ListView, so people() is
        // handed the old one to wait for its replacement.
        people.performItemClick(row(people, 1), 1, 1);
        people = people(screen, people);
        assertTrue(assigned(people, 0) && assigned(people, 1));
        // Tapping an assigned row (Olga) unassigns her.
        people.performItemClick(row(people, 0), 0, 0);
        people = people(screen, people);
        assertFalse(assigned(people, 0));
        assertTrue(assigned(people, 1));
        // After both taps the server's who-list holds only Bob.
        assertEquals(1, post("userDetails.php", "type=who-list&actId=" + actId).getJSONArray("data").length());
    }

    @Test
    public void aViewOnlyMemberIsToldTheyCannotEdit() throws Exception {
        owner("Olga");
        // Logging in as the view-only member switches the session, so the screen opens with her
        // rights.
        member("Vera", "V").login();
        ActivityEdit screen = open(byId());
        assertEquals(View.INVISIBLE, actionBar(screen, R.id.txt_action_bar_save).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_activity_edit_edit_fragment_delete).getVisibility());
        screen.findViewById(R.id.imageViewAssign).performClick();
        ListView people = people(screen, null);
        // For a viewer a row tap only shows a toast and changes nothing.
        people.performItemClick(row(people, 1), 1, 1);
        assertEquals("You cant edit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeTabAddsAnEntryAndShowsItWithTheTotal() throws Exception {
        owner("Olga");
        ActivityEdit screen = openTime();
        PopupWindow popup = addTimePopup(screen, "1.5", "Digging");
        popup.getContentView().findViewById(R.id.btn_activity_edit_time_fragment_add_log).performClick();
        TestUser.waitFor(() -> !popup.isShowing() && timeRows(screen).getCount() == 1);
        View row = row(timeRows(screen), 0);
        assertEquals("Olga Tester", text(row, R.id.txt_activity_edit_time_list_row_user_name));
        // Hours are shown with two decimals, so 1.5 appears as "1.50".
        assertEquals("1.50", text(row, R.id.txt_activity_edit_time_list_row_time));
        assertEquals("Comment: Digging", text(row, R.id.txt_activity_edit_time_list_row_comment));
        // The date column uses dd-MM-yyyy for the day the entry was added.
        assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()), text(row, R.id.txt_activity_edit_time_list_row_date));
        assertEquals("1.50", text(screen, R.id.txt_activity_edit_time_fragment_total_time));

        // Coming back reloads the logs; the shown rows change on the main thread only, never while they load.
        controller.pause().resume();
        TestUser.backgroundDone();
        // Right after the reload the adapter reads zero rows; the entry returns only in the wait
        // that follows.
        assertEquals(0, timeRows(screen).getAdapter().getCount());
        TestUser.waitFor(() -> timeRows(screen).getAdapter().getCount() == 1);
    }

    @Test
    public void timeOverTwentyFourHoursOrWithoutAnAssigneeIsRefused() throws Exception {
        owner("Olga");
        ActivityEdit screen = openTime();
        // 25 is above the 24-hour limit, so the entry is refused before any request.
        addTimePopup(screen, "25", "Too long").getContentView().findViewById(R.id.btn_activity_edit_time_fragment_add_log).performClick();
        assertEquals("Time can not be more than 24 hours", ShadowToast.getTextOfLatestToast());
        // A new activity created with an empty txtArrWho has no assignees; actId now points at it.
        actId = post("createActivityProcess.php", "listId=" + planId + "&actName=Rake&actStatus=To+Do&txtArrWho=[]").getString("actId");
        screen = openTime();
        addTimePopup(screen, "2", "Raking").getContentView().findViewById(R.id.btn_activity_edit_time_fragment_add_log).performClick();
        assertEquals("Please add assigned users before adding time", ShadowToast.getTextOfLatestToast());
        // The refused entry adds no row.
        assertEquals(0, timeRows(screen).getCount());
    }

    @Test
    public void leavingWhileTheServerRefusesAnEntryClosesTheScreenQuietly() throws Exception {
        owner("Olga");
        ActivityEdit screen = openTime();
        // Zero hours is sent and refused; the screen is destroyed before that reply is handled.
        addTimePopup(screen, "0", "Nothing").getContentView().findViewById(R.id.btn_activity_edit_time_fragment_add_log).performClick();
        controller.pause().stop().destroy();
        // Draining background work and then the main looper delivers the late reply to the
        // destroyed screen; the test fails if that throws.
        TestUser.backgroundDone();
        ShadowLooper.idleMainLooper();
        // Nothing was stored for the activity.
        assertEquals(0, post("userDetails.php", "type=time-tracker&actId=" + actId + "&listId=" + planId).getJSONArray("data").length());
    }

    @Test
    public void aTimeEntryIsEditedOnItsOwnScreen() throws Exception {
        owner("Olga");
        // The entry is created directly on the server, so the tab shows it on its first load.
        logTime("1.5");
        ActivityEdit screen = openTime();
        TestUser.waitFor(() -> timeRows(screen).getCount() == 1);
        row(timeRows(screen), 0).findViewById(R.id.txt_activity_edit_time_list_row_edit).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityEditUpdateTimeLog.class.getName(), started.getComponent().getClassName());
        // The list screen is stopped while the update screen runs, so the restart below mimics
        // returning to it.
        controller.pause().stop();
        // The update screen is built from the very intent the row's edit link started.
        ActivityEditUpdateTimeLog update = Robolectric.buildActivity(ActivityEditUpdateTimeLog.class, started).setup().get();
        assertEquals("1.50", text(update, R.id.etxt_activity_edit_update_time_time));
        ((EditText) update.findViewById(R.id.etxt_activity_edit_update_time_time)).setText("2");
        update.findViewById(R.id.btn_activity_edit_update_time_update_log).performClick();
        TestUser.waitFor(update::isFinishing);
        // Restarting the list screen reloads the logs, so the total moves from 1.50 to 2.00.
        controller.restart().start().resume();
        TestUser.waitFor(() -> text(screen, R.id.txt_activity_edit_time_fragment_total_time).equals("2.00"));
        assertEquals("2.00", text(row(timeRows(screen), 0), R.id.txt_activity_edit_time_list_row_time));
    }

    @Test
    public void aTimeEntryIsDeletedAfterConfirmation() throws Exception {
        owner("Olga");
        logTime("3");
        ActivityEdit screen = openTime();
        TestUser.waitFor(() -> timeRows(screen).getCount() == 1);
        row(timeRows(screen), 0).findViewById(R.id.txt_activity_edit_time_list_row_delete).performClick();
        confirm();
        // With no rows left, the total is shown as "0.00".
        TestUser.waitFor(() -> timeRows(screen).getCount() == 0 && text(screen, R.id.txt_activity_edit_time_fragment_total_time).equals("0.00"));
    }

    @Test
    public void notesTabAddsANoteWithAPictureAndOpensIt() throws Exception {
        owner("Olga");
        // Storage write permission is granted beforehand for the attachment flow in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityEdit screen = openNotes();
        actionBar(screen, R.id.img_action_bar_right_icon).performClick();
        View popup = popupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.etxt_comment)).setText("Soil ready");
        popup.findViewById(R.id.img_add_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_container).performClick();
        // "Take photo" starts an ACTION_PICK request for a result; the test answers it with a file
        // Uri instead of a real picker.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "soil.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Idling the main looper for 200 ms lets the posted work run that adds the attachment row
        // to the popup.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("soil.png", text(((ViewGroup) popup.findViewById(R.id.lnr_container)).getChildAt(0), R.id.txt_name));
        popup.findViewById(R.id.btn_upload).performClick();
        // The progress dialog is captured right after upload starts, so its final progress can be
        // checked once the note appears.
        ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestUser.waitFor(() -> notes(screen).getCount() == 1);
        assertEquals(100, upload.getProgress());
        ListView notes = notes(screen);
        View row = row(notes, 0);
        assertEquals("Soil ready", text(row, R.id.txt_notes_list_row_message));
        // One attached file gives the label "1 Attachment".
        assertEquals("1 Attachment", text(row, R.id.txt_notes_list_row_att_name));

        notes.performItemClick(row, 0, 0);
        // Tapping a note opens it in a popup showing its text and an attachment button.
        View note = popupWindow().getContentView();
        assertEquals("Soil ready", text(note, R.id.etxt_comment));
        note.findViewById(R.id.btn_view_attachment).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        PlanEditNoteShowDetails details = Robolectric.buildActivity(PlanEditNoteShowDetails.class, viewer).setup().get();
        // The attachment viewer loads the file's URL in a WebView; the URL must end with the
        // uploaded file name.
        String url = shadowOf((WebView) details.findViewById(R.id.wv_show_note_details_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/soil.png"));
        try (InputStream in = new URL(url).openStream()) {
            // Fetching that URL must return the exact uploaded bytes.
            assertTrue(java.util.Arrays.equals(Base64.getDecoder().decode(PNG), in.readAllBytes()));
        }
    }

    @Test
    public void notesTabLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        owner("Olga");
        // Twelve notes are posted oldest first, from Note 1 up to Note 12.
        for (int i = 1; i <= 12; i++) post("postcomment.php", "listId=" + planId + "&actId=" + actId + "&text=Note+" + i + "&files=&share=false");
        ActivityEdit screen = openNotes();
        ListView notes = notes(screen);
        // The list shows the newest note first.
        assertEquals("Note 12", text(row(notes, 0), R.id.txt_notes_list_row_message));
        // Selecting position 9, near the end, must bring the list to all 12 with the oldest last.
        notes.setSelection(9);
        TestUser.waitFor(() -> notes.getCount() == 12);
        assertEquals("Note 1", text(row(notes, 11), R.id.txt_notes_list_row_message));
    }

    @Test
    public void aNoteIsDeletedAfterConfirmation() throws Exception {
        owner("Olga");
        post("postcomment.php", "listId=" + planId + "&actId=" + actId + "&text=Old+note&files=&share=false");
        ActivityEdit screen = openNotes();
        TestUser.waitFor(() -> notes(screen).getCount() == 1);
        ((View) row(notes(screen), 0).findViewById(R.id.img_notes_list_row_remove).getParent()).performClick();
        confirm();
        TestUser.waitFor(() -> notes(screen).getCount() == 0);
        // Removing the last note brings back the empty-notes text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_activity_edit_notes_fragment_empty_notes).getVisibility());
    }

    @Test
    public void settingsTabSendsTheChosenNotification() throws Exception {
        TestUser me = owner("Olga");
        TestUser bob = member("Bob", "E");
        ActivityEdit screen = open(byId());
        screen.findViewById(R.id.imageViewSettings).performClick();
        ShadowLooper.idleMainLooper();
        // The default option sends mail to the whole plan team.
        assertTrue(((RadioButton) screen.findViewById(R.id.rdb_activity_edit_settings_fragment_send_email_to_all_plan_team)).isChecked());
        ((RadioButton) screen.findViewById(R.id.rdb_activity_edit_settings_fragment_send_email_to_only_to_people_assigned_to_activity)).performClick();
        // The pause and resume must not reset the chosen option; otherwise Bob would be mailed
        // too.
        controller.pause().resume();
        screen.findViewById(R.id.btn_activity_edit_settings_fragment_update).performClick();
        // Olga is assigned and gets the mail; Bob, who is not assigned, must not.
        TestUser.waitFor(() -> mails(me).contains("Activity Dig of Garden"));
        assertFalse(mails(bob).contains("Activity Dig of Garden"));
    }

    /**
     * Creates a plan with code GAR, which the tests expect to see as site id GAR-1, and an
     * activity assigned to the signed-in owner through txtArrWho holding the owner's own userId.
     */
    private TestUser owner(String name) throws Exception {
        TestUser me = TestUser.create(name).login();
        planId = post("createPlanProcess.php", "listName=Garden&listCode=GAR").getString("listId");
        actId = post("createActivityProcess.php", "listId=" + planId + "&actName=Dig&actDesc=Beds&actPriority=High&actStatus=To+Do"
                + "&actEndDate=2030-05-10&txtArrWho=[" + TestUser.pref("userId") + "]").getString("actId");
        return me;
    }

    /** A second account the owner shares the plan with ("E" edit, "V" view only). */
    private TestUser member(String name, String access) throws Exception {
        // The member is not logged in, so the owner's session stays active.
        TestUser m = TestUser.create(name);
        post("chkShareEmails.php", "listId=" + planId + "&emails=" + enc(m.email)
                + "&shareType=" + access + "&sendEmail=N");
        return m;
    }

    /**
     * Adds a time entry for the owner directly on the server, with comment "Digging".
     */
    private void logTime(String hours) throws Exception {
        post("AddTimeTracker.php", "listId=" + planId + "&actId=" + actId + "&whoId=" + TestUser.pref("userId")
                + "&ttDate=2024-05-10&ttTime=" + hours + "&ttComments=Digging");
    }

    /** The extras the dashboard and the calendar pass. */
    private Intent byId() {
        return new Intent().putExtra("correct_tag", true).putExtra("actId", actId);
    }

    /**
     * The total-time text is empty until the logs load, so a non-empty total marks the tab as
     * ready.
     */
    private ActivityEdit openTime() {
        ActivityEdit screen = open(byId());
        screen.findViewById(R.id.imageViewTime).performClick();
        TestUser.waitFor(() -> !text(screen, R.id.txt_activity_edit_time_fragment_total_time).isEmpty());
        return screen;
    }

    /**
     * Fills the add-time popup but does not press Add, so callers choose when to submit.
     */
    private PopupWindow addTimePopup(ActivityEdit screen, String hours, String comment) {
        actionBar(screen, R.id.img_action_bar_right_icon).performClick();
        PopupWindow popup = popupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.etxt_activity_edit_time_fragment_time)).setText(hours);
        ((EditText) popup.getContentView().findViewById(R.id.etxt_activity_edit_time_fragment_comment)).setText(comment);
        return popup;
    }

    private static ListView timeRows(Activity screen) {
        return (ListView) screen.findViewById(R.id.lst_activity_edit_time_fragment_time_log_list);
    }

    private ActivityEdit openNotes() {
        ActivityEdit screen = open(byId());
        screen.findViewById(R.id.imageViewNotes).performClick();
        TestUser.waitFor(() -> screen.isShowedNotes);
        return screen;
    }

    private static ListView notes(Activity screen) {
        return (ListView) screen.findViewById(R.id.lst_activity_edit_notes_fragment_notes_list);
    }

    /** The Assign tab's list once a load newer than previous has landed. */
    private static ListView people(Activity screen, ListView previous) {
        TestUser.waitFor(() -> {
            ViewGroup box = (ViewGroup) screen.findViewById(R.id.container);
            return box != null && box.getChildCount() > 0 && box.getChildAt(0) != previous;
        });
        return (ListView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
    }

    /**
     * Builds a fresh row from the adapter rather than reading laid-out children, so any position
     * can be read without scrolling or layout.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A row counts as assigned when its mark was inflated from the assigned_accept drawable.
     */
    private static boolean assigned(ListView people, int position) {
        android.widget.ImageView mark = (android.widget.ImageView) row(people, position).findViewById(R.id.button_state);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.assigned_accept;
    }

    /**
     * Selects the matching item, then idles 100 ms so posted selection handlers run; the final
     * assert fails if no item matched.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    /**
     * Works on the most recent dialog, so it must be called right after the date field is clicked;
     * the month is zero-based.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Wraps any failure in an AssertionError, so the call can sit inside a waitFor lambda with no
     * throws clause.
     */
    private static String mails(TestUser user) {
        try {
            return TestUser.mailsTo(user.email);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen with its caller's extras and waits until the activity and its Edit tab lists have loaded. */
    private ActivityEdit open(Intent extras) {
        // The first wait ends either when the activity id is shown or when the screen finishes
        // after a refused or deleted load.
        ActivityEdit screen = controller(extras);
        TestUser.waitFor(() -> screen.isFinishing() || !text(screen, R.id.txt_activity_edit_activity_id).isEmpty());
        // A finishing screen is returned at once so tests can check isFinishing() and the toast.
        if (screen.isFinishing()) return screen;
        // The status and assignee spinners fill separately from the id, so both are awaited before
        // tests read or select from them.
        TestUser.waitFor(() -> spinner(screen, R.id.spn_activity_edit_edit_fragment_status).getCount() > 0
                && spinner(screen, R.id.spn_activity_assigned_people).getCount() > 0);
        return screen;
    }

    private ActivityEdit controller(Intent extras) {
        // The caller's extras are copied into an explicit ActivityEdit intent; setup() takes the
        // screen through create, start and resume.
        controller = Robolectric.buildActivity(ActivityEdit.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class).putExtras(extras)).setup();
        return controller.get();
    }

    private static View actionBar(Activity screen, int id) {
        // The heading, back, save and right icon all live in the action bar's custom view, not in
        // the activity layout.
        return screen.getActionBar().getCustomView().findViewById(id);
    }

    private static String title(Activity screen) {
        return text(actionBar(screen, R.id.txt_action_heading));
    }

    private static PopupWindow popupWindow() {
        // The latest PopupWindow shown anywhere in the application, which is why callers fetch it
        // right after the click that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Spinner spinner(Activity screen, int id) {
        return (Spinner) screen.findViewById(id);
    }
}
