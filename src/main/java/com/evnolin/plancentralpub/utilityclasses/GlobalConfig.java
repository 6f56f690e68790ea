/*
 * Holds the app-wide constants and the shared in-memory state that screens read and write. The
 * constants are server endpoint strings built on one base URL, the JSON field and request
 * parameter names that go with them, and the regular expressions used for validation. The mutable
 * fields let one screen hand an object or a fetched list to the next screen, which reads it back
 * by name. Every member is static, so all code in the process sees the same values. No field is
 * locked, so whichever code writes a field last decides what the next reader gets. A reader must
 * allow for null, false or an empty list when nothing has been stored yet. The one method reports
 * whether the device has a connected active network, checked before a request goes out.
 */
package com.evnolin.plancentralpub.utilityclasses;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evnolin.plancentralpub.classes.ActivityEditWhoUser;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListDiscussion;
import com.evnolin.plancentralpub.classes.Contact;
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.evnolin.plancentralpub.classes.Note;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.classes.PlanFile;
import com.evnolin.plancentralpub.classes.PlanListRowType;
import com.evnolin.plancentralpub.classes.PlanUpdate;
import com.evnolin.plancentralpub.classes.UserTimeLog;

import java.util.ArrayList;

/**
 * No member needs an instance, because every field and the method are static. A static final
 * String set from a literal, or from a concatenation of literals such as URL_SITE plus a script
 * name, is a compile-time constant. The compiler copies its text into every class that reads it,
 * so editing one value here only reaches callers once they are recompiled as well.
 */
public class GlobalConfig {

    //Intro settings
    public static final String isFirsTimeEnter = "key_firs_time";

