/*
 * Runs one chat screen, which is a plan chat, a private chat or a group chat depending on the
 * intent extras, and renders it from the shared list historyChat through a list adapter. Each
 * onResume clears the list and runs GetChatDetail, whose reply is handed to checkActiveChat: an
 * active chat connects the shared socket, enables the timer flag and calls getAllHistory, while an
 * inactive one turns the screen read-only. History pages arrive through Retrofit and are put at
 * the front of the list. The first page also stores lastSynk and starts a ten-second poll for
 * system messages, which are appended at the end. Socket listeners append live messages, update
 * the typing label and mark deletions, always switching to the UI thread before they touch views.
 * Sent and deleted messages go to the server first and are then announced on the socket.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.github.nkzawa.emitter.Emitter;
import com.google.gson.Gson;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.http.CustomMultiPartEntity;
import com.evnolin.plancentralpub.socket.SocketSingleton;
import com.evnolin.plancentralpub.utilityclasses.DateOperation;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.Api;
import model.pojo.Message;
import model.pojo.ServerResponsePlanChatHistory;
import model.pojo.ServerResponsePrivateGroupChatHistory;
import model.pojo.ServerSR;
import model.pojo.ServerSRMessage;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

import view.adapters.NewActivityOptionsLatestPlanUpdateListAdapter;
import view.popups.MultiAttachments;

/**
 * Most state lives in fields shared by UI listeners, Retrofit callbacks, AsyncTasks and socket
 * listeners. The socket listeners run off the UI thread, so they only parse data there and post
 * every list or view change through runOnUiThread. historyChat is passed to the adapter's
 * constructor, and every change to it is followed by notifyDataSetChanged so the ListView picks it
 * up.
 */
public class ChatActivity extends FragmentActivity {
    // General Variables
    private LinearLayout _linear_action_bar_title_container;
    private EditText etxtComment,etxtUploadFileCommnets;

    private View actionbarView;
    private TextView txtActionbarTitle, txtHeaderUpdates,txtNoUpdates, txt_activity_option_latest_plan_update_row_details, txtSelectFile, nameUserIsTypining, txtUploadFileCommnets;
    private ImageView imgActionbarBack, img_action_bar_right_icon, img_action_bar_right_icon_click, new_attach_ac, add_friend_user_image;
    private Button btnSubmit, btnStart;
    private LinearLayout add_new_user;
    private LinearLayout type_text;
    private RelativeLayout add_friend, cancel_add_to_friend, attachmentFiles;
    private TextView txt_activity_option_latest_plan_update_row_user_name, add_friend_user_name;
    /**
     * Filled by GetDataUserWhoNeedAdd when the other user of a private chat is not yet a contact.
     * The name and email are later passed to CreateNewAddress by the add_friend button, and the
     * image URL is loaded into the add-friend bar.
     */
    private String saveUserFullName, saveUserEmail, saveImageUrl;

    // ProgressDialog
    private ProgressDialog progressDialog;
    /**
     * Created lazily by the first UploadFile and reused by later uploads. onPostExecute resets its
     * progress to 0 after a success so that the next upload starts from zero.
     */
    private ProgressDialog uploadProgressDialog;


    // Activity Specific Variables
    private int sizeListView = 0;
    /**
     * Taken from the intent extras. It selects the plan for plan history, plan messages, plan
     * uploads, system-message polling and MultiAttachments.
     */
    private String planId;
    /**
     * Taken from the intent extras. It identifies the private or group chat for history, sending,
     * uploads and polling, and onConnectEvent uses it as the room to join.
     */
    private String chatId;

    /**
     * Read by the upload button and set back to null after a successful upload, so each new upload
     * needs a new file path.
     */
    private String uploadFilePath;
    private String comment;
    /**
     * History pages are added at index 0, one message at a time. A page therefore ends up ahead of
     * the existing rows, in reverse of the order the server sent it. Socket messages and polled
     * system messages are appended at the end. Positions in this list are the ListView positions
     * used by the scroll and long-click handlers.
     */
    private ArrayList<Message> historyChat;
    private View commentsPopupView, uploadFileView;

    // Variables
    private PopupWindow commentsPopupWindow, uplaodFilePopup;
    private ListView lstUpdatesListView;
    private NewActivityOptionsLatestPlanUpdateListAdapter activityOptionsLatestPlanUpdateListAdapter;
    /**
     * The content length of the multipart upload body. It is stored before the request is
     * executed, so the progress listener can turn the transferred byte counts into percentages.
     */
    private long totalSize;
    private int firstStart = 0;
    /**
     * The sync marker from the server. It is taken from the first history page, sent by every
     * SystemMessages poll as "lastsync", and replaced by each successful poll reply. onResume and
     * onDestroy reset it to 0.
     */
    private int lastSynk;
    // Json Counter Variables
    private boolean latestPlanUpdateLoading;             //If Loading for Loading Next Page
    /**
     * Page count reported by the plan history endpoint. loadLatestPlansUpdates compares it with
     * the current page to decide whether older plan pages remain.
     */
    private int latestPlanUpdateTotalPage = 0;           //Total Number of Pages
    /**
     * -1 means no page has loaded yet, and each request asks for this value plus one. The first
     * request of a resume cycle is therefore page 0. onResume and onDestroy reset it to -1.
     */
    private int latestPlanUpdateCurrentPage = -1;        //Current Page
    // Gson
    private Gson gson;
    private AppServerConnect retrofitConnect;

    private AQuery aQuery;

    private boolean isFirstLoad = true;

    // CONNECTION SOCKET
    private boolean isConnect = true;
    private String detail_chat_owner_id;
    private String chatName;
    private String detail_plan_id;
    private String detail_chat_type;

    /**
     * A single Timer for the activity's whole life. callAsynchronousTask schedules a new TimerTask
     * on it, onPause cancels only that task, and onDestroy cancels the Timer itself.
     */
    private Timer timer = new Timer();
    private TimerTask doAsynchronousTask;

    /**
     * Created while the activity object is constructed, so it is bound to the main thread. The
     * TimerTask thread posts through it, and SystemMessages is therefore started from the UI
     * thread.
     */
    final Handler handler = new Handler();

    /**
     * True from the first text change that emits "typining" until onTypingTimeout emits
     * "stopTyping". While it is true, further keystrokes only push the timeout back and emit
     * nothing.
     */
    private boolean mTyping = false;
    /**
     * Idle time in milliseconds after the last text change before "stopTyping" is sent.
     */
    private static final int TYPING_TIMER_LENGTH = 1000;
    private Handler mTypingHandler = new Handler();
    /**
     * Names of other users currently typing, with the most recent at index 0. The typing listeners
     * add and remove names, and onPause and onDestroy empty the list.
     */
    private ArrayList<String> nameListIsTypinig;
    /**
     * Makes getAllHistory run once per resume cycle. getAllHistory sets it to false, and onPause
     * and onDestroy set it back to true.
     */
    private boolean loadHistory = true;
    /**
     * Set by checkActiveChat before it calls getAllHistory. The first-page branch of each history
     * callback starts polling only when this is true, so an inactive chat never polls.
     */
    private boolean isTimer = false;

    private Typeface typeface;

    /**
     * Together with planChat and groupChat, this flag comes from the intent extras and selects
     * endpoints, request fields and paging rules. Extras that are absent leave all three false.
     */
    private boolean privateChat = false;
    /**
     * Cleared when the private or group history endpoint reports that no more pages exist. After
     * that, loadLatestPlansUpdates refuses further private or group page loads until onResume sets
     * it again.
     */
    private boolean loadAgain = true;
    /**
     * Remembers whether the keyboard was open at the last check, so isKeyboardShown scrolls to the
     * bottom only once each time the keyboard opens.
     */
    private boolean showKeyboadr = false;
    /**
     * Limits the plan-chat "no more history" toast to one per activity instance, because nothing
     * sets it back to true.
     */
    private boolean showOnceNoHistory = true;

    /**
     * Read as false by both history callbacks, so each page that carries a non-empty chat name
     * rewrites the action bar title.
     */
    private boolean setHeaderChat = false;

    private boolean planChat = false, groupChat = false, backToHome = false;

    private boolean firstTime = false;

    // Attachments
    MultiAttachments attachments;

    /**
     * Paging trigger distance: older history is requested once the first visible row index drops
     * below this value, that is, rows 0 to 4.
     */
    int leftElementToLoad = 5;
    /**
     * When an older page brings at least this many messages, the list selects index 30. For a page
     * of exactly 30 rows, that is the row that was first before the insert. Example: row X sat at
     * index 0, 30 rows are added in front of it, X is now at 30, and setSelection(30) keeps it at
     * the top.
     */
    int packPageData = 30;
    private boolean isInChat = false;
    private Timer t = new Timer();
    /**
     * False until the first history load (or GetChatDetail) completes. Only while it is false does
     * showProgressDialog actually show the dialog, so page loads triggered by scrolling run
     * without a blocking dialog.
     */
    private boolean isFirstTimeLoadingPage = false;

