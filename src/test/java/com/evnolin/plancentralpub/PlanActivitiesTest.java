package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.ActivityEdit;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlanActivitiesTest {

    private String planId;

    @Before
    public void setUp() throws Exception {
        TestUser.create("Ann").login();
        planId = new JSONObject(post("createPlanProcess.php", "listName", "Garden", "listCode", "GAR",
                "listPriority", "High", "listStatus", "Not started")).getString("listId");
    }

    @Test
    public void openingFromThePlanHubShowsThePlanWithBoardAndListKept() {
        PlanActivities screen = open();
        assertEquals("Garden", title(screen));
        assertTrue(screen.findViewById(R.id.bvActivities).isShown());

        segment(screen, 1);
        assertTrue(screen.findViewById(R.id.lst_plan_activities).isShown());
        screen.findViewById(R.id.imageViewActivities).performClick();
        TestUser.waitFor(() -> true);
        assertTrue(screen.findViewById(R.id.lst_plan_activities).isShown());
        assertTrue(open().findViewById(R.id.lst_plan_activities).isShown());
    }

    @Test
    public void listShowsFindsClearsReordersAndOpensActivities() throws Exception {
        act("Dig beds", "To Do", "High", "2030-05-01");
        act("Plant roses", "Doing", "Low", "");
        act("Water lawn", "Done", "Medium", "2030-06-15");
        PlanActivities screen = open();
        segment(screen, 1);
        ListView list = screen.findViewById(R.id.lst_plan_activities);
        TestUser.waitFor(() -> rows(list).size() == 3);
        assertEquals(List.of("Dig beds|To Do|High|Due: May 1, 2030", "Plant roses|Doing|Low|",
                "Water lawn|Done|Medium|Due: Jun 15, 2030"), rows(list));

        search(screen, "ro");
        TestUser.waitFor(() -> rows(list).size() == 1);
        assertEquals("Plant roses|Doing|Low|", rows(list).get(0));
        screen.findViewById(R.id.clear_serach).performClick();
        TestUser.waitFor(() -> rows(list).size() == 3);

        drag(list, 1, 0);
        TestUser.waitFor(() -> rows(list).get(0).startsWith("Plant roses"));
        PlanActivities again = open();
        ListView reopened = again.findViewById(R.id.lst_plan_activities);
        TestUser.waitFor(() -> rows(reopened).size() == 3);
        assertTrue(rows(reopened).get(0).startsWith("Plant roses"));

        reopened.performItemClick(reopened.getChildAt(1), 1, 1);
        Intent edit = shadowOf(again).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("Dig beds", GlobalConfig.planActivitiesList.get(edit.getIntExtra("Activity-Position", -1)).plan_activity_name);
    }

    // ---- helpers

    private void act(String name, String status, String priority, String due) throws Exception {
        post("createActivityProcess.php", "listId", planId, "actName", name, "actStatus", status, "actPriority", priority,
                "actStartDate", "", "actEndDate", due, "actDesc", "", "type_id", "", "txtArrWho", "[]");
    }

    /** Each row of the list as name|status|priority|due (due "" when not shown). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView due = row.findViewById(R.id.txt_due_date);
            rows.add(text(row, R.id.txt_activities_list_row_name) + "|" + text(row, R.id.txt_status) + "|"
                    + text(row, R.id.txt_priority) + "|" + (due.getVisibility() == View.VISIBLE ? due.getText() : ""));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void search(PlanActivities screen, String text) {
        EditText find = screen.findViewById(R.id.findItem);
        find.setText(text);
        find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Long-presses row from (right of its first quarter) and drops it on row to. */
    private static void drag(ListView list, int from, int to) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View start = list.getChildAt(from), end = list.getChildAt(to);
        float x = list.getWidth() * 0.75f;
        touch(list, MotionEvent.ACTION_DOWN, x, start.getTop() + start.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, MotionEvent.ACTION_MOVE, x, end.getTop() + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(list, MotionEvent.ACTION_MOVE, x, end.getTop() + 1);
        touch(list, MotionEvent.ACTION_UP, x, end.getTop() + 1);
    }

    /** A touch at (x, y) within view v, its raw coordinates on the screen. */
    private static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + at[0], y + at[1], 0);
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // ----

    /** Opens the plan as its hub's "Activities" item does. */
    private PlanActivities open() {
        Intent hubIntent = new Intent(RuntimeEnvironment.getApplication(), PlanMainActivity.class)
                .putExtra("planName", "Garden").putExtra("Plan_position", 1).putExtra("isArchivePlan", false)
                .putExtra("planId", planId);
        PlanMainActivity hub = Robolectric.buildActivity(PlanMainActivity.class, hubIntent).setup().get();
        hub.findViewById(R.id.linTasks).performClick();
        PlanActivities screen = Robolectric.buildActivity(PlanActivities.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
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
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/api/" + script).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Aut-Token", TestUser.pref("token"));
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }
}