    /**
     * The keys from here down are bare strings, and many share the same text. FOLDER_CHAR_NAME,
     * TAG_NAME and CHAT_LIST_NAME are all "name", and TAG_MESS, CHAT_ONLY_MESSAGE and
     * CHAT_LIST_MESSAGE are all "mess". Each is still its own constant, so when a server field is
     * renamed, every constant carrying that spelling has to change, not just the one you happen to
     * find first.
     */
    public static final String CORRECT_TAG = "correct_tag";
    public static final String FOLDER_CHAR_ID = "id";
    public static final String FOLDER_CHAR_NAME = "name";
    public static final String FOLDER_CHAR_TYPE = "type";
    public static final String IS_PUSH = "is_push";
    public static final String USER_ID = "userId";
    public static final String PASSWORD = "pass";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_PHONE = "phone";
    public static final String TAG_MESS = "mess";
    public static final String TAG_NAME = "name";
    public static final String CHAT_ONLY_MESSAGE = "mess";
    public static final String CHAT_LIST_TYPE = "type";
    public static final String USER_NAME = "user_name";
    public static final String USER_TYPE = "user_type";
    public static final String USER_AUTH = "userAuth";
    public static final String USER_PLAN = "plan";
    public static final String USER_OFF = "userOff";
    public static final String USER_BLK = "userBlk";
    public static final String USER_CAN = "userCan";
    public static final String ALLOWED_PLAN = "allowed_plans";
    public static final String PKG_ID = "pkg_id";
    public static final String PKG_STORAGE = "package_storage";
    public static final String AUTO_SHARE = "autoShare";
    public static final String INITIAL_LOGIN = "initialLogin";
    public static final String IS_SHARED = "isShared";
    public static final String FIRST_PLAN_CREATED = "firstPlanCreated";
    /**
     * Base for most endpoints below. It ends in a slash, so each script name is joined by plain
     * concatenation: URL_SITE + "loginProcess.php" is the base followed directly by
     * loginProcess.php with no doubled or absent separator. Every derived constant inherits a
     * change made here, as long as callers are rebuilt.
     */
    public static final String URL_SITE = "https://service.example/api/";
    /**
     * Not derived from URL_SITE. It carries its own port and ends without a trailing slash or
     * path, so code that adds a path to it has to supply the leading slash itself.
     */
    public static final String URL_SOCKET = "https://service.example:8085";
    public static final String CHAT_DETAIL_ACTIVE = "active";
    public static final String CHAT_LIST_TABLE = "data";
    public static final String CHAT_LIST_UNREAD = "unread";
    public static final String CHAT_LIST_USER_IMAGE = "imgURL";
    public static final String CHAT_LIST_USER_NAME = "userFullName";
    public static final String CHAT_LIST_ID = "id";
    public static final String CHAT_LIST_USER_ID = "userId";
    public static final String CHAT_LIST_PLAN_ID = "planId";
    public static final String CHAT_LIST_MESSAGE = "mess";
    public static final String CHAT_LIST_MESS_IMG = "messImg";
    public static final String CHAT_LIST_NAME = "name";
    public static final String CHAT_LIST_ONLINE = "online";
    public static final String CHAT_LIST_DATE = "date";
    public static final String CHAT_LIST_UTIME = "utime";
    public static final String CHAT_ONLY_PAGE_EXIST = "pagesExist";
    public static final String CHAT_SAVE_USER_FULL_NAME = "userFullName";
    public static final String CHAT_SAVE_USER_IMAGE_URL = "imgURL";
    public static final String CHAT_SAVE_USER_EMAIL = "userEmail";
    public static final String CHAT_SAVE_USER_CONTACK_CHECK = "contactCheck";
    /**
     * Endpoints that end without a "?" are complete as they stand. These are this one, LOGIN_URL,
     * ABOUT_PAGE_URL, HELP_PAGE_URL, USER_PROFILE_URL, USER_CHANGE_PASSWORD_URL and
     * USER_EDIT_PROFILE_URL. A query string appended to any of them needs its own "?", unlike the
     * many constants below that already end in one.
     */
    public static final String SIGN_UP_URL = URL_SITE + "signUpProcessNew.php";
    public static final String LOGIN_URL = URL_SITE + "loginProcess.php";
    /**
     * RESEND_LINK, FREE_SPACE, SUBMIT_SUPPORT_LINK and GET_PLAN hold no URL_SITE prefix, so a
     * caller must prepend the base itself. For example, URL_SITE + FREE_SPACE + "key=value" gives
     * the base, then packageFreeSpace.php?, then the pair. Passing one of these to an HTTP client
     * unprefixed gives a relative string with no host.
     */
    public static final String RESEND_LINK = "loginProcess_resend.php?";
    /**
     * Constants ending in "?" are prefixes for a query string. The caller appends name=value pairs
     * joined with "&" straight after the "?", for example FORGOT_EMAIL_URL + "a=1&b=2", without
     * adding a second "?". Nothing here encodes values, so any value placed in such a string has
     * to be URL-encoded first.
     */
    public static final String FORGOT_EMAIL_URL = URL_SITE + "forgotPassProcess.php?";
    public static final String FREE_SPACE = "packageFreeSpace.php?";
    public static final String SUBMIT_SUPPORT_LINK = "submitSupport.php?";
    public static final String EDIT_EXIST_PLAN = URL_SITE + "userDetails.php?";
    /**
     * A bare word with no script extension, no "?" and no base prefix, so it cannot serve as a
     * request URL by itself.
     */
    public static final String GET_PLAN = "getplan";
    public static final String ABOUT_PAGE_URL = URL_SITE + "aboutus_page.html";
    public static final String HELP_PAGE_URL = URL_SITE + "help_page.html";
    public static final String USER_PROFILE_URL = URL_SITE + "userDetails.php";
    /**
     * USER_MY_PLANS_URL and most of the fetch constants that follow all resolve to the same text,
     * URL_SITE + "userDetails.php?". Since only the constant names differ, the URL alone does not
     * say which operation a request performs. That has to come from what is appended or posted
     * with it. Because each operation has its own constant, pointing one of them at a different
     * script means changing only that constant and leaves the others untouched.
     */
    public static final String USER_MY_PLANS_URL = URL_SITE + "userDetails.php?";
    public static final String USER_DUE_TASKS = URL_SITE + "userDetails.php?";
    public static final String UPDATE_ALL_PALNS_PREFERENCES_URL = URL_SITE + "userDetails.php?";
    public static final String FETCH_PLAN_ACTIVITIES_URL = URL_SITE + "userDetails.php?";
    public static final String UPADTE_ASSIGNEES_URL = URL_SITE + "userDetails.php?";
    /**
     * One of the exceptions in this run: the calendar fetch goes to calendar.php, and
     * FETCHING_DASHBOARD_PLAN_STATUS_URL goes to dashboard_page.php. Neither uses the shared
     * userDetails.php script.
     */
    public static final String FETCHING_CALENDAR_PLANS_DETAILS_URL = URL_SITE + "calendar.php?";
    public static final String FETCHING_PLAN_ACTIVITY_ASSIGNEE_USER_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_DASHBOARD_PLAN_STATUS_URL = URL_SITE + "dashboard_page.php?";
    public static final String FETCHING_PROJECT_TASK_STATUS_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_DASHBOARD_ACTIVITY_ALERTS_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_DASHBOARD_RECENT_PLAN_UPDATES_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_DASHBOARD_ACTIVITIES_ASSIGNED_TO_ME_URL = URL_SITE + "userDetails.php?";
    /**
     * Keys for the dashboard plan-status counts. Some wire values differ from the constant names.
     * DASHBOARD_PLAN_STATUS_IN_PROGRESS is "doing" and DASHBOARD_PLAN_STATUS_TO_DO is "to_do", so
     * a lookup written from the name, such as "in_progress", would find nothing. Use the constants
     * rather than retyping the strings.
     */
    public static final String DASHBOARD_PLAN_STATUS_DONE = "done";
    public static final String DASHBOARD_PLAN_STATUS_HOLD = "hold";
    public static final String DASHBOARD_PLAN_STATUS_IN_PROGRESS = "doing";
    public static final String DASHBOARD_PLAN_STATUS_LATE = "late";
    public static final String DASHBOARD_PLAN_STATUS_NAME = "name";
    public static final String DASHBOARD_PLAN_STATUS_OVER_DUE = "overdue";
    public static final String DASHBOARD_PLAN_STATUS_PENDING = "pending";
    public static final String DASHBOARD_PLAN_STATUS_TOTAL = "total";
    public static final String DASHBOARD_PLAN_STATUS_TO_DO = "to_do";
    public static final String DASHBOARD_PLAN_STATUS_UP_COMING = "upcoming";
    public static final String DASHBOARD_ACTIVITIES_ASSIGNED_TO_ME_STATUS = "status";
    /**
     * DASHBOARD_ACTIVITY_ALERTS_RESULT and DASHBOARD_RECENT_PLAN_UPDATE_RESULT are both "result",
     * and the two PLAN_ACCESS keys are both "planAccess". The alerts and recent-updates responses
     * are therefore read with the same field names even though they come through different
     * constants.
     */
    public static final String DASHBOARD_ACTIVITY_ALERTS_RESULT = "result";
    public static final String DASHBOARD_ACTIVITY_ALERTS_MINE = "mine";
    public static final String DASHBOARD_ACTIVITY_ALERTS_PLAN_ACCESS = "planAccess";
    public static final String DASHBOARD_ACTIVITY_ALERTS_PLAN_ID = "planId";
    public static final String DASHBOARD_ACTIVITY_ALERTS_PLAN_NAME = "planName";
    /**
     * In the recent-update keys, ATTACHMENTS is the singular "attachment" while NOTES and COMMENTS
     * are plural. TITLE ("title") and TITLE_HREF ("title_href") are separate fields.
     */
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_DATE = "date";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_PLAN_ACCESS = "planAccess";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_PLAN = "plan";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_BY = "by";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_ON = "on";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_ACTIVITY = "activity";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_NOTES = "notes";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_COMMENTS = "comments";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_ATTACHMENTS = "attachment";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_DESC = "desc";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_URL = "url";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_TITLE = "title";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_RESULT = "result";
    public static final String DASHBOARD_RECENT_PLAN_UPDATE_TITLE_HREF = "title_href";
    /**
     * Plan deletion uses its own script rather than the shared userDetails.php, so its query
     * prefix stands apart from the fetch constants around it.
     */
    public static final String DELETE_PLAN_URL = URL_SITE + "deletePlan.php?";
    public static final String UPDATE_USER_CONTACTS_URL = URL_SITE + "userDetails.php?";
    public static final String CREATE_USER_CONTACTS_URL = URL_SITE + "createContactProcess.php?";
    public static final String FETCHING_USER_UPDATES_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_USER_CONTACTS_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_USER_CENTER_FILES_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_PLAN_SHARED_USER_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_USER_PLAN_FILES_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_CENTER_FILES_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_PLAN_NOTES_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_ACTIVITY_NOTES_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_PLAN_TIME_LOG_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_ACTIVITY_TIME_LOG_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_PLAN_SETTINGS_URL = URL_SITE + "userDetails.php?";
    public static final String POST_ACTIVITY_OPTIONS_DISCUSSIONS_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_ACTIVITY_OPTIONS_DISCUSSIONS_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_ACTIVITY_OPTIONS_LATEST_PLAN_UPDATES_URL = URL_SITE + "userDetails.php?";
    public static final String DELETE_MESSAGE_URL = URL_SITE + "userDetails.php?";
    public static final String FETCHING_ACTIVITY_OPTIONS_PEOPLE_ON_THIS_PLAN_URL = URL_SITE + "userDetails.php?";
    public static final String UPADTE_PLAN_SETTINGS_URL = URL_SITE + "userDetails.php?";
    /**
     * Time-log rows have dedicated scripts for each action: timeTrackerDeleteRow here,
     * timeTrackerUpdateRow for UPDATE_ACTIVITY_TIME_LOG_URL and AddTimeTracker for
     * ADD_ACTIVITY_TIME_LOG_URL. Fetching a time log still goes through userDetails.php.
     */
    public static final String DELETE_ACTIVITY_TIME_LOG_URL = URL_SITE + "timeTrackerDeleteRow.php?";
    public static final String DELETE_ACTIVITY_TYPE_PLAN_SETTINGS_URL = URL_SITE + "userDetails.php?";
    public static final String DELETE_PLAN_SHARED_PLAN_FILES_URL = URL_SITE + "deletePlanFiles.php?";
    public static final String CREATING_NEW_DIRECTORY_URL = URL_SITE + "createDirectory.php?";
    public static final String EDIT_EXISTING_ACTIVITY_URL = URL_SITE + "userDetails.php?";
    public static final String EDIT_PLAN_SHARED_PLAN_FILES_URL = URL_SITE + "updateFile.php?";
    public static final String REORDER_PLAN_LIST_ROW_URL = URL_SITE + "userDetails.php?";
    public static final String REORDER_PLAN_ACTIVITIES_LIST_ROW_URL = URL_SITE + "userDetails.php?";
    public static final String REORDER_PLAN_ACTIVITIES_BOARD_ITEM_URL = URL_SITE + "userDetails.php?";
    /**
     * Activity notes and plan notes share scripts. SUBMIT_ACTIVITY_NOTE_URL and
     * SUBMIT_PLAN_NOTE_URL are both postcomment.php?, and DELETE_ACTIVITY_NOTE_URL and
     * DELETE_PLAN_NOTE_URL are both deletePlanAtt.php?. Whether a request concerns a plan or an
     * activity has to be told apart by its parameters.
     */
    public static final String SUBMIT_ACTIVITY_NOTE_URL = URL_SITE + "postcomment.php?";
    public static final String DELETE_ACTIVITY_NOTE_URL = URL_SITE + "deletePlanAtt.php?";
    public static final String SUBMIT_ACTIVITY_OPTIONS_LATEST_PLAN_UPDATES_COMMENT_URL = URL_SITE + "userDetails.php?";
    public static final String UPDATE_ACTIVITY_TIME_LOG_URL = URL_SITE + "timeTrackerUpdateRow.php?";
    /**
     * Uploads go to three separate scripts depending on the destination. This one serves center
     * files, UPLOAD_PLAN_SHARED_PLAN_FILE_URL serves plan files and
     * UPLOAD_PLAN_SHARED_PLAN_CHAT_URL serves chat. The delete and rename actions for center files
     * also have scripts of their own.
     */
    public static final String UPLOAD_CENTER_FILE_URL = URL_SITE + "fileUpload.php?";
    public static final String DELETE_CENTER_FILE = URL_SITE + "managePrivateFiles.php?";
    public static final String EDIT_CENTER_FILE = URL_SITE + "updatePrivateFile.php?";
    public static final String DELETE_USER_CONTACTS_URL = URL_SITE + "deleteContact.php?";
    public static final String UPLOAD_PLAN_SHARED_PLAN_FILE_URL = URL_SITE + "fileUploadPlan.php?";
    public static final String UPLOAD_PLAN_SHARED_PLAN_CHAT_URL = URL_SITE + "fileUploadChat.php?";
    public static final String DELETE_ACTIVITY_URL = URL_SITE + "deleteAct.php?";
    public static final String ADD_ACTIVITY_TYPE_PLAN_SETTINGS_URL = URL_SITE + "userDetails.php?";
    public static final String ADD_ACTIVITY_TIME_LOG_URL = URL_SITE + "AddTimeTracker.php?";
    public static final String ADD_FIELD_PLAN_SETTINGS_URL = URL_SITE + "userDetails.php?";
    public static final String DELETE_FIELD_PLAN_SETTINGS_URL = URL_SITE + "userDetails.php?";
    public static final String SHARE_CENTER_FILES_FOLDER = URL_SITE + "chkUserShareEmails.php?";
    /**
     * Fetching and updating activity settings resolve to the same script and prefix, so the two
     * constants are interchangeable as strings and differ only in which call site uses them.
     */
    public static final String FETCHING_ACTIVITY_SETTINGS_URL = URL_SITE + "send_activity_notification.php?";
    public static final String UPDATING_ACTIVITY_SETTINGS_URL = URL_SITE + "send_activity_notification.php?";
    public static final String FETCHING_ARCHIVE_PLANS_URL = URL_SITE + "userDetails.php?";
    public static final String SUBMIT_PLAN_NOTE_URL = URL_SITE + "postcomment.php?";
    public static final String DELETE_PLAN_NOTE_URL = URL_SITE + "deletePlanAtt.php?";
    public static final String DELETE_DISCUSSION_URL = URL_SITE + "userDetails.php?";
    public static final String DELETE_DISCUSSION_COMMENT_URL = URL_SITE + "userDetails.php?";
    public static final String SHARE_PLAN_URL = URL_SITE + "chkShareEmails.php?";
    public static final String DELETE_CENTER_FILES_FOLDER = URL_SITE + "deleteFolder.php?";
    public static final String EDIT_CENTER_FILES_FOLDER = URL_SITE + "renameFolder.php?";
    public static final String INVITE_NEW_USER = URL_SITE + "InviteNewUser.php?";
    public static final String INVITED_USERS_LIST = URL_SITE + "InvitedUsersList.php?";
    public static final String ARCHIVE_THIS_PLAN_PLAN_SETTINGS_URL = URL_SITE + "updatePlanStatus.php?";
    /**
     * Unlike CREATE_NEW_PLAN on the next line, this holds only a script name, with no URL_SITE
     * prefix and no trailing "?". A caller must prepend the base, and must add "?" itself if it
     * sends query parameters.
     */
    public static final String CREATE_FIRST_PLAN = "createFirstPlanProcess.php";
    public static final String CREATE_NEW_PLAN = URL_SITE + "createPlanProcess.php?";
    public static final String CREATE_NEW_ACTIVITY_URL = URL_SITE + "createActivityProcess.php?";
    public static final String SEARCH_ALL_PLAN_LIST = URL_SITE + "searchTerms.php?";
    public static final String USER_CHANGE_PASSWORD_URL = URL_SITE + "changePassProcess.php";
    public static final String USER_EDIT_PROFILE_URL = URL_SITE + "change_profile_process.php";
    /**
     * These user-visible English messages are kept in code rather than in string resources, so the
     * platform's locale handling does not translate them.
     */
    public static final String SIGN_UP_SUCCESS_MESSAGE = "Please check your email (and spam folder) to activate your account";
    public static final String SIGN_UP_ALREADY_REGISTER_EMAIL_MESSAGE = "Email already registered";
    public static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * A match needs at least one character, then a dot, then one of the listed extensions at the
     * very end. The extensions are lowercase only, so "report.pdf" matches but "report.PDF" and
     * "archive.zip" do not. ".pdf" alone fails, because ".+" needs a character before the dot.
     */
    public static final String FILE_REGEX = "^.+[.](txt|pdf|jpg|jpeg|png|gif|bmp|xls|xlsx|doc|docx|ppt|pptx)$";
    /**
     * The first character must be an ASCII letter, followed by 1 to 30 letters, underscores, dots,
     * hyphens, whitespace or plus signs, so the total length is 2 to 31. "My plan" (7 characters)
     * matches. "A" fails for being too short. "Plan 2" fails because digits are not allowed
     * anywhere.
     */
    public static final String PLANNAME_REGEX = "^[A-Za-z]{1}[a-zA-Z_\\.\\-\\s\\+]{1,30}$";
    /**
     * Accepts 1 to 20 ASCII letters and nothing else. "Anne" passes, while "Anne-Marie", "De
     * Vries" and any accented letter fail, since hyphens, spaces and non-ASCII letters are not in
     * the class.
     */
    public static final String FULLNAME_REGEX = "^[a-zA-Z]{1,20}$";
    /**
     * The three lookaheads require at least one digit, one lowercase letter and one uppercase
     * letter, and ".{8,20}" sets the length. "Abcdefg1" (8 characters) passes, while "abcdefg1"
     * fails for lack of an uppercase letter. The pattern has no ^ or $ anchors. The 8 to 20 bound
     * covers the whole input only when the pattern is applied with String.matches, which requires
     * the entire string to match.
     */
    public static final String regXpPassword = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})";
    public static final String PLAFTFORM = "Android";
    /**
     * Written in decimal as 50,000,000, which is below 50 × 1024 × 1024 = 52,428,800. It fits
     * easily in an int; a comparison with a long file length widens the int, so no overflow
     * arises.
     */
    public static final int maxSizeFile = 50000000;
    /**
     * This is an HTTP header name, not a JSON key. HTTP compares header names case-insensitively,
     * but the spelling "Aut-Token" itself must match the header the server reads.
     */
    public static final String TOKEN_HEADER = "Aut-Token";
    public static final String KEY = "login-credentials";
    public static final String USER_TOKEN = "token";
    public static final String USERNAME = "userName";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String USER_FULL_NAME = "userFullName";
    public static final String USER_FIRST_NAME = "userFirstName";
    public static final String USER_LAST_NAME = "userLastName";
    public static final String MESSAGE_ID = "messageId";
    public static final String USER_LOGIN_EMAIL = "user_email";
    public static final String USER_LOGIN_PASSWORD = "user_pass";
    public static final String USER_EMAIL = "userEmail";
    public static final String USER_SIGN_UP_EMAIL = "email";
    public static final String PLAN_NOTE_SHARE = "share";
    public static final String PLAN_NOTE_FILES = "files";
    /**
     * The trailing "[]" puts several files under one form field name, while PLAN_NOTE_FILES
     * ("files") names a single field. The two keys are not interchangeable in a request.
     */
    public static final String PLAN_NOTE_FILES_MULTIPLE = "files[]";
    public static final String PLAN_NOTE_TEXT = "text";
    public static final String SUCCESS = "success";
    public static final String MESSAGE = "message";
    public static final String USER_PASSWORD_OLD = "passOld";
    public static final String USER_PASSWORD_CHANGE = "passChange";
    public static final String USER_PASSWORD = "password";
    public static final String THEME = "theme";
    public static final String LANG = "lang";
    public static final String POSITION = "Position";


    /*API*/
    public static final String USER_PLATFORM = "platform";
    /**
     * TOKEN ("token_gcm") and USER_TOKEN ("token") are different fields, as are SAVE_USER_ID
     * ("userIdfcm") and USER_ID ("userId"). Swapping one for the other sends a field the server
     * reads under another name.
     */
    public static final String USER_TIMEZONE_OFFSET = "offset";
    public static final String TOKEN = "token_gcm";
    public static final String SAVE_USER_ID = "userIdfcm";
    public static final String TYPE = "type";
    public static final String ACTION_TYPE = "actionType";


    /**
     * PLAN_LIST_NAME is camel case ("listName") while PLAN_LIST_CHAT_NAME is snake case
     * ("list_name"). Each belongs to a different payload, and using the wrong one yields an absent
     * key rather than an error.
     */
    public static final String PLAN_LIST_NAME = "listName";
    public static final String PLAN_LIST_CHAT_NAME = "list_name";
    public static final String PLAN_LASTSYNC = "lastsync";
    public static final String PLAN_SORT_ORDER = "sortOrder";
    public static final String PLAN_USER_ID = "listUserId";
    public static final String PLAN_LIST_ID = "listId";
    public static final String PLAN_LIST_CODE = "listCode";
    public static final String PLAN_LIST_TYPE = "listType";
    public static final String PLAN_LIST_STATUS = "listStatus";
    public static final String PLAN_LIST_START_DATE = "listStartDate";
    public static final String PLAN_LIST_START_TIME = "listStartTime";
    public static final String PLAN_LIST_END_DATE = "listEndDate";
    public static final String PLAN_LIST_END_TIME = "listEndTime";
    public static final String PLAN_LIST_PRIORITY = "listPriority";
    public static final String PLAN_LIST_MAIL = "listMail";
    public static final String PLAN_LIST_SORT = "listSort";
    public static final String PLAN_LIST_ACTIVE = "listActive";
    public static final String PLAN_LIST_TAGS = "listTags";
    public static final String PLAN_DESCRIPTION = "description";
    public static final String PLAN_DAILY_DIGEST = "dailyDigest";
    public static final String PLAN_ENABLE_TYPE = "enableType";
    public static final String PLAN_ENABLE_ENTER = "enableEntered";
    public static final String PLAN_NOTIFY_TYPE = "notifyType";
    public static final String PLAN_NOTIFY_EACH_TIME = "notifyEachTime";
    public static final String PLAN_NOTIFY_STATUS_UPDATE = "notifyStatusUpdate";
    public static final String PLAN_NOTIFY_DUE_DATE = "notifyDueDate";
    public static final String PLAN_NOTIFY_ACTVITY_COMMENT_UPDATE = "notifyActivityCommentsUpdate";
    public static final String PLAN_NOTIFY_ACTIVITY_RELATED = "notifyActivityRelated";
    public static final String PLAN_NOTIFY_NEVER = "notifyNever";
    public static final String PLAN_ATT_OPTION = "attOption";
    public static final String PLAN_CHANGE_PEOPLE_STATUS = "permissionType";
    public static final String PLAN_EMAIL = "peopleRemoveEmail";
    public static final String PLAN_CHANGE_EMAIL = "peopleChangeEmail";
    public static final String PLAN_CHAT_ID = "chatId";

    public static final String PLAN_PLAN_UPDATE_TIME = "planUpdateTime";
    /**
     * These reuse generic texts: PLAN_TOTAL_ACTIVITIES is "total" like
     * DASHBOARD_PLAN_STATUS_TOTAL, and PLAN_ALERT_NUMBER is "unread" like CHAT_LIST_UNREAD and
     * ACTIVITY_UNREAD. The plan JSON and the other responses are read with the same field names.
     */
    public static final String PLAN_TOTAL_ACTIVITIES = "total";
    public static final String PLAN_ALERT_NUMBER = "unread";
    public static final String PLAN_PAGE = "page";
    /**
     * The paging key is "total_page" here and in ACTIVITY_OPTIONS_DISCUSSION_TOTAL_PAGE, but
     * "page-total" in ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_TOTAL_PAGE. Paging code shared between
     * those responses has to take the key per endpoint.
     */
    public static final String PLAN_TOTAL_PAGE = "total_page";
    public static final String PLAN_SHARE_SEND_EMAIL = "sendEmail";
    public static final String PLAN_SHARE_SUBJECT = "subject";
    public static final String PLAN_SHARE_EMAILS = "emails";
    public static final String PLAN_SHARE_COPY_TO_MYSELF = "cc";
    public static final String PLAN_SHARE_TYPE = "shareType";

    public static final String PLAN_ARRAY_DATA = "data";
    public static final String PLAN_ARRAY_DESC = "desc";
    public static final String PLAN_ARRAY_HTML = "html";

    public static final String ACTIVITIES_PER_PLAN = "activities_per_plan";
    /**
     * A relative path that ends in an underscore and has no file extension, so it is incomplete on
     * its own. Whatever follows the underscore and the host in front of it have to be supplied
     * where the path is used.
     */
    public static final String DEFAULT_IMAGE = "/files/plans/plnicon/planicon_";

    /**
     * These add-field keys have the same texts as ACTIVITY_FIELD_NAME, ACTIVITY_FIELD_SORT,
     * ACTIVITY_FIELD_TYPE, ACTIVITY_FIELD_VAL and ACTIVITY_FIELD_DEFAULT. The plan id key here is
     * camel case ("planId"), while ACTIVITY_PLAN_ID and PLAN_SETTINGS_ACTIVITY_TYPE_PLAN_ID use
     * "plan_id".
     */
    public static final String ADD_FIELD_PLAN_ID = "planId";
    public static final String ADD_FIELD_FIELD_ID = "fieldId";
    public static final String ADD_FIELD_FIELD_NAME = "fieldName";
    public static final String ADD_FIELD_FIELD_SORT = "fieldSort";
    public static final String ADD_FIELD_FIELD_TYPE = "fieldType";
    public static final String ADD_FIELD_FIELD_VALUES = "fieldVal";
    public static final String ADD_FIELD_FIELD_DEFAULT = "fieldDefault";

    /*Activity*/
    public static final String ACTIVITY = "activity";
    public static final String ACTIVITY_NOTE = "note";
    public static final String ACTIVITY_PLAN_ID = "plan_id";
    public static final String PLAN_ACTIVITIES = "activities";
    /**
     * The time-log summary is read under two groupings. PLAN_TIME_LOG_ACTIVITY and
     * PLAN_TIME_LOG_PERSON name the containers, and inside both, "name", "tot_time" and "act_id"
     * are the same texts, so the same parsing applies to each. PLAN_TIME_LOG_ACTIVITY matches
     * ACTIVITY ("activity").
     */
    public static final String PLAN_TIME_LOG_ACTIVITY = "activity";
    public static final String PLAN_TIME_LOG_ACTIVITY_TOT_TIME = "tot_time";
    public static final String PLAN_TIME_LOG_ACTIVITY_ACT_ID = "act_id";
    public static final String PLAN_TIME_LOG_ACTIVITY_NAME = "name";
    public static final String PLAN_TIME_LOG_PERSON = "person";
    public static final String PLAN_TIME_LOG_PERSON_WHO_ID = "who_id";
    public static final String PLAN_TIME_LOG_PERSON_NAME = "name";
    public static final String PLAN_TIME_LOG_PERSON_TOT_TIME = "tot_time";
    public static final String PLAN_TIME_LOG_PERSON_ACT_ID = "act_id";
    public static final String ACTIVITY_UPDATES = "updates";
    public static final String ACTIVITY_LATEST_NOTES = "latest_notes";
    public static final String ACTIVITY_NOTES_COUNT = "notesCount";
    public static final String ACTIVITY_FILES_COUNT = "filesCount";
    public static final String ACTIVITY_UNREAD = "unread";
    public static final String ACTIVITY_ACT_USER_ID = "actUserId";
    public static final String ACTIVITY_TYPE_ID = "type_id";
    public static final String ACTIVITY_TYPE_TITLE = "type_title";
    public static final String ACTIVITY_USER_NAME = "user_name";

    /**
     * Activity records use an "act" prefix in camel case, while ACTIVITY_DATE_ADD ("date_add"),
     * ACTIVITY_TYPE_ID and ACTIVITY_TYPE_TITLE are snake case. Both spellings appear side by side
     * in one activity payload.
     */
    public static final String ACTIVITY_ACT_ID = "actId";
    public static final String ACTIVITY_ACT_PLAN_ID = "actPlanId";
    public static final String ACTIVITY_ACT_PLAN_CODE = "actPlanCode";
    public static final String ACTIVITY_ACT_NAME = "actName";
    public static final String ACTIVITY_ACT_DESCRIPTION = "actDesc";
    public static final String ACTIVITY_ACT_STATUS = "actStatus";
    public static final String ACTIVITY_ACT_START_DATE = "actStartDate";
    public static final String ACTIVITY_ACT_START_TIME = "actStartTime";
    public static final String ACTIVITY_ACT_END_DATE = "actEndDate";
    public static final String ACTIVITY_ACT_END_TIME = "actEndTime";
    public static final String ACTIVITY_ACT_PRIORITY = "actPriority";
    public static final String ACTIVITY_ACT_MAIL = "actMail";
    public static final String ACTIVITY_ACT_SORT = "actSort";
    public static final String ACTIVITY_ACT_ACTIVE = "actActive";
    public static final String ACTIVITY_ACT_UPDATED_ON = "actUpdatedOn";
    public static final String ACTIVITY_DATE_ADD = "date_add";
    public static final String ACTIVITY_FIELD_VALUE = "fieldValue";
    public static final String ACTIVITY_FIELD_NAME = "fieldName";
    public static final String ACTIVITY_FIELD_SORT = "fieldSort";
    public static final String ACTIVITY_FIELD_TYPE = "fieldType";
    public static final String ACTIVITY_FIELD_VAL = "fieldVal";
    public static final String ACTIVITY_FIELD_CURENT_VAL = "fieldCurentVal";
    public static final String ACTIVITY_FIELD_DEFAULT = "fieldDefault";
    /**
     * GROUP1 is the key ("group1"), and the three that follow ("all_team", "people_activity",
     * "plan_manager") share its naming prefix. They are kept together as the edit-settings
     * entries.
     */
    public static final String ACTIVITY_EDIT_SETTINGS_GROUP1 = "group1";
    public static final String ACTIVITY_EDIT_SETTINGS_ALL_TEAM = "all_team";
    public static final String ACTIVITY_EDIT_SETTINGS_PEOPLE_ACTIVITY = "people_activity";
    public static final String ACTIVITY_EDIT_SETTINGS_PLAN_MANAGER = "plan_manager";
    public static final String ACTIVITY_EDIT_TIME_WHO = "who";
    public static final String ACTIVITY_EDIT_TIME_WHO_ID = "whoId";
    /**
     * Despite the DATE in its name, this key is "time". The date and time fields of a time-log
     * entry are ACTIVITY_EDIT_TIME_TT_DATE ("ttDate") and ACTIVITY_EDIT_TIME_TT_TIME ("ttTime").
     * ACTIVITY_EDIT_TIME_TRACK_TIME ("track_time") is a separate field again.
     */
    public static final String ACTIVITY_EDIT_TIME_DATE = "time";
    public static final String ACTIVITY_EDIT_TIME_TRACK_TIME = "track_time";
    public static final String ACTIVITY_EDIT_TIME_COMMENTS = "ttComments";
    public static final String ACTIVITY_EDIT_TIME_DESC = "desc";
    public static final String ACTIVITY_EDIT_TIME_TRACK_ID = "track_id";
    public static final String ACTIVITY_EDIT_TIME_TT_DATE="ttDate";
    public static final String ACTIVITY_EDIT_TIME_TT_TIME="ttTime";

    /*People */
    public static final String ACTIVITY_EDIT_TIME_CONTACT_NAME = "contactName";
    public static final String ACTIVITY_TXT_ARR_WHO = "txtArrWho";

    /*Activity options: discussions*/
    public static final String ACTIVITY_OPTIONS_DISCUSSION_ATT_COMMENTS = "attComments";
    /**
     * Discussion attachments and comment attachments use identical texts ("attComments", "attId",
     * "attNewName", "attOgName", "attSize", "attType", "att_url"). One parsing routine can read
     * either; only the constant names differ.
     */
    public static final String ACTIVITY_OPTIONS_DISCUSSION_ATT_COUNT = "att_count";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_ATT_ID = "attId";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_ATT_NEW_NAME = "attNewName";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_ATT_OG_NAME = "attOgName";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_ATT_SIZE = "attSize";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_ATT_TYPE = "attType";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_ATT_URL = "att_url";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_AT_TIME = "atTime";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_CHECK_DATE = "checkDate";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT = "comment";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_ATT_COMMENTS = "attComments";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_ATT_ID = "attId";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_ATT_NEW_NAME = "attNewName";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_ATT_OG_NAME = "attOgName";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_ATT_SIZE = "attSize";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_ATT_TYPE = "attType";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_ATT_URL = "att_url";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_COMMENT = "comment";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_DATE = "date";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_HTML = "html";
    /**
     * COMMENT_ID ("commentId") and COMMENT__ID, with a double underscore ("comment_id"), are two
     * different keys. The constant names differ by a single underscore, so it is easy to pick the
     * wrong one.
     */
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_ID = "commentId";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_PROFILE = "profile";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT_USER_NAME = "userName";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_COMMENT__ID = "comment_id";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_DATE = "date";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_DESC = "desc";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_DESCRIPTION = "description";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_HEADER = "header";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_HTML = "html";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_PAGE = "page";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_PROFILE_IMAGE = "profile_img";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_SHOW_DATE = "showDate";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_SHOW_TIME = "showTime";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_TOPIC_ID = "topic_id";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_TOTAL_PAGE = "total_page";
    public static final String ACTIVITY_OPTIONS_DISCUSSION_USERNAME = "userName";
    /**
     * ACTIVITY_OPTIONS_DISCUSSION_USERNAME and ACTIVITY_OPTIONS_DISCUSSION_USER_NAME are both
     * "userName", as are COMMENT_USER_NAME and LATEST_PLAN_UPDATE_USERNAME. Changing the field
     * name means updating all four.
     */
    public static final String ACTIVITY_OPTIONS_DISCUSSION_USER_NAME = "userName";

    /*Activity options: latest updates*/
    public static final String ACTIVITY_OPTIONS_FILE_ICON = "fileIcon";
    /**
     * ACTIVITY_OPTIONS_LATEST_COMMENTS is "attComments", the attachment-comment key, while
     * ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_COMMENT is "comment". They name different fields in the
     * latest-updates response.
     */
    public static final String ACTIVITY_OPTIONS_LATEST_CHAT_NAME = "chatName";
    public static final String ACTIVITY_OPTIONS_LATEST_COMMENTS = "attComments";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_COMMENT = "comment";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_DATA = "data";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_DATE = "date";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_HTML = "html";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_MESSAGE = "message";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_NAME = "name";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_PAGE = "page";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_PROFILE_IMG = "profile_img";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_TOTAL_PAGE = "page-total";
    public static final String ACTIVITY_OPTIONS_LATEST_PLAN_UPDATE_USERNAME = "userName";
    public static final String ACTIVITY_OPTIONS_LATEST_URL = "url";

    /*Activity options: people on this plan*/
    public static final String ACTIVITY_OPTIONS_PEOPLE_ON_THIS_PLAN_ACCESS_TYPE = "accessType";
    /**
     * The people list sits under "people". Each person's name and email keys are the same texts as
     * CONTACT_NAME and CONTACT_EAMIL, so contact parsing and people-on-plan parsing read identical
     * fields.
     */
    public static final String ACTIVITY_OPTIONS_PEOPLE_ON_THIS_PLAN_CONTACT_EMAIL = "contactEmail";
    public static final String ACTIVITY_OPTIONS_PEOPLE_ON_THIS_PLAN_CONTACT_NAME = "contactName";
    public static final String ACTIVITY_OPTIONS_PEOPLE_ON_THIS_PLAN_PEOPLE = "people";
    public static final String ACTIVITY_OPTIONS_PEOPLE_ON_THIS_PLAN_USER_PICK = "userPick";

    /*Activity options: plan files*/
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ACT_DESC = "actDesc";
    /**
     * The plan-file keys repeat the attachment vocabulary and add display variants. ADDED_ON
     * ("addedOn") and ADDED_ON_V ("addedOnV") are separate fields, and so are ATT_COMMENTS
     * ("attComments") and COMMENTS ("comments").
     */
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ACT_ID = "actId";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ACT_NAME = "actName";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ADDED_BY_V = "addedByV";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ADDED_ON = "addedOn";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ADDED_ON_V = "addedOnV";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ATT_COMMENTS = "attComments";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ATT_ID = "attId";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ATT_NEW_NAME = "attNewName";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ATT_OG_NAME = "attOgName";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ATT_SIZE = "attSize";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_ATT_TYPE = "attType";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_COMMENTS = "comments";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_DATE_ADDED = "dateAdded";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_FILE_NAME = "fileName";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_IS_DIRECTORY = "is_directory";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_IS_READ = "is_read";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_LIST_NAME = "listName";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_PARENT_ATT_ID = "parent_att_id";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_PLAN_ID = "planId";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_SHARE = "share";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_SHARE_KEY = "shareKey";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_SRC = "src";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_URL = "url";
    public static final String ACTIVITY_OPTIONS_PLAN_FILES_USER_ID = "userId";


    public static final String PROFILE_TYPE_SLACK = "updateSlackEmail";
    public static final String PROFILE_TYPE_SLACK_GET = "getSlackEmail";
    public static final String PROFILE_TYPE_SUBSCRIBE = "insertUpdateSlackEmail";
    public static final String PROFILE_TYPE_UNSUBSCRIBE = "unsubscribeSlackEmail";
    public static final String PROFILE_USER_AUTO_SHARE = "autoShare";
    public static final String PROFILE_SLACK_EMAIL = "slackEmail";
    public static final String PROFILE_USER_ACTIVE = "userActive";
    public static final String PROFILE_USER_CANCELLED = "userCancelled";
    public static final String PROFILE_USER_BLOCKED = "userBlocked";
    public static final String PROFILE_USER_FIRST_NAME = "userFirstName";
    public static final String PROFILE_USER_LAST_NAME = "userLastName";
    public static final String PROFILE_USER_FULL_NAME = "userFullName";
    public static final String PROFILE_USER_EMAIL = "userEmail";
    public static final String PROFILE_USER_PASSWORD = "userPass";
    public static final String PROFILE_USER_NAME = "userName";
    public static final String PROFILE_USER_TITLE = "userTitle";
    public static final String PROFILE_USER_PHONE = "userPhone";
    public static final String PROFILE_USER_WORK_PHONE = "userWorkPhone";

    /**
     * Several of these duplicate earlier keys: PROFILE_USER_INITIAL_LOGIN equals INITIAL_LOGIN,
     * PROFILE_USER_AUTH equals USER_AUTH, PROFILE_USER_TYPE equals USER_TYPE and
     * PROFILE_USER_AUTO_SHARE equals AUTO_SHARE. The profile response and the saved-login keys
     * share field names.
     */
    public static final String PROFILE_USER_INITIAL_LOGIN = "initialLogin";
    public static final String PROFILE_USER_ID = "userId";
    public static final String PROFILE_USER_ACCOUNT_TYPE = "userAccountType";
    public static final String PROFILE_USER_OFFSET = "userOffset";
    public static final String PROFILE_USER_PACKAGE = "userPackage";
    public static final String PROFILE_USER_AUTHORISED_SUBSCRIPTION_ID = "authorised_subscription_id";
    public static final String PROFILE_USER_SUB_START_DATE = "subStartDate";
    public static final String PROFILE_USER_SUB_END_DATE = "subEndDate";
    public static final String PROFILE_USER_PACKAGE_START_DATE = "packageStartDate";
    public static final String PROFILE_USER_PACKAGE_END_DATE = "packageEndDate";
    public static final String PROFILE_USER_PACKAGE_TEMP = "userPackageTemp";
    public static final String PROFILE_USER_LINE_ITEM_ID = "lineItemId";
    public static final String PROFILE_USER_FIRST_PAYMENT_DATE = "firstPaymentDate";
    public static final String PROFILE_USER_LAST_PAYMENT_DATE = "lastPaymentDate";
    public static final String PROFILE_USER_LANGUAGE = "language";
    public static final String PROFILE_USER_THEME = "theme";
    public static final String PROFILE_USER_AUTH = "userAuth";
    public static final String PROFILE_USER_PHOTO = "userPhoto";
    public static final String PROFILE_USER_ACTIVATION_CODE = "activationCode";
    public static final String PROFILE_USER_TYPE = "user_type";
    public static final String PROFILE_USER_SRC = "src";


    /**
     * There are two contact vocabularies. The CONTACT_* keys and most ADDRESS_BOOK_CONTACT_* keys
     * use the "contact" prefix, while ADDRESS_BOOK_COMPANY ("company"), ADDRESS_BOOK_WORK_PHONE
     * ("workphone") and ADDRESS_BOOK_INFO ("info") do not. The correct set depends on which
     * payload is being built or read.
     */
    public static final String CONTACT_USER_ID = "contactUserId";
    public static final String CONTACT_NAME = "contactName";
    public static final String CONTACT_EAMIL = "contactEmail";
    public static final String CONTACT_COMPANY = "contactCompany";
    public static final String CONTACT_PHONE = "contactPhone";
    public static final String CONTACT_MORE_INFO = "contactMoreInfo";
    /**
     * One of the few capitalised values, along with POSITION ("Position"). A comparison with
     * String.equals against "owner" in another case would not match.
     */
    public static final String TAG_OWNER = "Owner";
    public static final String CONTACT_ID = "contactId";
    public static final String CONTACT_WORK_PHONE = "contactWorkPhone";

    public static final String ADDRESS_BOOK_CONTACT_USER_ID = "contactUserId";
    public static final String ADDRESS_BOOK_CONTACT_NAME = "contactName";
    public static final String ADDRESS_BOOK_CONTACT_EMAIL = "contactEmail";
    public static final String ADDRESS_BOOK_COMPANY = "company";
    public static final String ADDRESS_BOOK_WORK_PHONE = "workphone";
    public static final String ADDRESS_BOOK_INFO = "info";
    public static final String ADDRESS_BOOK_CONTACT_ID = "contactId";
    public static final String ADDRESS_BOOK_CONTACT_COMPANY = "contactCompany";
    public static final String ADDRESS_BOOK_CONTACT_PHONE = "contactPhone";
    public static final String ADDRESS_BOOK_CONTACT_MORE_INFO = "contactMoreInfo";
    public static final String ADDRESS_BOOK_CONTACT_WORK_PHONE = "contactWorkPhone";


    /**
     * Notes are read with the attachment field names: NOTE_ID is "attId", NOTE_TYPE is "attType"
     * and NOTE_PARENT_ID is "parent_att_id". NOTE_ATT_NAME ("att_name") and NOTE_ATT_TYPE
     * ("att_type") are snake-case fields distinct from NOTE_OG_NAME and NOTE_TYPE.
     */
    public static final String NOTE_ID = "attId";
    public static final String NOTE_USER_ID = "userId";
    public static final String NOTE_PLAN_ID = "planId";
    public static final String NOTE_PARENT_ID = "parent_att_id";
    public static final String NOTE_ACT_ID = "actId";
    public static final String NOTE_TYPE = "attType";
    public static final String NOTE_OG_NAME = "attOgName";
    public static final String NOTE_NEW_NAME = "attNewName";
    public static final String NOTE_SIZE = "attSize";
    public static final String NOTE_ADDED_ON = "addedOn";
    public static final String NOTE_COMMENTS = "attComments";
    public static final String NOTE_SHARE_KEY = "shareKey";
    public static final String NOTE_USER_SRC = "src";
    public static final String NOTE_USER_FULL_NAME = "userFullName";
    public static final String NOTE_USER_FIRST_NAME = "userFirstName";
    public static final String NOTE_USER_LAST_NAME = "userLastName";
    public static final String NOTE_DATE_ADDED = "dateAdded";
    public static final String NOTE_IS_DIRECTORY = "is_directory";
    public static final String NOTE_IS_READ = "is_read";
    public static final String NOTE_ATT_NAME = "att_name";
    public static final String NOTE_ATT_TYPE = "att_type";
    public static final String NOTE_ATT_URL = "att_url";

    public static final String PLAN_SHARED_SHARE_EMAIL_ID = "shareEmailId";
    public static final String PLAN_SHARED_PLAN_USER_ID = "planUserId";
    public static final String PLAN_SHARED_SHARE_ID = "shareId";
    public static final String PLAN_SHARED_PLAN_ID = "planId";
    public static final String PLAN_SHARED_ACCESS_TYPE = "accessType";
    public static final String PLAN_SHARED_PRIVATE_LINK = "privateLink";
    public static final String PLAN_SELECT = "select";

    /*PLAN*/
    public static final String PLAN_SETTINGS_PLAN_FIELDS = "plan_fields";
    /**
     * These repeat the PLAN_DAILY_DIGEST to PLAN_ATT_OPTION texts one for one.
     * PLAN_SETTINGS_NOTIFY_ACTIVITY_NOTES_UPDATE ("notifyActivityNotes") has no PLAN_*
     * counterpart. PLAN_SETTINGS_NOTIFY_PLAN_COMMENTS_UPDATE carries an activity-comments value
     * despite "PLAN" in its name.
     */
    public static final String PLAN_SETTINGS_DAILY_DIGEST = "dailyDigest";
    public static final String PLAN_SETTINGS_ENABLE_TYPE = "enableType";
    public static final String PLAN_SETTINGS_ENABLE_ENTERED = "enableEntered";
    public static final String PLAN_SETTINGS_NOTIFY_TYPE = "notifyType";

    public static final String PLAN_SETTINGS_NOTIFY_NEVER = "notifyNever";
    public static final String PLAN_SETTINGS_NOTIFY_EACH_TIME = "notifyEachTime";
    public static final String PLAN_SETTINGS_NOTIFY_STATUS_UPDATE = "notifyStatusUpdate";
    public static final String PLAN_SETTINGS_NOTIFY_DUE_DATE = "notifyDueDate";
    public static final String PLAN_SETTINGS_NOTIFY_PLAN_COMMENTS_UPDATE = "notifyActivityCommentsUpdate";
    public static final String PLAN_SETTINGS_NOTIFY_ACTIVITY_RELATED = "notifyActivityRelated";
    public static final String PLAN_SETTINGS_NOTIFY_ACTIVITY_NOTES_UPDATE = "notifyActivityNotes";
    public static final String PLAN_SETTINGS_ATTACHMENT_OPTION = "attOption";
    /**
     * These two are values for the attOption field, not keys, and they are uppercase. Any
     * comparison against them has to keep that case.
     */
    public static final String PLAN_SETTINGS_ATTACHMENT_OPTION_ONLY_EDIT = "ONLY_EDIT";
    public static final String PLAN_SETTINGS_ATTACHMENT_OPTION_ALL = "ALL";
    public static final String PLAN_SETTINGS_DELETE_ACTIVITY_TYPE = "delType_value";
    public static final String PLAN_SETTINGS_ACTIVITY_TYPE_ID = "type_id";
    public static final String PLAN_SETTINGS_ACTIVITY_TYPE_TITLE = "type_title";
    public static final String PLAN_SETTINGS_ACTIVITY_TYPE = "activity_type";
    public static final String PLAN_SETTINGS_ACTIVITY_TYPE_PLAN_ID = "plan_id";
    public static final String PLAN_SETTINGS_LISTS = "lists";

    /**
     * The text is "count", not "notesCount" as in ACTIVITY_NOTES_COUNT, so note totals are read
     * under different keys in different responses.
     */
    public static final String NOTE_COUNT = "count";


    public static final String VIEW_ARCHIVE_PLANS_ARCHIVE = "archive";

    /*Center files*/
    public static final String FILES_SUB_FRAGMENT_CENTER_ACCESS = "access";
    /**
     * FILES_SUB_FRAGMENT_CENTER_FIELD_ID holds "fileId" despite FIELD in its name.
     * FILES_SUB_FRAGMENT_CENTER_FILE_FOLDER_ID ("folderId") and
     * FILES_SUB_FRAGMENT_CENTER_FILES_PARENT_ID ("parentId") are the folder-related keys.
     */
    public static final String FILES_SUB_FRAGMENT_CENTER_ACCESS_TYPE = "accessType";
    public static final String FILES_SUB_FRAGMENT_CENTER_ACT_ID = "actId";
    public static final String FILES_SUB_FRAGMENT_CENTER_ADDED_ON = "addedOn";
    public static final String FILES_SUB_FRAGMENT_CENTER_ATT_COMMENTS = "attComments";
    public static final String FILES_SUB_FRAGMENT_CENTER_ATT_NEW_NAME = "attNewName";
    public static final String FILES_SUB_FRAGMENT_CENTER_ATT_OG_NAME = "attOgName";
    public static final String FILES_SUB_FRAGMENT_CENTER_ATT_SIZE = "attSize";
    public static final String FILES_SUB_FRAGMENT_CENTER_ATT_TYPE = "attType";
    public static final String FILES_SUB_FRAGMENT_CENTER_DATE_ADDED = "dateAdded";
    public static final String FILES_SUB_FRAGMENT_CENTER_FIELD_ID = "fileId";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILES_DNAME = "dname";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILES_PARENT_ID = "parentId";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILES_SHARE = "share";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILES_SRC = "src";
    /**
     * This is English display text, not a field name. An equality check against a folder title
     * only succeeds if the server sends exactly this wording.
     */
    public static final String FILES_SUB_FRAGMENT_CENTER_FILES_THAT_ARE_SHARED_WITH_YOU = "Files that are shared with you";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILES_TITLE = "title";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILES_URL = "url";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILE_ATT_ID = "attId";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILE_COMMENTS = "comments";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILE_FILES = "files";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILE_FILE_NAME = "fileName";
    public static final String FILES_SUB_FRAGMENT_CENTER_FILE_FOLDER_ID = "folderId";
    public static final String FILES_SUB_FRAGMENT_CENTER_FOLDER_NAME = "folderName";
    public static final String FILES_SUB_FRAGMENT_CENTER_IS_DIRECTORY = "is_directory";
    public static final String FILES_SUB_FRAGMENT_CENTER_PARENT_ATT_ID = "parent_att_id";
    public static final String FILES_SUB_FRAGMENT_CENTER_PLAN_ID = "planId";
    public static final String FILES_SUB_FRAGMENT_CENTER_PRIVATE_LINK = "privateLink";
    public static final String FILES_SUB_FRAGMENT_CENTER_SHARE_EMAIL_ID = "shareEmailId";
    public static final String FILES_SUB_FRAGMENT_CENTER_SHARE_ID = "shareId";
    public static final String FILES_SUB_FRAGMENT_CENTER_SHARE_KEY = "shareKey";
    public static final String FILES_SUB_FRAGMENT_CENTER_USER_FULL_NAME = "userFullName";
    public static final String FILES_SUB_FRAGMENT_CENTER_USER_ID = "userId";

    /*Calendar*/
    public static final String CALENDAR_PLAN_DETAILS_END = "end";
    public static final String CALENDAR_PLAN_DETAILS_PLAN = "plan";
    public static final String CALENDAR_PLAN_DETAILS_START = "start";
    public static final String CALENDAR_PLAN_DETAILS_TITLE = "title";

    /**
     * This is the only non-final field among the keys. Any code can reassign it, and because it is
     * not a compile-time constant, readers always see its current value rather than an inlined
     * copy.
     */
    public static String SITE_ID="siteId";
    public static final String SEARCH="search";
    public static final String CREATE_CHAT_USER_FULLNAME="userFullName";
    public static final String CREATE_CHAT_USER_ID="userId";
    public static final String CREATE_CHAT_EMAIL="userEmail";


    //local data
    public static Plan planToDiscussionShare;
    /**
     * The hand-off fields in this group start as null, since they have no initializer. Code that
     * opens a screen stores the object here, and the opened screen reads it back. They are
     * ordinary statics, so the platform resets them to null when it recreates the app process, and
     * a reader has to handle null.
     */
    public static Plan planForFileSubFragment;
    public static PlanFile planFileToShowDetails;
    public static Plan planFromSearchList;
    public static Plan planFromDashBoard;
    public static Plan palnFromDashBoardActivity;
    public static Contact contactToEdit;
    public static Plan planForOptions;
    public static Plan planToShowDetails;
    public static PlanActivity activityForLogUpdate;
    public static UserTimeLog userTimeLogForUpdate;
    public static FilesSubFragmentCenterFilesRow centerFileForShare;
    public static FilesSubFragmentCenterFilesRow centerFileParentForShare;
    public static ActivityOptionsDiscussionListDiscussion discussionForShare;
    /**
     * This is null until some code assigns a plan id. It is a String, so it has no default value
     * the way the boolean flags below have false.
     */
    public static String current_plan_id;
    /**
     * Unlike the lists further down, this one has no initializer and starts as null. Calling add
     * on it before assignment throws NullPointerException.
     */
    public static ArrayList<ActivityEditWhoUser> activityEditWhoUsers;


    /*data*/
    public static boolean setChats = false;
    /**
     * These flags all start false, and nothing in this class changes them. Once set true, a flag
     * stays true for the life of the process unless other code resets it.
     */
    public static boolean setFiles = false;
    public static boolean setPlans = false;
    public static boolean setDashboards = false;
    public static boolean setDashboardStatus = false;
    public static boolean setDashboardUpdates = false;
    public static boolean setDashboardAlerts = false;
    public static boolean setDashboardMe = false;
    public static boolean setDashboardCalendar = false;


    /**
     * A String field, not a method, despite its verb-like name. It stays null until a value is
     * stored.
     */
    public static String getDateFormatFromServer;

    /**
     * ArrayList keeps duplicates and insertion order, so adding the same id twice leaves two
     * entries. It is not synchronized, so use from more than one thread needs outside
     * coordination.
     */
    public static ArrayList<String> notifIds = new ArrayList<>();

    /*Constant used to fetch data In plan Fragment*/
    public static ArrayList<PlanListRowType> myPlansList = new ArrayList<>();
    /**
     * The element type differs from myPlansList: shared plans are stored as Plan, while own plans
     * are stored as PlanListRowType. Code that merges or switches between the two lists has to
     * account for that.
     */
    public static ArrayList<Plan> sharedPlansList = new ArrayList<>();

    /*Constant used to fetch data In ArchivePlanFragment*/
    public static ArrayList<PlanListRowType> archivedPlansList = new ArrayList<>();

    /*Constants used to fetch data In Plan notes*/
    public static ArrayList<Note> planNotesList = new ArrayList<>();

    /*Constants used to fetch data in Activity Fragment*/
    public static ArrayList<PlanActivity> planActivitiesList = new ArrayList<>();

    /*Constants used to fetch data in Activity note*/
    public static ArrayList<Note> activityNotesList = new ArrayList<>();

    /*Constants used to fetch data in Activity Option Discussions*/
    public static ArrayList<ActivityOptionsDiscussionListDiscussion> planMessagesList = new ArrayList<>();

    /*Constants used to fetch data in Activity Option Latest Plan Updates*/
    public static ArrayList<PlanUpdate> planMessageCommentsList = new ArrayList<>();

    /*Constants used to fetch data in Activity Option Latest Plan Files*/
    public static ArrayList<PlanFile> planFilesList = new ArrayList<>();

    /*Constants used to fetch data in Activity Option People on This Plan*/
    public static ArrayList<Contact> planSharedUserList = new ArrayList<>();

    /*Constants used to fetch data in Activity Edit activity*/
    public static ArrayList<Contact> planActivityAssigneesList = new ArrayList<>();
    /**
     * This plain list of id strings sits beside planActivityAssigneesList, which holds Contact
     * objects. Nothing here keeps the two in step, so code that changes one list has to update the
     * other itself.
     */
    public static ArrayList<String> assigneesId = new ArrayList<>();

    /*Constants used to fetch data in Dashboard Project Task Status*/
    public static ArrayList<String> projectTaskStatusList = new ArrayList<>();


    /**
     * function to check internet connection
     *
     * @param context
     * @return true if the device is connected to internet otherwise return false
     */
    public static boolean checkInternetConnection(Context context) {
        // The context must be non-null. getSystemService returns a generic Object, which is cast
        // to ConnectivityManager, the type the platform returns for CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network (no default network at all) makes the result false. Because &&
        // short-circuits, isAvailable and isConnected are only reached after a non-null result. A
        // true result means the active network reports a connection; it does not show that a
        // particular server will answer.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
