/*
 * Shows a plan's chat as a list and keeps it current from three sources: paged history fetched
 * with Retrofit, live messages, typing and deletion events over the shared socket, and a
 * ten-second HTTP poll for system messages. onResume clears the list and runs GetChatDetail, whose
 * answer goes to checkActiveChat: an active chat registers the socket listeners, loads page 0 and,
 * when that page arrives, starts the poll; an inactive one turns input off and loads history
 * read-only. Scrolling near the top fetches older pages, which go in at the front of historyChat,
 * while live and polled messages are appended at the end. historyChat is the adapter's own list
 * and is changed from UI-thread callbacks; outgoing comments go to the server first and then to
 * the socket, and onPause and onDestroy drop the socket and stop the poll.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.nkzawa.emitter.Emitter;
import com.google.gson.Gson;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ChatUserList;
import com.evnolin.plancentralpub.activities.FileDialog;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.http.CustomMultiPartEntity;
import com.evnolin.plancentralpub.socket.SocketSingleton;
import com.evnolin.plancentralpub.utilityclasses.DateOperation;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.pojo.Message;
import model.pojo.ServerResponsePlanChatHistory;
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

import push.NotificationObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

import view.adapters.NewActivityOptionsLatestPlanUpdateListAdapter;
import view.popups.MultiAttachments;

/**
 * The host must set myPlan and call setActionbarView before the view is created. onCreateView
 * dereferences actionbarView, and a null there makes it log the exception and return null. The
 * history load, uploads and attachment popup all read myPlan.plan_id.
 */
public class ActivityOptionLatestPlanUpdate extends Fragment {

    private View activityOptionLatestPlanUpdateView;

    private EditText etxtComment;

    private String comment;

    private TextView txtHeaderUpdates, txtNoUpdates;

    private View commentsPopupView;

    private PopupWindow commentsPopupWindow;

    private Context thisContext;

    /**
     * The same list instance is handed to the adapter, so any change here shows after
     * notifyDataSetChanged. Each history page is inserted at index 0, one message at a time, so it
     * lands above what is shown in the reverse of the order the server sent it. Live and polled
     * messages are appended at the end.
     */
    private ArrayList<Message> historyChat;

    private NewActivityOptionsLatestPlanUpdateListAdapter activityOptionsLatestPlanUpdateListAdapter;

    private ListView lstUpdatesListView;

    /**
     * When this is null at onResume, GetChatDetail is not started, so the list stays empty and the
     * socket is never joined.
     */
    public Plan myPlan;

    private View actionbarView;

    private ImageView imgActionbarSetting;

    private Gson gson;

    private RelativeLayout attachmentFiles;
    private Button btnSubmit;
    private Button btnStart;
    private EditText etxtUploadFileCommnets;
    private TextView txtUploadFileCommnets;
    private ProgressDialog uploadProgressDialog;
    private PopupWindow uplaodFilePopup;
    private View uploadFileView;
    private TextView txtSelectFile;
    private ImageView new_attach_ac;
    private MultiAttachments multiAttachments;

    /**
     * Written in UploadFile.doInBackground before the request body is sent; the progress listener
     * divides the transferred byte count by it.
     */
    private long totalSize;
    /**
     * btnStart only starts an upload when this is non-null and non-empty; a successful upload sets
     * it back to null.
     */
    private String uploadFilePath;
    /**
     * Replaced by a fresh task on each callAsynchronousTask call; onPause and onDestroy cancel
     * whichever task is stored here.
     */
    private TimerTask pollTask;
    /**
     * Cancelled and set to null in onDestroy; callAsynchronousTask builds a new Timer when it
     * finds null, because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Bound to the Looper of the thread that constructs the fragment; the poll posts through it so
     * SystemMessages is started from that thread instead of the Timer thread.
     */
    final Handler handler = new Handler();
    private boolean isFirstLoad = true;
    /**
     * True from the keystroke that emitted "typining" until onTypingTimeout emits "stopTyping";
     * while true, further keystrokes send nothing and only push the timeout back.
     */
    private boolean mTyping = false;
    private Handler mTypingHandler = new Handler();

    /**
     * Lets checkActiveChat request page 0 only once per visible period; onPause and onDestroy set
     * it back to true so the next resume reloads.
     */
    private boolean loadHistory = true;
    /**
     * Gates the connect error toast so it appears once; onConnectEvent sets it back to true,
     * re-arming the toast for the next failure.
     */
    private boolean isConnect = true;
    /**
     * Set by checkActiveChat before it requests page 0, and read when page 0 arrives to decide
     * whether to start the poll; an inactive chat leaves it false, so it is never polled.
     */
    private boolean isTimer = false;
    /**
     * Makes the header broadcast happen once per fragment instance; unlike the paging state it is
     * not reset on resume.
     */
    private boolean setHeader = false;
    /**
     * Display names of other users typing right now, newest first and without duplicates; cleared
     * on pause and destroy.
     */
    private ArrayList<String> nameListIsTypinig;

    private TextView nameUserIsTypining;
    private String detail_plan_id, detail_chat_owner_id, detail_chat_type;

    /**
     * Milliseconds without a keystroke before "stopTyping" is emitted. Example: keys at 0, 300 and
     * 600 ms send one "typining" at 0 and "stopTyping" at about 1600 ms.
     */
    private static final int TYPING_TIMER_LENGTH = 1000;

    private int sizeListView = 0;
    private int firstStart = 0;
    private AppServerConnect retrofitConnect;
    /**
     * True while a history request is in flight, so scroll callbacks during the request do not
     * fire a second one; every exit path of getHistoryPlan's callbacks sets it back to false.
     */
    private boolean latestPlanUpdateLoading;
    private int latestPlanUpdateTotalPage = 0;
    /**
     * -1 means no page loaded yet; the next request always asks for this value plus one, so
     * onResume resetting it to -1 makes the next load page 0.
     */
    private int latestPlanUpdateCurrentPage = -1;
    /**
     * Sync marker from the server, taken from page 0 and then from each poll answer, and sent back
     * as "lastsync" so each poll asks only for what is new since the last one.
     */
    private int lastSynk;
    /**
     * Remembers that the keyboard was already open, so isKeyboardShown scrolls to the bottom only
     * on the closed-to-open change and not on every layout pass.
     */
    private boolean showKeyboadr = false;
    private View btn_create_chat;
    /**
     * Limits the end-of-history toast to once per fragment instance.
     */
    private boolean showOnceNoHistory = true;

    public void setActionbarView(View _actionbarView) {
        this.actionbarView = _actionbarView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because the send, delete and history calls all go
        // through it.
        retrofitConnect = new AppServerConnect();
        try {
            Log.d("PC-new", "ActivityOptionLatestPlanUpdate.onCreate");
        } catch (Exception e) {
            Log.e("PC-new", "ActivityOptionLatestPlanUpdate.onCreate Exception", e);
        }
    }