    /**
     * Builds the screen once: it checks login, reads the extras, sets up the action bar and views,
     * and attaches every listener. Loading data is left to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored userId the activity finishes and opens LoginScreen with CLEAR_TOP.
        // onCreate does not return here, so the rest of the setup still runs on the finishing
        // activity.
        if (CurrentUserInfo.getUserStringPref(getApplicationContext(),"userId") == null){
            Intent logIn = new Intent(ChatActivity.this, LoginScreen.class);
            logIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ChatActivity.this.finish();
            startActivity(logIn);
        }

        setContentView(R.layout.activity_options_latest_plan_update_chat);
        Log.d("ChatActivity onCreate", "ChatActivity onCreate");
        //	Get type face object
        typeface = Typeface.createFromAsset(ChatActivity.this.getAssets(), "HelveticaNeue-Light.otf");

        // Get variables from intent bundle
        Bundle extras = getIntent().getExtras();
        // set up retrofit Connection
        retrofitConnect = new AppServerConnect();
        // The list is created before the extras are read and before the adapter is built, so the
        // adapter always receives a non-null list.
        historyChat = new ArrayList<Message>();

        // Missing boolean extras read as false. With no extras at all, planId and chatId stay
        // null, and getAllHistory later reports that it cannot load.
        if (extras != null) {
            planId = extras.getString("planId");
            chatId = extras.getString("chatId");
            planChat = extras.getBoolean("planChat");
            privateChat = extras.getBoolean("privateChat");
            groupChat = extras.getBoolean("groupChat");
            backToHome = extras.getBoolean("backToHome");
        }

        // onResume also sets this flag, unconditionally. Here it is set only when one of the chat
        // types was requested.
        if (planChat || privateChat || groupChat) {
            GlobalConfig.setChats = true;
        }

        setActionBar();

        // Initializing GUI
        initGui();

        // A single try covers all the listener wiring below. An exception logs the failure, and
        // every listener after the failing statement stays unattached.
        try {
            gson = new Gson();
            aQuery = new AQuery(getApplicationContext());
            // Resets mTyping on the key-up of an editor action without emitting "stopTyping", and
            // returns true to consume it. For soft-keyboard actions the event can be null; the
            // resulting exception is swallowed and false is returned.
            etxtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    try {
                        if (KeyEvent.ACTION_UP == event.getAction()) {
                            mTyping = false;
                            return true;
                        }
                    } catch (Exception e) {

                    }
                    return false;
                }
            });
            // Runs on every layout pass of the comment box's tree. isKeyboardShown uses this to
            // notice the keyboard opening and scroll to the newest message.
            etxtComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        isKeyboardShown(etxtComment.getRootView());
                    } catch (Exception e) {
                        Log.e("error", e.toString());
                    }

                }
            });
            // status user is typing
            etxtComment.addTextChangedListener(new TextWatcher() {

                // On every text change, the send button's drawable is switched to show whether any
                // non-blank text exists, and the typing signal is sent or kept alive.
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    try {

                        if (text.toString().trim().length() > 0) {
                            btnSubmit.setBackgroundResource(R.drawable.new_send_ac);
                        } else {
                            btnSubmit.setBackgroundResource(R.drawable.new_send_ac_not_active);
                        }

                        // send socket is typining
                        if (!SocketSingleton.get(getApplicationContext()).getSocket().connected()) {
                            // Without a connected socket, no typing signal is sent, but the send
                            // button state above has already been updated.
                            return;
                        } else {
                            // Only the first change of a typing burst emits "typining". Each
                            // change then reposts the timeout, so "stopTyping" follows 1000 ms
                            // after the last change. Example: changes at 0, 400 and 900 ms send
                            // one "typining" at 0 and "stopTyping" at about 1900 ms.
                            if (!mTyping) {
                                mTyping = true;
                                try {

                                    JSONObject payload = new JSONObject();
                                    payload.put("id", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId"));
                                    payload.put("user", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userFullName"));
                                    SocketSingleton.get(getApplicationContext()).getSocket().emit("typining", payload);
                                } catch (Exception e) {
                                    Log.e("FaceToFace typining", "error");
                                }
                            }
                            mTypingHandler.removeCallbacks(onTypingTimeout);
                            mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);
                        }
                    } catch (Exception e) {
                        // Any failure in this handler, including from the socket singleton, shows
                        // the same "Connect socket error" toast.
                        Toast.makeText(getApplicationContext(), "Connect socket error", Toast.LENGTH_SHORT).show();
                        Log.e("FaceToFace", "error");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Adds the other user of a private chat as a contact, using the name and email stored
            // by GetDataUserWhoNeedAdd, and then collapses the add-friend bar with mode 1. The
            // four "null" strings fill the remaining constructor arguments.
            add_friend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new CreateNewAddress(saveUserFullName, saveUserEmail, "null", "null", "null", "null").execute();

                    if (activityOptionsLatestPlanUpdateListAdapter != null) {
                        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                    }

                    animateAddUserBar(add_new_user, 1);
                }
            });
            // Collapses the add-friend bar without creating a contact.
            cancel_add_to_friend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activityOptionsLatestPlanUpdateListAdapter != null) {
                        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                    }

                    animateAddUserBar(add_new_user, 1);
                }
            });

            // Submit Button
            btnSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Log.d("PC-new", "ActivityOptionLatestPlanUpdate btnSubmit onclick");

                        // comment is kept in a field; postMessageChat receives it before the text
                        // box is cleared.
                        comment = etxtComment.getText().toString().trim();
                        // Encoding to UTF-8 and decoding again leaves ordinary text unchanged. A
                        // failure is only logged and keeps the trimmed text.
                        try {
                            byte[] bytes = comment.getBytes("UTF8");
                            comment = new String(bytes, "UTF8");
                        } catch (Exception e) {
                            Log.e("PC-new", "Comment", e);
                        }
                        Log.d("comment", comment);
                        // Blank input, after trimming, sends nothing and shows no message.
                        if (comment.length() > 0) {
                            // New update
                            if (GlobalConfig.checkInternetConnection(getApplicationContext()) == true) {
                                // The box is cleared as soon as the request is queued. Success and
                                // failure of the send show up later, through postMessageChat's
                                // callbacks.
                                postMessageChat(comment);
                                etxtComment.setText("");

                            } else {
                                Toast networkError = Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                networkError.setGravity(Gravity.CENTER, 0, 0);
                                networkError.show();

                            }

                        }
                    } catch (Exception e) {
                        Log.e("PC-new", "ActivityOptionLatestPlanUpdate btnSubmit onclick Exception", e);
                    }
                }
            });

            txtHeaderUpdates = (TextView) findViewById(R.id.txt_activity_option_latest_plan_update_header_updates);


            nameListIsTypinig = new ArrayList<>();

            // The adapter receives the application context and historyChat itself. Row positions
            // therefore index straight into historyChat.
            activityOptionsLatestPlanUpdateListAdapter = new NewActivityOptionsLatestPlanUpdateListAdapter(getApplicationContext(), R.layout.activity_options_latest_plan_update_row, historyChat);
            lstUpdatesListView = (ListView) findViewById(R.id.lst_activity_option_latest_plan_update_notes_list);
            // A long press on a type 2 row opens a Copy/Delete menu, a type -1 row does nothing,
            // and any other type is copied right away. Returning false leaves the long press
            // unconsumed.
            lstUpdatesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long id) {

                    // The adapter shares historyChat, so position is a valid index into it.
                    int type = historyChat.get(position).getType();
                    // type 2 is the user's own message: it can be copied or deleted
                    if (type == 2) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
                        adapter.add("Copy");
                        adapter.add("Delete");

                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The menu indices follow the order of adapter.add: 0 is
                                        // Copy and 1 is Delete.
                                        switch (i) {
                                            // Delete / Remove comment
                                            case 1:
                                                postDeleteChatMessage(historyChat.get(position));
                                                break;
                                            // Copy Comment
                                            case 0:
                                                // Copies the text shown in that row's detail view,
                                                // which is the rendered row text and not a field of
                                                // the Message.
                                                copyTextToClipboard((TextView) view.findViewById(R.id.txt_activity_option_latest_plan_update_row_details));
                                                Toast copied = Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT);
                                                copied.show();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).create();
                        // The divider is removed after create(), because the dialog's list view
                        // exists only once the dialog has been built.
                        dialog.getListView().setDivider(null);
                        dialog.show();

                    } else if (type != -1) {

                        // Rows of other types are copied straight away, with no menu.
                        copyTextToClipboard((TextView) view.findViewById(R.id.txt_activity_option_latest_plan_update_row_details));
                        Toast copied = Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT);
                        copied.show();
                    }


                    // Returning false does not mark the long press as handled.
                    return false;
                }
            });
            lstUpdatesListView.setAdapter(activityOptionsLatestPlanUpdateListAdapter);


            //Scrolling Listener
            lstUpdatesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // On every scroll callback, the visible rows are marked read and, near the top,
                // the next older history page is requested for the current chat type.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // getLastVisiblePosition is -1 while the list is empty, so the marking loop
                    // then runs zero times.
                    setReadMessageInList(firstVisibleItem, lstUpdatesListView.getLastVisiblePosition());
                    try {

                        sizeListView = totalItemCount;
                        // nowLoad is false while a history request is in flight and the loading
                        // flag is set until a reply is handled. Together they keep a fast scroll
                        // from starting a second request for the same page.
                        if (nowLoad && loadLatestPlansUpdates(firstVisibleItem, visibleItemCount, totalItemCount, privateChat, groupChat)) {
                            Log.d("listview load", "load");
                            // Set before the request is issued, so onScroll calls that arrive
                            // before the reply fail the !latestPlanUpdateLoading check.
                            latestPlanUpdateLoading = true;
                            if (planChat) {
                                getHistoryPlan();
                            } else if (privateChat || groupChat) {
                                getHistoryPrivateGroup();
                            }
                        }
                        // For plan chats, once the last page is loaded and the top row is visible,
                        // this shows the toast once per activity. Example: with 3 pages in total
                        // and page 2 loaded, 2 + 1 >= 3 holds. The toast appears only when more
                        // than 10 messages are listed.
                        if (planChat && ((latestPlanUpdateCurrentPage + 1) >= latestPlanUpdateTotalPage) && showOnceNoHistory && firstVisibleItem == 0 && historyChat != null) {
                            if (historyChat.size() > 10) {
                                Toast.makeText(ChatActivity.this, "No more message history to show", Toast.LENGTH_SHORT).show();
                                showOnceNoHistory = false;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("scroll", "scrollException", e);
                    }
                }
            });

            //Add file code
            uploadFileView = getLayoutInflater().inflate(R.layout.files_sub_fragment_file_upload_popup, null);
            // The upload popup is full screen and focusable, so while it is open it takes input
            // from the chat behind it.
            uplaodFilePopup = new PopupWindow(uploadFileView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            uplaodFilePopup.setTouchable(true);
            uplaodFilePopup.setFocusable(true);

            //Set Dialog Background
            uplaodFilePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));


            //Initializing GUI
            etxtUploadFileCommnets = (EditText) uploadFileView.findViewById(R.id.etxt_files_sub_fragment_upload_file_popup_comments);
            txtUploadFileCommnets = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_comments);

            RelativeLayout btnBlueBack = (RelativeLayout) uploadFileView.findViewById(R.id.blue_back);
            // Closes the upload popup without clearing the chosen path or comment.
            btnBlueBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uplaodFilePopup != null)
                        uplaodFilePopup.dismiss();  //Dismiss Upload File PopUp Window On Back Click
                }
            });

            txtSelectFile = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_select_file_path);

            txtSelectFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Log.d("PC-new", "ActivityOptionsPlanFiles txtSelectFile onClick");

                        // Reopens whichever picker was last chosen in showPopUpWindow. If neither
                        // flag has been set, the click does nothing.
                        if (loadFile[0]) {
                            Intent intent = new Intent(ChatActivity.this, FileDialog.class);
                            startActivityForResult(intent, FILES_BROWSE_REQUEST);
                        } else if (loadImage[0]) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, PICK_IMAGE);
                        }
                    } catch (Exception e) {
                        Log.e("PC-new", "ActivityOptionsPlanFiles txtSelectFile onClick Exception", e);
                    }
                }
            });

            btnStart = (Button) uploadFileView.findViewById(R.id.btn_upload);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d("PC-new", "ActivityOptionsPlanFiles btnStart onClick");

                        String uploadFileComments = etxtUploadFileCommnets.getText().toString().trim();
                        // trim() never returns null, so the comment test always passes and an
                        // empty comment is allowed. Only an empty path stops the upload, with a
                        // toast.
                        if (uploadFilePath != null && uploadFileComments != null) {
                            if (uploadFilePath.length() > 0) {

                                if (GlobalConfig.checkInternetConnection(ChatActivity.this)) {

                                    // Each press starts a new UploadFile that holds its own copy
                                    // of the path and comment.
                                    new UploadFile(uploadFilePath, uploadFileComments).execute();

                                } else {
                                    Toast networkError = Toast.makeText(ChatActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                    networkError.setGravity(Gravity.CENTER, 0, 0);
                                    networkError.show();
                                }
                            } else {
                                Toast selectFileError = Toast.makeText(ChatActivity.this, "Please select file to upload", Toast.LENGTH_SHORT);
                                selectFileError.setGravity(Gravity.CENTER, 0, 0);
                                selectFileError.show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PC-new", "ActivityOptionsPlanFiles btnStart onClick Exception", e);
                    }
                }
            });

            // A new MultiAttachments is created on each click. The reference is kept because
            // onActivityResult forwards picker results to the latest one.
            attachmentFiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attachments = MultiAttachments.create(ChatActivity.this, planId).show();
                }
            });

            etxtUploadFileCommnets.setTypeface(typeface);
            txtUploadFileCommnets.setTypeface(typeface);
            txtSelectFile.setTypeface(typeface);
            btnStart.setTypeface(typeface);

        } catch (Exception e) {
            Log.e("PC-new", "ActivityOptionLatestPlanUpdate onCreate Exception", e);
        }
    }

    /**
     * Marks every message in rows start through end inclusive as read when its isRead is non-null
     * and not "true". If anything changed, a refreshList is started. Example: rows 10 to 14 are
     * visible and only row 12 is unread, so row 12 becomes "true" and one refresh is scheduled. A
     * later scroll over the same rows changes nothing and schedules nothing. An index past the
     * list end throws; the exception is caught and logged, and rows already marked stay marked.
     */
    public void setReadMessageInList(int start, int end) {
        try {
            boolean checkReset = false;
            for(int i=start;i<=end;i++){
                if(historyChat.get(i).getIsRead()!=null) {
                    if ((!historyChat.get(i).getIsRead().equals("true"))) {
                        historyChat.get(i).setIsRead("true");
                        checkReset = true;
                    }
                }
            }
            // Several refreshes can be pending at once, because every scroll that marks a new row
            // starts its own task.
            if(checkReset){
                new refreshList().execute();
			}
        } catch(Exception e){
            Log.e("setReadMessageInList", e+"");
		}
    }
    /**
     * Waits one second on a background thread and then, on the UI thread, redraws the list so that
     * the new read states appear. The redraw therefore happens about a second after the messages
     * were marked read.
     */
    class refreshList extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // If onDestroy has already set the adapter or the list to null, the exception is
                // caught and logged.
                activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                lstUpdatesListView.invalidateViews();
                lstUpdatesListView.refreshDrawableState();
            }catch(Exception e) {
                Log.e("error chat activity", e.toString());
            }
        }
    }
    /**
     * Returns the activity itself (the context field is initialised to this). Dialogs and toasts
     * built here therefore use an activity context rather than the application context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Puts the view's current text on the clipboard, using the old text-only clipboard API below
     * Honeycomb and a plain-text ClipData from Honeycomb on.
     */
    @SuppressWarnings("deprecation")
    public void copyTextToClipboard(TextView tv) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(tv.getText().toString());
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", tv.getText().toString());
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Looks up the input bar, typing label, add-friend bar and attachment button in the activity
     * layout. A failed lookup or cast stops the method, leaves the remaining fields null and logs
     * the error. onCreate then fails at the first listener it tries to attach to a null view.
     */
    public void initGui() {
        try {


            new_attach_ac = (ImageView) findViewById(R.id.attach_img);
            txtNoUpdates = (TextView) findViewById(R.id.txt_activity_option_latest_plan_update_no_updates_c);
            nameUserIsTypining = (TextView) findViewById(R.id.nameUserIsTypining_c);
            Typeface helveticaLight = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
            nameUserIsTypining.setTypeface(helveticaLight);
            type_text = (LinearLayout) findViewById(R.id.type_text);
            etxtComment = (EditText) findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments_c);
            etxtComment.setTypeface(helveticaLight);
            btnSubmit = (Button) findViewById(R.id.btn_activity_option_latest_plan_update_submit_c);
            btnSubmit.setTypeface(helveticaLight);
            add_friend_user_name = (TextView) findViewById(R.id.add_friend_user_name);
            add_friend_user_name.setTypeface(helveticaLight);
            cancel_add_to_friend = (RelativeLayout) findViewById(R.id.cancel_add_to_friend);
            add_new_user = (LinearLayout) findViewById(R.id.add_new_user);
            txt_activity_option_latest_plan_update_row_details = (TextView) findViewById(R.id.txt_activity_option_latest_plan_update_row_details);
            txt_activity_option_latest_plan_update_row_details.setTypeface(helveticaLight);
            add_friend = (RelativeLayout) findViewById(R.id.add_friend);
            add_friend_user_image = (ImageView) findViewById(R.id.add_friend_user_image);
            attachmentFiles = (RelativeLayout) findViewById(R.id.attachmentFiles);
        } catch (Exception e) {
            Log.e("initGui", e + "");
        }
    }

    /**
     * Inflates a custom action bar with a back arrow, a title and a settings icon, and wires its
     * clicks. Everything runs inside one try block, so a missing view or action bar logs the error
     * and leaves the bar only partly set up.
     */
    public void setActionBar() {
        try {
            actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
            txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
            Typeface helveticaLight = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
            txtActionbarTitle.setTypeface(helveticaLight);
            txtActionbarTitle.setText("");
            _linear_action_bar_title_container = (LinearLayout) actionbarView.findViewById(R.id._linear_action_bar_title_container);
            imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);


            img_action_bar_right_icon = (ImageView) actionbarView.findViewById(R.id.imt_setting);
            img_action_bar_right_icon.setVisibility(View.VISIBLE);
            img_action_bar_right_icon.setImageResource(R.drawable.new_settings_png);

            img_action_bar_right_icon_click = (ImageView) actionbarView.findViewById(R.id.img_action_bar_right_icon);

            TextView add_text_back_save = (TextView) actionbarView.findViewById(R.id.add_text_back_save);

            // Hides the keyboard first, using the back icon's window token. Then, for
            // notification-style entries (backToHome), it starts HomeScreen with NEW_TASK and
            // CLEAR_TOP; otherwise it simply finishes.
            imgActionbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d("PlanActivities imgActionbarBack onClick", "PlanActivities imgActionbarBack onClick");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);
                        if (backToHome) {
                            Intent mainIntent = new Intent(ChatActivity.this, HomeScreen.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent);
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e("PlanActivities imgActionbarBack onClick Exception", "PlanActivities imgActionbarBack onClick Exception");
                    }
                }
            });

            // The title and the right icon both open ChatUserList with the same extras. The
            // detail_* values stay null until GetChatDetail has filled them, and
            // checkActiveChat("0") removes both listeners.
            _linear_action_bar_title_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ChatUserList.class);
                    i.putExtra("chatName", txtActionbarTitle.getText());
                    i.putExtra("chatId", chatId);
                    i.putExtra("detail_chat_owner_id", detail_chat_owner_id);
                    i.putExtra("detail_chat_type", detail_chat_type);
                    i.putExtra("myPlanId", detail_plan_id);
                    ChatActivity.this.startActivity(i);
                }
            });
            img_action_bar_right_icon_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ChatUserList.class);
                    i.putExtra("chatName", txtActionbarTitle.getText());
                    i.putExtra("chatId", chatId);
                    i.putExtra("detail_chat_owner_id", detail_chat_owner_id);
                    i.putExtra("detail_chat_type", detail_chat_type);
                    i.putExtra("myPlanId", detail_plan_id);
                    ChatActivity.this.startActivity(i);
                }
            });
            // getActionBar returns null when the theme has no action bar; the resulting exception
            // is caught by the outer try and logged.
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            // Hides the parent of the standard home icon, so only the custom view shows in the
            // bar.
            View homeIcon = (ImageView) findViewById(android.R.id.home);
            ((View) homeIcon.getParent()).setVisibility(View.GONE);
            getActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            Log.e("setActionBar", e + "");
        }
    }

    /**
     * Shows a two-option dialog. Choosing one records the choice in loadImage/loadFile and starts
     * the matching picker: the system image picker or FileDialog. The recorded choice is what
     * later clicks on txtSelectFile use to reopen the same picker.
     */
    public void showPopUpWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.popup_window_file, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);

        Typeface helveticaLight = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");

        ((TextView) v.findViewById(R.id.take_photo)).setTypeface(helveticaLight);
        ((TextView) v.findViewById(R.id.take_file)).setTypeface(helveticaLight);

        RelativeLayout take_photo_container = (RelativeLayout) v.findViewById(R.id.take_photo_container);
        RelativeLayout take_file_container = (RelativeLayout) v.findViewById(R.id.take_file_container);
        final AlertDialog alertDialog = builder.create();

        // The dialog is dismissed before the picker is started, so it is not left behind when the
        // picker returns.
        take_photo_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                loadImage[0] = true;
                loadFile[0] = false;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        take_file_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                    loadFile[0] = true;
                    loadImage[0] = false;
                    Intent intent = new Intent(ChatActivity.this, FileDialog.class);
                    startActivityForResult(intent, FILES_BROWSE_REQUEST);
                } catch (Exception e) {
                    Log.e("ActivityOptionsPlanFiles imgActionbarAdd onClick Exception", "ActivityOptionsPlanFiles imgActionbarAdd onClick Exception");
                    e.printStackTrace();
                }
            }

        });

        alertDialog.show();
    }

    /**
     * Request codes for the two pickers. The result for either arrives in onActivityResult.
     */
    final int PICK_IMAGE = 3;
    final int FILES_BROWSE_REQUEST = 1;
    /**
     * Initialised during construction, so getContext never returns null while the activity object
     * exists.
     */
    final Context context = this;
    /**
     * One-element final arrays hold the last picker choice. After a choice, exactly one of the two
     * is true; before any choice, both are false.
     */
    final boolean loadImage[] = new boolean[]{false};
    final boolean loadFile[] = new boolean[]{false};


    /**
     * Every activity result, whatever its request code, is handed to the MultiAttachments instance
     * from the last attachment click. super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        attachments.onActivityResult(requestCode,
                resultCode, data);
    }

    /**
     * Turns a content URI into a file path. When the resolver returns no cursor, the URI's own
     * path is used. Otherwise the "_data" column of the first row is read and the cursor is
     * closed.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex("_data");
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Defers the bar animation to the next layout pass of parentL and removes the listener after
     * that pass, so each call animates once. Mode 0 shows the bar, places the list below
     * add_new_user and expands the bar. Mode 1 collapses it; other modes only remove the listener.
     */
    public void animateAddUserBar(final View v, final int mode) {
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.parentL);
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mode == 0) {
                    v.setVisibility(View.VISIBLE);
                    // The new params make the list fill the parent below the bar. They replace
                    // whatever rules the list had before.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.add_new_user);
                    lstUpdatesListView.setLayoutParams(layoutParams);
                    layoutAnimation(v, 0, 160);
                } else if (mode == 1) {
                    layoutAnimation(v, 1, 160);
                }
                relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * Animates v's height between 0 and heightLayout pixels over 500 ms. Example with heightLayout
     * 160: at interpolatedTime 0.25 the height is 40 when showing (show 0) and 120 when hiding
     * (show 1). Every frame installs new RelativeLayout params, so earlier layout rules on v are
     * dropped. Hiding ends at height 0 and leaves the visibility as it was.
     */
    public void layoutAnimation(final View v, final int show, final int heightLayout) {
        Animation heightAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                super.applyTransformation(interpolatedTime, transformation);
                if (show == 0) {
                    v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (heightLayout * interpolatedTime)));
                } else if (show == 1) {
                    v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (heightLayout - (heightLayout * interpolatedTime))));
                }
            }
        };
        heightAnimation.setDuration(500);
        v.startAnimation(heightAnimation);
    }

    /**
     * Hides the soft keyboard for the window that owns the token. The method is static, so any
     * context can call it.
     */
    public static void closeKeyboard(Context c, IBinder windowToken) {
        InputMethodManager inputMgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * False from the moment a history request is sent until its callback runs. onScroll checks it
     * first to avoid overlapping page requests.
     */
    private boolean nowLoad = true;

    /**
     * Decides whether to fetch an older page. For private and group chats, at least 10 messages
     * must be listed, loadAgain must still be true, the first visible row must be near the top and
     * nothing may be loading. Plan chats instead need server pages left beyond the current one.
     * Example: firstVisibleItem 3 is below 5, so nearTop holds; with a plan total of 4 pages and
     * current page 1, 4 > 2 allows a load.
     */
    boolean loadLatestPlansUpdates(int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean privateChat, boolean groupChat) {
        Log.d("firstVisibleItem", String.valueOf(firstVisibleItem));
        Log.d("leftElementToLoad", String.valueOf(leftElementToLoad));
        Log.d("---", "---");
        boolean nearTop = firstVisibleItem < leftElementToLoad;
        if (privateChat) {
            Log.d("loadLatestPlansUpdates", "privateChat");
            return ((historyChat.size() >= 10)) && loadAgain && nearTop && !latestPlanUpdateLoading;
        }
        if (groupChat) {
            Log.d("loadLatestPlansUpdates", "groupChat");
            return ((historyChat.size() >= 10)) && loadAgain && nearTop && !latestPlanUpdateLoading;
        } else {
            // In the initial plan state (total 0, current -1) the test 0 > 0 fails, so scrolling
            // never fetches the first plan page; getAllHistory does.
            return (latestPlanUpdateTotalPage > (latestPlanUpdateCurrentPage + 1)) && nearTop && !latestPlanUpdateLoading;
        }
    }

    /**
     * Treats the keyboard as open when the visible frame ends more than 128 dp above the root
     * view's bottom. Example: at density 2.0 the threshold is 256 px, so a gap of 700 px counts as
     * open and a gap of 100 px does not. Only the change from closed to open triggers a scroll to
     * the newest message.
     */
    protected boolean isKeyboardShown(View rootView) {
        final int SoftKeyboardOpenedThreshold = 128;

        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /* heightDiff = part of the root view hidden below the visible frame */
        int heightDiff = rootView.getBottom() - r.bottom;
		/* Threshold size: dp to pixels, multiply with display density */
        boolean isOpen = heightDiff > SoftKeyboardOpenedThreshold * dm.density;
        if (isOpen && !showKeyboadr) {
            scroollBottom();
            showKeyboadr = true;
        } else {
            if (isOpen == false) {
                showKeyboadr = false;
            }
        }
        return isOpen;
    }

    /**
     * Each resume starts from scratch: paging, sync marker and loadAgain are reset, the list is
     * emptied, and GetChatDetail is started with the progress dialog re-enabled. The history is
     * then reloaded from page 0 through checkActiveChat and getAllHistory. This relies on onPause
     * having set loadHistory back to true.
     */
    @Override
    public void onResume() {
        super.onResume();
        GlobalConfig.setChats = true;
        try {
            lastSynk = 0;
            Log.d("ActivityOptionLatestPlanUpdate onResume", "ActivityOptionLatestPlanUpdate onResume");
            latestPlanUpdateCurrentPage = -1;
            latestPlanUpdateTotalPage = 0;
            loadAgain = true;
            // The adapter is notified after the clear, so it does not keep showing rows that have
            // been removed from its list.
            if (historyChat != null) {
                if (historyChat.size() > 0) {
                    historyChat.clear();
                    activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                }
            }
            // Offline, nothing is loaded and the emptied list stays empty until the next resume.
            if (GlobalConfig.checkInternetConnection(getApplicationContext())) {
                isFirstTimeLoadingPage = false;
                new GetChatDetail().execute();
            } else {
                Toast networkError = Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                networkError.setGravity(Gravity.CENTER, 0, 0);
                networkError.show();
            }
        } catch (Exception e) {
            Log.e("ActivityOptionLatestPlanUpdate onResume Exception", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Loads the first history page for the current chat type, at most once per resume cycle. A
     * missing planId or chatId is reported with a toast, and loadHistory stays false, so no retry
     * happens until onPause.
     */
    public void getAllHistory() {
        if (loadHistory) {
            loadHistory = false;
            if (planChat) {
                if (planId != null) {
                    getHistoryPlan();
                } else {
                    Toast.makeText(getApplicationContext(), "planId is null cant load history", Toast.LENGTH_SHORT).show();
                }
            } else if (groupChat) {
                if (chatId != null) {
                    getHistoryPrivateGroup();
                } else {
                    Toast.makeText(getApplicationContext(), "chatId is null, cant load history", Toast.LENGTH_SHORT).show();
                }
            } else if (privateChat) {
                if (chatId != null) {
                    // Private chats also check whether the other user is a contact, which can
                    // reveal the add-friend bar.
                    getHistoryPrivateGroup();
                    new GetDataUserWhoNeedAdd().execute();    // check whether the other user is already a contact
                } else {
                    Toast.makeText(getApplicationContext(), "chatId is null, cant load history", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //Show Progress Dialog
    public void showProgressDialog() {
        // Shows the blocking progress dialog only until the first load finishes. The dialog object
        // is reused, and the custom layout is set after show(), so it replaces the dialog's
        // standard content.
        if (!isFirstTimeLoadingPage) {

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ChatActivity.this);
            }

            progressDialog.setCancelable(false);

            progressDialog.show();

            progressDialog.setContentView(R.layout.progress_dialog);
        }
    }

    /**
     * Safe to call when no dialog was ever shown; dismissing one that is not showing has no
     * effect.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Picks the sender name from the stored preferences in the order userName, userFullName,
     * userFirstName, skipping null or empty values. Example: if userName is "" and userFullName is
     * "Ann Lee", "Ann Lee" is returned. If every value is null or empty, the userFirstName value
     * is returned as is.
     */
    private String getUserName(Context contexts) {
        String userName = CurrentUserInfo.getUserStringPref(contexts, "userName");
        if (userName != null && !userName.equals("")) {
            return userName;
        }

        String userFullName = CurrentUserInfo.getUserStringPref(contexts, "userFullName");
        if (userFullName != null && !userFullName.equals("")) {
            return userFullName;
        }

        return CurrentUserInfo.getUserStringPref(contexts, "userFirstName");
    }

    /**
     * Reads a stored user preference through the activity context.
     */
    private String getPref(String key) {
        return CurrentUserInfo.getUserStringPref(getContext(), key);
    }

    /**
     * Sends the text to the server and, once the server accepts it, announces it on the socket
     * with the new commentId. Plan chats use the "add-comment" call with planId and a display
     * name; other chats use "customSendMess" with chatId. Nothing is added to historyChat here.
     * The message appears in the list only when a getMessServer event for it reaches onMessage.
     */
    public void postMessageChat(final String messages) {

        Api api = retrofitConnect.provideApi();
        String userId = getPref("userId");
        String token = getPref("token");
        String userName = getUserName(getApplicationContext());
        Call<ServerSRMessage> call;
        if (planChat) {
            call = api.submitChatMessagePlan(token, "add-comment", userId, planId, userName, messages);
        } else {
            call = api.submitChatMessage(token, "customSendMess", userId, chatId, messages);
        }
        call.enqueue(new Callback<ServerSRMessage>() {
            @Override
            public void onResponse(Call<ServerSRMessage> call, Response<ServerSRMessage> response) {
                // A missing body, for example after a non-2xx status, ends with a toast and no
                // socket event.
                if (response.body() == null) {
                    Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reply object routes itself to one of the four callbacks below: success,
                // error, other or exception.
                response.body().execute(new ServerSR.Tasks<ServerSRMessage>() {
                    @Override
                    public void success(ServerSRMessage sr) throws Exception {
                        // Preferences are read again at reply time. The socket payload therefore
                        // carries the name and photo stored when the reply arrives.
                        String userId = getPref("userId");
                        String userFullName = getPref("userFullName");
                        String userPhoto = getPref("src");
                        Log.d("Socket", "sendMessage " + sr.getCommentId());
                        JSONObject payload = new JSONObject();
                        payload.put("id", userId);
                        // The socket payload carries the messages argument of this call.
                        payload.put("mess", messages);
                        payload.put("user", userFullName);
                        payload.put("photo", userPhoto);
                        payload.put("commentId", sr.getCommentId());
                        // The commentId from the server lets other clients delete this message
                        // later through getMessDeleted.
                        SocketSingleton.get(getContext()).getSocket().emit("sendMessClient", payload);
                    }

                    @Override
                    public void error(ServerSRMessage sr) throws Exception {
                        Toast.makeText(getContext(), "Error = " + sr.getError(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void other(ServerSRMessage sr) throws Exception {
                        Toast.makeText(getContext(), "Server other error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void exception(Exception e) {
                        Toast.makeText(getContext(), "Internal error", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ServerSRMessage> call, Throwable t) {
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes one message on the server; plan chats use "deletePlanChatMessage" and other chats
     * "deleteChatMessage". On success, the local Message is marked deleted in place rather than
     * removed, the list is redrawn and the deletion is announced on the socket.
     */
    public void postDeleteChatMessage(final Message message) {
        String token = CurrentUserInfo.getUserStringPref(getContext(), "token");
        Call<ServerSR> call = retrofitConnect.provideApi().deleteChatMessage(token, planChat ? "deletePlanChatMessage" : "deleteChatMessage", message.getCommentId());
        call.enqueue(new Callback<ServerSR>() {
            @Override
            public void onResponse(Call<ServerSR> call, Response<ServerSR> response) {
                if (response.body() == null) {
                    Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                response.body().execute(new ServerSR.Tasks() {
                    @Override
                    public void success(ServerSR sr) {
                        message.delete();
                        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                        // notify the other chat members through the socket
                        socketDeletedChatMessage(message);
                    }

                    @Override
                    public void error(ServerSR sr) {
                        Toast.makeText(getContext(), sr.getError(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void other(ServerSR sr) {
                        Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void exception(Exception e) {
                        Toast.makeText(getContext(), "Internal Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ServerSR> call, Throwable t) {
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Announces a deleted message, sending its commentId and text. Receivers pass these to
     * deleteLocalMessage. With no network, nothing is emitted and no error is shown.
     */
    private void socketDeletedChatMessage(Message message) {
        if (!GlobalConfig.checkInternetConnection(getApplicationContext())) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("messageId", message.getCommentId());
            payload.put("message", message.getMessage());
            SocketSingleton.get(getApplicationContext()).getSocket().emit("sendMessDeleted", payload);
        } catch (Exception e) {
            Log.e("PC-new", "socketDeletedChatMessage()", e);
        }
    }

    /**
     * Requests the plan history page after latestPlanUpdateCurrentPage and puts the returned
     * messages at the front of the list. The callback takes the current page and page total from
     * the reply. A first page additionally stores lastSynk and may start polling. nowLoad is
     * cleared for the duration of the request.
     */
    public void getHistoryPlan() {
        nowLoad = false;
        String token = CurrentUserInfo.getUserStringPref(getApplicationContext(), "token");
        String userId = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
        Api api = retrofitConnect.provideApi();

        Call<ServerResponsePlanChatHistory> call = api.getPlanMessages(token, "feeds_commentPlan", userId, planId, (latestPlanUpdateCurrentPage + 1));
        call.enqueue(new Callback<ServerResponsePlanChatHistory>() {
            @Override
            public void onResponse(Call<ServerResponsePlanChatHistory> call, Response<ServerResponsePlanChatHistory> response) {
                try {
                    // Any exception in this callback, including one from a missing body, is caught
                    // at the end and logged. In that case the flags below are not reset.
                    Log.d("list", response.body().toString());
                    if (response.body().getUserAuth().equals("success")) {
                        Log.d("get history plan", "get history private");
                        chatName = response.body().getList_name();
                        if (chatName != null && !chatName.equals("") && !setHeaderChat) {
                            txtActionbarTitle.setText(chatName);
                            setHeaderChat = false;
                        }
                        //Set Dialog Values
                        latestPlanUpdateTotalPage = response.body().getPage_total();
                        // The current page comes from the server reply, not from a local counter
                        // as in getHistoryPrivateGroup.
                        latestPlanUpdateCurrentPage = response.body().getPage();

                        // Only page 0 starts polling, and page 0 is requested once per resume,
                        // because onResume resets the page to -1. onPause has already cancelled
                        // the previous task.
                        if (latestPlanUpdateCurrentPage == 0) {
                            lastSynk = response.body().getLastsync();
                            Log.d("lastSynk server", String.valueOf(lastSynk));
                            if (planChat || groupChat || privateChat) {
                                if (isTimer) {
                                    callAsynchronousTask();
                                }
                            }
                        }
                        if (historyChat != null) {
                            // Each message gets its deleted state bound before being inserted at
                            // index 0. A page of A, B, C therefore ends up as C, B, A ahead of the
                            // existing rows.
                            for (Message m : response.body().getHtml()) {
                                m.bindDeletedStatus();
                                historyChat.add(0, m);
                            }
                            if (historyChat.size() == 0) {
                                txtNoUpdates.setVisibility(View.VISIBLE);
                            } else {
                                txtNoUpdates.setVisibility(View.GONE);
                            }
                        }
                        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();

                        // Page 0 keeps the default list position. Older pages of at least 30
                        // messages move the selection to index 30, so the row that was at the top
                        // stays in view.
                        if (latestPlanUpdateCurrentPage != 0) {
                            if (response.body().getHtml().size() >= packPageData) {
                                lstUpdatesListView.setSelection(packPageData);
                            }

                        }
                        latestPlanUpdateLoading = false;
                    } else {
                        Toast.makeText(getApplicationContext(), "Error load data from server", Toast.LENGTH_SHORT).show();
                    }
                    // nowLoad is set again whether or not the server reported success, so
                    // scrolling can retry.
                    nowLoad = true;
                    isFirstTimeLoadingPage = true;
                    hideProgressDialog();
                } catch (Exception e) {
                    Log.e("PC-new", "Exception", e);
                }
            }


            // A transport failure clears both loading guards, so the next scroll near the top
            // retries the same page.
            @Override
            public void onFailure(Call<ServerResponsePlanChatHistory> call, Throwable t) {
                hideProgressDialog();
                Log.e("error", t.toString(), t);
                Toast.makeText(getApplicationContext(), "Error load data", Toast.LENGTH_SHORT).show();
                latestPlanUpdateLoading = false;
                nowLoad = true;
            }
        });
    }

    /**
     * Requests the private or group history page after latestPlanUpdateCurrentPage. Pages are
     * counted locally: each successful reply increments the counter, whether or not more pages
     * exist. pagesExist "1" means the reply carries messages to insert. Any other value stops
     * further page loads through loadAgain.
     */
    public void getHistoryPrivateGroup() {
        nowLoad = false;
        String token = CurrentUserInfo.getUserStringPref(getApplicationContext(), "token");
        String userId = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
        Api api = retrofitConnect.provideApi();

        Call<ServerResponsePrivateGroupChatHistory> call = api.getPeopleChatMessages(token, "customGetMess", userId, chatId, (latestPlanUpdateCurrentPage + 1));
        call.enqueue(new Callback<ServerResponsePrivateGroupChatHistory>() {
            @Override
            public void onResponse(Call<ServerResponsePrivateGroupChatHistory> call, Response<ServerResponsePrivateGroupChatHistory> response) {
                // A missing body resets the dialog and both loading guards, so a later scroll can
                // retry.
                if (response.body() == null) {
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "Error load data from server", Toast.LENGTH_SHORT).show();
                    latestPlanUpdateLoading = false;
                    nowLoad = true;
                    return;
                }
                if (response.body().getUserAuth().equals("success")) {
                    chatName = response.body().getChatName();
                    Log.d("get history private", "get history private");
                    if (chatName != null && !chatName.equals("") && !setHeaderChat) {
                        txtActionbarTitle.setText(chatName);
                        setHeaderChat = false;
                    }

                    // Checked before the increment below. Example: after onResume the page is -1,
                    // so -1 + 1 == 0 marks this reply as the first page, and lastSynk and polling
                    // are handled here.
                    if (latestPlanUpdateCurrentPage + 1 == 0) {
                        lastSynk = response.body().getLastsync();
                        Log.d("lastSynk server", String.valueOf(lastSynk));
                        if (planChat || groupChat || privateChat) {
                            if (isTimer) {
                                callAsynchronousTask();
                            }
                        }

                    }
                    // From here on the counter names the page just received: 0 for the first
                    // reply, 1 for the next older one, and so on.
                    latestPlanUpdateCurrentPage++;
                    Log.d("get history private size", String.valueOf(response.body().getData().size()));
                    if (response.body().getPagesExist().equals("1")) {

                        if (historyChat != null) {
                            for (Message m : response.body().getData()) {
                                m.bindDeletedStatus();
                                historyChat.add(0, m);
                            }
                            if (historyChat.size() == 0) {
                                txtNoUpdates.setVisibility(View.VISIBLE);
                            } else {
                                txtNoUpdates.setVisibility(View.GONE);
                            }
                            activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();

                            // After the increment, a value other than 0 means an older page was
                            // inserted. The selection then keeps the previously visible rows in
                            // place once 30 or more messages arrive.
                            if (latestPlanUpdateCurrentPage != 0) {
                                if (response.body().getData().size() >= packPageData)
                                    lstUpdatesListView.setSelection(packPageData);
                            }
                            latestPlanUpdateLoading = false;
                        }
                    } else {
                        if (historyChat != null) {
                            if (historyChat.size() > 10) {
                                Toast.makeText(getApplicationContext(), "No more message history to show", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // In this branch latestPlanUpdateLoading is left set, but loadAgain is now
                        // false, so loadLatestPlansUpdates refuses private and group loads either
                        // way until the next onResume.
                        loadAgain = false;
                    }
                    isFirstTimeLoadingPage = true;
                    hideProgressDialog();
                } else {
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "Error load data from server", Toast.LENGTH_SHORT).show();
                }
                nowLoad = true;
            }

            // Failures show no toast; only the dialog and the loading guards are reset.
            @Override
            public void onFailure(Call<ServerResponsePrivateGroupChatHistory> call, Throwable t) {
                hideProgressDialog();
                Log.e("error", t.toString());
                latestPlanUpdateLoading = false;
                nowLoad = true;
            }
        });
    }


    /**
     * Leaving the screen drops the socket connection and its listeners and re-arms getAllHistory
     * for the next resume. It also clears typing names and cancels the polling task for any chat
     * type.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            disconnectUser();
            loadHistory = true;
            if (nameListIsTypinig != null) {
                nameListIsTypinig.clear();
            }
            if (planChat || groupChat || privateChat) {
                // If no polling task was ever created, this call throws; the exception is caught
                // and logged after the steps above have already run.
                doAsynchronousTask.cancel();
            }

            Log.d("ActivityOptionLatestPlanUpdate onPause", "ActivityOptionLatestPlanUpdate onPause");
        } catch (Exception e) {
            Log.e("ActivityOptionLatestPlanUpdate onPause Exception", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Cancels both timers, empties state, disconnects the socket and sets the view fields to null.
     * Callbacks that arrive later find null fields, which most of them either check or catch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            latestPlanUpdateCurrentPage = -1;
            latestPlanUpdateTotalPage = 0;
            // After this cancel, schedule calls on timer would throw, which is why
            // callAsynchronousTask checks isDestroyed first.
            t.cancel();
            timer.cancel();
            historyChat.clear();
            firstStart = 0;
            lastSynk = 0;
            loadHistory = true;
            disconnectUser();
            if (nameListIsTypinig != null) {
                nameListIsTypinig.clear();
            }
            if (planChat || groupChat || privateChat) {
                doAsynchronousTask.cancel();
            }
            etxtComment = null;
            txtHeaderUpdates = null;
            btnSubmit = null;
            lstUpdatesListView = null;
            historyChat = null;
            activityOptionsLatestPlanUpdateListAdapter = null;
            progressDialog = null;
            commentsPopupView = null;
            commentsPopupWindow = null;
            comment = null;
            System.gc();
        } catch (Exception e) {
            Log.e("onDestroy", e.toString());
        }
    }


    /**
     * Schedules SystemMessages with no initial delay and then every 10 seconds. The TimerTask
     * thread only posts to handler, so each AsyncTask is started on the main thread. A tick starts
     * a new task even if the previous one has not finished.
     */
    public void callAsynchronousTask() {
        // onDestroy cancels timer; a history reply arriving later must not schedule on it.
        if (isDestroyed()) return;
        // The task is kept in a field so that onPause and onDestroy can cancel it. A second call
        // replaces the reference, and the earlier task can then no longer be cancelled through it.
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new SystemMessages().execute();
                        } catch (Exception e) {
                            Log.e("error", e.toString());
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 10000); //execute every 10 seconds
    }

    /**
     * Registers every chat listener on the shared socket and then connects. disconnectUser calls
     * off(), which removes all listeners, so this has to run again on every resume;
     * checkActiveChat("1") does that.
     */
    public void imChat() {
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("connect_error", onConnectError);
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("connect_timeout", onConnectError);
        // Registered with once: it runs for the first connect after each imChat call, and that is
        // when the room is joined.
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().once("connect", onConnectEvent);
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("getMessServer", onMessage);
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("typining", onTypining);
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("stopTyping", stopTypining);
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("connectRoom", connectRoom);
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("disconnectRoom", disconnectRoom);
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("getMessDeleted", getMessDeleted);
        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("disconnect", disconnect);

        SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().connect();
    }

    /**
     * Marks every message from nameUser with type 3 (another user) as online "2", updating only
     * rows whose status is "0" or "1", and then redraws the list. Example: rows from "Ann" with
     * online "0" and "2" both end up as "2".
     */
    public void checkStatusUser(String nameUser) {
        int pos = 0;
        for (Message m : historyChat) {
            // type 3 is a message from another user
            if (m.type == 3) {
                if (nameUser.equals(m.getName())) {
                    if (m.getOnline().equals("0") || m.online.equals("1")) {
                        m.online = "2";
                        // set writes back the same object that was just changed, so the list
                        // content is unchanged by this call itself.
                        historyChat.set(pos, m);
                    }
                }
            }
            pos++;
        }
        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the sender's name to the front of the typing list if it is not there yet, then builds
     * the label. Example: the list [B, A] gives ", B, A is typing...", and removing the first ", "
     * leaves "B, A is typing...". A single name gets no separator: "A is typing...". If an
     * exception occurs, the label is just " is typing...".
     */
    public String createTextIsTypining(JSONObject obj) {
        String isTypining = "";
        String space = "";
        try {
            // The loop runs once per key in obj, but it always checks the same "user" value, so at
            // most one name is added.
            for (int i = 0; i < obj.length(); i++) {
                if (!nameListIsTypinig.contains(obj.getString("user"))) {
                    nameListIsTypinig.add(0, obj.getString("user"));
                }
            }
            if (nameListIsTypinig.size() > 1)
                space = ", ";
            for (String s : nameListIsTypinig) {
                isTypining = isTypining + space + s;
            }
        } catch (Exception e) {
            Log.e("createTextIsTypining", e.toString());
        }
        isTypining = isTypining + " is typing...";
        return isTypining.replaceFirst(", ", "");
    }

    /**
     * Removes the name and returns the label of those still typing, in the form of
     * createTextIsTypining ("B, A is typing..."), or an empty string when nobody is left, so that
     * stopTypining hides the label.
     */
    public String removeIsTypining(JSONObject obj) {
        String isTypining = "";
        try {
            // Removing at index i moves the next element into that slot, which the loop then
            // skips. createTextIsTypining never adds a name twice, so at most one entry matches
            // anyway.
            for (int i = 0; i < nameListIsTypinig.size(); i++) {
                if(obj.getString("user").equals(nameListIsTypinig.get(i))) {
                    nameListIsTypinig.remove(i);

                }
            }
            for (String s : nameListIsTypinig) {
                isTypining = isTypining + ", " + s;
            }
            if (!isTypining.equals(""))
                isTypining = isTypining.replaceFirst(", ", "") + " is typing...";
        } catch (Exception e) {
            Log.e("removeIsTypining", e.toString());
        }
        return isTypining;
    }

    /**
     * Marks the first message whose commentId matches as deleted and redraws the list. Messages
     * without a commentId are skipped. If nothing matches, nothing happens.
     */
    public void deleteLocalMessage(String commentId, String content) {
        for (Message m : historyChat) {
            if(m.getCommentId() != null) {
                if(m.getCommentId().equals(commentId)) {
                    m.delete();
                    activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Builds a Message from a socket event and appends it at the end of the list. Messages from
     * the current user get type 2, which the long-click menu offers for deletion; all others get
     * type 3. isRead is set to "true", so setReadMessageInList never schedules a refresh for these
     * rows.
     */
    public void updateChatList(String from, String commentId, String user, String mess, String date, String photo, String onlineString) {
        Message message = new Message();
        if(from.equals(CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId"))) {
            message.type = 2;
        } else {
            message.type = 3;
        }
        message.online = onlineString;
        message.setName(user);
        message.setIsRead("true");
        message.setMessage(mess);
        message.setCommentId(commentId);
        message.setDate(date);
        message.setProfile_img(photo);
        message.bindDeletedStatus();
        if (historyChat != null) {
            historyChat.add(message);
        }
        if (activityOptionsLatestPlanUpdateListAdapter != null) {
            activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
        }
        // Every incoming socket message scrolls to the bottom, even if the user was reading older
        // history.
        scroollBottom();
    }

    /**
     * The scroll runs 100 ms later on the list's own handler, after the adapter has been notified
     * of the new rows. setSelection jumps to the end and smoothScrollToPosition then animates the
     * rest. The empty catch only covers posting the runnable.
     */
    public void scroollBottom() {
        try {
            lstUpdatesListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lstUpdatesListView.setSelection(lstUpdatesListView.getCount());
                    lstUpdatesListView.smoothScrollToPosition(lstUpdatesListView.getCount());
                }
            }, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the whole stream with the platform's default charset and concatenates the lines with
     * no separators. Example: "a\nb\n" becomes "ab". The stream is closed even when reading fails.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }

    /**
     * Handles a typing event from another user. The socket arguments are turned into a JSON array
     * with Gson; on Android, each org.json JSONObject argument serialises with its map under
     * "nameValuePairs", so every element is unwrapped from that key. View work is posted to the UI
     * thread.
     */
    private Emitter.Listener onTypining = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            final String argsJson = gson.toJson(args);
            Log.d("Socket", "onTypining =" + argsJson);
            try {

                final JSONArray dataArr = new JSONArray(argsJson);
                for (int i = 0; i < dataArr.length(); i++) {
                    final JSONObject nameValuePairs = dataArr.getJSONObject(i).getJSONObject("nameValuePairs");
                    final String userIdTyping = nameValuePairs.getString("id");
                    final String userName = nameValuePairs.getString("user");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Events carrying the current user's own id are ignored.
                            if (userIdTyping.equals(CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId"))) {
                                return;
                            }
                            // The label is shown, and the name recorded, only while the last row
                            // is visible. While the user reads older history, typing events are
                            // dropped.
                            if ((lstUpdatesListView.getLastVisiblePosition() == (activityOptionsLatestPlanUpdateListAdapter.items.size() - 1))) {
                                checkStatusUser(userName);
                                nameUserIsTypining.setText(createTextIsTypining(nameValuePairs));
                                nameUserIsTypining.setVisibility(View.VISIBLE);
                                try {
                                    isKeyboardShown(etxtComment.getRootView());
                                } catch (Exception e) {
                                    Log.e("Socket", "isKeyboardShown", e);
                                }

                            }
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("Socket", "onTypining error", e);

            }
        }
    };
    /**
     * Handles the end of another user's typing. The name is removed, and the label is either
     * hidden or rewritten with the users still typing.
     */
    private Emitter.Listener stopTypining = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            final String argsJson = gson.toJson(args);
            Log.d("Socket", "stopTypining = " + argsJson);
            try {

                final JSONArray dataArr = new JSONArray(argsJson);
                for (int i = 0; i < dataArr.length(); i++) {
                    final JSONObject nameValuePairs = dataArr.getJSONObject(i).getJSONObject("nameValuePairs");
                    final String userIdTyping = nameValuePairs.getString("id");
                    final String userName = nameValuePairs.getString("user");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (userIdTyping.equals(CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId"))) {
                                    return;
                                }

                                // removeIsTypining runs twice when someone is still typing. The
                                // second call finds the name already gone and returns the same
                                // label.
                                if (removeIsTypining(nameValuePairs).equals("")) {

                                    nameUserIsTypining.setVisibility(View.INVISIBLE);
                                } else {
                                    nameUserIsTypining.setText((removeIsTypining(nameValuePairs)));
                                }
                            }
                        });
                }

            } catch (Exception e) {
                Log.e("Socket", "stopTypining error", e);

            }

        }
    };
    /**
     * Runs 1000 ms after the last text change. Unless an editor action has already cleared
     * mTyping, it sends "stopTyping" once and clears mTyping, so the next keystroke sends
     * "typining" again.
     */
    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mTyping)
                return;

            mTyping = false;

            JSONObject payload = new JSONObject();
            try {
                payload.put("id", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId"));
                payload.put("user", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userFullName"));
                SocketSingleton.get(getApplicationContext()).getSocket().emit("stopTyping", payload);
            } catch (Exception e) {
                Log.e("onTypingTimeout error", e.toString());
            }
        }
    };

    /**
     * For each deletion event, deleteLocalMessage runs on the UI thread with the messageId, so
     * every client marks the same row deleted.
     */
    private Emitter.Listener getMessDeleted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            final String argsJson = gson.toJson(args);
            Log.d("Socket", "getMessDeleted = " + argsJson);
            try {

                final JSONArray dataArr = new JSONArray(argsJson);
                for (int j = 0; j < dataArr.length(); j++) {
                    final JSONObject nameValuePairs = dataArr.getJSONObject(j).getJSONObject("nameValuePairs");
                    final String id = nameValuePairs.getString("messageId");
                    final String message = nameValuePairs.getString("message");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteLocalMessage(id, message);
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("Socket", "getMessDeleted error", e);
            }
        }
    };
    /**
     * Only logged; leaving a room changes nothing on this screen.
     */
    private Emitter.Listener disconnectRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("Socket", "disconnectRoom");
        }
    };
    private Emitter.Listener disconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("Socket", "in disconnect");
            } catch (Exception e) {
                Log.e("Socket", "disconnect exception", e);
            }
        }
    };
    /**
     * Turns each "getMessServer" event into a list row. The sender's online flag is "2" for other
     * users and "0" for the current user. The other sender's earlier rows are marked online first.
     * The row is dated with the local current time, not a time from the event.
     */
    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            final String argsJson = gson.toJson(args);
            Log.d("Socket", "onMessage = " + argsJson);
            try {
                final JSONArray dataArr = new JSONArray(argsJson);
                for (int j = 0; j < dataArr.length(); j++) {
                    final JSONObject nameValuePairs = dataArr.getJSONObject(j).getJSONObject("nameValuePairs");
                    final String id = nameValuePairs.getString("id");
                    final String mess = nameValuePairs.getString("mess");
                    final String user = nameValuePairs.getString("user");
                    final String photo = nameValuePairs.getString("photo");
                    final String commentId = nameValuePairs.getString("commentId");
                    // A one-element array carries the chosen flag into the UI-thread runnable.
                    final String[] flag_online = new String[1];
                    if (!id.equals(CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId"))) {
                        flag_online[0] = "2";
                    } else {
                        flag_online[0] = "0";
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!id.equals(CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId"))) {
                                checkStatusUser(user);
                            }
                            updateChatList(id, commentId, user, mess, new DateOperation().getCurrentTime(), photo, flag_online[0]);
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("Socket", "onMessage error", e);
            }
        }
    };
    /**
     * Only logs the user ids in each event; nothing in the UI changes.
     */
    private Emitter.Listener connectRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            final String argsJson = gson.toJson(args);
            Log.d("Socket", "connectRoom");
            try {

                JSONArray dataArr = new JSONArray(argsJson);
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject nameValuePairs = dataArr.getJSONObject(i).getJSONObject("nameValuePairs");
                    Log.d("chat", nameValuePairs.getString("userId"));
                }

            } catch (Exception e) {
                Log.e("Socket", "connectRoom error", e);
            }
        }
    };
    /**
     * Joins the chat's room by emitting "connectRoom" with chatId and userId. It also sets
     * isConnect again, so that a later connection error shows its toast once more. A missing
     * userId, or a chatId that is null, empty or the text "null", shows a toast instead of
     * joining. A plan chat opened without a chatId ends up there.
     */
    private Emitter.Listener onConnectEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.d("Socket", "onConnectEvent");

                for (Object arg : args) {

                    Log.d("Socket", "onConnectEvent error" + arg.toString());
                }
                isConnect = true;

                JSONObject payload = new JSONObject();
                final String userID = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
                if (userID != null) {
                    if (chatId != null && !chatId.equals("null") && !chatId.equals("")) {
                        payload.put("chatId", chatId);
                        payload.put("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId"));
                        SocketSingleton.get(getApplicationContext()).getSocket().emit("connectRoom", payload);
                        Log.d("chat", "onConnect");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Have not chatId, connect room error", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Have not userID,  connect room error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("Socket", "onConnectEvent error", e);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "On connect error", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                try {
                    for (Object arg : args) {
                        if (arg instanceof Exception) {
                            Log.d("Socket", "onConnectEvent err - " + ((Exception) arg).getMessage());
                        } else {
                            Log.d("Socket", "onConnectEvent arg - " + arg.toString());
                        }
                    }
                } catch (Exception e2) {
                    Log.e("Socket", "onConnectEvent args Exception", e2);
                }
            }
        }
    };

    /**
     * Shows the error toast only on the first failure after a successful connect. isConnect stays
     * false until onConnectEvent sets it again, so repeated retries do not stack toasts.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("Socket", "onConnectError");
            if (isConnect) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext().getApplicationContext(), "Connect to node error", Toast.LENGTH_SHORT).show();
                    }
                });
                isConnect = false;
            }
            try {
                for (Object arg : args) {
                    if (arg instanceof Exception) {
                        Log.d("Socket", "onConnectError err - " + ((Exception) arg).getMessage());
                    } else {
                        Log.d("Socket", "onConnectError arg - " + arg.toString());
                    }
                }
            } catch (Exception e2) {
                Log.e("Socket", "onConnectError args Exception", e2);
            }
        }
    };

    /**
     * Removes every listener, disconnects and closes the shared socket. Any failure is shown to
     * the user as a toast with the exception text.
     */
    public void disconnectUser() {
        try {

            Log.d("FaceToFace begin", "begin disconnect");
            SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().off();
            SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().disconnect();
            SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext().getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.e("FaceToFace exception", e.toString());
        }
    }

    /**
     * Applies the active flag from GetChatDetail. "0" turns the screen into a read-only view: it
     * removes the click listeners, blocks focus on the input, greys the send and attach icons,
     * clears isTimer so history loads without polling, and disconnects. "1" connects the socket,
     * shows the input bar and sets isTimer before loading history, so the first page starts
     * polling. Any other value does nothing.
     */
    public void checkActiveChat(String active) {
        switch (active) {
            case "0":
                _linear_action_bar_title_container.setOnClickListener(null);
                lstUpdatesListView.setOnItemClickListener(null);
                attachmentFiles.setOnClickListener(null);
                etxtComment.setFocusable(false);
                etxtComment.setHint(getString(R.string.you_leaved_chat));
                btnSubmit.setOnClickListener(null);
                img_action_bar_right_icon_click.setOnClickListener(null);
                btnSubmit.setBackgroundResource(R.drawable.new_send_ac_not_active);
                new_attach_ac.setImageResource(R.drawable.new_attach_ac_not_active);
                lstUpdatesListView.setOnItemLongClickListener(null);
                isTimer = false;
                getAllHistory();
                disconnectUser();
                break;
            case "1":
                imChat();
                type_text.setVisibility(View.VISIBLE);
                isTimer = true;
                getAllHistory();
                // imChat has just called connect. If the socket still reports not connected,
                // connect is called again and the two error listeners are registered once more.
                if (!SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().connected()) {
                    SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().connect();
                    SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("connect_error", onConnectError);
                    SocketSingleton.get(getApplicationContext().getApplicationContext()).getSocket().on("connect_timeout", onConnectError);
                }
                break;
        }
    }


    /**
     * super.onBackPressed already finishes the activity. Entries flagged backToHome also start
     * HomeScreen with NEW_TASK and CLEAR_TOP.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (backToHome) {
            GlobalConfig.setChats = true;
            Intent intent = new Intent(ChatActivity.this, HomeScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Fetches the chat's owner, type, plan and active flag for chatId, and hands the active flag
     * to checkActiveChat on the UI thread. That hand-off starts history loading and decides
     * whether the socket connects. The progress dialog opened in onPreExecute stays up until a
     * history callback or a failed detail request closes it.
     */
    class GetChatDetail extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://chat-server.example/api/userDetails.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("type", "getChatDetail"));
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));
                nameValuePairs.add(new BasicNameValuePair("chatId", chatId));
                Log.d("PC_new", "naveValuePairs = " + nameValuePairs.toString());
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    String jsonResponse = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", jsonResponse);

                    JSONObject jObj = new JSONObject(jsonResponse);
                    String userAuth = jObj.getString("userAuth");

                    if (userAuth.equals("success")) {

                        JSONArray jsonData = jObj.getJSONArray("data");
                        // Only the first element of "data" is read. An empty array throws and ends
                        // in the catch, and the task returns false.
                        JSONObject listDetails = jsonData.getJSONObject(0);

                        // get detail chat
                        detail_chat_owner_id = listDetails.getString("ownerId");
                        detail_chat_type = listDetails.getString("type");
                        detail_plan_id = listDetails.getString("planId");
                        // Read as a string and compared with "0" and "1" in checkActiveChat. Any
                        // other value leaves the screen idle.
                        final String active = listDetails.getString("active");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkActiveChat(active);
                            }
                        });
                        return true;

                    } else {
                        // set error 
                        publishProgress(jObj.getString("message"));
                    }

                } else {
                    publishProgress("Loading latest system messages failed.");
                }

            } catch (Exception exception) {
                Log.e("error", exception.toString());
                exception.printStackTrace();
                publishProgress(exception.getLocalizedMessage());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // From here on showProgressDialog does nothing. The dialog opened in onPreExecute is
            // dismissed by the history callbacks, or here when the detail request fails.
            isFirstTimeLoadingPage = true;
            try {
                if (!success.booleanValue()) {
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "Error load data from server", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        }
    }

    //To Upload File
    class UploadFile extends AsyncTask<Void, String, Boolean> {

        /**
         * Copies taken when the task is created, so later edits to the popup do not change a
         * running upload.
         */
        String uploadFilePath, uploadFileComments;

        public UploadFile(String uploadFilePath, String uploadFileComments) {
            this.uploadFilePath = uploadFilePath;
            this.uploadFileComments = uploadFileComments;
        }

        /**
         * Sets up the shared upload dialog as a 0 to 100 horizontal bar and shows it. The dialog
         * cannot be cancelled, so it stays until this task dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (uploadProgressDialog == null) {
                uploadProgressDialog = new ProgressDialog(ChatActivity.this, AlertDialog.THEME_HOLO_DARK);
            }

            uploadProgressDialog.setTitle("File Uploading");
            uploadProgressDialog.setMessage("Please wait...");
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setMax(100);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();

                HttpPost httpPost = null;
                // Group chats, and private chats that are not plan chats, go to the chat upload
                // endpoint with chatId. Only a plain plan chat goes to the plan endpoint with
                // listId. With no chat flag set, httpPost stays null and the catch branch below
                // handles it.
                if (groupChat || (privateChat && !planChat)) {
                    httpPost = new HttpPost("https://chat-server.example/api/fileUploadChat.php?");
                } else if (!groupChat && !privateChat && planChat) {
                    httpPost = new HttpPost("https://chat-server.example/api/fileUploadPlan.php?");
                }

                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ChatActivity.this, "token"));

                // The file at the given path is streamed as the "files" part.
                final File file = new File(uploadFilePath);

                FileBody fileBody = new FileBody(file);

                // Progress is reported as a whole percentage of the body size. Example: 512000 of
                // 2048000 bytes gives 0.25 × 100 = 25, published as "25".
                CustomMultiPartEntity custommultipartentity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // Reports the upload progress as a percentage of the total size
                        try {
                            Log.d("ActivityOptionsPlanFiles UploadFile transferred", "ActivityOptionsPlanFiles UploadFile transferred");
                            Log.d("on HandleIntent", "on Handle Intent" + (int) ((num / (float) totalSize * 100)));

                            publishProgress("" + (int) ((num / (float) totalSize) * 100));
                        } catch (Exception e) {
                            Log.e("ActivityOptionsPlanFiles UploadFile transferred Exception", "ActivityOptionsPlanFiles UploadFile transferred Exception");
                            e.printStackTrace();
                        }

                    }
                });
                custommultipartentity.addPart("type", new StringBody("POST"));
                custommultipartentity.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(ChatActivity.this, "userId")));
                custommultipartentity.addPart("userEmail", new StringBody(CurrentUserInfo.getUserStringPref(ChatActivity.this, "userEmail")));
                if (groupChat || (privateChat && !planChat)) {
                    custommultipartentity.addPart("chatId", new StringBody(chatId));
                } else if (!groupChat && !privateChat && planChat) {
                    custommultipartentity.addPart("listId", new StringBody(planId));
                }
                custommultipartentity.addPart("comments", new StringBody(uploadFileComments));
                custommultipartentity.addPart("files", fileBody);
                custommultipartentity.addPart("share", new StringBody("true"));
                // Set before execute, because the listener reads totalSize as soon as bytes start
                // moving.
                totalSize = custommultipartentity.getContentLength();
                Log.d("Total size", "" + totalSize);

                //Set Request Entity
                httpPost.setEntity(custommultipartentity);
                //Make HTTP Request
                HttpResponse response = httpClient.execute(httpPost);

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    String jsonResponse = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", jsonResponse);

                    JSONObject jObj = new JSONObject(jsonResponse);
                    String userAuth = jObj.getString("userAuth");
                    if (userAuth.equals("success")) {

                        final String message = jObj.getString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        });

                        Log.d("upload", message);
                        return true;
                    } else {
                        final String message = jObj.getString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.d("upload", message);
                        return false;
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "File uploading failed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                }
            } catch (Exception exception) {
                Log.d("upload", exception.toString());

                // The exception branch shows the generic file-format message and dismisses the
                // dialog itself; onPostExecute(false) dismisses it again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.uknown_format_file), Toast.LENGTH_SHORT).show();
                        uploadProgressDialog.dismiss();
                    }
                });
            }

            return false;
        }

        /**
         * Runs on the UI thread with the percentage text. A value that does not parse also closes
         * the upload popup.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.setProgress(Integer.parseInt(values[0]));
                }
            } catch (Exception exception) {
                Log.e("exception", exception.toString());

                if (uplaodFilePopup != null) {
                    uplaodFilePopup.dismiss();
                }
            }
        }

        /**
         * On success, the dialog is closed and its progress reset to 0 for the next upload, the
         * popup is closed, and the comment, file label and path are cleared. On failure, only the
         * dialog closes, so the chosen path and comment remain for another try.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                    uploadProgressDialog.setProgress(0);
                }
                if (uplaodFilePopup != null) {
                    //Close Popup on upload file click
                    uplaodFilePopup.dismiss();
                }
                if (etxtUploadFileCommnets != null) {
                    etxtUploadFileCommnets.setText("");
                }

                if (txtSelectFile != null)
                    txtSelectFile.setText("");

                uploadFilePath = null;
            } else {

                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                }
            }

        }
    }

    /**
     * Asks whether the other user of a private chat is already a contact. contactCheck "0" means
     * not yet: the user's email, name and image URL are stored and the task returns true. Every
     * other reply returns false, and the add-friend bar stays hidden.
     */
    class GetDataUserWhoNeedAdd extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://chat-server.example/api/userDetails.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));
                nameValuePairs.add(new BasicNameValuePair("chatId", chatId));
                nameValuePairs.add(new BasicNameValuePair("type", "contactCheck"));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    String jsonResponse = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", jsonResponse);

                    JSONObject jObj = new JSONObject(jsonResponse);
                    String userAuth = jObj.getString("userAuth");
                    if (userAuth.equals("success")) {
                        String contactCheck = jObj.getString("contactCheck");
                        if (contactCheck.equals("0")) {
                            JSONObject jsonData = jObj.getJSONObject("data");

                            // Written on the background thread and read in onPostExecute on the UI
                            // thread once the task has finished.
                            saveUserEmail = jsonData.getString("userEmail");
                            saveUserFullName = jsonData.getString("userFullName");
                            saveImageUrl = jsonData.getString("imgURL");

                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                publishProgress(exception.getLocalizedMessage());
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        /**
         * Fills the add-friend bar with the user's photo (a placeholder if loading fails) and
         * name, then expands it with mode 0.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                if (activityOptionsLatestPlanUpdateListAdapter != null) {
                    activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                }
                Picasso.get()
                        .load(saveImageUrl)
                        .error(R.drawable.ic_placeholder_pro)
                        .into(add_friend_user_image);

                add_friend_user_name.setText(saveUserFullName);
                animateAddUserBar(add_new_user, 0);
            }
        }
    }

    /**
     * Creates a contact for the current user. Only the userId, name and email are sent in the
     * request. The server's message is shown as a toast either way, and onPostExecute does nothing
     * more.
     */
    class CreateNewAddress extends AsyncTask<Void, String, Boolean> {
        private String name, email, mobilePhone, workPhone, company, additionalInfo;

        private CreateNewAddress(String name, String email, String mobilePhone, String workPhone, String company, String additionalInfo) {
            this.name = name;
            this.email = email;
            this.mobilePhone = mobilePhone;
            this.workPhone = workPhone;
            this.company = company;
            this.additionalInfo = additionalInfo;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://chat-server.example/api/createContactProcess.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ChatActivity.this, "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(ChatActivity.this, "userId")));
                nameValuePairs.add(new BasicNameValuePair("contactName", name));
                nameValuePairs.add(new BasicNameValuePair("contactEmail", email));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    String jsonResponse = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", jsonResponse);

                    JSONObject jObj = new JSONObject(jsonResponse);
                    String userAuth = jObj.getString("userAuth");
                    if (userAuth.equals("success")) {
                        final String message = jObj.getString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                            }
                        });
                        return true;
                    } else {
                        final String message = jObj.getString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Creating new address failed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                publishProgress(exception.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

    /**
     * One poll for system messages newer than lastSynk. The request type and id follow the same
     * chat-type rules as UploadFile. Parsed rows are collected in newMessages on the background
     * thread and appended to historyChat only in onPostExecute, on the UI thread.
     */
    class SystemMessages extends AsyncTask<Void, String, Boolean> {
        /**
         * Private to each task, so overlapping polls never share a list.
         */
        private final ArrayList<Message> newMessages = new ArrayList<Message>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://chat-server.example/api/userDetails.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

                if (groupChat || (privateChat && !planChat)) {
                    nameValuePairs.add(new BasicNameValuePair("type", "getSystemMessagesByChat"));
                } else if (!groupChat && !privateChat && planChat) {
                    nameValuePairs.add(new BasicNameValuePair("type", "getSystemMessagesByPlan"));
                }

                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));
                if (groupChat || (privateChat && !planChat)) {
                    // A null chatId is left out of the request rather than sent.
                    if (chatId != null) {
                        nameValuePairs.add(new BasicNameValuePair("chatId", chatId));
                    }
                } else if (!groupChat && !privateChat && planChat) {
                    nameValuePairs.add(new BasicNameValuePair("planId", planId));
                }

                // Sends the marker from the last successful history page or poll. Example: history
                // page 0 stores 0 after a fresh resume if the server returns 0, and each
                // successful poll then replaces it with the server's new value.
                nameValuePairs.add(new BasicNameValuePair("lastsync", String.valueOf(lastSynk)));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    String jsonResponse = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", jsonResponse);

                    JSONObject jObj = new JSONObject(jsonResponse);
                    String userAuth = jObj.getString("userAuth");

                    // lastSynk is replaced on every successful reply, even when no new messages
                    // come back. The next poll asks only for what came after it.
                    if (userAuth.equals("success")) {
                        // get timer
                        lastSynk = jObj.getInt("lastsync");

                        // new system messages
                        JSONArray jsonArray = jObj.getJSONArray("html");

                        // The task returns true only when at least one message arrived. Empty
                        // polls therefore do not redraw the list or scroll.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject jSONObject = jsonArray.getJSONObject(index);
                                if (jSONObject != null) {

                                    Message message = new Message();

                                    // The server's type decides how the adapter draws the row and
                                    // how long-click treats it.
                                    message.setType(jSONObject.getInt("type"));
                                    message.setName(jSONObject.getString("name"));
                                    message.setMessage(jSONObject.getString("message"));
                                    message.setDate(jSONObject.getString("date"));
                                    message.setProfile_img(jSONObject.getString("profile_img"));

                                    // Messages without "attComments" get "..." instead of being
                                    // left unset.
                                    if (jSONObject.has("attComments")) {
                                        message.setAttComments(jSONObject.getString("attComments"));
                                    } else {
                                        message.setAttComments("...");
                                    }

                                    if (jSONObject.has("actId")) {
                                        message.setActId(jSONObject.getString("actId"));
                                    }

                                    if (jSONObject.has("fileIcon")) {
                                        message.setFile_icon(jSONObject.getString("fileIcon"));
                                    }

                                    if (jSONObject.has("url")) {
                                        message.setUrl(jSONObject.getString("url"));
                                    }

                                    message.bindDeletedStatus();
                                    newMessages.add(message);
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }

                    } else {

                        // set error
                        publishProgress(jObj.getString("message"));
                    }

                } else {
                    publishProgress("Loading latest system messages failed.");
                }

            } catch (Exception exception) {
                Log.e("error", exception.toString());
                exception.printStackTrace();
                publishProgress(exception.getLocalizedMessage());
            }

            return false;
        }

        /**
         * On the UI thread, the new messages are appended at the end in server order. The list is
         * redrawn, scrolled to the bottom, and the empty-chat label is updated. Any exception, for
         * example after onDestroy has nulled the list, is logged.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                if (success) {
                    if (historyChat != null) {
                        historyChat.addAll(newMessages);
                    }
                    if (activityOptionsLatestPlanUpdateListAdapter != null) {
                        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                    }
                    scroollBottom();

                    if (historyChat.size() == 0) {
                        txtNoUpdates.setVisibility(View.VISIBLE);
                    } else {
                        txtNoUpdates.setVisibility(View.GONE);
                    }


                }
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        }
    }

}
