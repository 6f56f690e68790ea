/*
 * Robolectric tests of a plan's activities screen: its board and list views, searching,
 * reordering, adding an activity with a file, the info popup, the filter screen, view-only
 * members, the free-package limits and paged search. Before each test Ann logs in and a plan named
 * Garden is created on the server; its id feeds every later call. open() reaches PlanActivities
 * the way the plan hub's item does. Gestures are replayed as MotionEvents at computed coordinates
 * while frames() steps the main looper in 10 ms slices. Board columns and list rows are read back
 * as strings, so whole screens can be compared with expected values.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.AddActivity;
import com.evnolin.plancentralpub.activities.FileDialog;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.activities.PlanMainActivity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.evnolin.plancentralpub.views.BoardView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import view.activitys.FilterForActivitys;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlanActivitiesTest extends AppProcess {

    /**
     * The id of the plan created in setUp, which activities, shares, uploads and open() all refer
     * to.
     */
    private String planId;

    @Before
    public void setUp() throws Exception {
        TestUser.create("Ann").login();
        // Arguments after the script name are key/value pairs for the form; the reply's "listId"
        // is the new plan's id.
        planId = new JSONObject(post("createPlanProcess.php", "listName", "Garden", "listCode", "GAR",
                "listPriority", "High", "listStatus", "Not started")).getString("listId");
    }

    @Test
    public void openingFromThePlanHubShowsThePlanWithBoardAndListKept() {
        PlanActivities screen = open();
        assertEquals("Garden", title(screen));
        assertTrue(screen.findViewById(R.id.bvActivities).isShown());

        // Segment 1 switches from the board to the list.
        segment(screen, 1);
        assertTrue(screen.findViewById(R.id.lst_plan_activities).isShown());
        screen.findViewById(R.id.imageViewActivities).performClick();
        TestUser.waitFor(() -> true);
        // After the tap and the wait the list view is still the one shown.
        assertTrue(screen.findViewById(R.id.lst_plan_activities).isShown());
        // A screen opened afresh also starts on the list, so the choice outlives the screen.
        assertTrue(open().findViewById(R.id.lst_plan_activities).isShown());
    }

    @Test
    public void listShowsFindsClearsReordersAndOpensActivities() throws Exception {
        // Three activities, one per status, with "Plant roses" given no due date.
        act("Dig beds", "To Do", "High", "2030-05-01");
        act("Plant roses", "Doing", "Low", "");
        act("Water lawn", "Done", "Medium", "2030-06-15");
        PlanActivities screen = open();
        segment(screen, 1);
        ListView list = screen.findViewById(R.id.lst_plan_activities);
        TestUser.waitFor(() -> rows(list).size() == 3);
        // A due date of "2030-05-01" shows as "Due: May 1, 2030"; the row with no date ends in an
        // empty field because rows() reads only a visible due view.
        assertEquals(List.of("Dig beds|To Do|High|Due: May 1, 2030", "Plant roses|Doing|Low|",
                "Water lawn|Done|Medium|Due: Jun 15, 2030"), rows(list));
        // Row 2 is the Done activity; its status strip must carry the Done colour resource.
        assertEquals(screen.getColor(R.color.metronic_done_dark),
                ((ColorDrawable) list.getAdapter().getView(2, null, list).findViewById(R.id.status_color).getBackground()).getColor());

        // Among the three names, only "Plant roses" contains "ro".
        search(screen, "ro");
        TestUser.waitFor(() -> rows(list).size() == 1);
        assertEquals("Plant roses|Doing|Low|", rows(list).get(0));
        screen.findViewById(R.id.clear_serach).performClick();
        TestUser.waitFor(() -> rows(list).size() == 3);

        // Row 1 ("Plant roses") is dragged onto row 0, so it should end up first.
        drag(list, 1, 0);
        TestUser.waitFor(() -> rows(list).get(0).startsWith("Plant roses"));
        // A second screen is opened to show the new order was saved, not merely redrawn.
        PlanActivities again = open();
        ListView reopened = again.findViewById(R.id.lst_plan_activities);
        TestUser.waitFor(() -> rows(reopened).size() == 3);
        assertTrue(rows(reopened).get(0).startsWith("Plant roses"));

        reopened.performItemClick(reopened.getChildAt(1), 1, 1);
        Intent edit = shadowOf(again).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        // In list mode the extra "Activity-Position" is an index into
        // GlobalConfig.planActivitiesList, and the row tapped is now "Dig beds".
        assertEquals("Dig beds", GlobalConfig.planActivitiesList.get(edit.getIntExtra("Activity-Position", -1)).plan_activity_name);
    }

    @Test
    public void boardShowsAColumnPerStatusMovesACardToDoneAndOpensOne() throws Exception {
        act("Dig beds", "To Do", "High", "2030-05-01");
        String roses = act("Plant roses", "Doing", "Low", "");
        act("Water lawn", "To Do", "Medium", "");
        PlanActivities screen = open();
        BoardView board = screen.findViewById(R.id.bvActivities);
        // The board is ready once all five status columns have been laid out.
        TestUser.waitFor(() -> columns(board).size() == 5);
        // The LinkedHashMap keeps the columns' order on screen: To Do, Doing, Hold, Pending, Done.
        assertEquals("{To Do=[Dig beds, Water lawn], Doing=[Plant roses], Hold=[], Pending=[], Done=[]}", columns(board).toString());
        // On a card the same due date reads "May 01, 2030", with a two-digit day, unlike the
        // list's "May 1, 2030".
        assertEquals("High priority|Due: May 01, 2030", text(card(board, 0, 0), R.id.actPriority) + "|" + text(card(board, 0, 0), R.id.actDue));

        // The first card of column 0 (To Do) is dragged to column 4 (Done).
        dragCard(board, 0, 0, 4);
        // The wait needs both sides of the move: Done holds "Dig beds" and To Do is down to one
        // card.
        TestUser.waitFor(() -> columns(board).get("Done").equals(List.of("Dig beds")) && columns(board).get("To Do").size() == 1);
        segment(screen, 1);
        ListView list = screen.findViewById(R.id.lst_plan_activities);
        TestUser.waitFor(() -> rows(list).contains("Dig beds|Done|High|Due: May 1, 2030"));

        segment(screen, 0);
        BoardView again = screen.findViewById(R.id.bvActivities);
        TestUser.waitFor(() -> columns(again).size() == 5);
        // Column 1 (Doing) card 0 is "Plant roses".
        card(again, 1, 0).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        // From the board, "Activity-Position" carries the activity's id, not a list index as from
        // the list.
        assertEquals(roses, edit.getStringExtra("Activity-Position"));
    }

    @Test
    public void addingAnActivitySendsItsFieldsAndFileAndShowsItInListAndBoard() throws Exception {
        AddActivity add = openAdd(open());
        ((EditText) add.findViewById(R.id.etxt_add_activity_title)).setText("Prune hedge");
        ((EditText) add.findViewById(R.id.etxt_add_activity_description)).setText("Both sides");
        ((Spinner) add.findViewById(R.id.spn_add_activity_priority)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spn_add_activity_status)).setSelection(1);
        add.findViewById(R.id.txt_add_activity_end_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 6 is July and the row below reads "Due: Jul 20,
        // 2030".
        picker.updateDate(2030, 6, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attachFile(add, "plan.txt");
        add.findViewById(R.id.btn_add_activity_add_activity).performClick();
        // The add screen finishes only after the server has accepted the activity.
        TestUser.waitFor(add::isFinishing);

        PlanActivities screen = open();
        BoardView board = screen.findViewById(R.id.bvActivities);
        TestUser.waitFor(() -> columns(board).get("Doing") != null && columns(board).get("Doing").size() == 1);
        assertEquals("Prune hedge|Both sides", text(card(board, 1, 0), R.id.actName) + "|" + text(card(board, 1, 0), R.id.actDesc));
        segment(screen, 1);
        ListView list = screen.findViewById(R.id.lst_plan_activities);
        TestUser.waitFor(() -> rows(list).size() == 1);
        assertEquals("Prune hedge|Doing|Low|Due: Jul 20, 2030", rows(list).get(0));
        // The mail marker is expected to show on the new activity's row.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_unread_mail).getVisibility());
        String actId = GlobalConfig.planActivitiesList.get(0).plan_activity_id;
        // The server's "who-list" for the new activity is expected to name Ann.
        assertTrue(post("userDetails.php", "type", "who-list", "actId", actId).contains("Ann Tester"));
    }

    @Test
    public void aFileTheServerRefusedIsSentByTheNextTapOnAdd() throws Exception {
        AddActivity add = openAdd(open());
        ((EditText) add.findViewById(R.id.etxt_add_activity_title)).setText("Prune hedge");
        attachFile(add, "plan.txt");
        // A large file is uploaded to the plan first, so that sending the attached file meets the
        // storage-limit refusal checked next.
        String filler = FilesTest.upload("fileUploadPlan.php", "backup.zip", 99_999_990, "listId", planId);
        add.findViewById(R.id.btn_add_activity_add_activity).performClick();
        TestUser.waitFor(() -> "Storage limit of your free package (100 MB) exceeded".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the add screen stays open with the file still attached.
        assertTrue(!add.isFinishing());

        // The large file is deleted by the attId in the upload reply's data[0], freeing space for
        // the second tap.
        post("deletePlanFiles.php", "attId", new JSONObject(filler).getJSONArray("data").getJSONObject(0).getString("attId"));
        add.findViewById(R.id.btn_add_activity_add_activity).performClick();
        TestUser.waitFor(add::isFinishing);
        // The plan's drill-down on the server now lists the file sent with the activity.
        assertTrue(post("userDetails.php", "type", "plan-drill", "listId", planId).contains("plan.txt"));
    }

    @Test
    public void infoPopupShowsWhoCreatedAndLastChangedTheActivityAndWhen() throws Exception {
        act("Dig beds", "To Do", "High", "");
        PlanActivities screen = open();
        segment(screen, 1);
        ListView list = screen.findViewById(R.id.lst_plan_activities);
        TestUser.waitFor(() -> rows(list).size() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The edit screen is built from the intent the list tap started.
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The title field may not exist until the edit screen has loaded, so the wait checks that
        // it exists before reading its text.
        TestUser.waitFor(() -> edit.findViewById(R.id.etxt_activity_edit_edit_fragment_title) != null
                && "Dig beds".equals(text(edit.getWindow().getDecorView(), R.id.etxt_activity_edit_edit_fragment_title)));

        edit.findViewById(R.id.img_info).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Dates in the popup use the device's local date as dd-MM-yyyy.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        // The activity was never edited, so creator and last editor are both Ann, with today's
        // date.
        assertEquals("Ann Tester " + today + " Ann Tester " + today, text(popup, R.id.txt_create_name) + " "
                + text(popup, R.id.txt_create_date) + " " + text(popup, R.id.txt_update_name) + " " + text(popup, R.id.txt_update_date));
    }

    @Test
    public void filterScreenShowsItsGroupsWithOneOpenAtATime() {
        FilterForActivitys filter = Robolectric.buildActivity(FilterForActivitys.class).setup().get();
        ExpandableListView groups = filter.findViewById(R.id.list_filter);
        // The frames let the list lay out its group rows before they are read.
        frames(100);
        assertEquals(List.of("Assigned to", "Created By"), shown(groups));
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        frames(500);
        // Group 0 is open and shows its two "type 1" children between the two group headers.
        assertEquals(List.of("Assigned to", "type 1", "type 1", "Created By"), shown(groups));
        // Position 3 is now the "Created By" header; clicking it opens group 1 and closes group 0,
        // so only one group is open at a time.
        groups.performItemClick(groups.getChildAt(3), 3, 1);
        frames(500);
        assertEquals(List.of("Assigned to", "Created By", "type 1", "type 2"), shown(groups));
    }

    @Test
    public void aViewOnlyMemberGetsNoAddControl() throws Exception {
        TestUser bob = TestUser.create("Bob");
        // The share is posted with Ann's token, as she owns the plan; "V" is the share type
        // checked here, with no email sent.
        post("chkShareEmails.php", "listId", planId, "emails", bob.email, "shareType", "V", "sendEmail", "N",
                "subject", "Garden", "message", "", "cc", "");
        // Logging in as Bob makes open() view the plan as the view-only member.
        bob.login();
        PlanActivities screen = open();
        // Waiting for the five columns means the screen has finished loading before the add
        // control is checked.
        TestUser.waitFor(() -> columns(screen.findViewById(R.id.bvActivities)).size() == 5);
        assertEquals(View.GONE, addControl(screen).getVisibility());
    }

    @Test
    public void addRefusesAMissingTitleOnScreenAndAnActivityPastTheFreeLimitOnTheServer() throws Exception {
        AddActivity add = openAdd(open());
        add.findViewById(R.id.btn_add_activity_add_activity).performClick();
        // The missing title is refused on the device, with no wait for the server.
        assertEquals("Please enter title.", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());

        // Twenty-five activities are created directly on the server before the extra one is tried
        // from the screen.
        for (int i = 1; i <= 25; i++) act("Task " + i, "To Do", "Medium", "");
        ((EditText) add.findViewById(R.id.etxt_add_activity_title)).setText("One more");
        add.findViewById(R.id.btn_add_activity_add_activity).performClick();
        // The screen still finishes after the last tap, so the server's refusal shows only in the
        // list below.
        TestUser.waitFor(add::isFinishing);
        PlanActivities screen = open();
        segment(screen, 1);
        ListView list = screen.findViewById(R.id.lst_plan_activities);
        // Twenty rows make up the first page of the list, not all 25 activities.
        TestUser.waitFor(() -> rows(list).size() == 20);
        search(screen, "One more");
        // A search for the extra activity shows the empty-list notice, so it was never stored.
        TestUser.waitFor(() -> screen.findViewById(R.id.txt_plan_activities_no_activity).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scrollingASearchResultPagesInOnlyActivitiesThatMatch() throws Exception {
        act("Other", "To Do", "Medium", "");
        // Twenty-two activities in all: one that does not match "task" and 21 that do.
        for (int i = 1; i <= 21; i++) act("Task " + i, "To Do", "Medium", "");
        PlanActivities screen = open();
        segment(screen, 1);
        ListView list = screen.findViewById(R.id.lst_plan_activities);
        TestUser.waitFor(() -> rows(list).size() == 20);
        search(screen, "task");
        // The search replaces the list with the first 20 matches, starting from "Task 1".
        TestUser.waitFor(() -> rows(list).size() == 20 && rows(list).get(0).startsWith("Task 1|"));
        // Selecting the last loaded row (19) scrolls to the end of the list and asks for the next
        // page.
        list.setSelection(19);
        TestUser.waitFor(() -> rows(list).size() > 20);
        // The second page holds just the one remaining match, 20 + 1 = 21, and "Other" is never
        // paged in.
        assertEquals(21, rows(list).size());
        assertTrue(rows(list).stream().allMatch(r -> r.startsWith("Task ")));
    }

    // ---- helpers

    private String act(String name, String status, String priority, String due) throws Exception {
        // Start date and type are left empty and the assignee list is an empty JSON array; the
        // reply's "actId" is returned.
        return new JSONObject(post("createActivityProcess.php", "listId", planId, "actName", name, "actStatus", status, "actPriority", priority,
                "actStartDate", "", "actEndDate", due, "actDesc", "", "type_id", "", "txtArrWho", "[]")).getString("actId");
    }

    private static View addControl(PlanActivities screen) {
        // The add control sits in the action bar's custom view, not in the activity's layout.
        return screen.getActionBar().getCustomView().findViewById(R.id.add_text);
    }

    /** Taps the add control on the activities tab and opens what it starts, once its lists have loaded. */
    private static AddActivity openAdd(PlanActivities screen) {
        addControl(screen).performClick();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The add screen is ready once the status spinner holds its five statuses and the people
        // spinner its two entries.
        TestUser.waitFor(() -> ((Spinner) add.findViewById(R.id.spn_add_activity_status)).getCount() == 5
                && ((Spinner) add.findViewById(R.id.spn_activity_assigned_people)).getCount() == 2);
        // Extra frames let layouts and posted work finish before the test types into the form.
        frames(200);
        return add;
    }

    /** Picks a new file in FileDialog from the attach popup's file choice and hands its result back. */
    private static void attachFile(AddActivity add, String name) throws Exception {
        // The file is written where FileDialog will list it, holding a short line of text.
        Files.writeString(new File(Environment.getExternalStorageDirectory(), name).toPath(), "beds, roses, lawn");
        add.findViewById(R.id.add_attachment).performClick();
        // The popup's file choice is found in the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.take_file_container).performClick();
        // The intent passed to startActivityForResult is captured so FileDialog can be built from
        // it and its result sent back.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, pick).setup().get();
        ListView files = dialog.findViewById(R.id.lst_file_dialog);
        for (int i = 0; i < files.getCount(); i++)
            if (name.equals(files.getItemAtPosition(i))) files.performItemClick(null, i, i);
        // Passing the dialog's result code and intent back to AddActivity stands in for the system
        // delivering the result.
        shadowOf(add).receiveResult(pick, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** The board's columns by header title, each with the titles of its cards in order. */
    private static Map<String, List<String>> columns(BoardView board) {
        Map<String, List<String>> columns = new LinkedHashMap<>();
        // The board's first child holds one view per column; each column has its header as child 0
        // and a ScrollView of cards as child 1.
        ViewGroup all = (ViewGroup) board.getChildAt(0);
        for (int c = 0; c < all.getChildCount(); c++) {
            ViewGroup cards = cards(board, c);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < cards.getChildCount(); i++) titles.add(text(cards.getChildAt(i), R.id.actName));
            // Columns are keyed by header title, so two columns sharing a title would leave only
            // the later one in the map.
            columns.put(text(((ViewGroup) all.getChildAt(c)).getChildAt(0), R.id.textView), titles);
        }
        return columns;
    }

    private static ViewGroup cards(BoardView board, int column) {
        ViewGroup columnView = (ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(column);
        // The ScrollView's only child is the container whose children are the cards.
        return (ViewGroup) ((ScrollView) columnView.getChildAt(1)).getChildAt(0);
    }

    private static View card(BoardView board, int column, int position) {
        return cards(board, column).getChildAt(position);
    }

    /** Long-presses a card and drags it to the foot of another column. */
    private static void dragCard(BoardView board, int column, int position, int toColumn) {
        frames(100);
        // The long click is how a card drag starts on the board.
        card(board, column, position).performLongClick();
        View target = ((ViewGroup) board.getChildAt(0)).getChildAt(toColumn);
        int[] at = new int[2], boardAt = new int[2];
        target.getLocationOnScreen(at);
        board.getLocationOnScreen(boardAt);
        // The drop point is the target column's horizontal centre, 10 px above its bottom edge,
        // made relative to the board because touch() adds the board's own screen offset back.
        float x = at[0] - boardAt[0] + target.getWidth() / 2f, y = at[1] - boardAt[1] + target.getHeight() - 10;
        // Only MOVE and UP are sent; the long click above has already started the drag.
        touch(board, MotionEvent.ACTION_MOVE, x, y);
        touch(board, MotionEvent.ACTION_UP, x, y);
    }

    /** The texts of the rows an expandable list shows. */
    private static List<String> shown(ExpandableListView list) {
        List<String> texts = new ArrayList<>();
        // Only rows laid out as children are read, and each is taken to be a TextView.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }

    /** Each row of the list as name|status|priority|due (due "" when not shown). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The due date is read only when its view is visible, so a hidden stale date reads as
            // empty.
            TextView due = row.findViewById(R.id.txt_due_date);
            rows.add(text(row, R.id.txt_activities_list_row_name) + "|" + text(row, R.id.txt_status) + "|"
                    + text(row, R.id.txt_priority) + "|" + (due.getVisibility() == View.VISIBLE ? due.getText() : ""));
        }
        return rows;
    }

    private static void search(PlanActivities screen, String text) {
        EditText find = screen.findViewById(R.id.findItem);
        find.setText(text);
        // The search runs as the keyboard's search key would trigger it, through onEditorAction.
        find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Long-presses row from (right of its first quarter of the width) and drops it on row to. */
    private static void drag(ListView list, int from, int to) {
        frames(100);
        View start = list.getChildAt(from), end = list.getChildAt(to);
        // Three quarters of the row's width puts the press right of its first quarter, as the drag
        // gesture expects.
        float x = list.getWidth() * 0.75f;
        touch(list, MotionEvent.ACTION_DOWN, x, start.getTop() + start.getHeight() / 2f);
        // A whole second of frames passes with the finger down, so the press counts as a long
        // press before the move.
        frames(1000);
        touch(list, MotionEvent.ACTION_MOVE, x, end.getTop() + end.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, end.getTop() + end.getHeight() / 2f);
        // Frames after the drop let the reorder animation and its save run.
        frames(1000);
    }

    /**
     * Lets ms of time pass on the main looper in 10 ms frames. The list's drag animations post
     * themselves again at once, so the looper is never idle while they run.
     */
    private static void frames(int ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // frames(100) runs ten 10 ms frames, each advancing the clock before running due tasks.
        for (int t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // At most 50 tasks run per frame; a drag animation reposts itself at once, so running
            // until idle would never end.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) looper.runOneTask();
        }
    }

    /** A touch at (x, y) within view v, its raw coordinates on the screen. */
    private static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The event is made with raw screen coordinates (local point plus the view's screen
        // offset).
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + at[0], y + at[1], 0);
        // Shifting it back makes getX/getY local to the view while getRawX/getRawY keep the screen
        // position.
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool once dispatched.
        e.recycle();
    }

    /** Opens the plan as its hub's "Activities" item does. */
    private PlanActivities open() {
        // The extras are those the hub's screen is given when a plan is opened, with planId set to
        // the plan from setUp.
        Intent hubIntent = new Intent(RuntimeEnvironment.getApplication(), PlanMainActivity.class)
                .putExtra("planName", "Garden").putExtra("Plan_position", 1).putExtra("isArchivePlan", false)
                .putExtra("planId", planId);
        PlanMainActivity hub = Robolectric.buildActivity(PlanMainActivity.class, hubIntent).setup().get();
        // The hub's activities item starts PlanActivities, and that intent is used to build the
        // screen.
        hub.findViewById(R.id.linTasks).performClick();
        PlanActivities screen = Robolectric.buildActivity(PlanActivities.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The action bar title is filled in only after load, so the wait ends when it reads
        // "Garden".
        TestUser.waitFor(() -> "Garden".contentEquals(title(screen)));
        return screen;
    }

    private static String title(PlanActivities screen) {
        return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.txt_action_heading)).getText().toString();
    }

    private static void segment(PlanActivities screen, int column) {
        ((ViewGroup) screen.findViewById(R.id.segmented_control)).getChildAt(column).performClick();
        TestUser.waitFor(() -> true);
    }

    /** Posts a form to the backend with the logged-in user's token, as the app's own calls do. */
    private static String post(String script, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // The token is read at call time, so the form is sent as the user who logged in last.
        return TestUser.post(TestUser.pref("token"), script, form.toString());
    }
}
