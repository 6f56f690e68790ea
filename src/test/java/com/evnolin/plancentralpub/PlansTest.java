/*
 * Robolectric tests that drive the Plans tab of HomeScreen and the screens reached from it
 * (AddPlan, PlanMainActivity, PlanEdit, ViewArchivedPlans), with setup done through the backend.
 * Each test first uses token to log a TestUser in and get its session token. It then uses call and
 * newPlan to post forms to server scripts, so that plans, tasks, comments and shares exist as if
 * made on another device. openHome then builds HomeScreen and waits for its plans list. rows turns
 * every adapter row into the joined text of its visible labels, so a whole list is compared as one
 * List of strings. started captures the Intent a click produces, and the next screen is built from
 * that Intent.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.AddPlan;
import com.evnolin.plancentralpub.activities.ChatPlantShare;
import com.evnolin.plancentralpub.activities.DashboardSubActivity;
import com.evnolin.plancentralpub.activities.DashboardWebActivity;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.activities.PlanEdit;
import com.evnolin.plancentralpub.activities.PlanMainActivity;
import com.evnolin.plancentralpub.activities.ViewArchivedPlans;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.mobeta.android.dslv.DragSortListView;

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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class PlansTest extends AppProcess {

    /**
     * GlobalConfig holds these flags in static fields. Resetting them before each test keeps a
     * value set by an earlier test from reaching assertions such as the setChats check in the
     * plan-hub test.
     */
    @Before
    public void appStart() {
        // The app's static tab flags start cleared in a new process.
        GlobalConfig.setChats = false;
        GlobalConfig.setFiles = false;
        GlobalConfig.setPlans = false;
    }

    @Test
    public void plansTabListsOwnPlansPagedAndSharedPlansWithCountsAndBadges() throws Exception {
        // Each token call clears the stored session and logs that user in. Bob's token is fetched
        // first and Ann's last, so HomeScreen later opens as Ann.
        TestUser ann = TestUser.create("Ann");
        String bobToken = token(TestUser.create("Bob"));
        // Bob creates Garden and shares it with Ann's email; the reply's listId is what the
        // comment below is posted to.
        String garden = call(bobToken, "createFirstPlanProcess.php", "listName=Garden&listCode=GAR&shareEmailOne=" + enc(ann.email)).getString("listId");
        // Bob's comment on the shared plan is what appears as the trailing "1" badge on Ann's
        // Garden row.
        call(bobToken, "postcomment.php", "listId=" + garden + "&text=Seeds+bought");
        String annToken = token(ann);
        // Ann's Alpha gets one task, which is the "(1)" shown after its name.
        call(annToken, "createActivityProcess.php", "listId=" + newPlan(annToken, "Alpha") + "&actName=Dig");
        newPlan(annToken, "Beta");
        newPlan(annToken, "Gamma");

        ListView list = plansList(openHome().get());
        // Own plans come in pages of two: Alpha and Beta are shown, and Gamma sits behind the Load
        // more footer at position 3, before the Shared Projects header.
        assertEquals(List.of("My Projects", "Alpha (1)", "Beta (0)", "Load more", "Shared Projects", "Garden (0) 1"), rows(list));

        // Clicking the footer fetches the next page; Gamma is inserted after Beta and the footer
        // goes away because no more own plans remain.
        click(list, 3);
        TestUser.waitFor(() -> rows(list).contains("Gamma (0)"));
        assertEquals(List.of("My Projects", "Alpha (1)", "Beta (0)", "Gamma (0)", "Shared Projects", "Garden (0) 1"), rows(list));
    }

    @Test
    public void dueTasksDialogListsWhatIsDueAndDoNotShowKeepsItAwayForTheDay() throws Exception {
        String t = token(TestUser.create("Ann"));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        String plan = newPlan(t, "Alpha");
        // txtArrWho is a JSON array holding the logged-in user's id, which assigns the task to
        // Ann. Dig ends tomorrow, inside the 3-day window.
        call(t, "createActivityProcess.php", "listId=" + plan + "&actName=Dig&actEndDate=" + tomorrow + "&txtArrWho=" + enc("[" + TestUser.pref("userId") + "]"));
        // Plant ends ten days from today, outside the window, so the dialog below lists only Dig
        // while the plan still counts both tasks.
        call(t, "createActivityProcess.php", "listId=" + plan + "&actName=Plant&actEndDate=" + tomorrow.plusDays(9) + "&txtArrWho=" + enc("[" + TestUser.pref("userId") + "]"));

        ActivityController<HomeScreen> first = Robolectric.buildActivity(HomeScreen.class).setup();
        // The due-tasks dialog appears on its own when HomeScreen starts, so the test only waits
        // for it.
        TestUser.waitFor(() -> dueDialog() != null);
        AlertDialog due = dueDialog();
        // The date is rendered as an abbreviated month and day in the default locale, in the same
        // form the app uses in the message.
        assertEquals("1 task(s) due today or within 3 days:\n\n- (" + tomorrow.format(DateTimeFormatter.ofPattern("MMM d", Locale.getDefault())) + ") Dig\n",
                shadowOf(due).getMessage().toString());
        ((CheckBox) due.findViewById(R.id.chkboxDoNotShow)).setChecked(true);
        // The box is ticked before OK is pressed, so the choice is stored along with the
        // dismissal.
        due.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUser.waitFor(() -> rows(plansList(first.get())).contains("Alpha (2)"));

        // Clearing the recorded dialogs means dueDialog can only find dialogs shown by the second
        // HomeScreen. The null result then proves that the ticked box suppressed the dialog on the
        // same day.
        ShadowDialog.reset();
        assertEquals(List.of("My Projects", "Alpha (2)", "Shared Projects"), rows(plansList(openHome().get())));
        assertNull(dueDialog());
    }

    @Test
    public void addPlanFromHomeSendsItsFieldsAndShowsItInTheList() throws Exception {
        String t = token(TestUser.create("Ann"));
        ActivityController<HomeScreen> home = openHome();
        // The Add Project link must start AddPlan. Pausing home afterwards mirrors it going behind
        // the new screen, and the resume further down makes it reload.
        Intent intent = started(home.get(), home.get().findViewById(R.id.tvAddProject));
        assertEquals(AddPlan.class.getName(), intent.getComponent().getClassName());
        home.pause();

        LocalDate start = LocalDate.now(), end = start.plusDays(5);
        AddPlan add = Robolectric.buildActivity(AddPlan.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.etxt_add_plan_title)).setText("Garden Works");
        ((Spinner) add.findViewById(R.id.spn_add_plan_priority)).setSelection(0);
        ((Spinner) add.findViewById(R.id.spn_add_plan_status)).setSelection(1);
        pickDate(add, R.id.txt_add_plan_start_date, start);
        pickDate(add, R.id.txt_add_plan_end_date, end);
        add.findViewById(R.id.btn_add_project_submit).performClick();
        TestUser.waitFor(add::isFinishing);
        // The success toast is read only after AddPlan finishes, which is when the server reply
        // has been handled.
        assertEquals("Plan created successfully", ShadowToast.getTextOfLatestToast());

        home.resume();
        TestUser.waitFor(() -> rows(plansList(home.get())).contains("Garden Works (0)"));
        // Page 0 of plan_list has the new plan first, since it is Ann's only plan.
        JSONObject plan = call(t, "userDetails.php", "type=plan_list&page=0").getJSONArray("data").getJSONObject(0);
        assertEquals("High In progress " + start + " " + end, plan.getString("listPriority") + " " + plan.getString("listStatus") + " "
                + plan.getString("listStartDate") + " " + plan.getString("listEndDate"));
    }

    @Test
    public void addPlanRefusesABadTitleAndAMissingStartDateOnTheScreen() throws Exception {
        TestUser.create("Ann").login();
        AddPlan add = Robolectric.buildActivity(AddPlan.class).setup().get();
        ((EditText) add.findViewById(R.id.etxt_add_plan_title)).setText("Garden");
        // The title is valid but no start date is set, so the start-date check fires first and
        // nothing is sent.
        add.findViewById(R.id.btn_add_project_submit).performClick();
        assertEquals("Please enter start date", ShadowToast.getTextOfLatestToast());

        pickDate(add, R.id.txt_add_plan_start_date, LocalDate.now());
        ((EditText) add.findViewById(R.id.etxt_add_plan_title)).setText("2nd garden");
        add.findViewById(R.id.btn_add_project_submit).performClick();
        assertEquals("Please insert valid title.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aPlanBeyondTheFreePackageIsRefusedByTheServer() throws Exception {
        String t = token(TestUser.create("Ann"));
        // The three plans made here fill the free package's limit before AddPlan is used.
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) newPlan(t, name);
        AddPlan add = Robolectric.buildActivity(AddPlan.class).setup().get();
        ((EditText) add.findViewById(R.id.etxt_add_plan_title)).setText("Delta");
        pickDate(add, R.id.txt_add_plan_start_date, LocalDate.now());
        add.findViewById(R.id.btn_add_project_submit).performClick();
        // This refusal comes from the server reply, so the test waits for it. The total of 3
        // confirms that no fourth plan was stored.
        TestUser.waitFor(() -> "Your free package allows 3 plans".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(3, call(t, "userDetails.php", "type=plan_list&page=0").getInt("total"));
    }

    @Test
    public void reorderInEditModeIsSavedAndShownAfterReopening() throws Exception {
        String t = token(TestUser.create("Ann"));
        newPlan(t, "Alpha");
        newPlan(t, "Beta");
        HomeScreen home = openHome().get();
        // Tapping Edit turns on edit mode, which shows each row's edit icon and lets rows be
        // dragged.
        home.findViewById(R.id.tvEdit).performClick();
        DragSortListView list = plansList(home);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.planEditLinearClicked).getVisibility());

        // Position 0 is the My Projects header, so this moves Beta (position 2) above Alpha
        // (position 1).
        list.moveItem(2, 1);
        waitNoProgress();
        assertEquals(List.of("My Projects", "Beta (0)", "Alpha (0)", "Shared Projects"), rows(list));
        // A fresh HomeScreen reloads the list from the server, which proves the new order was
        // saved and not only kept in the adapter.
        assertEquals(List.of("My Projects", "Beta (0)", "Alpha (0)", "Shared Projects"), rows(plansList(openHome().get())));
    }

    @Test
    public void aMoveTheServerRefusesIsUndone() throws Exception {
        String t = token(TestUser.create("Ann"));
        newPlan(t, "Alpha");
        String beta = newPlan(t, "Beta");
        DragSortListView list = plansList(openHome().get());
        // Beta is deleted behind the screen's back, so the list still shows it when it is dragged.
        call(t, "deletePlan.php", "listId=" + beta); // meanwhile, on another device

        // The server refuses the move of the deleted plan, and the list is put back to Alpha then
        // Beta.
        list.moveItem(2, 1);
        waitNoProgress();
        assertEquals(List.of("My Projects", "Alpha (0)", "Beta (0)", "Shared Projects"), rows(list));
    }

    @Test
    public void sharedPlansArePagedAndReorderedApartFromOwnPlans() throws Exception {
        TestUser ann = TestUser.create("Ann");
        String bobToken = token(TestUser.create("Bob"));
        for (String name : new String[]{"Oak", "Pine", "Yew"})
            call(bobToken, "createFirstPlanProcess.php", "listName=" + name + "&shareEmailOne=" + enc(ann.email));
        newPlan(token(ann), "Alpha");
        DragSortListView list = plansList(openHome().get());
        assertEquals(List.of("My Projects", "Alpha (0)", "Shared Projects", "Oak (0)", "Pine (0)", "Load more"), rows(list));
        // Position 5 is the shared section's Load more footer; clicking it appends Yew as the
        // third shared plan.
        click(list, 5);
        TestUser.waitFor(() -> rows(list).contains("Yew (0)"));

        // Yew is now at position 5 and moves to position 3, the first slot under the Shared
        // Projects header.
        list.moveItem(5, 3);
        waitNoProgress();
        List<String> moved = List.of("My Projects", "Alpha (0)", "Shared Projects", "Yew (0)", "Oak (0)", "Load more");
        // Only the first five rows are compared, because what follows Oak depends on the in-memory
        // list after loading more.
        assertEquals(moved.subList(0, 5), rows(list).subList(0, 5));
        // Reopening shows the first page from the server: Yew and Oak, then a footer hiding Pine.
        // This shows the order was saved and paging still counts two per page.
        assertEquals(moved, rows(plansList(openHome().get())));
    }

    @Test
    public void aTapOpensThePlanHubWhoseLinksOpenThatPlansSections() throws Exception {
        String alpha = newPlan(token(TestUser.create("Ann")), "Alpha");
        HomeScreen home = openHome().get();
        // Older recorded starts are cleared, so the next started activity is the one opened by the
        // tap below.
        shadowOf(home).clearNextStartedActivities();
        click(plansList(home), 1);
        Intent hub = shadowOf(home).getNextStartedActivity();
        // The hub receives the tapped plan's id under the key planId.
        assertEquals(alpha, hub.getStringExtra("planId"));

        PlanMainActivity main = Robolectric.buildActivity(PlanMainActivity.class, hub).setup().get();
        assertEquals("Alpha", ((TextView) main.getActionBar().getCustomView().findViewById(R.id.txt_action_heading)).getText().toString());
        // The Tasks, Message Board and Docs links all open PlanActivities with the plan id, and
        // differ only in the GlobalVariable.planState each sets (1, 3 and 4 here).
        assertEquals(PlanActivities.class.getName() + " " + alpha + " 1", open(main, R.id.linTasks, "planId"));
        assertEquals(PlanActivities.class.getName() + " " + alpha + " 3", open(main, R.id.linMessageBoard, "planId"));
        assertEquals(PlanActivities.class.getName() + " " + alpha + " 4", open(main, R.id.linDocsFiles, "planId"));
        // The invite, calendar and dashboard links pass the id under myPlanId. Only the prefix is
        // checked, because planState is not meaningful for these screens.
        assertTrue(open(main, R.id.txtInvite, "myPlanId").startsWith(ChatPlantShare.class.getName() + " " + alpha));
        assertTrue(open(main, R.id.linCalendar, "myPlanId").startsWith(DashboardSubActivity.class.getName() + " " + alpha));
        assertTrue(open(main, R.id.linDashboard, "myPlanId").startsWith(DashboardWebActivity.class.getName() + " " + alpha));
        assertTrue(open(main, R.id.linUpdates, "planId").startsWith(HomeScreen.class.getName()));
        // The Updates link opens HomeScreen and sets the static setChats flag, which was cleared
        // in appStart.
        assertTrue(GlobalConfig.setChats);
    }

    @Test
    public void anArchivedPlanLeavesTheListAndOpensFromViewArchivedPlans() throws Exception {
        String t = token(TestUser.create("Ann"));
        String alpha = newPlan(t, "Alpha");
        newPlan(t, "Beta");
        ActivityController<HomeScreen> home = openHome();
        PlanEdit edit = openPlanEdit(home, 1);
        edit.findViewById(R.id.imageViewSettings).performClick();
        // The archive button belongs to the settings view that appears after the settings icon is
        // tapped, so the test waits for it to exist.
        TestUser.waitFor(() -> edit.findViewById(R.id.btn_plan_edit_settings_fragment_archive_this_plan) != null);
        edit.findViewById(R.id.btn_plan_edit_settings_fragment_archive_this_plan).performClick();
        TestUser.waitFor(edit::isFinishing);
        home.resume();
        // Resuming home reloads the list, and Alpha is gone from My Projects once it is archived.
        TestUser.waitFor(() -> rows(plansList(home.get())).equals(List.of("My Projects", "Beta (0)", "Shared Projects")));

        home.get().findViewById(R.id.panel_linear_user_name).performClick();
        // The user-name drawer item opens the profile, and its archived-plans entry appears only
        // after that view is shown.
        TestUser.waitFor(() -> home.get().findViewById(R.id.relative_profile_view_archived_plans_container) != null);
        Intent intent = started(home.get(), home.get().findViewById(R.id.relative_profile_view_archived_plans_container));
        ViewArchivedPlans archive = Robolectric.buildActivity(ViewArchivedPlans.class, intent).setup().get();
        ListView list = archive.findViewById(R.id.lst_view_archived_plans_archived_plans);
        TestUser.waitFor(() -> rows(list).size() > 1);
        assertEquals(List.of("Archived Projects", "Alpha (0)"), rows(list));

        // The click goes to the row's first child, which starts PlanEdit with the plan's id under
        // plan_id.
        Intent info = started(archive, ((ViewGroup) row(list, 1)).getChildAt(0));
        PlanEdit archived = Robolectric.buildActivity(PlanEdit.class, info).setup().get();
        TestUser.waitFor(() -> "Alpha".equals(title(archived)));
        assertEquals(alpha, info.getStringExtra("plan_id"));
    }

    @Test
    public void archivedPlansArePagedByTheirFooter() throws Exception {
        String t = token(TestUser.create("Ann"));
        for (String name : new String[]{"Alpha", "Beta", "Gamma"})
            call(t, "updatePlanStatus.php", "listStatus=Archive&listId=" + newPlan(t, name));
        ViewArchivedPlans archive = Robolectric.buildActivity(ViewArchivedPlans.class).setup().get();
        ListView list = archive.findViewById(R.id.lst_view_archived_plans_archived_plans);
        TestUser.waitFor(() -> rows(list).size() > 1);
        // The archive is paged two at a time, with Load more at position 3.
        assertEquals(List.of("Archived Projects", "Alpha (0)", "Beta (0)", "Load more"), rows(list));

        click(list, 3);
        TestUser.waitFor(() -> rows(list).contains("Gamma (0)"));
        assertEquals(List.of("Archived Projects", "Alpha (0)", "Beta (0)", "Gamma (0)"), rows(list));
    }

    @Test
    public void aDeletedPlanIsGoneFromTheList() throws Exception {
        String t = token(TestUser.create("Ann"));
        newPlan(t, "Alpha");
        newPlan(t, "Beta");
        ActivityController<HomeScreen> home = openHome();
        PlanEdit edit = openPlanEdit(home, 1);
        edit.findViewById(R.id.btn_activity_edit_edit_fragment_delete).performClick();
        // The delete button first shows a confirmation dialog, and nothing is removed until its
        // positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this Plan?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUser.waitFor(edit::isFinishing);

        home.resume();
        TestUser.waitFor(() -> rows(plansList(home.get())).equals(List.of("My Projects", "Beta (0)", "Shared Projects")));
    }

    // ---- helpers

    /** HomeScreen as the app opens it after login, its Plans tab loaded. */
    static ActivityController<HomeScreen> openHome() {
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        // The wait ends once the Shared Projects header appears. Every expected list in this file
        // contains that header, so it marks the point where the list has loaded.
        TestUser.waitFor(() -> plansList(home.get()) != null && rows(plansList(home.get())).contains("Shared Projects"));
        return home;
    }

    private static DragSortListView plansList(Activity home) {
        // The plans list is a DragSortListView, which is why the reorder tests can call moveItem
        // on it.
        return home.findViewById(R.id.lst_plans_sub_fragment_my_plans);
    }

    /** Edit mode, the row's edit icon, then PlanEdit loaded from the server (the Plans tab paused behind it). */
    private static PlanEdit openPlanEdit(ActivityController<HomeScreen> home, int position) {
        // Edit mode must be on, because the edit icon being clicked is only visible in that mode.
        home.get().findViewById(R.id.tvEdit).performClick();
        Intent intent = started(home.get(), row(plansList(home.get()), position).findViewById(R.id.planEditLinearClicked));
        home.pause();
        PlanEdit edit = Robolectric.buildActivity(PlanEdit.class, intent).setup().get();
        // The heading reads "Plan Edit" until the plan's details have loaded and its name replaces
        // it. Null means the heading view was not found.
        TestUser.waitFor(() -> title(edit) != null && !title(edit).equals("Plan Edit"));
        return edit;
    }

    private static String title(Activity a) {
        TextView t = a.getActionBar().getCustomView().findViewById(R.id.txt_action_heading);
        // Returns null when the custom action bar has no heading view.
        return t == null ? null : t.getText().toString();
    }

    /** Clicks a hub link: the started screen, the plan id it gets, and the plan section asked for. */
    private static String open(Activity hub, int link, String planKey) {
        Intent next = started(hub, hub.findViewById(link));
        // The string combines the started class, the id under planKey and the static planState.
        // One comparison then checks all three, for example the PlanActivities class name, then
        // the id, then 1.
        return next.getComponent().getClassName() + " " + next.getStringExtra(planKey) + " " + GlobalVariable.planState;
    }

    /** Clicks the view; the screen it starts. */
    private static Intent started(Activity screen, View clicked) {
        // Clearing first ensures that the returned Intent comes from this click; if the click
        // starts nothing, the result is null.
        shadowOf(screen).clearNextStartedActivities();
        clicked.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static View row(ListView list, int position) {
        // Waits until the list has laid out enough child views to cover the position.
        TestUser.waitFor(() -> list.getChildCount() > position);
        // ListView keeps views only for visible rows, so the adapter position is shifted by the
        // first visible position to get the child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    private static void pickDate(Activity screen, int field, LocalDate day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 while LocalDate months start at 1, so a March date is
        // passed as month 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the picker posted, so the field shows the date
        // before the next step reads it.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dueDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        return null;
    }

    /** Waits until no progress dialog is up (the background call has landed). */
    private static void waitNoProgress() {
        TestUser.waitFor(TestUser::loaded);
    }

    /** What each row of the list shows. */
    private static List<String> rows(ListView list) {
        // Each row is built fresh through the adapter, so rows that are scrolled off or not yet
        // laid out are still read.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            StringBuilder s = new StringBuilder();
            for (int id : new int[]{R.id.txt_files_sub_fragment_list_header_row_name, R.id.txt_plans_row_name,
                    R.id.txt_plans_row_plan_activities_no, R.id.alert_number, R.id.files_sub_fragment_list_footer_row_load_more}) {
                TextView t = v.findViewById(id);
                if (t != null && t.getText().length() > 0) s.append(s.length() > 0 ? " " : "").append(t.getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    // ---- the backend, for what other people and other screens did before

    /** Logs the user in on this device; the session token, for what they did elsewhere. */
    private static String token(TestUser user) {
        // Clearing the stored data as a logout would makes login start from no session, so the
        // token read afterwards is the new user's.
        CurrentUserInfo.clearAllPrefsData(RuntimeEnvironment.getApplication()); // as logout does
        user.login();
        return TestUser.pref("token");
    }

    private static String newPlan(String token, String name) throws Exception {
        // Each plan starts today, and the reply's listId is returned for later calls.
        return call(token, "createPlanProcess.php", "listName=" + name + "&listStartDate=" + LocalDate.now()).getString("listId");
    }

    private static JSONObject call(String token, String script, String form) throws Exception {
        JSONObject reply = new JSONObject(TestUser.post(token, script, form));
        // Replies without a userAuth field pass through unchecked; a userAuth other than success
        // fails the test with the script name and the reply.
        if (reply.has("userAuth") && !reply.getString("userAuth").equals("success")) throw new AssertionError(script + ": " + reply);
        return reply;
    }
}
