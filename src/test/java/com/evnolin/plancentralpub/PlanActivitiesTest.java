package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.activities.PlanMainActivity;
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

    // ---- helpers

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
