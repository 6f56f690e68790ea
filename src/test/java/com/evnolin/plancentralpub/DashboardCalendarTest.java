/*
 * Exercises the app's dashboard end to end under Robolectric. Before each test, the logged-in user
 * creates two plans with four activities on the backend. Each test then builds a HomeScreen or a
 * plan's hub and opens the dashboard's three sections: plan status, assigned to me, and the month
 * calendar. The helpers read list rows by asking the adapter for a fresh view, read status bar
 * sizes from layout params, and find calendar days in the adapter's day list. Loads land
 * asynchronously, so clicks are followed by idling the main looper and by TestUser.waitFor on the
 * state being checked.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.daldelor.extendedcalendarview.Day;
import com.daldelor.extendedcalendarview.Event;
import com.daldelor.extendedcalendarview.ExtendedCalendarView;
import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.AddPlan;
import com.evnolin.plancentralpub.activities.DashboardSubActivity;
import com.evnolin.plancentralpub.activities.DashboardWebActivity;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.PlanMainActivity;
import com.evnolin.plancentralpub.fragments.CalenderFragment;
import com.evnolin.plancentralpub.fragments.DashboardActivitiesAssignedToMe;
import com.evnolin.plancentralpub.fragments.DashboardCalendar;
import com.evnolin.plancentralpub.fragments.DashboardSubFragment;
import com.evnolin.plancentralpub.fragments.DashboardWeb;
import com.evnolin.plancentralpub.fragments.UpdatesSubFragment;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DashboardCalendarTest extends AppProcess {
    /** The 1st and the 8th of next month: always ahead (never late) and in the first two rows of its month grid. */
    private final LocalDate first = LocalDate.now().plusMonths(1).withDayOfMonth(1), eighth = first.plusDays(7);
    /**
     * Backend ids kept from setup: the plans build the activity posts, and sow and paint are the
     * ids ActivityEdit must receive when those rows are opened.
     */
    private String garden, house, sow, paint;

    /** Two plans and four activities: three assigned to the user, with due dates, one to nobody. */
    @Before
    public void twoPlansWithActivities() throws Exception {
        // These are static fields, so they keep whatever an earlier test left; they are reset here
        // before login and before any screen is built.
        GlobalConfig.setChats = GlobalConfig.setFiles = GlobalConfig.setPlans = false;
        TestUser.create("Dee").login();
        // The assignee field carries a one-element array with this user's id; Mop gets an empty
        // array instead, so it belongs to House but to nobody.
        String me = "&txtArrWho=[" + TestUser.pref("userId") + "]";
        // The plan script answers with the new plan's listId, which the activity posts below need.
        garden = post("createPlanProcess.php", "listName=Garden&listCode=GAR").getString("listId");
        house = post("createPlanProcess.php", "listName=House&listCode=HOU").getString("listId");
        // Dig (To Do) and Sow (Done) in Garden on the 1st give Garden 1 done of 2; Paint and Mop,
        // both Doing on the 8th, give House 0 of 2.
        act(garden, "Dig", "To+Do", first, first, me);
        sow = act(garden, "Sow", "Done", first, first, me);
        paint = act(house, "Paint", "Doing", eighth, eighth, me);
        act(house, "Mop", "Doing", eighth, eighth, "&txtArrWho=[]");
    }

    @Test
    public void dashboardFromTheDrawerOpensOnPlanStatusSwitchesTabsAndLeavesHomeTabsWorking() {
        HomeScreen home = dashboard();
        // Plan status is the section the dashboard opens on.
        assertTrue(section(home) instanceof DashboardWeb);
        tab(home, R.id.linear_dashboard_sub_fragment_calendar_container);
        assertTrue(section(home) instanceof DashboardCalendar);
        tab(home, R.id.linear_dashboard_sub_fragment_activities_assigned_to_me_container);
        assertTrue(section(home) instanceof DashboardActivitiesAssignedToMe);
        tab(home, R.id.linear_dashboard_sub_fragment_plan_status_container);
        assertTrue(section(home) instanceof DashboardWeb);
        // The last tab switch starts a new download; waiting for it to finish means the Home tabs
        // are checked only after the load has ended.
        TestUser.waitFor(DashboardSubFragment::downloaded);
        assertHomeTabsWork(home);
    }

    @Test
    public void planStatusShowsEachPlanWithItsDoneOverTotalAndStatusBars() {
        // Waits until both plans have a row before reading them.
        ListView list = statusList(dashboard(), 2);
        View gardenRow = row(list, 0), houseRow = row(list, 1);
        assertEquals("Garden", text(gardenRow, R.id.txt_dashboard_plan_status_list_row_plan_name));
        // Done over total: Sow is done out of Dig and Sow.
        assertEquals("1 / 2", text(gardenRow, R.id.txt_dashboard_plan_status_list_row_total));
        // Garden has one open activity, Dig, and the count shows 1.
        assertEquals("1", text(gardenRow, R.id.txt_dashboard_plan_status_list_row_count));
        assertTrue(width(gardenRow, R.id.to_do_indicator) > 0);
        // Dig and Sow are one activity each, so the to-do and done bars get equal, non-zero
        // widths.
        assertEquals(width(gardenRow, R.id.to_do_indicator), width(gardenRow, R.id.done_indicator));
        // Garden has no Doing activity, so that bar is zero wide.
        assertEquals(0, width(gardenRow, R.id.doing_indicator));
        assertEquals("House", text(houseRow, R.id.txt_dashboard_plan_status_list_row_plan_name));
        // Paint and Mop are both Doing, so House has none done and its width sits entirely in the
        // doing bar.
        assertEquals("0 / 2", text(houseRow, R.id.txt_dashboard_plan_status_list_row_total));
        assertEquals(0, width(houseRow, R.id.to_do_indicator));
        assertTrue(width(houseRow, R.id.doing_indicator) > 0);
    }

    @Test
    public void assignedToMeListsMyActivitiesFilteredByStatusAndATapOpensOne() {
        HomeScreen home = dashboard();
        tab(home, R.id.linear_dashboard_sub_fragment_activities_assigned_to_me_container);
        // Mop is left out because nobody is assigned to it; the order must be exactly Dig, Sow,
        // Paint.
        ListView list = waitForRows(home, R.id.lst_dashboard_activities_assigned_to_me_list, "Dig", "Sow", "Paint");
        // The month is zero-padded by hand: month 3 gives 3/10 = 0 and 3%10 = 3, so the text
        // starts "Due: 03 1, ".
        assertEquals("Due: " + first.getMonthValue() / 10 + first.getMonthValue() % 10 + " 1, " + first.getYear(),
                text(row(list, 0), R.id.txt_due_date));
        Spinner status = home.findViewById(R.id.spn_dashboard_activities_assigned_to_me_status);
        select(status, "Doing");
        waitForRows(home, R.id.lst_dashboard_activities_assigned_to_me_list, "Paint");
        // Every due date is next month, so no activity is overdue and the Late filter leaves the
        // list empty.
        select(status, "Late");
        waitForRows(home, R.id.lst_dashboard_activities_assigned_to_me_list);
        // An empty filtered list shows the no-activity text, and switching back to All hides it
        // again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_activity_assigned_to_me_no_activity).getVisibility());
        select(status, "All");
        waitForRows(home, R.id.lst_dashboard_activities_assigned_to_me_list, "Dig", "Sow", "Paint");
        assertEquals(View.GONE, home.findViewById(R.id.txt_activity_assigned_to_me_no_activity).getVisibility());

        // Row 2 is Paint, so the started screen must be ActivityEdit carrying paint's id.
        list.performItemClick(row(list, 2), 2, 2);
        assertOpensActivity(home, paint);
    }

    @Test
    public void calendarShowsActivitiesOnTheirDatesAndALongPressedDayOpensOne() {
        HomeScreen home = dashboard();
        tab(home, R.id.linear_dashboard_sub_fragment_calendar_container);
        ExtendedCalendarView month = loadedCalendar(home);
        // Events come from the adapter's Day objects for the month now shown.
        assertEquals(List.of("Dig", "Sow"), titles(day(month, first)));
        assertEquals(List.of("Paint", "Mop"), titles(day(month, eighth)));
        // The cell shows the day number, a line break, then one mark per event; unassigned Mop is
        // counted as well.
        assertEquals("8\n\u25CF\u25CF", cell(month, eighth).getText().toString());

        // The drawer's calendar panel replaces the main container with CalenderFragment, a
        // separate calendar on which the long press is tested.
        home.findViewById(R.id.panel_linear_calender).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_fragmentLayout_main_container) instanceof CalenderFragment);
        // The new fragment has its own month view, so it is loaded and advanced again.
        month = loadedCalendar(home);
        AlertDialog menu = longPress(month, first);
        // Index 1 of the day's menu holds Sow.
        assertEquals("Sow", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        assertOpensActivity(home, sow);
    }

    @Test
    public void aPlansHubOpensItsDashboardOnPlanStatusAndItsCalendar() {
        // The hub needs planId and planName in its intent; Garden is the plan used.
        PlanMainActivity hub = Robolectric.buildActivity(PlanMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlanMainActivity.class).putExtra("planId", garden).putExtra("planName", "Garden")).setup().get();
        hub.findViewById(R.id.linDashboard).performClick();
        // Robolectric records the intent instead of starting the screen; it is read back here and
        // built by hand.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(DashboardWebActivity.class.getName(), next.getComponent().getClassName());
        // The hub passes the plan id under "myPlanId".
        assertEquals(garden, next.getStringExtra("myPlanId"));
        DashboardWebActivity status = Robolectric.buildActivity(DashboardWebActivity.class, next).setup().get();
        // Even when opened from Garden's hub, the status list still waits for two rows, with
        // Garden first.
        assertEquals("Garden", text(row(statusList(status, 2), 0), R.id.txt_dashboard_plan_status_list_row_plan_name));

        hub.findViewById(R.id.linCalendar).performClick();
        next = shadowOf(hub).getNextStartedActivity();
        assertEquals(DashboardSubActivity.class.getName(), next.getComponent().getClassName());
        DashboardSubActivity calendar = Robolectric.buildActivity(DashboardSubActivity.class, next).setup().get();
        // Idling lets the sub-activity put its section in place before it is inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(section(calendar) instanceof DashboardCalendar);
        // The calendar opened from Garden's hub still shows House's activities on the 8th.
        assertEquals(List.of("Paint", "Mop"), titles(day(loadedCalendar(calendar), eighth)));
    }

    /**
     * A plan with nothing left to do shows the done mark. An open activity past its due date counts as late instead of
     * under its status, so each plan's bars share its row; "Late" in Assigned to me lists just my open, overdue ones.
     */
    @Test
    public void anEmptyPlanShowsTheDoneMarkAndOverdueActivitiesCountAndListAsLate() throws Exception {
        // Attic has no activities, so its row shows 0 / 0.
        post("createPlanProcess.php", "listName=Attic&listCode=ATT");
        // Three days back, so every open activity dated here is overdue.
        LocalDate past = LocalDate.now().minusDays(3);
        String me = "&txtArrWho=[" + TestUser.pref("userId") + "]";
        act(garden, "Weed", "To+Do", past, past, me);
        act(garden, "Rake", "Doing", past, past, me);
        act(garden, "Mow", "Done", past, past, me);
        // Fix is unassigned and Pending in House, so it counts toward House's late bar but never
        // appears in Assigned to me.
        act(house, "Fix", "Pending", past, past, "&txtArrWho=[]");
        HomeScreen home = dashboard();
        ListView list = statusList(home, 3);
        View gardenRow = row(list, 0), houseRow = row(list, 1), atticRow = row(list, 2);
        assertEquals("0 / 0", text(atticRow, R.id.txt_dashboard_plan_status_list_row_total));
        assertEquals(R.drawable.alert_done, background(atticRow));
        // House now holds Paint, Mop and Fix, none done, and its count shows 3.
        assertEquals("0 / 3", text(houseRow, R.id.txt_dashboard_plan_status_list_row_total));
        assertEquals("3", text(houseRow, R.id.txt_dashboard_plan_status_list_row_count));
        // House gets the warning mark, while Attic, with nothing left to do, gets the done mark.
        assertEquals(R.drawable.icon_worning, background(houseRow));
        assertTrue(width(houseRow, R.id.late_indicator) > 0);
        // Garden now holds Dig, Sow, Weed, Rake and Mow; Sow and Mow are done, so 2 / 5.
        assertEquals("2 / 5", text(gardenRow, R.id.txt_dashboard_plan_status_list_row_total));
        // The bars must fill the screen width minus the row's left and right padding.
        int rowWidth = home.getResources().getDisplayMetrics().widthPixels
                - 2 * home.getResources().getDimensionPixelSize(R.dimen.dashboard_plan_status_list_row_padding_left_right);
        // A delta of 6 pixels allows one pixel per bar for the six widths summed in bars.
        assertEquals(rowWidth, bars(gardenRow), 6);
        assertEquals(rowWidth, bars(houseRow), 6);

        tab(home, R.id.linear_dashboard_sub_fragment_activities_assigned_to_me_container);
        select(home.findViewById(R.id.spn_dashboard_activities_assigned_to_me_status), "Late");
        // Only Weed and Rake qualify: Mow is done and Fix is not assigned to the user.
        ListView late = waitForRows(home, R.id.lst_dashboard_activities_assigned_to_me_list, "Weed", "Rake");
        // Row 1 is Rake, which is Doing on the server but is shown as Late.
        assertEquals("Late", text(row(late, 1), R.id.txt_status));
    }

    /** The sections release the Home tabs even when their load fails (here: the session has expired). */
    @Test
    public void aFailedDashboardLoadStillReleasesTheHomeTabs() {
        // Overwriting the stored token makes each load the dashboard starts fail.
        RuntimeEnvironment.getApplication().getSharedPreferences("login-credentials", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        HomeScreen home = dashboard();
        // The failed load leaves the status list with no rows.
        assertEquals(0, ((ListView) home.findViewById(R.id.lst_dashboard_plan_status_list)).getAdapter().getCount());
        assertHomeTabsWork(home);
    }

    /** Back on Home before the dashboard's first load has landed, the plans tab is refused, and Add Project still opens its screen. */
    @Test
    public void addProjectOpensItsScreenWhileTheDashboardStillLoads() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The dashboard starts its first download here.
        home.findViewById(R.id.panel_linear_dashboard).performClick();
        ShadowLooper.idleMainLooper();
        // Back to Home before that download has ended.
        home.findViewById(R.id.panel_linear_home).performClick();
        ShadowLooper.idleMainLooper();
        // Clears intents recorded so far, so the next one read is the one Add Project starts.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.tvAddProject).performClick();
        assertEquals(AddPlan.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Waits out the pending dashboard download before the test ends.
        TestUser.waitFor(DashboardSubFragment::downloaded);
    }

    /** HomeScreen with the dashboard opened from the drawer, once its first section has loaded. */
    private static HomeScreen dashboard() {
        // setup runs the activity through create, start and resume.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.panel_linear_dashboard).performClick();
        ShadowLooper.idleMainLooper();
        // The drawer click alone does not wait for data; this blocks until the first section's
        // download flag is set.
        TestUser.waitFor(DashboardSubFragment::downloaded);
        return home;
    }

    /** Back on Home, its tabs switch (the dashboard has released them). */
    private static void assertHomeTabsWork(HomeScreen home) {
        // Returns to Home and checks that its Updates tab can still replace the Home fragment.
        home.findViewById(R.id.panel_linear_home).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_home_main_fragment_updates).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_main_fragment_framelayout_container)
                instanceof UpdatesSubFragment);
    }

    /** Clicks a dashboard tab and lets its section come up and end its load, as a person waits for it. */
    private static void tab(Activity host, int id) {
        host.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // TestUser.loaded is the flag polled for the section's load to end.
        TestUser.waitFor(TestUser::loaded);
    }

    private static Fragment section(FragmentActivity host) {
        // Reads whatever fragment currently fills the dashboard container.
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_dashboard_conteiner);
    }

    private static ListView statusList(Activity host, int rows) {
        ListView list = host.findViewById(R.id.lst_dashboard_plan_status_list);
        // Polls the adapter's count, not the visible children, so rows count before layout.
        TestUser.waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static ListView waitForRows(Activity host, int listId, String... names) {
        ListView list = host.findViewById(listId);
        TestUser.waitFor(() -> {
            List<String> shown = new ArrayList<>();
            // Each name comes from a freshly inflated row, so an empty names argument waits for an
            // empty list.
            for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(text(row(list, i), R.id.txt_activities_list_row_name));
            // Both an exact match and the load flag are required, so a list that briefly matches
            // mid-load is not accepted.
            return shown.equals(List.of(names)) && TestUser.loaded();
        });
        return list;
    }

    /** The month view once the calendar's load has ended (it then hints at the long press), moved on to next month. */
    private static ExtendedCalendarView loadedCalendar(Activity host) {
        // The calendar shows this toast once its load has ended.
        TestUser.waitFor(() -> "Long press to view due tasks".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that a later call waits for a fresh toast and not this one.
        ShadowToast.reset();
        ExtendedCalendarView month = host.findViewById(R.id.calendar);
        ((ViewGroup) month.getChildAt(0)).getChildAt(2).performClick();
        // The click above, on the header's third child, moves the view one month forward; idling
        // lets the grid rebuild before days are looked up.
        ShadowLooper.idleMainLooper();
        return month;
    }

    private static Day day(ExtendedCalendarView month, LocalDate date) {
        // Returns the adapter's Day for the date, with its events.
        return month.mAdapter.dayList.get(position(month, date));
    }

    private static int position(ExtendedCalendarView month, LocalDate date) {
        for (int i = 0; i < month.mAdapter.dayList.size(); i++) {
            Day d = month.mAdapter.dayList.get(i);
            // Day's month is zero-based, hence the +1; year and month are compared as well as the
            // day, so a day with the same number in another month does not match.
            if (d.getYear() == date.getYear() && d.getMonth() + 1 == date.getMonthValue() && d.getDay() == date.getDayOfMonth()) return i;
        }
        // Fails the test when the date is missing from the adapter's day list.
        throw new AssertionError("no " + date + " in the month shown");
    }

    /** Long-presses the day's cell, as a finger would, and returns the context menu it raises. */
    private static AlertDialog longPress(ExtendedCalendarView month, LocalDate date) {
        ((GridView) month.getChildAt(2)).showContextMenuForChild(cell(month, date));
        // The grid (child 2) raises the cell's context menu as a long press would; idling lets the
        // dialog appear before it is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The day's cell in the month grid on screen. */
    private static TextView cell(ExtendedCalendarView month, LocalDate date) {
        GridView grid = (GridView) month.getChildAt(2);
        // getChildAt indexes visible children only, so the adapter position is shifted by the
        // first visible one; a day scrolled off screen would give null.
        return (TextView) grid.getChildAt(position(month, date) - grid.getFirstVisiblePosition());
    }

    private static List<String> titles(Day day) {
        List<String> titles = new ArrayList<>();
        // Titles are kept in the day's event order, which the calendar test compares as a list.
        for (Event e : day.events) titles.add(e.getTitle());
        return titles;
    }

    private static void assertOpensActivity(Activity host, String actId) {
        Intent started = shadowOf(host).getNextStartedActivity();
        // The tapped item must start ActivityEdit with the activity id and correct_tag set to
        // true.
        assertEquals(ActivityEdit.class.getName(), started.getComponent().getClassName());
        assertEquals(actId, started.getStringExtra("actId"));
        assertTrue(started.getBooleanExtra("correct_tag", false));
    }

    private static void select(Spinner spinner, String item) {
        // Every match calls setSelection, so with duplicate labels the last one wins.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        // The 100 ms idle lets the spinner's selection listener run and start the filtered load.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static View row(ListView list, int position) {
        // A null convertView forces a new row built from the adapter's current data, whether or
        // not the list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static int width(View row, int id) {
        // Reads the width the adapter wrote into the bar's LinearLayout params; it throws
        // ClassCastException if the bar's parent is not a LinearLayout.
        return ((LinearLayout.LayoutParams) row.findViewById(id).getLayoutParams()).width;
    }

    /** The status bars of a row, side by side. */
    private static int bars(View row) {
        // Adds up all six status bar widths in the row, late included.
        int sum = 0;
        for (int id : new int[]{R.id.to_do_indicator, R.id.doing_indicator, R.id.hold_indicator, R.id.pending_indicator,
                R.id.done_indicator, R.id.late_indicator}) sum += width(row, id);
        return sum;
    }

    private static int background(View row) {
        ImageView mark = row.findViewById(R.id.img_dashboard_plan_status_list_row_triangle);
        // Returns the resource id the mark's background drawable was created from, so it can be
        // compared to R.drawable ids.
        return shadowOf(mark.getBackground()).getCreatedFromResId();
    }

    private static String act(String planId, String name, String status, LocalDate start, LocalDate end, String who) throws Exception {
        // LocalDate prints as ISO year-month-day, the format sent as start and end; the answer's
        // actId is returned.
        return post("createActivityProcess.php", "listId=" + planId + "&actName=" + name + "&actStatus=" + status
                + "&actStartDate=" + start + "&actEndDate=" + end + who).getString("actId");
    }
}
