package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.AddPlan;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.PlanEdit;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanEditTest {
    @org.junit.Before public void log() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void openFromPlanRowLoadsPlan() throws Exception {
        TestUser.create("Olga").login();
        addPlan("Garden work");
        PlanEdit edit = openEdit("Garden work");
        TestUser.waitFor(() -> edit.findViewById(R.id.etxt_activity_edit_edit_fragment_title) != null);
        assertEquals("Garden work", ((EditText) edit.findViewById(R.id.etxt_activity_edit_edit_fragment_title)).getText().toString());
    }

    private void addPlan(String title) {
        AddPlan add = Robolectric.buildActivity(AddPlan.class).setup().get();
        ((EditText) add.findViewById(R.id.etxt_add_plan_title)).setText(title);
        add.findViewById(R.id.txt_add_plan_start_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        add.findViewById(R.id.btn_add_project_submit).performClick();
        TestUser.waitFor(add::isFinishing);
    }

    private PlanEdit openEdit(String title) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ListView list = home.findViewById(R.id.lst_plans_sub_fragment_my_plans);
        TestUser.waitFor(() -> rowOf(list, title) >= 0);
        home.findViewById(R.id.tvEdit).performClick();
        int pos = rowOf(list, title);
        View row = list.getAdapter().getView(pos, null, list);
        row.findViewById(R.id.planEditLinearClicked).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PlanEdit.class, intent).setup().get();
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Plan && title.equals(((Plan) o).plan_name)) return i;
        }
        return -1;
    }
}
