/*
 * Tests a plan's discussions and people tabs as an owner and as a shared member. Before each test,
 * Ann creates a plan and shares it with Bob for editing, and Ann stays logged in. Tests create
 * data on the backend through post or the multipart postWithFile, or through the app's popups.
 * They then reach PlanActivities from the hub's message board link and check the discussion list,
 * the detail screen, comments, attachments, and the people list's access switch and swipe to
 * delete. The ActivityController kept in plan lets a test pause the plan screen while a detail
 * screen is open and resume it so that it reloads. drain and TestUser.waitFor wait for AsyncTasks
 * to land before assertions.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.MessageBoardDetailEditWeb;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.activities.PlanEditNoteShowDetails;
import com.evnolin.plancentralpub.activities.PlanMainActivity;
import com.nightonke.jellytogglebutton.JellyToggleButton;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DiscussionsAndPeopleTest extends AppProcess {
    private TestUser owner, member;
    private String planId;
    /**
     * Set by discussionsTab and used later to pause and resume the plan screen; it holds the most
     * recently built one.
     */
    private ActivityController<PlanActivities> plan;

    /** Ann's plan "Garden", shared with Bob for editing. */
    @Before
    public void setUp() throws Exception {
        owner = TestUser.create("Ann").login();
        planId = post("createPlanProcess.php", "listName=Garden&listCode=GAR").getString("listId");
        // Bob exists but is not logged in, so the share below is posted as Ann.
        member = TestUser.create("Bob");
        // shareType E gives Bob edit access; sendEmail=N asks the backend not to send a mail.
        post("chkShareEmails.php", "listId=" + planId + "&emails=" + enc(member.email) + "&shareType=E&sendEmail=N");
    }

    @Test
    public void discussionsTabPagesThePlansDiscussionsNewestFirst() throws Exception {
        // Eleven discussions posted as Ann, the last being the newest.
        for (int i = 1; i <= 11; i++) discuss("Topic " + i, "Text " + i);
        ListView list = discussionsTab().findViewById(R.id.lst_activity_options_discussion_list);
        // Eleven rows: a date header at 0 followed by the ten newest discussions.
        TestUser.waitFor(() -> list.getCount() == 11);
        String today = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
        // The header writes the day without padding, while row times use the padded day held in
        // today.
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(new Date()), text(row(list, 0), R.id.txt_activity_option_discussion_list_section_header_row_date));
        View first = row(list, 1);
        // Title, comment count in brackets, and author name.
        assertEquals("Topic 11|(0)|Ann Tester", text(first, R.id.txt_activity_options_discussion_list_row_title) + "|"
                + text(first, R.id.txt_activity_options_discussion_list_row_comment) + "|" + text(first, R.id.txt_activity_options_discussion_list_row_user_name));
        assertTrue(text(first, R.id.txt_activity_options_discussion_list_row_time).startsWith(today + " "));
        // Selecting the last row scrolls to it, which loads the next page.
        list.setSelection(10);
        // The second page adds two rows, with Topic 1 last.
        TestUser.waitFor(() -> list.getCount() == 13);
        assertEquals("Topic 1", text(row(list, 12), R.id.txt_activity_options_discussion_list_row_title));
    }

    @Test
    public void aDiscussionStartedFromTheAddControlWithAFileShowsInTheList() throws Exception {
        PlanActivities screen = discussionsTab();
        addControl(screen).performClick();
        // The add control opens a popup window, read from the application shadow.
        View popup = popup();
        ((EditText) popup.findViewById(R.id.etxt_activity_options_discussion_new_message_popup_message)).setText("Seeds");
        ((EditText) popup.findViewById(R.id.etxt_activity_options_discussion_new_message_popup_description)).setText("Which to buy?");
        attach(screen, popup, "seeds.txt");
        popup.findViewById(R.id.btn_upload).performClick();
        ListView list = screen.findViewById(R.id.lst_activity_options_discussion_list);
        // Two rows: the date header and the new discussion.
        TestUser.waitFor(() -> list.getCount() == 2);
        assertEquals("Seeds", text(row(list, 1), R.id.txt_activity_options_discussion_list_row_title));
        assertEquals("Which to buy?", text(row(list, 1), R.id.txt_activity_options_discussion_list_row_details));
        // Checks on the server that the file was stored with the discussion.
        assertEquals(1, post("userDetails.php", "type=discussions&listId=" + planId + "&page=0")
                .getJSONArray("html").getJSONObject(0).getJSONArray("desc").getJSONObject(0).getInt("att_count"));
    }

    @Test
    public void aMemberOpensADiscussionCommentsWithAFileAndViewsBothAttachments() throws Exception {
        // Ann posts the discussion and its file straight to the backend.
        postWithFile("colours.txt", "type", "create-discussion", "listId", planId, "header", "Fence", "desc", "Paint it?");
        member.login();
        // Position 1 is the only discussion, below the date header at 0.
        MessageBoardDetailEditWeb detail = openDiscussion(discussionsTab(), 1);
        assertEquals("Fence|Paint it?|Ann Tester|1 Attachment", text(detail, R.id.txt_activity_options_discussion_list_row_title) + "|"
                + text(detail, R.id.txt_activity_options_discussion_list_row_details) + "|" + text(detail, R.id.txt_activity_options_discussion_list_row_user_name)
                + "|" + text(detail, R.id.txt_activity_options_discussion_list_row_view_attachment));
        // Tapping the message opens the viewer with the discussion's attachment.
        detail.findViewById(R.id.linMessage).performClick();
        assertEquals("colours.txt", viewer(detail).getStringExtra("Attachment_Name_0"));

        // The action bar's right icon opens the comment popup.
        detail.getActionBar().getCustomView().findViewById(R.id.img_action_bar_right_icon).performClick();
        View popup = popup();
        ((EditText) popup.findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments)).setText("Green");
        attach(detail, popup, "green.txt");
        popup.findViewById(R.id.btn_upload).performClick();
        ListView comments = detail.findViewById(R.id.lst_activity_options_discussion_comments_list);
        TestUser.waitFor(() -> comments.getCount() == 1);
        // Lets the comment list's follow-up tasks land so counts are current.
        drain();
        View comment = row(comments, 0);
        // tvPlanName holds the commenter and tvActName the comment text; the header count becomes
        // 1.
        assertEquals("Bob Tester|Green|1 Attachment|1", text(comment, R.id.tvPlanName) + "|" + text(comment, R.id.tvActName) + "|"
                + text(comment, R.id.txt_activity_options_discussion_list_row_view_attachment) + "|" + text(detail, R.id.txt_comments_count));
        comments.performItemClick(comment, 0, 0);
        Intent shown = viewer(detail);
        assertEquals("green.txt", shown.getStringExtra("Attachment_Name_0"));
        // The viewer's URL serves the uploaded bytes, matching what file wrote.
        try (InputStream in = new URL(shown.getStringExtra("Attachment_URL_0")).openStream()) {
            assertEquals("green.txt bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void deletingADiscussionAfterConfirmationRemovesItFromTheList() throws Exception {
        discuss("Old topic", "Gone soon");
        discuss("Kept topic", "Stays");
        PlanActivities screen = discussionsTab();
        // Newest first: Kept topic sits at 1 and Old topic at 2.
        MessageBoardDetailEditWeb detail = openDiscussion(screen, 2);
        detail.findViewById(R.id.txt_activity_options_discussion_comments_list_haeder_delete_discussion_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete finishes the detail screen.
        TestUser.waitFor(detail::isFinishing);
        // Resuming the paused plan screen reloads its list.
        plan.resume();
        ListView list = screen.findViewById(R.id.lst_activity_options_discussion_list);
        // Header plus Kept topic remain.
        TestUser.waitFor(() -> list.getCount() == 2);
        assertEquals("Kept topic", text(row(list, 1), R.id.txt_activity_options_discussion_list_row_title));
    }

    @Test
    public void aLongPressedOwnCommentIsDeletedOnOkAndKeptOnCancel() throws Exception {
        String topic = discuss("Fence", "Paint it?");
        // Both comments are Ann's own and are shown oldest first, so row 1 is Blue.
        post("userDetails.php", "type=add-discussion-comment&listId=" + planId + "&topic_id=" + topic + "&comment=Green");
        post("userDetails.php", "type=add-discussion-comment&listId=" + planId + "&topic_id=" + topic + "&comment=Blue");
        ListView comments = openDiscussion(discussionsTab(), 1).findViewById(R.id.lst_activity_options_discussion_comments_list);
        TestUser.waitFor(() -> comments.getCount() == 2);
        comments.getOnItemLongClickListener().onItemLongClick(comments, row(comments, 1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        drain();
        assertEquals(2, comments.getCount());

        comments.getOnItemLongClickListener().onItemLongClick(comments, row(comments, 1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK removes Blue, and the count alone is not enough: the reload must also have ended.
        TestUser.waitFor(() -> comments.getCount() == 1 && TestUser.loaded());
        assertEquals("Green", text(row(comments, 0), R.id.tvActName));
        // The server must hold only Green for the topic.
        JSONArray stored = post("userDetails.php", "type=get_discussion&listId=" + planId + "&topic_id=" + topic).getJSONArray("html");
        assertEquals(1, stored.length());
        assertEquals("Green", stored.getJSONObject(0).getString("comment"));
    }

    @Test
    public void theOwnerSwitchesAMemberToViewOnlyAndTheMemberCanNoLongerEditActivities() throws Exception {
        // An unassigned activity in Garden that Bob will try to edit.
        String actId = post("createActivityProcess.php", "listId=" + planId + "&actName=Dig&actDesc=&actPriority=High&actStatus=To+Do&txtArrWho=[]")
                .getString("actId");
        ListView people = peopleTab();
        // Ann's own switch is invisible; Bob's is on, matching his edit access.
        assertEquals(List.of("Ann Tester|" + owner.email + "|" + View.INVISIBLE, "Bob Tester|" + member.email + "|on"), people(people));
        // Toggling Bob's switch lowers him to view only.
        toggle(people, 1).performClick();
        TestUser.waitFor(() -> people(people).size() == 2 && people(people).get(1).endsWith("|off"));
        assertEquals("User have changed the status", ShadowToast.getTextOfLatestToast());

        // Bob logs in to see the effect of the change.
        member.login();
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("correct_tag", true).putExtra("actId", actId)).setup().get();
        // Waits until the activity has loaded into the title field.
        TestUser.waitFor(() -> "Dig".equals(text(edit, R.id.etxt_activity_edit_edit_fragment_title)));
        // A view-only member gets no save control.
        assertEquals(View.INVISIBLE, edit.getActionBar().getCustomView().findViewById(R.id.txt_action_bar_save).getVisibility());
    }

    @Test
    public void theOwnerSwipesAMemberAwayAndTheMemberLosesThePlan() throws Exception {
        ListView people = peopleTab();
        // getChildAt gives the laid-out row, which is needed for touch events to reach it.
        View row = people.getChildAt(1);
        swipeLeft(row);
        View delete = row.findViewById(R.id.delete_button);
        assertTrue(delete.isShown());
        // Deletion asks for confirmation first.
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUser.waitFor(() -> people.getCount() == 1);
        assertEquals("User was deleted", ShadowToast.getTextOfLatestToast());

        member.login();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Waits until the plans list has loaded as far as its Shared Projects header, then checks
        // that Garden is gone.
        TestUser.waitFor(() -> plans(home).contains("Shared Projects"));
        assertFalse(plans(home).contains("Garden"));
    }

    // ---- rules and error paths

    @Test
    public void aMemberSeesAccessAsLabelsWithoutSwitchOrSwipe() throws Exception {
        member.login();
        ListView people = peopleTab();
        // For a member, both switches are GONE.
        assertEquals(List.of("Ann Tester|" + owner.email + "|" + View.GONE, "Bob Tester|" + member.email + "|" + View.GONE), people(people));
        // Bob's access is shown as the label Edit.
        assertEquals("Edit", text(people.getChildAt(1), R.id.textStatusUser));
        swipeLeft(people.getChildAt(1));
        // For a member, the swipe does not reveal the delete button.
        assertFalse(people.getChildAt(1).findViewById(R.id.delete_button).isShown());
    }

    @Test
    public void aDiscussionWithoutTitleOrByAViewOnlyMemberIsRefused() throws Exception {
        // Sharing again with V lowers Bob to view only.
        post("chkShareEmails.php", "listId=" + planId + "&emails=" + enc(member.email) + "&shareType=V&sendEmail=N");
        member.login();
        PlanActivities screen = discussionsTab();
        addControl(screen).performClick();
        View popup = popup();
        // An empty title is refused in the app before anything is sent.
        popup.findViewById(R.id.btn_upload).performClick();
        assertEquals("Please type your message", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.etxt_activity_options_discussion_new_message_popup_message)).setText("Mine");
        popup.findViewById(R.id.btn_upload).performClick();
        // The server refuses a view-only member, and the refusal comes back as this toast.
        TestUser.waitFor(() -> "You have view only access to this plan".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was created, so the empty-state text stays visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_activity_options_discussion_no_discussion).getVisibility());
    }

    @Test
    public void aRecycledCommentRowShowsItsOwnAttachmentCount() throws Exception {
        String topic = discuss("Fence", "Paint it?");
        // The first comment has no file and the second has one.
        post("userDetails.php", "type=add-discussion-comment&listId=" + planId + "&topic_id=" + topic + "&comment=Plain");
        postWithFile("green.txt", "type", "add-discussion-comment", "listId", planId, "topic_id", topic, "comment", "With file");
        ListView comments = openDiscussion(discussionsTab(), 1).findViewById(R.id.lst_activity_options_discussion_comments_list);
        TestUser.waitFor(() -> comments.getCount() == 2);
        // Passes row 0's view as convertView for row 1, as a ListView does when it reuses rows.
        View recycled = comments.getAdapter().getView(1, row(comments, 0), comments);
        // The reused view must show row 1's attachment label, not row 0's hidden one.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.txt_activity_options_discussion_list_row_view_attachment).getVisibility());
        assertEquals("With file|1 Attachment", text(recycled, R.id.tvActName) + "|" + text(recycled, R.id.txt_activity_options_discussion_list_row_view_attachment));
    }

    // ---- helpers

    /** Opens the plan from its hub's message board link (discussions tab) and waits for the first load. */
    private PlanActivities discussionsTab() {
        // The hub gets the plan's name, position, archive flag and id.
        Intent hubIntent = new Intent(RuntimeEnvironment.getApplication(), PlanMainActivity.class)
                .putExtra("planName", "Garden").putExtra("Plan_position", 1).putExtra("isArchivePlan", false).putExtra("planId", planId);
        PlanMainActivity hub = Robolectric.buildActivity(PlanMainActivity.class, hubIntent).setup().get();
        hub.findViewById(R.id.linMessageBoard).performClick();
        // The started intent builds PlanActivities through a controller kept in plan.
        plan = Robolectric.buildActivity(PlanActivities.class, shadowOf(hub).getNextStartedActivity()).setup();
        PlanActivities screen = plan.get();
        // Waits for the discussion list to exist and its load to end.
        TestUser.waitFor(() -> screen.findViewById(R.id.lst_activity_options_discussion_list) != null && TestUser.loaded());
        return screen;
    }

    private ListView peopleTab() {
        PlanActivities screen = discussionsTab();
        screen.findViewById(R.id.imageViewPeople).performClick();
        // Waits for two laid-out children, since the people tests read rows through getChildAt.
        TestUser.waitFor(() -> screen.findViewById(R.id.lst_activity_option_people_on_this_plan) != null
                && ((ListView) screen.findViewById(R.id.lst_activity_option_people_on_this_plan)).getChildCount() == 2);
        return screen.findViewById(R.id.lst_activity_option_people_on_this_plan);
    }

    /** Taps the discussion at position and opens the screen the tap starts, the plan screen going to the background. */
    private MessageBoardDetailEditWeb openDiscussion(PlanActivities screen, int position) {
        ListView list = screen.findViewById(R.id.lst_activity_options_discussion_list);
        // Waits until the list has enough rows for the position asked for.
        TestUser.waitFor(() -> list.getCount() > position);
        list.performItemClick(row(list, position), position, position);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Pausing mirrors the plan screen going to the background, so a later resume can reload
        // it.
        plan.pause();
        MessageBoardDetailEditWeb detail = Robolectric.buildActivity(MessageBoardDetailEditWeb.class, open).setup().get();
        // Lets the detail screen's loads land.
        drain();
        return detail;
    }

    /** The add text of the plan screen's action bar. */
    private static View addControl(PlanActivities screen) {
        return screen.getActionBar().getCustomView().findViewById(R.id.add_text);
    }

    /** Adds a file through the popup's add control, picked as a photo from the host's picker. */
    private static void attach(Activity host, View popup, String name) throws Exception {
        // The permission is granted so the picker opens without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        popup.findViewById(R.id.img_add_file).performClick();
        // The add-file dialog's photo option starts a picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_container).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // Answers the picker with the file's Uri as if one had been chosen.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(name))));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // One attachment view in the popup confirms the file was added.
        assertEquals(1, ((ViewGroup) popup.findViewById(R.id.lnr_container)).getChildCount());
    }

    /** A file on the device holding "<name> bytes". */
    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The file holds its name followed by " bytes", which the download check later compares.
        Files.write(file.toPath(), (name + " bytes").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The attachments viewer the screen started, once its background tasks have landed. */
    private static Intent viewer(Activity screen) {
        // Tasks must land before the viewer's intent is recorded.
        drain();
        Intent next;
        do next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null);
        assertEquals(PlanEditNoteShowDetails.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits until the background tasks started so far (AsyncTasks run one after another) have landed. */
    private static void drain() {
        boolean[] done = {false};
        // AsyncTask.execute runs tasks one at a time, so this empty task finishes only after the
        // tasks queued before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                // The flag is set on the main thread once the task is done.
                done[0] = true;
            }
        }.execute();
        TestUser.waitFor(() -> done[0]);
    }

    /** Each person as name|email|switch state ("on"/"off") or the switch's visibility when it is not shown. */
    private static List<String> people(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            JellyToggleButton toggle = row.findViewById(R.id.jelly_switch);
            rows.add(text(row, R.id.txt_activity_option_people_on_this_plan_row_name) + "|" + text(row, R.id.txt_activity_option_people_on_this_plan_row_email_id)
                    + "|" + (toggle.getVisibility() == View.VISIBLE ? (toggle.isChecked() ? "on" : "off") : "" + toggle.getVisibility()));
        }
        return rows;
    }

    /** The names on the home screen's plans list: section headers and plans. */
    private static List<String> plans(Activity home) {
        List<String> names = new ArrayList<>();
        ListView list = home.findViewById(R.id.lst_plans_sub_fragment_my_plans);
        // The list or its adapter can be null before the plans fragment is ready; a null gives an
        // empty result.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            for (int id : new int[]{R.id.txt_files_sub_fragment_list_header_row_name, R.id.txt_plans_row_name}) {
                TextView t = row(list, i).findViewById(id);
                // Each row yields either a section header name or a plan name, whichever view it
                // has.
                if (t != null) names.add(t.getText().toString());
            }
        return names;
    }

    private static View toggle(ListView list, int position) {
        // Reads the switch from the laid-out child, the view the user would tap.
        return list.getChildAt(position).findViewById(R.id.jelly_switch);
    }

    /** Drags a finger from the right edge of the row to its left edge. */
    private static void swipeLeft(View row) {
        float y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Three x positions: near the right edge, 60% across, and near the left edge.
        float[] xs = {row.getWidth() - 5, row.getWidth() * 0.6f, 5};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Down at the right, two moves left, then up at the left edge; all events share the
            // down time and are 20 ms apart.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[Math.min(i, 2)], y, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static View popup() {
        // The content of the most recently shown popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View row(ListView list, int position) {
        // A fresh row view from the adapter, independent of layout.
        return list.getAdapter().getView(position, null, list);
    }

    /** Posts a discussion as the logged-in user; gives its topic_id. */
    private String discuss(String title, String text) throws Exception {
        // The answer nests the new topic under html[0].desc[0]; its topic_id is returned.
        return post("userDetails.php", "type=create-discussion&listId=" + planId + "&header=" + enc(title)
                + "&desc=" + enc(text)).getJSONArray("html").getJSONObject(0).getJSONArray("desc").getJSONObject(0).getString("topic_id");
    }

    /** A multipart post with one file, the way the app's uploads send theirs. */
    private static void postWithFile(String file, String... fields) throws Exception {
        MultipartEntity form = new MultipartEntity();
        // The fields come as name and value pairs, each sent as a text part.
        for (int i = 0; i < fields.length; i += 2) form.addPart(fields[i], new StringBody(fields[i + 1]));
        // The file goes in the part named files0.
        form.addPart("files0", new FileBody(file(file)));
        // The Content-Type carries the multipart boundary the form generated.
        HttpURLConnection c = connection("userDetails.php", form.getContentType().getValue());
        try (OutputStream out = c.getOutputStream()) {
            form.writeTo(out);
        }
        // Reads the answer so the request completes.
        read(c);
    }

    private static HttpURLConnection connection(String script, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/api/" + script).openConnection();
        c.setDoOutput(true);
        // The stored login token is sent in the Aut-Token header.
        c.setRequestProperty("Aut-Token", TestUser.pref("token"));
        c.setRequestProperty("Content-Type", type);
        return c;
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            // The body is decoded as UTF-8 and parsed as one JSON object.
            return new JSONObject(b.toString(StandardCharsets.UTF_8));
        }
    }
}
