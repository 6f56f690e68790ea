/*
 * Robolectric tests that drive the app's file screens against a live backend: the home screen's
 * Files tab, plan and chat folders, personal folders, file details, sharing and uploads. Each test
 * starts with a freshly logged-in user who owns one plan, and prepares server data directly
 * through post and upload. It then opens screens the way a user would, tapping rows and following
 * the intents they start. The helpers at the bottom chain together: filesTab opens the tab,
 * openRow builds the next screen from the started intent, and settle pumps the main looper until
 * background loads end.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evnolin.plancentralpub.activities.ActivityOptionsPlanFiles;
import com.evnolin.plancentralpub.activities.FilesSubFragmentShowCenterFiles;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.activities.PlanMainActivity;
import com.evnolin.plancentralpub.activities.ShowCenterFileDetails;
import com.evnolin.plancentralpub.activities.ShowFileDetails;
import com.evnolin.plancentralpub.fragments.DashboardSubFragment;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class FilesTest extends AppProcess {

    /** Rows of Ann's Files tab: her plan's folder and her personal "My Files". */
    private static final int GARDEN = 1, MY_FILES = 5;

    /**
     * Id of the plan created in setUp; later tests send it as "listId" when they upload, share or
     * build the plan screens.
     */
    private String planId;

    /**
     * Runs before every test. Static flags and the dashboard guard are set back to false, so a
     * value left over from an earlier test cannot change how screens load. The storage permission
     * and a mounted external storage are needed by deviceFile and by the download assertions.
     */
    @Before
    public void setUp() throws Exception {
        GlobalConfig.setPlans = GlobalConfig.setChats = GlobalConfig.setFiles = false;
        DashboardSubFragment.setSwtchguard(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestUser.create("Ann").login();
        // The plan is created through the backend rather than the UI; its returned "listId" is
        // what every plan-based test refers to.
        planId = new JSONObject(post("createPlanProcess.php", "listName", "Garden")).getString("listId");
    }

    /**
     * The folder list mixes section headers and folders, so the rows helper is given both the
     * header id and the folder-name id, and each row yields whichever of the two it has.
     */
    @Test
    public void filesTabShowsProjectAndPersonalFoldersAndOpensAProjectFolder() {
        ListView list = filesTab();
        List<String> folders = List.of("Project Folders", "Garden", "Chat Folders", "Personal Folders", "Files that are shared with you", "My Files");
        assertEquals(folders, rows(list, R.id.txt_files_sub_fragment_list_header_row_name, R.id.txt_files_sub_fragment_list_roe_folder_name));
        // Leaving and coming back twice before the folders have loaded still shows each one once.
        homeScreen.pause().resume().pause().resume();
        // settle is needed after the lifecycle churn; asserting before it could see a partly
        // loaded list and pass or fail by timing.
        settle();
        assertEquals(folders, rows(list, R.id.txt_files_sub_fragment_list_header_row_name, R.id.txt_files_sub_fragment_list_roe_folder_name));

        // Row 1 is the plan's folder, right after the "Project Folders" header at row 0; the
        // started intent must target the plan-files screen and mark the plan active with "1".
        list.performItemClick(null, GARDEN, GARDEN);
        Intent opened = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ActivityOptionsPlanFiles.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("isActive"));
    }

    /**
     * Shares the plan with edit rights ("E") so the second user can be picked for a custom chat,
     * then uploads a file into that chat through the backend.
     */
    @Test
    public void aGroupChatIsAFolderOfTheChatSectionListingTheFilesSentInIt() throws Exception {
        TestUser bob = TestUser.create("Bob");
        post("chkShareEmails.php", "listId", planId, "emails", bob.email, "shareType", "E", "sendEmail", "N");
        // Takes the first user in the list returned to the logged-in user; with one other member
        // shared in, that entry is expected to be the second user.
        String bobId = new JSONObject(post("userDetails.php", "type", "getUsersList")).getJSONArray("data").getJSONObject(0).getString("userId");
        String chatId = new JSONObject(post("userDetails.php", "type", "createCustomChat", "chatType", "2", "name", "Team", "userList[]", bobId)).getString("chatId");
        upload("fileUploadChat.php", "rose.png", 2048, "chatId", chatId, "comments", "");
        ListView tab = filesTab();
        // Only the folder-name id is read, so the index still counts header rows: 0 "Project
        // Folders", 1 the plan, 2 "Chat Folders", 3 the chat.
        assertEquals("Team", rows(tab, R.id.txt_files_sub_fragment_list_roe_folder_name).get(3));
        ActivityOptionsPlanFiles team = openRow((Activity) tab.getContext(), tab, 3, ActivityOptionsPlanFiles.class);
        assertEquals(List.of("rose.png"), rows(team.findViewById(R.id.lst_activity_option_plan_files), R.id.txt_activity_option_plan_files_row_name));
    }

    /**
     * Picks two device files in one popup, uploads them with a single button press, and checks
     * that both appear with their sizes.
     */
    @Test
    public void planFolderUploadsEveryChosenFileAndListsThemWithSizeAndDate() throws Exception {
        deviceFile("rose.png", 2048);
        deviceFile("notes.txt", 1024);
        ActivityOptionsPlanFiles screen = fromFilesTab(GARDEN, ActivityOptionsPlanFiles.class);
        tap(screen.getActionBar().getCustomView().findViewById(R.id.img_action_bar_right_icon));
        pick("rose.png");
        pick("notes.txt").findViewById(R.id.btn_upload).performClick();
        settle();
        assertEquals("File successfully added", ShadowToast.getTextOfLatestToast());
        ListView list = screen.findViewById(R.id.lst_activity_option_plan_files);
        List<String> rows = rows(list, R.id.txt_activity_option_plan_files_row_name, R.id.txt_activity_option_plan_files_size,
                R.id.txt_activity_option_plan_files_comments);
        assertEquals(2, rows.size());
        // Only the month abbreviation and day, followed by ", ", are compared, so the time shown
        // after them does not matter.
        String today = new SimpleDateFormat("MMM d, ").format(new Date());
        // The size text follows bytes divided by 1024 with two decimals, e.g. 2048 bytes gives
        // "2.00 KB" and 1024 gives "1.00 KB"; anyMatch is used because row order is not asserted.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("rose.png | 2.00 KB | " + today)));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("notes.txt | 1.00 KB | " + today)));
    }

    @Test
    public void planFilesTabListsFilesAndRefusesAnUploadBeyondTheFreeStorage() throws Exception {
        // A filler of 99,999,000 bytes is uploaded directly, so that the small file added through
        // the UI goes over the free storage limit.
        String filler = upload("fileUploadPlan.php", "backup.zip", 99_999_000, "listId", planId);
        try {
            deviceFile("rose.png", 2048);
            PlanActivities screen = planFilesTab();
            ListView list = screen.findViewById(R.id.lst_activity_option_plan_files);
            // 99,999,000 / 1,048,576 is about 95.367, which the list shows rounded as "95.37 MB".
            assertEquals("backup.zip | 95.37 MB", rows(list, R.id.txt_activity_option_plan_files_row_name, R.id.txt_activity_option_plan_files_size).get(0));

            tap(screen.getActionBar().getCustomView().findViewById(R.id.add_text));
            pick("rose.png").findViewById(R.id.btn_upload).performClick();
            settle();
            assertEquals("Storage limit of your free package (100 MB) exceeded", ShadowToast.getTextOfLatestToast());
            // The refused upload must leave the list at the filler file alone.
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            // Runs even when an assertion fails, removing the large filler by the "attId" that the
            // upload reply returned.
            post("deletePlanFiles.php", "attId", new JSONObject(filler).getJSONArray("data").getJSONObject(0).getString("attId"));
        }
    }

    @Test
    public void fileDetailsShowDownloadRenameAndDeleteThePlanFile() throws Exception {
        upload("fileUploadPlan.php", "rose.v2.png", 2048, "listId", planId);
        ActivityOptionsPlanFiles folder = fromFilesTab(GARDEN, ActivityOptionsPlanFiles.class);
        ListView list = folder.findViewById(R.id.lst_activity_option_plan_files);
        ShowFileDetails details = openRow(folder, list, 0, ShowFileDetails.class);
        // Asks the backend for the file's stored url, which the details page must embed in the
        // HTML it loads into its web view.
        String url = new JSONObject(post("userDetails.php", "type", "plan-drill", "listId", planId)).getJSONArray("data").getJSONObject(0).getString("url");
        assertTrue(shadowOf((WebView) details.findViewById(R.id.wv_show_file_details_web_view)).getLastLoadDataWithBaseURL().data.contains(url));

        tap(details.findViewById(R.id.img_show_file_details_tool_download));
        settle();
        assertEquals("File downloaded to folder `Download`", ShadowToast.getTextOfLatestToast());
        // The download is checked by the saved file's size: the same 2048 bytes that were
        // uploaded.
        assertEquals(2048, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rose.v2.png").length());
        renameToTulipThenDelete(folder, list, details, ShowFileDetails.class);
    }


    /**
     * Runs the whole life of a subfolder: create it through the add menu, open it, rename it from
     * its edit tool, then delete it after confirming the alert dialog.
     */
    @Test
    public void personalFolderCreatesRenamesAndDeletesASubfolder() throws Exception {
        FilesSubFragmentShowCenterFiles myFiles = fromFilesTab(MY_FILES, FilesSubFragmentShowCenterFiles.class);
        ListView list = myFiles.findViewById(R.id.lst_files_sub_fragment_show_center_files_list);
        addMenu(myFiles, R.id.btn_add_directory1);
        ((EditText) latestPopup().getContentView().findViewById(R.id.etxt_files_sub_fragment_add_new_directory_directory_name)).setText("Photos");
        latestPopup().getContentView().findViewById(R.id.btn_files_sub_fragment_add_new_directory_create).performClick();
        settle();
        assertEquals(List.of("Photos"), rows(list, R.id.txt_files_sub_fragment_list_roe_folder_name));

        FilesSubFragmentShowCenterFiles photos = openRow(myFiles, list, 0, FilesSubFragmentShowCenterFiles.class);
        assertEquals("Photos", title(photos));
        tap(photos.findViewById(R.id.img_files_sub_fragment_show_center_files_tool_edit));
        ((EditText) latestPopup().getContentView().findViewById(R.id.etxt_files_sub_fragment_center_files_folder_edit_popup_folder_name)).setText("Pictures");
        latestPopup().getContentView().findViewById(R.id.btn_files_sub_fragment_center_files_folder_edit_popup_update).performClick();
        settle();
        // A successful rename closes the folder screen; back then has the parent reload, and it
        // must list the new name.
        assertTrue(photos.isFinishing());
        back(myFiles);
        assertEquals(List.of("Pictures"), rows(list, R.id.txt_files_sub_fragment_list_roe_folder_name));

        FilesSubFragmentShowCenterFiles pictures = openRow(myFiles, list, 0, FilesSubFragmentShowCenterFiles.class);
        tap(pictures.findViewById(R.id.img_files_sub_fragment_show_center_files_tool_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(pictures.isFinishing());
        back(myFiles);
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Uploads through the add menu, then checks that an upload made behind the screen's back shows
     * up after the screen is paused and resumed.
     */
    @Test
    public void personalFolderUploadsAPictureAndListsIt() throws Exception {
        deviceFile("rose.png", 2048);
        FilesSubFragmentShowCenterFiles myFiles = fromFilesTab(MY_FILES, FilesSubFragmentShowCenterFiles.class);
        addMenu(myFiles, R.id.btn_add_file1);
        pick("rose.png").findViewById(R.id.btn_upload).performClick();
        settle();
        assertEquals("File successfully added", ShadowToast.getTextOfLatestToast());
        ListView list = myFiles.findViewById(R.id.lst_files_sub_fragment_show_center_files_list);
        assertEquals(List.of("rose.png | 2.00 KB | Ann Tester"), rows(list, R.id.txt_activity_option_plan_files_row_name,
                R.id.txt_activity_option_plan_files_size, R.id.txt_activity_option_plan_files_by_name));

        // Coming back reloads the folder; the shown rows change on the main thread only, never while it loads.
        upload("fileUpload.php", "tulip.png", 1024, "parentId", myFilesId());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(myFiles);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(myFiles);
        TestUser.backgroundDone();
        // Between resume and settle the list is empty, so the resume cleared the old rows and has
        // not yet put in the reloaded ones.
        assertEquals(0, list.getAdapter().getCount());
        settle();
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * The first user shares "My Files" with the second user and with a fresh address made unique
     * by System.nanoTime, then logs in as the second user to check read-only access.
     */
    @Test
    public void sharedFolderIsSeenViewOnlyByTheOtherAccount() throws Exception {
        TestUser bob = TestUser.create("Bob");
        upload("fileUpload.php", "rose.png", 2048, "parentId", myFilesId());
        FilesSubFragmentShowCenterFiles myFiles = fromFilesTab(MY_FILES, FilesSubFragmentShowCenterFiles.class);
        tap(myFiles.findViewById(R.id.img_files_sub_fragment_show_center_files_tool_share));
        View form = latestPopup().getContentView();
        String carol = "carol" + System.nanoTime() + "@test.example";
        ((EditText) form.findViewById(R.id.etxt_plan_edit_share_fragment_invite)).setText(bob.email + ", " + carol);
        ((EditText) form.findViewById(R.id.etxt_plan_edit_share_fragment_message)).setText("Our pictures");
        form.findViewById(R.id.btn_plan_edit_share_fragment_send).performClick();
        settle();
        // The toast repeats the invite field as typed, comma and space included.
        assertEquals("Folder shared with " + bob.email + ", " + carol, ShadowToast.getTextOfLatestToast());
        assertTrue(TestUser.mailsTo(bob.email).contains("Our pictures"));

        bob.login();
        // The second user owns no plan, so in that user's tab "Files that are shared with you" is
        // row 3; the title assertion below confirms it.
        FilesSubFragmentShowCenterFiles shared = fromFilesTab(3, FilesSubFragmentShowCenterFiles.class);
        assertEquals("Files that are shared with you", title(shared));
        ListView list = shared.findViewById(R.id.lst_files_sub_fragment_show_center_files_list);
        assertEquals(List.of("My Files"), rows(list, R.id.txt_files_sub_fragment_list_roe_folder_name));
        FilesSubFragmentShowCenterFiles annsFiles = openRow(shared, list, 0, FilesSubFragmentShowCenterFiles.class);
        // The hidden tools container and the hidden edit and delete icons are how view-only access
        // shows on these screens.
        assertEquals(View.GONE, annsFiles.findViewById(R.id.linear_files_sub_fragment_show_center_files_tools_container).getVisibility());
        ListView files = annsFiles.findViewById(R.id.lst_files_sub_fragment_show_center_files_list);
        ShowCenterFileDetails rose = openRow(annsFiles, files, 0, ShowCenterFileDetails.class);
        assertEquals(View.GONE, rose.findViewById(R.id.img_show_file_details_tool_edit).getVisibility());
        assertEquals(View.GONE, rose.findViewById(R.id.img_show_file_details_tool_delete).getVisibility());
    }


    /**
     * Same flow as the plan-file details test, but personal file details load the file's url
     * directly (getLastLoadedUrl), while plan details embed it in HTML loaded with a base URL.
     */
    @Test
    public void personalFileDetailsShowDownloadRenameAndDeleteTheFile() throws Exception {
        String url = new JSONObject(upload("fileUpload.php", "rose.v2.png", 2048, "parentId", myFilesId())).getJSONArray("data").getJSONObject(0).getString("url");
        FilesSubFragmentShowCenterFiles myFiles = fromFilesTab(MY_FILES, FilesSubFragmentShowCenterFiles.class);
        ListView list = myFiles.findViewById(R.id.lst_files_sub_fragment_show_center_files_list);
        ShowCenterFileDetails details = openRow(myFiles, list, 0, ShowCenterFileDetails.class);
        assertEquals("rose.v2.png", title(details));
        assertEquals(url, shadowOf((WebView) details.findViewById(R.id.wv_show_file_details_web_view)).getLastLoadedUrl());

        tap(details.findViewById(R.id.img_show_file_details_tool_download));
        settle();
        // This screen's success toast differs in wording from the plan-file details toast.
        assertEquals("File downloaded successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(2048, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rose.v2.png").length());
        renameToTulipThenDelete(myFiles, list, details, ShowCenterFileDetails.class);
    }


    /**
     * Shares with view-only rights ("V") rather than "E", so the second user can open the plan's
     * files but may not change them.
     */
    @Test
    public void viewOnlyMemberOfAPlanSeesItsFilesWithoutRenameOrDeleteAndCannotUpload() throws Exception {
        upload("fileUploadPlan.php", "rose.png", 2048, "listId", planId);
        TestUser bob = TestUser.create("Bob");
        post("chkShareEmails.php", "listId", planId, "emails", bob.email, "shareType", "V", "sendEmail", "N");
        bob.login();
        deviceFile("tulip.png", 1024);
        ActivityOptionsPlanFiles garden = fromFilesTab(GARDEN, ActivityOptionsPlanFiles.class);
        ListView list = garden.findViewById(R.id.lst_activity_option_plan_files);
        ShowFileDetails rose = openRow(garden, list, 0, ShowFileDetails.class);
        assertEquals(View.GONE, rose.findViewById(R.id.img_show_file_details_tool_edit).getVisibility());
        assertEquals(View.GONE, rose.findViewById(R.id.img_show_file_details_tool_delete).getVisibility());

        tap(garden.getActionBar().getCustomView().findViewById(R.id.img_action_bar_right_icon));
        pick("tulip.png").findViewById(R.id.btn_upload).performClick();
        settle();
        assertEquals("You have view only access to this plan", ShadowToast.getTextOfLatestToast());
        // The refused upload must leave the plan's folder with its one original file.
        back(garden);
        assertEquals(List.of("rose.png"), rows(list, R.id.txt_activity_option_plan_files_row_name));
    }

    /**
     * Both validations run before any request: the missing-name toast appears even without settle,
     * and the list stays empty.
     */
    @Test
    public void addingToAPersonalFolderNeedsANameOrAFile() {
        FilesSubFragmentShowCenterFiles myFiles = fromFilesTab(MY_FILES, FilesSubFragmentShowCenterFiles.class);
        addMenu(myFiles, R.id.btn_add_directory1);
        latestPopup().getContentView().findViewById(R.id.btn_files_sub_fragment_add_new_directory_create).performClick();
        assertEquals("Please enter directory name to create", ShadowToast.getTextOfLatestToast());

        addMenu(myFiles, R.id.btn_add_file1);
        latestPopup().getContentView().findViewById(R.id.btn_upload).performClick();
        settle();
        assertEquals("Please select file to upload", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) myFiles.findViewById(R.id.lst_files_sub_fragment_show_center_files_list)).getAdapter().getCount());
    }

    /**
     * Covers the share form's checks in order: a missing message, then an invalid address in the
     * list, then a valid send whose screen is destroyed before the reply arrives.
     */
    @Test
    public void sharingAFolderNeedsAMessageAndValidAddresses() throws Exception {
        String bob = "bob" + System.nanoTime() + "@test.example";
        FilesSubFragmentShowCenterFiles myFiles = fromFilesTab(MY_FILES, FilesSubFragmentShowCenterFiles.class);
        tap(myFiles.findViewById(R.id.img_files_sub_fragment_show_center_files_tool_share));
        View form = latestPopup().getContentView();
        ((EditText) form.findViewById(R.id.etxt_plan_edit_share_fragment_invite)).setText(bob);
        form.findViewById(R.id.btn_plan_edit_share_fragment_send).performClick();
        assertEquals("Please enter all fields to send.", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.etxt_plan_edit_share_fragment_message)).setText("Our pictures");
        ((EditText) form.findViewById(R.id.etxt_plan_edit_share_fragment_invite)).setText(bob + ", ann");
        form.findViewById(R.id.btn_plan_edit_share_fragment_send).performClick();
        settle();
        // A bare "ann" is not an address, so the whole send is refused, the popup stays open and
        // no mail reaches the valid address either.
        assertEquals("Please insert valid email ids with comma separated.", ShadowToast.getTextOfLatestToast());
        assertTrue(latestPopup().isShowing());
        assertFalse(TestUser.mailsTo(bob).contains("Our pictures"));

        // The screen closed while the share is sent: its end finds the screen's views gone.
        ((EditText) form.findViewById(R.id.etxt_plan_edit_share_fragment_invite)).setText(bob);
        form.findViewById(R.id.btn_plan_edit_share_fragment_send).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(myFiles);
        settle();
        // The mail still arrives, so the request completes even though its screen was destroyed
        // mid-send.
        assertTrue(TestUser.mailsTo(bob).contains("Our pictures"));
    }


    /**
     * Attachments added from the plan's updates tab must also appear in its files tab.
     */
    @Test
    public void planChatAttachmentsAreAddedToThePlanFiles() throws Exception {
        deviceFile("rose.png", 2048);
        deviceFile("notes.txt", 1024);
        PlanActivities plan = planFilesTab();
        plan.findViewById(R.id.imageViewPlanUpdates).performClick();
        settle();
        tap(plan.findViewById(R.id.attachmentFiles));
        pick("rose.png");
        pick("notes.txt").findViewById(R.id.btn_upload).performClick();
        settle();
        assertEquals("File successfully added", ShadowToast.getTextOfLatestToast());

        plan.findViewById(R.id.imageViewFiles).performClick();
        settle();
        List<String> names = rows(plan.findViewById(R.id.lst_activity_option_plan_files), R.id.txt_activity_option_plan_files_row_name);
        // Sorted because the files tab's order is not part of what is checked.
        Collections.sort(names);
        assertEquals(List.of("notes.txt", "rose.png"), names);
    }

    // ---- helpers

    /** The home screen that filesTab opened last. */
    private static ActivityController<HomeScreen> homeScreen;

    /** The Files tab of the home screen, once its folders have loaded. */
    private static ListView filesTab() {
        // Kept in the static field so a test can pause and resume this same home screen; each call
        // builds a new one.
        homeScreen = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = homeScreen.get();
        // The first settle lets the home screen finish its own loads before the Files button is
        // tapped, the second lets the folder list load.
        settle();
        tap(home.findViewById(R.id.btn_home_main_fragment_files));
        settle();
        return home.findViewById(R.id.lst_file_sub_fragment_list);
    }

    /** The folder at that row of the Files tab, opened with its contents loaded. */
    private static <T extends Activity> T fromFilesTab(int row, Class<T> type) {
        ListView list = filesTab();
        // The started intent comes from the home screen holding the list, so its context is the
        // activity passed to openRow.
        return openRow((Activity) list.getContext(), list, row, type);
    }

    /** The plan opened from its hub's files item, with its files tab loaded. */
    private PlanActivities planFilesTab() {
        // The hub screen is built with the extras it reads on start; "Plan_position" 1 and the
        // plan id match the plan created in setUp.
        Intent hubIntent = new Intent(RuntimeEnvironment.getApplication(), PlanMainActivity.class)
                .putExtra("planName", "Garden").putExtra("Plan_position", 1).putExtra("isArchivePlan", false)
                .putExtra("planId", planId);
        PlanMainActivity hub = Robolectric.buildActivity(PlanMainActivity.class, hubIntent).setup().get();
        hub.findViewById(R.id.linDocsFiles).performClick();
        // The hub's files item only starts an intent, so the plan screen is built from that
        // intent, the way the system would start it.
        PlanActivities screen = Robolectric.buildActivity(PlanActivities.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        settle();
        return screen;
    }

    /** The id of the logged-in user's "My Files" folder. */
    private static String myFilesId() throws Exception {
        // Asks the backend for the private folder and takes its "fileId"; tests pass it as
        // "parentId" to upload into "My Files" without the UI.
        return new JSONObject(post("userDetails.php", "type", "private-folder")).getJSONArray("data").getJSONObject(0).getString("fileId");
    }

    /** Opens the folder's add menu and chooses the given entry. */
    private static void addMenu(Activity folder, int entry) {
        // The add menu is a popup opened from the action bar's right icon; the chosen entry is
        // clicked inside that popup.
        tap(folder.getActionBar().getCustomView().findViewById(R.id.img_action_bar_right_icon));
        latestPopup().getContentView().findViewById(entry).performClick();
    }

    private static String title(Activity screen) {
        // Reads the heading text in the action bar's custom view, which these screens use as their
        // title.
        return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.txt_action_heading)).getText().toString();
    }

    /** Taps the list's row and opens the screen that tap starts. */
    private static <T extends Activity> T openRow(Activity screen, ListView list, int row, Class<T> type) {
        // Null view is enough for the click listener here; position and id are both the row index.
        list.performItemClick(null, row, row);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Fails early with the wrong screen's name if the tap started something else.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the same intent hands the new screen the extras the tapped row put in it,
        // and settle waits for its loads.
        T opened = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return opened;
    }

    /** From the file's details: renames it to tulip.png, then, opened again, deletes it; the folder shows each. */
    private static <T extends Activity> void renameToTulipThenDelete(Activity folder, ListView list, T details, Class<T> type) {
        // Works for both plan-file and personal-file details, since the two screens share these
        // view ids.
        tap(details.findViewById(R.id.img_show_file_details_tool_edit));
        ((EditText) latestPopup().getContentView().findViewById(R.id.etxt_activity_options_plan_files_edit_popup_file_name)).setText("tulip.png");
        latestPopup().getContentView().findViewById(R.id.btn_activity_options_plan_files_edit_popup_update).performClick();
        settle();
        // The details screen closes itself after a successful rename, which is what lets
        // back(folder) stand in for returning to the folder.
        assertTrue(details.isFinishing());
        back(folder);
        assertEquals(List.of("tulip.png"), rows(list, R.id.txt_activity_option_plan_files_row_name));

        // A fresh details screen is opened, since the first one finished after the rename.
        T again = openRow(folder, list, 0, type);
        tap(again.findViewById(R.id.img_show_file_details_tool_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(again.isFinishing());
        back(folder);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Comes back to the screen (pause and resume, as after the screen it started has closed). */
    private static void back(Activity screen) {
        // Pause then resume is enough for these screens to reload on coming back, and settle waits
        // for that reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        settle();
    }

    /** Uploads a file of that many bytes to the backend as the logged-in user, with the given fields; the reply. */
    static String upload(String script, String name, int size, String... kv) throws Exception {
        // The boundary is made unique with System.nanoTime, so it does not appear in the field
        // values.
        String boundary = "b" + System.nanoTime();
        StringBuilder head = new StringBuilder();
        // kv is read in key and value pairs, each sent as its own form-data part; an odd count
        // throws ArrayIndexOutOfBoundsException on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2)
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(kv[i])
                    .append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
        // The file goes last, in a part named "files", as plain octet-stream.
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"files\"; filename=\"").append(name)
                .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        byte[] start = head.toString().getBytes(StandardCharsets.UTF_8), end = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/api/" + script).openConnection();
        c.setDoOutput(true);
        // The length is summed as a long so a large size cannot overflow int; with fixed-length
        // streaming the body need not be buffered in memory.
        c.setFixedLengthStreamingMode((long) start.length + size + end.length);
        c.setRequestProperty("Aut-Token", TestUser.pref("token"));
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(start);
            byte[] chunk = new byte[1 << 20];
            // Sends zero bytes in chunks of at most 1 MiB: 2048 bytes go in one write, and
            // 99,999,000 bytes go in 95 full chunks plus 384,280.
            for (int left = size; left > 0; left -= chunk.length) out.write(chunk, 0, Math.min(left, chunk.length));
            out.write(end);
        }
        // Reading the response completes the request; the reply text is returned as is for the
        // caller to parse.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A file of that many bytes on the device's storage, where the file picker starts. */
    private static void deviceFile(String name, int size) throws Exception {
        // Contents are all zero bytes; only the name and the size matter to the tests.
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), new byte[size]);
    }

    /** Adds the named file in the open attachments popup through its file picker; the popup's view. */
    private static View pick(String name) {
        // The popup is found before the picker dialog opens, so the view returned is the
        // attachments popup, not the picker.
        View popup = latestPopup().getContentView();
        popup.findViewById(R.id.img_add_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_file_container).performClick();
        // The picker's list is taken as the first child of the latest dialog's content view, and
        // its items are compared to the name as plain strings.
        ListView shown = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < shown.getAdapter().getCount(); i++)
            if (shown.getAdapter().getItem(i).equals(name)) shown.performItemClick(null, i, i);
        // Returning the popup lets a caller pick more files and then press its upload button.
        return popup;
    }

    /** Taps the view, which must be shown. */
    private static void tap(View v) {
        // Fails when the control is hidden, so a test cannot tap something a user could not see.
        assertTrue(v.isShown());
        v.performClick();
    }

    private static PopupWindow latestPopup() {
        // The most recent popup window shown in the app, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** What each row of the list shows in those of the given views it has, joined by " | ". */
    private static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter with no recycled view, so this works
            // even for rows not laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            List<String> parts = new ArrayList<>();
            for (int id : ids) {
                TextView t = row.findViewById(id);
                // Ids a row lacks are skipped, so a header row yields just its header text and a
                // file row yields, e.g., "rose.png | 2.00 KB".
                if (t != null) parts.add(t.getText().toString());
            }
            out.add(String.join(" | ", parts));
        }
        return out;
    }

    /** Runs the main looper until the screen's background loads have ended. */
    private static void settle() {
        // Background loads run on AsyncTask's shared pool, so an active count of zero means none
        // is running at that moment.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        TestUser.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each check idles the main looper for 100 ms of looper time; any check that sees an
            // active task resets the count, and the wait ends only after six quiet checks in a
            // row.
            return (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 6;
        });
    }

    /** Posts a form to the backend with the logged-in user's token, as the app's own calls do. */
    private static String post(String script, String... kv) throws Exception {
        // Keys are sent as given and values are URL-encoded, with "&" before every pair but the
        // first; e.g. "type", "private-folder" becomes "type=private-folder".
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // The token is the one stored for the logged-in user, so each post runs as that user.
        return TestUser.post(TestUser.pref("token"), script, form.toString());
    }
}
