package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.ActivityEditUpdateTimeLog;
import com.evnolin.plancentralpub.activities.PlanEditNoteShowDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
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
import java.util.Base64;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {
    private String planId, actId;
    private ActivityController<ActivityEdit> controller;

    @Test
    public void openingAnActivityLoadsItsDetailsIntoTheEditTab() throws Exception {
        owner("Olga");
        post("postcomment.php", "listId=" + planId + "&actId=" + actId + "&text=Seeds+bought&files=&share=false");
        ActivityEdit screen = open(new Intent().putExtra("correct_tag", true).putExtra("actId", actId));
        assertEquals("Dig", text(screen.getActionBar().getCustomView(), R.id.txt_action_heading));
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
        assertEquals("Olga Tester", text(((ViewGroup) screen.findViewById(R.id.linear_activity_edit_edit_fragment_who_name_container)).getChildAt(0)));
    }

    private void owner(String name) throws Exception {
        TestUser.create(name).login();
        planId = post("createPlanProcess.php", "listName=Garden&listCode=GAR").getString("listId");
        actId = post("createActivityProcess.php", "listId=" + planId + "&actName=Dig&actDesc=Beds&actPriority=High&actStatus=To+Do"
                + "&actEndDate=2030-05-10&txtArrWho=[" + TestUser.pref("userId") + "]").getString("actId");
    }

    /** Opens the screen with its caller's extras and waits until the activity and its Edit tab lists have loaded. */
    private ActivityEdit open(Intent extras) {
        controller = Robolectric.buildActivity(ActivityEdit.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class).putExtras(extras)).setup();
        ActivityEdit screen = controller.get();
        TestUser.waitFor(() -> screen.isFinishing() || !text(screen, R.id.txt_activity_edit_activity_id).isEmpty());
        if (screen.isFinishing()) return screen;
        TestUser.waitFor(() -> spinner(screen, R.id.spn_activity_edit_edit_fragment_status).getCount() > 0
                && spinner(screen, R.id.spn_activity_assigned_people).getCount() > 0);
        return screen;
    }

    private static Spinner spinner(Activity screen, int id) {
        return (Spinner) screen.findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View v) {
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** A form post as the logged-in user, the way AddPlan/AddActivity send theirs. */
    private static JSONObject post(String script, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/api/" + script).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Aut-Token", TestUser.pref("token"));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return new JSONObject(b.toString(StandardCharsets.UTF_8));
        }
    }
}