    public static void closeKeyboard(Context c, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) c
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }


    /**
     * A firstVisibleItem below this triggers the next older page; it is also added to packPageData
     * when restoring the scroll position after a page is inserted.
     */
    int leftElementToLoad = 10;
    /**
     * Expected page size; used only to decide whether to restore the scroll position and where to,
     * not to size the request.
     */
    int packPageData = 30;

    /**
     * Loads more only when the top row is within ten of the start, a further page exists, and no
     * request is running. Example: total 3 pages, current 0, first visible 5 gives 3 > 1 and 5 <
     * 10, so true; with current 2, 3 > 3 is false, so no load.
     */
    boolean loadLatestPlansUpdates(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean loadMore = firstVisibleItem < leftElementToLoad;
        boolean more = (latestPlanUpdateTotalPage > latestPlanUpdateCurrentPage + 1);
        return more && loadMore && !latestPlanUpdateLoading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            Log.d("PC-new", "ActivityOptionLatestPlanUpdate.onCreateView");
            activityOptionLatestPlanUpdateView = inflater.inflate(R.layout.activity_options_latest_plan_update, null);

            txtNoUpdates = (TextView) activityOptionLatestPlanUpdateView.findViewById(R.id.txt_activity_option_latest_plan_update_no_updates);
            commentsPopupView = inflater.inflate(R.layout.activity_options_latest_plan_update_popupview, null);
            nameUserIsTypining = (TextView) activityOptionLatestPlanUpdateView.findViewById(R.id.nameUserIsTypining);

            // Focusable popup, shown centred over the fragment by showCommentsPopupWindow.
            commentsPopupWindow = new PopupWindow(commentsPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            commentsPopupWindow.setTouchable(true);
            commentsPopupWindow.setFocusable(true);
            commentsPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));


            // Assigns the txtComment field declared further down; assignNulls clears it in
            // onDestroy.
            txtComment = (TextView) commentsPopupView.findViewById(R.id.txt_activity_option_latest_plan_update_write_your_comments);
            txtComment.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

            nameUserIsTypining.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

            etxtComment = (EditText) activityOptionLatestPlanUpdateView.findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments);
            new_attach_ac = (ImageView) activityOptionLatestPlanUpdateView.findViewById(R.id.attach_img);
            gson = new Gson();
            historyChat = new ArrayList<Message>();
            uploadFileView = LayoutInflater.from(getActivity()).inflate(R.layout.files_sub_fragment_file_upload_popup, null);
            // Full-screen upload popup; its own controls below fill the file path and comments
            // used by UploadFile.
            uplaodFilePopup = new PopupWindow(uploadFileView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            uplaodFilePopup.setTouchable(true);
            uplaodFilePopup.setFocusable(true);
            uplaodFilePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

            etxtUploadFileCommnets = (EditText) uploadFileView.findViewById(R.id.etxt_files_sub_fragment_upload_file_popup_comments);
            etxtUploadFileCommnets.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

            txtUploadFileCommnets = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_comments);
            txtUploadFileCommnets.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

            RelativeLayout blue_back = (RelativeLayout) uploadFileView.findViewById(R.id.blue_back);
            blue_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (uplaodFilePopup != null) {
                        uplaodFilePopup.dismiss();
                    }
                }
            });


            txtSelectFile = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_select_file_path);
            txtSelectFile.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
            // Which picker opens depends on the flags last set by showPopUpWindow; with both false
            // a tap does nothing. The picker results reach onActivityResult, which hands them only
            // to multiAttachments.
            txtSelectFile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (loadFile[0]) {
                            Intent intent = new Intent(getActivity(), FileDialog.class);
                            startActivityForResult(intent, FILES_BROWSE_REQUEST);
                        } else if (loadImage[0]) {
                            Intent i = new Intent(Intent.ACTION_PICK);
                            i.setType("image/*");
                            startActivityForResult(i, PICK_IMAGE);
                        }
                    } catch (Exception e) {
                        Log.e("PC-new", "ActivityOptionsPlanFiles txtSelectFile onClick Exception", e);
                    }
                }
            });

            btnStart = (Button) uploadFileView.findViewById(R.id.btn_upload);
            btnStart.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
            btnStart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Log.d("PC-new", "ActivityOptionsPlanFiles btnStart onClick");
                        String comments = etxtUploadFileCommnets.getText().toString().trim();
                        // trim() does not return null, so the path decides here: a null path does
                        // nothing at all, an empty path shows the prompt, and a non-empty one
                        // uploads when online.
                        if (uploadFilePath != null && comments != null) {
                            if (uploadFilePath.length() > 0) {
                                if (GlobalConfig.checkInternetConnection(getActivity())) {
                                    new UploadFile(uploadFilePath, comments).execute();
                                } else {
                                    Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }

                            } else {
                                Toast toast = Toast.makeText(getActivity(), "Please select file to upload", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PC-new", "ActivityOptionsPlanFiles btnStart onClick Exception", e);
                    }
                }
            });

            attachmentFiles = (RelativeLayout) activityOptionLatestPlanUpdateView.findViewById(R.id.attachmentFiles);
            attachmentFiles.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // The created popup is stored so that onActivityResult can hand picker
                            // results to it.
                            multiAttachments = MultiAttachments.create(ActivityOptionLatestPlanUpdate.this, myPlan.plan_id).show();
                        }
                    }
            );

            etxtComment.setTypeface(Typeface
                    .createFromAsset(getActivity().getAssets(),
                            "HelveticaNeue-Light.otf"));

            btnSubmit = (Button) activityOptionLatestPlanUpdateView.findViewById(R.id.btn_activity_option_latest_plan_update_submit);
            btnSubmit.setTypeface(Typeface
                    .createFromAsset(getActivity().getAssets(),
                            "HelveticaNeue-Light.otf"));

            // Runs on every layout pass of the tree, which is how the keyboard opening is noticed;
            // isKeyboardShown then scrolls the list to the last row once per opening.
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

            etxtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only key-up events are handled; IME actions arrive with a null event and
                    // fall through unhandled. Clearing mTyping here makes the pending timeout
                    // return early, so no "stopTyping" is emitted for that burst.
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        mTyping = false;
                        return true;
                    }
                    return false;
                }
            });

            // updates the send button and emits typing events while the comment is edited
            etxtComment.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    try {

                        // The send icon shows active only when the trimmed text is non-empty,
                        // matching the check btnSubmit makes before sending.
                        if (s.toString().trim().length() > 0) {
                            btnSubmit.setBackgroundResource(R.drawable.new_send_ac);
                        } else {
                            btnSubmit.setBackgroundResource(R.drawable.new_send_ac_not_active);
                        }
                        // Typing events are sent only while the socket is connected; offline edits
                        // just update the send icon.
                        boolean isConnected = SocketSingleton.get(getActivity()).getSocket().connected();
                        if (isConnected) {
                            if (!mTyping) {
                                mTyping = true;
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("id", CurrentUserInfo.getUserStringPref(getActivity(), "userId"));
                                    json.put("user", CurrentUserInfo.getUserStringPref(getActivity(), "userFullName"));

                                    SocketSingleton
                                            .get(getActivity())
                                            .getSocket()
                                            .emit("typining", json);
                                } catch (Exception e) {
                                    Log.e("FaceToFace typining", "error");

                                }

                            }

                            // Each keystroke removes the pending timeout and posts it again, so
                            // "stopTyping" goes out only after a full TYPING_TIMER_LENGTH of
                            // silence.
                            mTypingHandler.removeCallbacks(onTypingTimeout);
                            mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);
                        }
                    } catch (Exception e) {
                        // Reached when getting or using the socket throws, for example before
                        // SocketSingleton can supply one.
                        Toast.makeText(getActivity(), "Connect socket error", Toast.LENGTH_SHORT).show();
                        Log.e("FaceToFace", "error");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Log.d("PC-new", "ActivityOptionLatestPlanUpdate btnSubmit onclick");
                        // Kept in the field, which SubmitComments reads; postMessageChat gets it
                        // as a parameter.
                        comment = etxtComment.getText().toString().trim();

                        // Empty or whitespace-only input sends nothing and leaves the box as it
                        // is.
                        if (comment.length() > 0) {
                            if (GlobalConfig.checkInternetConnection(getActivity())) {
                                if (myPlan != null) {
                                    try {
                                        postMessageChat(comment);
                                        // The box is cleared as soon as postMessageChat queues the
                                        // request, not when the server answers.
                                        etxtComment.setText("");

                                    } catch (Exception e) {
                                        Log.e("chat", e.toString());
                                    }
                                }
                            } else {
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PC-new", "ActivityOptionLatestPlanUpdate btnSubmit onclick Exception", e);
                    }
                }
            });

            txtHeaderUpdates = (TextView) activityOptionLatestPlanUpdateView
                    .findViewById(R.id.txt_activity_option_latest_plan_update_header_updates);

            // names of the users who are currently typing
            nameListIsTypinig = new ArrayList<String>();

            // Row layout and list go to the adapter once; later changes only need
            // notifyDataSetChanged.
            activityOptionsLatestPlanUpdateListAdapter = new NewActivityOptionsLatestPlanUpdateListAdapter(
                    getActivity(),
                    R.layout.activity_options_latest_plan_update_row, historyChat);

            lstUpdatesListView = (ListView) activityOptionLatestPlanUpdateView.findViewById(R.id.lst_activity_option_latest_plan_update_notes_list);
            lstUpdatesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    // type -1: no action, type 2: own message (copy or delete), any other type: copy
                    switch (historyChat.get(position).getType()) {
                        case -1: {
                            break;
                        }
                        case 2: {
                            // Own messages offer Copy and Delete; Delete goes to the server first
                            // and only then marks the row and tells the socket.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
                            arrayAdapter.add("Copy");
                            arrayAdapter.add("Delete");
                            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getContext())
                                    .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            switch (i) {
                                                case 0: {
                                                    // view is the long-pressed row, so the copied text
                                                    // is the one shown in that row, not read from
                                                    // historyChat.
                                                    TextView textView = (TextView) view.findViewById(R.id.txt_activity_option_latest_plan_update_row_details);
                                                    copyTextToClipboard(textView);
                                                    Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
                                                    break;
                                                }
                                                case 1: {
                                                    postDeleteChatMessage(historyChat.get(position));
                                                    break;
                                                }
                                            }
                                        }
                                    }).create();
                            dialog.getListView().setDivider(null);
                            dialog.show();
                            break;
                        }
                        default: {
                            TextView textView = (TextView) view.findViewById(R.id.txt_activity_option_latest_plan_update_row_details);
                            copyTextToClipboard(textView);
                            Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    return false;
                }
            });
            lstUpdatesListView.setAdapter(activityOptionsLatestPlanUpdateListAdapter);

            lstUpdatesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                private int mLastFirstVisibleItem;

                @Override
                public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    // Runs on every scroll callback, marking the rows from first to last visible
                    // as read.
                    setReadMessageInList(firstVisibleItem, lstUpdatesListView.getLastVisiblePosition());
                    try {
                        sizeListView = totalItemCount;
                        if (loadLatestPlansUpdates(firstVisibleItem, visibleItemCount, totalItemCount)) {
                            // Set before the request starts so later scroll callbacks see a load
                            // in progress.
                            latestPlanUpdateLoading = true;
                            getHistoryPlan();
                        }
                        // The toast needs all pages loaded, the first row visible and more than 10
                        // messages. Example: 1 total page, current 0, 25 messages, scrolled to the
                        // top gives the toast once.
                        if (latestPlanUpdateCurrentPage + 1 >= latestPlanUpdateTotalPage && (showOnceNoHistory)) {
                            if (firstVisibleItem == 0) {
                                if (historyChat != null) {
                                    if (historyChat.size() > 10) {
                                        Toast.makeText(getActivity(), "No more message history to show", Toast.LENGTH_SHORT).show();
                                        showOnceNoHistory = false;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thisContext = inflater.getContext();
            // The keyboard is hidden when the screen opens; the comment box has to be tapped to
            // bring it up.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // actionbarView must be set by now; a null here throws and onCreateView returns null.
            imgActionbarSetting = (ImageView) actionbarView.findViewById(R.id.img_action_bar_setting);
            imgActionbarSetting.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.d("PC_new", "imgActionbarSetting.onClick");
                    Log.d("PC_new", "detail_chat_owner_id = " + detail_chat_owner_id);
                    // The owner id is only set once GetChatDetail succeeds, so taps before that,
                    // or after a failed lookup, do nothing.
                    if (detail_chat_owner_id == null) {
                        return;
                    }

                    Intent toChat = new Intent(getContext(), ChatUserList.class);
                    // The chat name shown in the action bar heading is passed on, together with
                    // the chat id and the three values GetChatDetail stored.
                    toChat.putExtra("chatName", ((TextView) actionbarView.findViewById(R.id.txt_action_heading)).getText().toString());
                    toChat.putExtra("chatId", myPlan.getPlan_chatId());
                    toChat.putExtra("detail_chat_owner_id", detail_chat_owner_id);
                    toChat.putExtra("detail_chat_type", detail_chat_type);
                    toChat.putExtra("myPlanId", detail_plan_id);
                    startActivity(toChat);
                }
            });

            return activityOptionLatestPlanUpdateView;

        } catch (Exception e) {
            Log.e("PC-new", "ActivityOptionLatestPlanUpdate.onCreateView Exception", e);
            return null;
        }
    }

    public void copyTextToClipboard(TextView textView) {
        // Before API 11 only the older text-only clipboard service exists; later versions use
        // ClipData.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(textView.getText().toString());
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("text label",textView.getText().toString());
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Falls back from userName to userFullName to userFirstName, skipping null or empty values;
     * the last one is returned even if empty.
     */
    private String getUserName(Context context) {
        String result = CurrentUserInfo.getUserStringPref(context, "userName");
        if (result != null && !result.equals("")) {
            return result;
        }
        result = CurrentUserInfo.getUserStringPref(context, "userFullName");
        if (result != null && !result.equals("")) {
            return result;
        }
        return CurrentUserInfo.getUserStringPref(context, "userFirstName");
    }

    private String getPref(String key) {
        return CurrentUserInfo.getUserStringPref(getContext(), key);
    }

    /**
     * The comment is sent over REST first. Only on success is it sent on the socket, carrying the
     * server's commentId so later deletions can be matched. The socket text is the comment
     * parameter.
     */
    public void postMessageChat(String comment) {
        // Sends the token, the action name, the user id, the plan id, the display name from
        // getUserName and the text; the callbacks run on the main thread, which is why they can
        // show toasts directly.
        Call<ServerSRMessage> res = retrofitConnect.provideApi().submitChatMessagePlan(
                getPref("token"),
                "add-comment",
                getPref("userId"),
                myPlan.plan_id,
                getUserName(getContext()),
                comment);
        res.enqueue(new Callback<ServerSRMessage>() {
            @Override
            public void onResponse(Call<ServerSRMessage> call, Response<ServerSRMessage> response) {
                // Retrofit gives a null body on non-success HTTP codes or an empty answer, so that
                // case gets a generic error and nothing is emitted.
                if (response.body() == null) {
                    Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                response.body().execute(new ServerSR.Tasks<ServerSRMessage>() {
                    @Override
                    public void success(ServerSRMessage sr) throws Exception {
                        String commentId = sr.getCommentId();
                        Log.d("Socket", "sendMessage " + commentId);
                        JSONObject json = new JSONObject();
                        json.put("id", getPref("userId"));
                        // The socket payload carries the comment parameter, not the comment field,
                        // so later edits of the field do not change what was sent.
                        json.put("mess", comment);
                        json.put("user", getPref("userFullName"));
                        json.put("photo", getPref("src"));
                        json.put("commentId", commentId);
                        SocketSingleton
                                .get(getContext())
                                .getSocket()
                                .emit("sendMessClient", json);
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
            public void onFailure(Call<ServerSRMessage> arg0, Throwable throwable) {
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The server deletes first; only on success is the local row marked and the other clients
     * told, so a failed call leaves the list untouched.
     */
    public void postDeleteChatMessage(Message message) {
        retrofitConnect.provideApi()
                .deleteChatMessage(CurrentUserInfo.getUserStringPref(getContext(), "token"), "deletePlanChatMessage", message.getCommentId())
                .enqueue(new Callback<ServerSR>() {
                    @Override
                    public void onResponse(Call<ServerSR> arg0, Response<ServerSR> sr) {
                        if (sr.body() == null) {
                            Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.d("Server", "Success = " + sr.body().hasSuccess());
                        Log.d("Server", "Error = " + sr.body().getError());
                        sr.body().execute(new ServerSR.Tasks() {
                            @Override
                            public void success(ServerSR sr) {
                                // The same Message object that the adapter shows is marked, so one
                                // notify updates its row without searching the list.
                                message.delete();
                                activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                                // Sends the comment id and text to the socket, which other clients
                                // handle in getMessDeleted.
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
                    public void onFailure(Call<ServerSR> arg0, Throwable throwable) {
                        Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Request codes for the gallery and file browser; onActivityResult passes them to
     * multiAttachments along with everything else.
     */
    final int PICK_IMAGE = 3;
    final int FILES_BROWSE_REQUEST = 1;
    /**
     * Record which picker was chosen last: each choice in showPopUpWindow sets one flag and clears
     * the other, and txtSelectFile reads them to reopen the same picker.
     */
    final boolean loadImage[] = new boolean[]{false};
    final boolean loadFile[] = new boolean[]{false};


    /**
     * A dialog with photo and file choices; each dismisses the dialog, records its choice in the
     * flags and starts the matching picker.
     */
    public void showPopUpWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_file, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        TextView take_photo = (TextView) view.findViewById(R.id.take_photo);
        take_photo.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
        TextView take_file = (TextView) view.findViewById(R.id.take_file);
        take_file.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

        RelativeLayout take_photo_container = (RelativeLayout) view.findViewById(R.id.take_photo_container);
        RelativeLayout take_file_container = (RelativeLayout) view.findViewById(R.id.take_file_container);

        final AlertDialog alertDialog = builder.create();

        take_photo_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                loadImage[0] = true;
                loadFile[0] = false;
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent
                        .setType("image/*");
                startActivityForResult(photoPickerIntent, PICK_IMAGE);
            }
        });

        take_file_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                    loadFile[0] = true;
                    loadImage[0] = false;
                    Intent intent = new Intent(getActivity(), FileDialog.class);
                    startActivityForResult(intent, FILES_BROWSE_REQUEST);
                } catch (Exception e) {
                    Log.e("PC-new", "ActivityOptionsPlanFiles imgActionbarAdd onClick Exception", e);
                }
            }
        });
        alertDialog.show();
    }

    public void setReadMessageInList(int firstVisibleItem, int lastVisibleItem) {
        boolean notify = false;
        try {
            // Both ends are inclusive. Example: rows 3 to 7 visible checks five rows. With an
            // empty list the last visible position is -1, so the loop does not run; an index past
            // the list end throws and is logged.
            for (int position = firstVisibleItem; position <= lastVisibleItem; position++) {
                // A null read flag is left alone; any other value that is not "true" becomes
                // "true".
                if (historyChat.get(position).getIsRead() != null && !historyChat.get(position).getIsRead().equals("true")) {
                    notify = true;
                    historyChat.get(position).setIsRead("true");

                }
            }
            if (notify) {
                // Flags are set at once, so scroll callbacks during the next second find them
                // "true" and start no further refresh.
                new refreshList().execute();
            }

        } catch (Exception e) {
            Log.e("setReadMessageInList", e.toString());
        }

    }

    private TextView txtComment;

    /**
     * Every result, including the PICK_IMAGE and FILES_BROWSE_REQUEST requests started here, goes
     * to multiAttachments when it is set. That field is assigned when the attachment button is
     * tapped.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (multiAttachments != null) {
            multiAttachments.onActivityResult(reqCode, resultCode, data);
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        // With no cursor, the URI's own path is returned; otherwise the DATA column of the first
        // row.
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    protected boolean isKeyboardShown(View rootView) {
        // the soft keyboard counts as shown when it takes more than 128dp
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;
        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // The gap between the root view's bottom and the bottom of the visible frame is the height
        // the keyboard covers.
        int heightDiff = rootView.getBottom() - r.bottom;

        // Example: density 2.0 gives 256 px, so a 700 px gap counts as open and a 50 px gap as
        // closed.
        int softKeyboardHeight = (int) (SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density);
        boolean isOpened = heightDiff > softKeyboardHeight;
        if (isOpened && !showKeyboadr) {
            scroollBottom();
            showKeyboadr = true;
        }
        if (!isOpened) {
            showKeyboadr = false;
        }
        return isOpened;
    }


    public void showCommentsPopupWindow() {
        try {
            Log.d("PC-new", "ActivityOptionLatestPlanUpdate showCommentsPopupWindow");
            if (commentsPopupWindow != null) {
                if (activityOptionLatestPlanUpdateView != null) {
                    commentsPopupWindow.showAtLocation(
                            activityOptionLatestPlanUpdateView, Gravity.CENTER,
                            0, 0);
                }
            }

        } catch (Exception e) {
            Log.e("PC-new", "ActivityOptionLatestPlanUpdate showCommentsPopupWindow Exception", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.d("PC-new", "ActivityOptionLatestPlanUpdate onResume");


            // The action bar settings icon shows only while this fragment is resumed; onPause
            // hides it again.
            imgActionbarSetting.setVisibility(View.VISIBLE);

            // Paging and the list are reset on every resume, so history reloads from page 0 and no
            // row is shown twice.
            latestPlanUpdateCurrentPage = -1;
            latestPlanUpdateTotalPage = 0;
            historyChat.clear();
            activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();

            // Offline, the list stays empty and only a toast appears; nothing retries until the
            // next resume.
            if (GlobalConfig.checkInternetConnection(getActivity())) {
                if (myPlan != null) {
                    isFirstTimeLoadingPage = false;
                    new GetChatDetail().execute();
                }
            } else {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            Log.e("PC-new", "onResume Exception", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            imgActionbarSetting.setVisibility(View.GONE);

            // Leaving the screen drops every socket listener and closes the socket. It also
            // re-arms history loading for the next resume and stops the poll. pollTask is null until
            // page 0 has started a poll; the call then throws and the catch absorbs it. It is the
            // last statement in the block, so nothing after it is skipped.
            disconnectUser();
            loadHistory = true;
            if (nameListIsTypinig != null) {
                nameListIsTypinig.clear();
            }

            Log.d("PC-new", "ActivityOptionLatestPlanUpdate onPause");
            pollTask.cancel();
        } catch (Exception e) {
            Log.e("PC-new", "ActivityOptionLatestPlanUpdate onPause Exception", e);
        }
    }

    private Timer t = new Timer();

    /**
     * Both timers are cancelled first, which discards any scheduled poll; the rest then empties
     * the list and releases the socket.
     */
    @Override

    public void onDestroy() {
        if (t != null) {
            t.cancel();
            t.purge();
            t = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
        if (nameListIsTypinig != null) {
            nameListIsTypinig.clear();
        }
        latestPlanUpdateCurrentPage = -1;
        latestPlanUpdateTotalPage = 0;
        // Emptied and the adapter told before assignNulls drops both, so the ListView does not
        // keep rows for a list that is gone.
        historyChat.clear();
        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();

        firstStart = 0;
        loadHistory = true;
        disconnectUser();
        // Guarded separately because pollTask is null when no poll was ever started.
        try{
            pollTask.cancel();
        }catch(Exception e){
            Log.e("Chat plan",e.toString());
        }
        // Runs last because the steps above still use the list and adapter; late callbacks that
        // check for null then skip their work.
        assignNulls();
        System.gc();
    }

    private void assignNulls() {
        txtComment = null;
        etxtComment = null;
        txtHeaderUpdates = null;
        btnSubmit = null;
        lstUpdatesListView = null;
        historyChat = null;
        activityOptionsLatestPlanUpdateListAdapter = null;
        activityOptionLatestPlanUpdateView = null;
        commentsPopupView = null;
        commentsPopupWindow = null;
        comment = null;
    }

    /**
     * Posts the file with the plan id, comments and share flag as one multipart request, showing a
     * 0 to 100 progress dialog while the body is written.
     */
    class UploadFile extends AsyncTask<Void, String, Boolean> {

        String uploadFilePath, uploadFileComments;

        public UploadFile(String uploadFilePath, String uploadFileComments) {
            this.uploadFilePath = uploadFilePath;
            this.uploadFileComments = uploadFileComments;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // One dialog is kept and reused across uploads; its progress is reset to 0 on each
            // start.
            if (uploadProgressDialog == null) {
                uploadProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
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
            boolean result = false;
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://chatserver.example/api/fileUploadPlan.php?");

                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                File sourceFile = new File(uploadFilePath);
                FileBody fileBody = new FileBody(sourceFile);

                CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        try {
                            Log.d("PC-new", "ActivityOptionsPlanFiles UploadFile transferred");
                            // Runs on the worker thread; publishProgress hands the percentage to
                            // onProgressUpdate on the UI thread. Example: 512000 of 2048000 bytes
                            // gives 25.
                            publishProgress("" + (int) ((num / (float) totalSize) * 100));
                        } catch (Exception e) {
                            Log.e("PC-new", "ActivityOptionsPlanFiles UploadFile transferred Exception", e);
                        }
                    }
                });

                multipartContent.addPart("type", new StringBody("POST"));
                multipartContent.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                multipartContent.addPart("userEmail", new StringBody(CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
                multipartContent.addPart("listId", new StringBody(myPlan.plan_id));
                multipartContent.addPart("comments", new StringBody(uploadFileComments));
                multipartContent.addPart("files", fileBody);
                multipartContent.addPart("share", new StringBody("true"));

                // Taken from the finished entity, before execute starts writing it, so the
                // listener divides by the full size.
                totalSize = multipartContent.getContentLength();
                Log.d("Total size", "" + totalSize);

                httpPost.setEntity(multipartContent);

                HttpResponse response = httpClient.execute(httpPost);
                // Only a 200 status with userAuth "success" returns true; either answer's message
                // is shown as a toast on the UI thread.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String responseStr = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", responseStr);

                    JSONObject jsonResponse = new JSONObject(responseStr);
                    boolean userAuth = jsonResponse.getString("userAuth").equals("success");
                    if (userAuth == true) {
                        final String message = jsonResponse.getString("message");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        result = true;
                    } else {
                        final String message = jsonResponse.getString("message");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getApplicationContext(), "File uploading failed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                String er = e.toString();

                // Any failure, from opening the file to parsing the answer, shows the
                // unknown-format message and closes the dialog from here.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.uknown_format_file), Toast.LENGTH_SHORT).show();
                        uploadProgressDialog.dismiss();
                    }
                });
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.setProgress(Integer.parseInt(values[0]));
                }
            } catch (Exception e) {
                Log.e("exception", e.toString());
                // A value that fails to parse closes the upload popup as well.
                if (uplaodFilePopup != null) {
                    uplaodFilePopup.dismiss();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success clears the popup, the inputs and uploadFilePath; failure only closes the
            // progress dialog, leaving the popup and inputs in place for another try.
            if (result) {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                    uploadProgressDialog.setProgress(0);
                }

                if (uplaodFilePopup != null) {
                    uplaodFilePopup.dismiss();
                }
                if (etxtUploadFileCommnets != null) {
                    etxtUploadFileCommnets.setText("");
                }
                if (txtSelectFile != null) {
                    txtSelectFile.setText("");
                }

                uploadFilePath = null;
            } else {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Sends a comment as a form post with user id, action, plan id when set, display name and the
     * text from the comment field.
     */
    class SubmitComments extends AsyncTask<Void, String, Boolean> {

        private String message;

        SubmitComments(String message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://chatserver.example/api/userDetails.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                nameValuePairs.add(new BasicNameValuePair("type", "add-comment"));
                if (myPlan != null) {
                    nameValuePairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
                }
                // Same fallback order as getUserName: userName, then userFullName, then
                // userFirstName.
                if (CurrentUserInfo.getUserStringPref(getActivity(), "userName") != null && !CurrentUserInfo.getUserStringPref(getActivity(), "userName").equals("")) {
                    nameValuePairs.add(new BasicNameValuePair("userName", CurrentUserInfo.getUserStringPref(getActivity(), "userName")));
                } else if (CurrentUserInfo.getUserStringPref(getActivity(), "userFullName") != null && !CurrentUserInfo.getUserStringPref(getActivity(), "userFullName").equals("")) {
                    nameValuePairs.add(new BasicNameValuePair("userName", CurrentUserInfo.getUserStringPref(getActivity(), "userFullName")));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("userName", CurrentUserInfo.getUserStringPref(getActivity(), "userFirstName")));
                }

                nameValuePairs.add(new BasicNameValuePair("comment", comment));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String res = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", res);

                    JSONObject json_obj = new JSONObject(res);
                    publishProgress(json_obj.getString("message"));
                    result = true;
                } else {
                    Toast.makeText(getActivity(), "Server save error", Toast.LENGTH_SHORT).show();
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(new String[]{e.getLocalizedMessage()});
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Waits one second in the background, then tells the adapter and redraws the visible rows so
     * changed read flags show.
     */
    class refreshList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            try {
                Log.d("update list", "update listview");
                activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                lstUpdatesListView.invalidateViews();
                lstUpdatesListView.refreshDrawableState();


            } catch (Exception e) {
                Log.e("error chat plan", e.toString());
            }
        }
    }


    public void callAsynchronousTask() {
        // Each tick only posts to handler; the request itself runs in a new SystemMessages task.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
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
        if (timer == null) {
            timer = new Timer();
        }
        // Starts at once and repeats every 10 s. Example: requests go out at 0, 10 and 20 s until
        // the task is cancelled.
        timer.schedule(pollTask, 0, 10000); //execute every 10000 ms
    }

    private void socketDeletedChatMessage(Message message) {
        // Offline, nothing is emitted; the server deletion has already succeeded.
        if (!GlobalConfig.checkInternetConnection(getActivity())) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // The keys match what getMessDeleted reads, so other clients find the row by comment
            // id.
            json.put("messageId", message.getCommentId());
            json.put("message", message.getMessage());
            SocketSingleton.get(getActivity()).getSocket().emit("sendMessDeleted", json);
        } catch (Exception e) {
            Log.e("PC-new", "socketDeletedChatMessage()", e);
        }
    }

    public void imChat() {
        try {
            // Listeners are registered before connect() so no event is missed. "connect" uses
            // once, so its handler joins the room a single time per registration.
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("connect_error", onConnectError);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("connect_timeout", onConnectError);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().once("connect", onConnectEvent);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("getMessServer", onMessage);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("typining", onTypining);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("stopTyping", stopTypining);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("connectRoom", connectRoom);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("disconnectRoom", disconnectRoom);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("getMessDeleted", getMessDeleted);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("disconnect", disconnect);
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().connect();
        } catch (Exception e) {
            Log.e("imChat", e.toString());
        }
    }

    /**
     * Marks rows of type 3 whose getName() equals senderName as online "2", but only if they are currently
     * "0" or "1". Callers pass the sender's display name, not a user id.
     */
    public void checkStatusUser(String senderName) {
        int index = 0;
        for (Message message : historyChat) {
            // type 3: message from another user
            if (message.type == 3 && senderName.equals(message.getName())) {
                // The check compares getOnline() with "0" and the field with "1"; both read the
                // same value.
                if (message.getOnline().equals("0") || message.online.equals("1")) {
                    message.online = "2";
                    // Sets the same object back at its own index; notifyDataSetChanged after the
                    // loop makes the change show.
                    historyChat.set(index, message);
                }
            }
            index++;
        }
        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
    }

    private Emitter.Listener onTypining = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Gson serializes each JSONObject argument by its fields, which is why the keys are
            // read under its internal "nameValuePairs" map.
            String data = gson.toJson(args);


            try {
                JSONArray json_arr = new JSONArray(data);
                for (int i = 0; i < json_arr.length(); i++) {


                    JSONObject obj = json_arr.getJSONObject(i);
                    final JSONObject nameValuePairs = obj.getJSONObject("nameValuePairs");
                    final String userIdTyping = nameValuePairs.getString("id");
                    final String name = nameValuePairs.getString("user");
                    // Socket callbacks run off the UI thread, so list and view work is posted to
                    // it; events from this user are ignored.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (!userIdTyping.equals(CurrentUserInfo.getUserStringPref(getActivity(), "userId"))) {
                                checkStatusUser(name);
                                // The indicator is updated only when the last row is visible;
                                // otherwise the name is not added to nameListIsTypinig at all.
                                if (lstUpdatesListView.getLastVisiblePosition() == activityOptionsLatestPlanUpdateListAdapter.items.size() - 1) {
                                    nameUserIsTypining.setText(createTextIsTypining(nameValuePairs));
                                    nameUserIsTypining.setVisibility(View.VISIBLE);
                                    scroollBottom();
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("onTypining error", e.toString());
            }
        }
    };

    private Emitter.Listener stopTypining = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            String data = gson.toJson(args);
            try {
                JSONArray json_arr = new JSONArray(data);

                for (int i = 0; i < json_arr.length(); i++) {
                    JSONObject obj = json_arr.getJSONObject(i);
                    final JSONObject nameValuePairs = obj.getJSONObject("nameValuePairs");
                    final String userIdTyping = nameValuePairs.getString("id");
                    final String name = nameValuePairs.getString("user");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!userIdTyping.equals(CurrentUserInfo.getUserStringPref(getActivity(), "userId"))) {
                                // In the else branch removeIsTypining runs again; the name is
                                // already gone, so the list is unchanged and the same text comes
                                // back.
                                if (removeIsTypining(nameValuePairs).equals("")) {
                                    nameUserIsTypining.setVisibility(View.GONE);
                                } else {
                                    nameUserIsTypining.setText(removeIsTypining(nameValuePairs));
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("stopTypining error", e.toString());
            }
        }
    };


    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            // Returns when mTyping is already false, so each typing burst sends "stopTyping" at
            // most once.
            if (!mTyping) return;

            mTyping = false;
            try {
                JSONObject typ = new JSONObject();
                typ.put("id", CurrentUserInfo.getUserStringPref(getActivity(), "userId"));
                typ.put("user", CurrentUserInfo.getUserStringPref(getActivity(), "userFullName"));
                SocketSingleton.get(getActivity()).getSocket().emit("stopTyping", typ);
            } catch (Exception e) {
                Log.e("onTypingTimeout error", e.toString());
            }
        }
    };

    private Emitter.Listener disconnectRoom = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
        }
    };

    private Emitter.Listener disconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                Log.d("disconnect in", "in disconnect");
            } catch (Exception e) {
                Log.e("disconnect exception", e.toString());
            }

        }
    };

    private Emitter.Listener getMessDeleted = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Each deletion runs deleteLocalMessage on the UI thread, where the list is changed.
            String data = gson.toJson(args);
            Log.d("Socket", "getMessDeleted = " + data);
            try {
                JSONArray json_arr = new JSONArray(data);
                for (int i = 0; i < json_arr.length(); i++) {

                    JSONObject obj = json_arr.getJSONObject(i);
                    JSONObject nameValuePairs = obj.getJSONObject("nameValuePairs");
                    final String id = nameValuePairs.getString("messageId");
                    final String message = nameValuePairs.getString("message");
                    getActivity().runOnUiThread(new Runnable() {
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

    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            String data = gson.toJson(args);
            try {
                JSONArray json_arr = new JSONArray(data);
                for (int i = 0; i < json_arr.length(); i++) {

                    JSONObject obj = json_arr.getJSONObject(i);
                    JSONObject nameValuePairs = obj.getJSONObject("nameValuePairs");
                    final String id = nameValuePairs.getString("id");
                    final String msg = nameValuePairs.getString("mess");
                    final String name = nameValuePairs.getString("user");
                    final String commentId = nameValuePairs.getString("commentId");
                    final String photo = nameValuePairs.getString("photo");
                    final String[] isOnline = new String[1];

                    // Messages from others are marked online "2", own messages "0".
                    if (!id.equals(CurrentUserInfo.getUserStringPref(getActivity(), "userId"))) {
                        isOnline[0] = "2";
                    } else {
                        isOnline[0] = "0";
                    }

                    getActivity().runOnUiThread(new Runnable() {

						public void run() {
							if (!id.equals(CurrentUserInfo.getUserStringPref(getActivity(), "userId"))) {
								// checkStatusUser runs before the new row is added, so it updates
								// the sender's earlier rows only.
								checkStatusUser(name);
							}
							// The time shown is the device's current time when the event arrives,
							// not a time sent by the server.
							updateChatList(id, commentId, name, msg, new DateOperation().getCurrentTime(),
									photo, isOnline[0]);
						}
					});
                }
            } catch (Exception e) {
                Log.e("onMessage error", e.toString());
            }
        }
    };

    private Emitter.Listener connectRoom = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            String data = gson.toJson(args);
            try {
                JSONArray json_arr = new JSONArray(data);

                for (int i = 0; i < json_arr.length(); i++) {
                    JSONObject obj = json_arr.getJSONObject(i);
                    JSONObject json_obj = obj.getJSONObject("nameValuePairs");
                    final String id = json_obj.getString("userId");
                    Log.d("chat", id);
                }
            } catch (Exception e) {
                Log.e("connect room error", e.toString());
            }
        }
    };


    private Emitter.Listener onConnectEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                // A successful connect re-arms the connect error toast.
                isConnect = true;
                JSONObject roomJoin = new JSONObject();
                if (CurrentUserInfo.getUserStringPref(getActivity(), "userId") != null) {
                    // The plan's chat id wins unless it is null, the text "null" or empty; then
                    // the chat id from NotificationObject is used; with neither the room is not
                    // joined.
                    if (myPlan.plan_chatId != null && !myPlan.plan_chatId.equals("null") && !myPlan.plan_chatId.equals("")) {
                        roomJoin.put("chatId", myPlan.plan_chatId);
                        roomJoin.put("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId"));
                        SocketSingleton.get(getActivity()).getSocket().emit("connectRoom", roomJoin);
                        Log.d("chat", "onConnect");
                    } else if (NotificationObject.chatId != null) {
                        roomJoin.put("chatId", NotificationObject.chatId);
                        roomJoin.put("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId"));
                        SocketSingleton.get(getActivity()).getSocket().emit("connectRoom", roomJoin);
                        Log.d("chat", "onConnect");
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Have not chatId, connect room error", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Have not userID,  connect room error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("onConnectEvent error", e.toString());
            }
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Registered for both connect_error and connect_timeout; both share the one-toast
            // limit.
            if (isConnect) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(), "Connect to node error", Toast.LENGTH_SHORT).show();
                    }
                });
                isConnect = false;
            }
        }
    };

    public void deleteLocalMessage(String commentId, String messageText) {
        for (Message objectMessage : historyChat) {
            // Rows without a comment id are skipped, and only the first match is marked, since the
            // loop breaks there.
            if (objectMessage.getCommentId() != null && objectMessage.getCommentId().equals(commentId)) {
                objectMessage.delete();
                activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void updateChatList(String id, String commentId, String name, String msg, String date, String profileImg, String online) {

        Message chatMess = new Message();
        // Own messages get type 2, which long-press uses to offer Delete; other senders get type
        // 3, which checkStatusUser updates.
        if (id.equals(CurrentUserInfo.getUserStringPref(getActivity(), "userId"))) {
            chatMess.type = 2; // own message
        } else {
            chatMess.type = 3; // message from another user
        }
        chatMess.online = online;
        chatMess.setName(name);
        // Live messages are created already read, so setReadMessageInList never flags them.
        chatMess.setIsRead("true");
        chatMess.setMessage(msg);
        chatMess.setCommentId(commentId);
        chatMess.setDate(date);
        chatMess.setProfile_img(profileImg);
        chatMess.bindDeletedStatus();
        // Both null checks cover events that arrive after assignNulls in onDestroy.
        if (historyChat != null) {
            historyChat.add(chatMess);
        }
        if (activityOptionsLatestPlanUpdateListAdapter != null) {
            activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
        }
        scroollBottom();
    }

    public void scroollBottom() {
        try {
            // Posted with a 100 ms delay so it runs after the list has had time to lay out the new
            // rows; any exception is ignored.
            lstUpdatesListView.postDelayed(new Runnable() {
                public void run() {
                    lstUpdatesListView.setSelection(lstUpdatesListView.getCount());

                    lstUpdatesListView.smoothScrollToPosition(lstUpdatesListView.getCount());

                }
            }, 100);
        } catch (Exception e) {

        }
    }

    /**
     * The loop repeats the same add once per key in the payload; the contains check makes that one
     * add at most. New names go to the front.
     */
    public String createTextIsTypining(JSONObject nameValuePairs) {
        String data = "";
        try {

            for (int i = 0; i < nameValuePairs.length(); i++) {
                if (!nameListIsTypinig.contains(nameValuePairs.getString("user"))) {
                    nameListIsTypinig.add(0, nameValuePairs.getString("user"));
                }
            }

            // This local shadows the comment field, so the field is untouched. Example: list [Bob,
            // Ann] builds ", Bob, Ann is typing...", and replaceFirst gives "Bob, Ann is
            // typing..."; a single name gives "Ann is typing...".
            String comment = "";
            if (nameListIsTypinig.size() > 1) {
                comment = ", ";
            }
            for (String name : nameListIsTypinig) {
                data = data + comment + name;
            }

        } catch (Exception e) {
            Log.e("createTextIsTypining", e.toString());
        }
        data = data + " is typing...";
        data = data.replaceFirst(", ", "");
        return data;
    }

    /**
     * Removes the user's name from the list. Names are unique there, so at most one entry matches.
     * Returns the line of those still typing, as createTextIsTypining builds it, or an empty string
     * when nobody is left, so that stopTypining then hides the indicator.
     */
    public String removeIsTypining(JSONObject nameValuePairs) {
        String data = "";
        try {

            // Example: [Bob, Ann] with Bob stopping leaves [Ann], built as ", Ann" and returned as
            // "Ann is typing...".
            for (int i = 0; i < nameListIsTypinig.size(); i++) {
                if (nameValuePairs.getString("user").equals(nameListIsTypinig.get(i))) {
                    nameListIsTypinig.remove(i);
                }
            }
            for (String name : nameListIsTypinig) {
                data = data + ", " + name;
            }
            if (!data.equals("")) {
                data = data.replaceFirst(", ", "") + " is typing...";
            }
        } catch (Exception e) {
            Log.e("removeIsTypining", e.toString());
        }
        return data;
    }


    /**
     * Joins lines without their line breaks, which doesn't change how the JSON parses. The stream
     * is closed when reading ends, also when reading fails.
     */
    public static String convertStreamToString(InputStream inputStream) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } finally {
            inputStream.close();
        }
        return stringBuilder.toString();
    }

    /**
     * Polls for system messages newer than lastSynk; rows are parsed on the worker thread into
     * received and added to historyChat only in onPostExecute on the UI thread.
     */
    class SystemMessages extends AsyncTask<Void, String, Boolean> {

        private final ArrayList<Message> received = new ArrayList<Message>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://chatserver.example/api/userDetails.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("type", "getSystemMessagesByPlan"));
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                if (myPlan != null) {
                    nameValuePairs.add(new BasicNameValuePair("planId", myPlan.plan_id));
                }
                nameValuePairs.add(new BasicNameValuePair("lastsync", String.valueOf(lastSynk)));
                Log.d("nameValuePairs", nameValuePairs.toString());
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String inputStreamContent = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", inputStreamContent);
                    JSONObject json_obj = new JSONObject(inputStreamContent);

                    boolean authResult = json_obj.getString("userAuth").equals("success");
                    if (authResult) {
                        // The marker moves forward even when no messages come back, so the next
                        // poll does not ask for the same range again.
                        lastSynk = json_obj.getInt("lastsync");
                        Log.d("lastSynk 2", String.valueOf(lastSynk));
                        JSONArray array = json_obj.getJSONArray("html");
                        if (array != null && array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                if (obj != null) {
                                    Message chatMess = new Message();
                                    chatMess.setType(obj.getInt("type"));
                                    chatMess.setName(obj.getString("name"));
                                    chatMess.setMessage(obj.getString("message"));
                                    chatMess.setDate(obj.getString("date"));
                                    chatMess.setProfile_img(obj.getString("profile_img"));
                                    if (obj.has("attComments")) {
                                        chatMess.setAttComments(obj.getString("attComments"));
                                    } else {
                                        // Rows without attachment comments get "..." as their
                                        // text.
                                        chatMess.setAttComments("...");
                                    }
                                    if (obj.has("actId")) {
                                        chatMess.setActId(obj.getString("actId"));
                                    }
                                    if (obj.has("fileIcon")) {
                                        chatMess.setFile_icon(obj.getString("fileIcon"));
                                    }
                                    if (obj.has("url")) {
                                        chatMess.setUrl(obj.getString("url"));
                                    }
                                    chatMess.bindDeletedStatus();
                                    if (historyChat != null) {
                                        received.add(chatMess);
                                    }
                                }
                            }
                            // True only when at least one row came back; an empty answer changes
                            // nothing on screen.
                            result = true;
                        }
                    } else {
                        publishProgress(new String[]{json_obj.getString("message")});
                    }
                } else {
                    publishProgress(new String[]{"Loading latest system messages failed."});
                }
            } catch (Exception e) {
                Log.e("error", e.toString());
                e.printStackTrace();
                publishProgress(new String[]{e.getLocalizedMessage()});
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (historyChat != null) {
                    // Polled rows are appended after anything already shown, including live socket
                    // messages.
                    historyChat.addAll(received);
                }
                if (activityOptionsLatestPlanUpdateListAdapter != null) {
                    activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                }
                scroollBottom();

                try {
                    if (historyChat.size() == 0) {
                        txtNoUpdates.setVisibility(View.VISIBLE);
                    } else {
                        txtNoUpdates.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    class GetChatDetail extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * Result rules: a success answer returns whether "active" is "1". An auth failure, a
         * non-200 status or an exception returns true, which keeps the chat open. Only an inactive
         * chat leads to checkActiveChat("0"). This also stores the owner id, type and plan id that
         * imgActionbarSetting passes on.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httppost = new HttpPost("https://chatserver.example/api/userDetails.php?");

                httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
                List<NameValuePair> namePlanValuePairs = new ArrayList<NameValuePair>(3);
                namePlanValuePairs.add(new BasicNameValuePair("type", "getChatDetail"));
                namePlanValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                namePlanValuePairs.add(new BasicNameValuePair("chatId", myPlan.plan_chatId));
                Log.d("PC_new", "naveValuePairs = " + namePlanValuePairs.toString());
                httppost.setEntity(new UrlEncodedFormEntity(namePlanValuePairs));

                HttpResponse response = httpClient.execute(httppost);

                if (response.getStatusLine().getStatusCode() == 200) {
                    String res = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON Responce", "JSON REsponse ChatDetail = " + res);

                    JSONObject responseJson = new JSONObject(res);
                    if (responseJson.getString("userAuth").equals("success")) {

                        // Only the first element of "data" is read.
                        JSONObject chatDetail = responseJson.getJSONArray("data").getJSONObject(0);
                        Log.d("JSON", "plan_update = " + chatDetail.toString());
                        detail_chat_owner_id = chatDetail.getString("ownerId");
                        detail_chat_type = chatDetail.getString("type");
                        detail_plan_id = chatDetail.getString("planId");
                        String active = chatDetail.getString("active");
                        publishProgress((active)); //status chat
                        return active.equals("1");
                    } else {
                        publishProgress(new String[]{responseJson.getString("message")});
                        return true;
                    }
                } else {
                    publishProgress(new String[]{"Loading latest system messages failed."});
                    return true;
                }
            } catch (Exception e) {
                Log.e("PC_new", "Excaption", e);
                // The dialog is hidden here as well because the exception path still reaches
                // onPostExecute with true and hides it again.
                hideProgressDialog();
                publishProgress(new String[]{e.getLocalizedMessage()});
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null adapter means onDestroy has run, so the view is not touched.
            if (activityOptionsLatestPlanUpdateListAdapter == null) {
                hideProgressDialog();
                return;
            }
            // The boolean is turned back into the status text checkActiveChat switches on.
            checkActiveChat(result ? "1" : "0");
            isFirstTimeLoadingPage = true;
            activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
            hideProgressDialog();

        }
    }

    /**
     * "0" makes the chat read-only: clicks, long-press, send and attach are removed, the box loses
     * focus, the socket is closed, and history still loads once. "1" registers the socket
     * listeners and loads history; any other text does nothing.
     */
    public void checkActiveChat(String chatStatus) {
        switch (chatStatus) {
            case "0": {
                lstUpdatesListView.setOnItemClickListener(null);
                attachmentFiles.setOnClickListener(null);
                etxtComment.setFocusable(false);
                etxtComment.setHint(getString(R.string.you_leaved_chat));
                btnSubmit.setOnClickListener(null);
                etxtComment.setHint(getString(R.string.you_leaved_chat));

                lstUpdatesListView.setOnItemLongClickListener(null);
                btnSubmit.setBackgroundResource(R.drawable.new_send_ac_not_active);

                new_attach_ac.setImageResource(R.drawable.new_attach_ac_not_active);
                imgActionbarSetting.setVisibility(View.GONE);
                isTimer = false;
                disconnectUser();


                if (loadHistory) {
                    loadHistory = false;
                    getHistoryPlan();
                }

                break;
            }
            case "1": {
                imChat();
                // Must be set before getHistoryPlan, because the page 0 callback reads it to start
                // the poll.
                isTimer = true;
                if (loadHistory) {
                    loadHistory = false;
                    getHistoryPlan();
                }
                // imChat has just called connect(), so this may still report false while
                // connecting; then connect() is called again and the error listeners are added
                // once more.
                boolean connected = SocketSingleton.get(getActivity().getApplicationContext()).getSocket().connected();
                if (!connected) {
                    SocketSingleton.get(getActivity().getApplicationContext()).getSocket().connect();
                    SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("connect_error", onConnectError);
                    SocketSingleton.get(getActivity().getApplicationContext()).getSocket().on("connect_timeout", onConnectError);
                }
                break;
            }
        }
    }

    private boolean isFirstTimeLoadingPage = false;

    /**
     * Requests the page after latestPlanUpdateCurrentPage and takes the current and total pages
     * from the answer. Page 0 also sets lastSynk and, for an active chat, starts the poll.
     */
    public void getHistoryPlan() {

        Call<ServerResponsePlanChatHistory> res = retrofitConnect.provideApi().getPlanMessages(CurrentUserInfo.getUserStringPref(getActivity(), "token"),
                "feeds_commentPlan",
                CurrentUserInfo.getUserStringPref(getActivity(), "userId"),
                myPlan.plan_id,
                latestPlanUpdateCurrentPage + 1);
        res.enqueue(new Callback<ServerResponsePlanChatHistory>() {
            @Override
            public void onResponse(Call<ServerResponsePlanChatHistory> call, Response<ServerResponsePlanChatHistory> response) {
                try {
                    // A null body throws here and lands in the catch, which clears the loading
                    // flag.
                    if (response.body().getUserAuth().equals("success")) {

                        // Sends the list name once to local "refresh_header" receivers, so the
                        // host can update its header.
                        if (response.body().getList_name() != null && (!response.body().getList_name().equals("") && !setHeader)) {
                            Intent i = new Intent("refresh_header");

                            i.putExtra("chatName", response.body().getList_name());

                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                            setHeader = true;
                        }

                        latestPlanUpdateTotalPage = response.body().getPage_total();
                        latestPlanUpdateCurrentPage = response.body().getPage();
                        if (latestPlanUpdateCurrentPage == 0) {
                            lastSynk = response.body().getLastsync();

                            if (isTimer) {
                                callAsynchronousTask();
                            }
                        }

                        ServerResponsePlanChatHistory messFull = response.body();

                        for (Message message : messFull.getHtml()) {
                            message.bindDeletedStatus();
                            historyChat.add(0, message);
                        }
                        if (historyChat.size() == 0) {
                            txtNoUpdates.setVisibility(View.VISIBLE);
                        } else {
                            txtNoUpdates.setVisibility(View.GONE);
                        }
                        activityOptionsLatestPlanUpdateListAdapter.notifyDataSetChanged();
                        // After an older full page is put above the rows, the selection moves to
                        // row 40 (30 + 10), keeping about the same rows in view as before the
                        // insert.
                        if (latestPlanUpdateCurrentPage != 0 && response.body().getHtml().size() >= packPageData) {
                            lstUpdatesListView.setSelection(packPageData + leftElementToLoad);
                        }
                        latestPlanUpdateLoading = false;
                        isFirstTimeLoadingPage = true;
                        hideProgressDialog();
                    } else {
                        latestPlanUpdateLoading = false;
                        Toast.makeText(getActivity(), "Error load data from server", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    latestPlanUpdateLoading = false;
                    hideProgressDialog();
                    Log.e("errror", exception.toString());
                }
            }

            @Override
            public void onFailure(Call<ServerResponsePlanChatHistory> arg0, Throwable throwable) {
                latestPlanUpdateLoading = false;
                hideProgressDialog();
                Log.e("error", throwable.toString());
                Toast.makeText(getActivity(), "Error load data", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void disconnectUser() {
        try {
            Log.d("FaceToFace begin", "begin disconnect");

            // off() with no arguments removes every listener on the socket, so the next imChat
            // registers a fresh set without stacking old ones.
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().off();
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().disconnect();
            SocketSingleton.get(getActivity().getApplicationContext()).getSocket().close();
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.e("FaceToFace exception", e.toString());
        }

    }


    /**
     * The host must be a PlanActivities; otherwise the cast throws and the two callers below log
     * it.
     */
    private PlanActivities act() {
        return ((PlanActivities) getActivity());
    }

    public void showProgressDialog() {
        try {
            act().showProgressDialog();
        } catch (Exception es) {
            Log.e("PC_new", "showProgressDialog", es);
        }
    }

    public void hideProgressDialog() {
        try {
            act().hideProgressDialog();
        } catch (Exception es) {
            Log.e("PC_new", "hideProgressDialog", es);
        }
    }

}
