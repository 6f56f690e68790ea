/*
 * Shows one discussion of a plan, with a header row for its author, title, date and attachment
 * count, and below it the discussion's comments. It also holds a popup for writing a comment and
 * lets the user delete comments, open attachments, attach files or delete the whole discussion.
 * The discussion and plan come from GlobalConfig when the screen is created. Each server action
 * runs as an inner AsyncTask that posts a form with the stored auth token and reads a JSON reply
 * whose userAuth field must be success. The tasks share one lazily built progress dialog and the
 * list the adapter is bound to, and they learn which row to act on from fields set beforehand.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.ActivityOptionsLatestPlanUpdateListAdapterDiscusssion;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListDiscussion;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanUpdate;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import server.FilesAttachment;

import view.popups.MultiAttachments;

public class ActivityOptionsDiscussionComments extends Activity {
	Context context;
	private View actionbarView;
	private TextView txtActionbarTitle;
	private ImageView change_left_icon;
	private TextView txtAdd;
	private ImageView imgActionbarBack, imgActionbarAdd;
	private AlertDialog.Builder deleteAlertDialogBuilder;
	private TextView txtHeaderRowHeading, txtDeleteDiscussion, txtNoComments;

	private ListView lstDiscussionCommentsList;
	/**
	 * Backing list of the adapter. Tasks refill it in place rather than replacing it. onDestroy
	 * sets it to null, which FetchingDiscussionComments checks after its fetch.
	 */
	private ArrayList<PlanUpdate> discussion_comments_list;
	private ActivityOptionsLatestPlanUpdateListAdapterDiscusssion activityOptionsLatestPlanUpdateListAdapter;

	private View commentsPopupView;
	private PopupWindow commentsPopupWindow;
	private TextView txtComment;
	private TextView txtPopupTitle;
	private EditText etxtComment;
	private Button btnSubmit;
	private ProgressDialog progressDialog;

	/**
	 * Discussion taken from GlobalConfig.discussionForShare in onCreate. Its topic_id goes into
	 * the discussion requests, and its fields fill the header row, which is read outside
	 * onCreate's try, so it must be set before the screen opens.
	 */
	private ActivityOptionsDiscussionListDiscussion discussionForComments;
	/**
	 * Plan from GlobalConfig.planToDiscussionShare. Its plan_id is sent as listId, and that field
	 * is left out of a request when this is null.
	 */
	public Plan myPlan;

	/**
	 * Row index chosen by deleteComment. DeleteDiscussionComments removes this row locally after
	 * the server confirms.
	 */
	private int deletingCommentsPosition;
	/**
	 * Server id of the comment to delete, set by deleteComment. SubmitComments also sends this
	 * field as the id when editing.
	 */
	private String commentId;
	/**
	 * Trimmed text of the popup's input, read on submit and sent by SubmitComments.
	 */
	private String comment;
	private RelativeLayout discussionCommentRelLayout;
	/**
	 * Row whose stored message prefills the popup when editComments is true.
	 */
	private int editCommentPosition;

	MultiAttachments multiAttachments;

	/**
	 * Row tapped in the list. FetchingCommentAttachment reads the commentId of this row.
	 */
	private int idxSelectedComment;

	/**
	 * Chooses between the add and edit requests in SubmitComments, and whether the popup starts
	 * prefilled.
	 */
	private boolean editComments = false;
	private Typeface typeface;
	private Typeface typefaceMedium;

	private ImageView imgUser;
	private TextView txtTitle;
	private TextView txtUserName;
	private TextView txtDateTime;
	private TextView txtDetails;
	private TextView txtViewAttachment;
	private TextView txtDate;
	private LinearLayout linMessage;

	/**
	 * Attachment data of the last attachment fetch. It is null after a task's onPreExecute until
	 * that fetch parses at least one entry.
	 */
	private ArrayList<String> att_url;
	private ArrayList<String> att_type;
	private ArrayList<String> att_og_name;
	/**
	 * Paging values reported by the attachment popup's change callback. They are reset to 0 and -1
	 * before comments are reloaded after that popup closes.
	 */
	private int comment_total_pages = 0;
	private int comnment_current_page = -1;

	ImageView img_comments_count;
	TextView txt_comments_count;
	private ImageView img_action_heading;
	private TextView txt_action_heading;

	/**
	 * Reads the shared plan and discussion, builds the custom action bar, the comment list and its
	 * popup, then wires list taps, the delete dialog and the header row. Steps inside the try stop
	 * at the first exception, which is only logged, while the code after the try still runs.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the attachment tasks can build intents and start activities from their
		// callbacks.
		context = this;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");
		typefaceMedium = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Medium.otf");

		setContentView(R.layout.activity_options_discussion_comments);

		try {
			Log.d("ActivityOptionsDiscussionComments onCreate",
					"ActivityOptionsDiscussionComments onCreate");

			// Static fields act as the hand-off from the screen that opened this one. When they
			// are null, the local fields stay null and each task leaves out the matching form
			// field.
			if (GlobalConfig.discussionForShare != null) {
				discussionForComments = GlobalConfig.discussionForShare;
			}

			if (GlobalConfig.planToDiscussionShare != null) {
				myPlan = GlobalConfig.planToDiscussionShare;
			}

			discussionCommentRelLayout = (RelativeLayout) findViewById(R.id.discussion_comments_rel_layout);

			txtDeleteDiscussion = (TextView) findViewById(R.id.txt_activity_options_discussion_comments_list_haeder_delete_discussion_text);
			txtDeleteDiscussion.setClickable(true);
			txtDeleteDiscussion.setFocusable(true);

			txtNoComments = (TextView) findViewById(R.id.txt_activity_options_discussion_comments_no_comments);

			actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view,
					null);
			txtActionbarTitle = (TextView) actionbarView
					.findViewById(R.id.txt_action_heading);
			if (typefaceMedium != null) {
				txtActionbarTitle.setTypeface(typefaceMedium);
			}
			// The text set here is overwritten by the later setText on the same view, found again
			// as txt_action_heading, so the bar shows Discussion.
			if (discussionForComments != null) {
				txtActionbarTitle.setText(getResources().getString(
						R.string.add_comment));
			}
			change_left_icon = (ImageView) actionbarView
					.findViewById(R.id.change_left_icon);
			change_left_icon.setImageResource(R.drawable.actionbar_back);
			txtAdd = (TextView) actionbarView.findViewById(R.id.txt_right_main);
			if (typefaceMedium != null) {
				txtAdd.setTypeface(typefaceMedium);
			}
			txtAdd.setVisibility(View.VISIBLE);

			imgActionbarBack = (ImageView) actionbarView
					.findViewById(R.id.img_action_bar_left_icon);
			imgActionbarBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("ActivityOptionsDiscussionComments imgActionbarBack onClick",
								"ActivityOptionsDiscussionComments imgActionbarBack onClick");
						// Hides the soft keyboard before finishing, so it is not left showing over
						// the previous screen.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								imgActionbarBack.getApplicationWindowToken(),
								0);
						finish();
					} catch (Exception e) {
						Log.e("ActivityOptionsDiscussionComments imgActionbarBack onClick Exception",
								"ActivityOptionsDiscussionComments imgActionbarBack onClick Exception");
						e.printStackTrace();
					}
				}
			});

			imgActionbarAdd = (ImageView) actionbarView
					.findViewById(R.id.img_action_bar_right_icon);
			img_action_heading = (ImageView) actionbarView.findViewById(R.id.img_action_heading);
			img_action_heading.setVisibility(View.GONE);


			txt_action_heading = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
			txt_action_heading.setVisibility(View.VISIBLE);
			txt_action_heading.setText("Discussion");
			imgActionbarAdd.setTag("");
			imgActionbarAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Opens the attachment popup for this discussion. Its change callback
						// passes the total page count and the current page as its first two
						// arguments. A null, missing or wrongly typed argument is caught and only
						// logged, and the old values are kept.
						multiAttachments = MultiAttachments.create(ActivityOptionsDiscussionComments.this, discussionForComments, new FilesAttachment.Changes() {
							@Override
							public void onResponse(Object... obj) {
								try{
									comment_total_pages = (Integer) obj[0];
									comnment_current_page = (Integer) obj[1];
								}catch(NullPointerException e){
									e.printStackTrace();
								}catch(ClassCastException e){
									e.printStackTrace();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}).finish(new MultiAttachments.Callback() {
							@Override
							public void onFinish() {
								// After the popup finishes, paging is reset and the shared
								// GlobalConfig comment list is cleared before reloading. This
								// happens only when online; offline nothing is reloaded and no
								// message is shown.
								if (GlobalConfig.checkInternetConnection(ActivityOptionsDiscussionComments.this)) {
									comment_total_pages = 0;
									comnment_current_page = -1;
									GlobalConfig.planMessageCommentsList.clear();
									FetchingDiscussionComments FetchingDiscussionCommentstask = new FetchingDiscussionComments();
									FetchingDiscussionCommentstask.execute();
								}
							}
						}).show();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			// Replaces the platform title with the inflated bar view stretched to full width, and
			// hides the parent of the home icon so the custom view's own back icon is used
			// instead.
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setCustomView(actionbarView,
					new ActionBar.LayoutParams(
							ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.WRAP_CONTENT));
			((View) (((ImageView) findViewById(android.R.id.home)).getParent()))
					.setVisibility(View.GONE);
			getActionBar().setDisplayShowHomeEnabled(true);

			txtHeaderRowHeading = (TextView) findViewById(R.id.txt_activity_options_discussion_comments_list_haeder_label_text);
			if (typefaceMedium != null) {
				txtHeaderRowHeading.setTypeface(typefaceMedium);
			}

			// The adapter keeps this list instance, so every later update changes its contents and
			// then calls notifyDataSetChanged.
			discussion_comments_list = new ArrayList<PlanUpdate>();
			activityOptionsLatestPlanUpdateListAdapter = new ActivityOptionsLatestPlanUpdateListAdapterDiscusssion(
					ActivityOptionsDiscussionComments.this,
					R.layout.activity_options_latest_plan_update_row_discussion,
					discussion_comments_list);
			lstDiscussionCommentsList = (ListView) findViewById(R.id.lst_activity_options_discussion_comments_list);
			lstDiscussionCommentsList
					.setAdapter(activityOptionsLatestPlanUpdateListAdapter);

			commentsPopupView = getLayoutInflater().inflate(
					R.layout.activity_options_latest_plan_update_popupview,
					null);
			// Made focusable so the text field inside can receive keyboard input. The background
			// drawable is set because PopupWindow needs one to dismiss on outside touch and on the
			// back key on older platform versions.
			commentsPopupWindow = new PopupWindow(commentsPopupView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			commentsPopupWindow.setTouchable(true);
			commentsPopupWindow.setFocusable(true);
			commentsPopupWindow.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.blank_background));
			RelativeLayout layout = (RelativeLayout) commentsPopupView
					.findViewById(R.id.relative_activity_options_latest_plan_updates_popup_container);
			// An empty listener still makes the container clickable, so taps on it are consumed
			// there instead of passing to the views underneath.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			RelativeLayout blueback = (RelativeLayout) commentsPopupView
					.findViewById(R.id.blue_back);
			// Tapping blue_back closes the popup without submitting, and the typed text remains in
			// the field.
			blueback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commentsPopupWindow.dismiss();
				}
			});

			txtPopupTitle = (TextView) commentsPopupView
					.findViewById(R.id.activiy_option_discussion_comments_popup_title);
			if (typeface != null) {
				txtPopupTitle.setTypeface(typeface);
			}

			txtComment = (TextView) commentsPopupView
					.findViewById(R.id.txt_activity_option_latest_plan_update_write_your_comments);
			if (typeface != null) {
				txtComment.setTypeface(typeface);
			}
			etxtComment = (EditText) commentsPopupView
					.findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments);
			if (typeface != null) {
				etxtComment.setTypeface(typeface);
			}
			btnSubmit = (Button) commentsPopupView
					.findViewById(R.id.btn_upload);
			if (typefaceMedium != null) {
				btnSubmit.setTypeface(typeface);
			}
			// On submit, the keyboard is hidden and the text trimmed. SubmitComments runs only for
			// non-empty text, while online, with both plan and discussion known. Whitespace-only
			// input such as three spaces trims to length 0 and gets the enter-comment toast. A
			// missing plan or discussion does nothing at all.
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("ActivityOptionLatestPlanUpdate btnSubmit onclick",
								"ActivityOptionLatestPlanUpdate btnSubmit onclick");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								commentsPopupView.getApplicationWindowToken(),
								0);

						comment = etxtComment.getText().toString().trim();
						if (comment.length() > 0) {
							if (GlobalConfig.checkInternetConnection(ActivityOptionsDiscussionComments.this)) {
								if (myPlan != null
										&& discussionForComments != null) {
									SubmitComments SubmitCommentstask = new SubmitComments();
									SubmitCommentstask.execute();
								}
							} else {
								Toast toast = Toast.makeText(
										ActivityOptionsDiscussionComments.this,
										getString(R.string.no_internet),
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(
									ActivityOptionsDiscussionComments.this,
									"Please enter comment to submit",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (Exception e) {
						Log.e("ActivityOptionLatestPlanUpdate btnSubmit onclick Exception",
								"ActivityOptionLatestPlanUpdate btnSubmit onclick Exception");
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			Log.e("ActivityOptionsDiscussionComments onCreate Exception",
					"ActivityOptionsDiscussionComments onCreate Exception");
			e.printStackTrace();
		}

		// A tap opens the row's attachments. The server's JSON null for attId is read by getString
		// as the text null, so only rows with a real attachment id start
		// FetchingCommentAttachment. idxSelectedComment is set first because the task reads it in
		// the background.
		lstDiscussionCommentsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("SINGLE Select comment id", "Select comment: " + discussion_comments_list.get(position).commentId);
				idxSelectedComment = position;

				if (!discussion_comments_list.get(idxSelectedComment).attId.equals("null")) {
					FetchingCommentAttachment fetchingCommentAttachment = new FetchingCommentAttachment();
					fetchingCommentAttachment.execute();
				}
			}
		});


		// A long press asks to delete that row. Returning true marks the event handled, so no
		// normal click follows.
		lstDiscussionCommentsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteComment(position);
				return true;
			}
		});

		// Built once and reused for every comment delete. OK starts DeleteDiscussionComments with
		// the commentId stored by deleteComment, and Cancel just closes the dialog.
		deleteAlertDialogBuilder = new AlertDialog.Builder(this);
		deleteAlertDialogBuilder
				.setMessage(
						"Are you sure you want to remove this Comment?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Log.d("Discussion comment deleteAlertDialogBuilder positive click",
									"Discussion comment deleteAlertDialogBuilder positive click"
											+ commentId);
							// A null commentId starts nothing, so OK then closes the dialog
							// without a request.
							if (commentId != null) {
								DeleteDiscussionComments DeleteDiscussionCommentstask = new DeleteDiscussionComments();
								DeleteDiscussionCommentstask.execute();
							}
						} catch (Exception e) {
							Log.e("Discussion comment deleteAlertDialogBuilder positive click Exception",
									"Discussion comment deleteAlertDialogBuilder positive click Exception");
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
							}
						});


		// Header row of the discussion itself, filled once from discussionForComments. The list's
		// rows come from the adapter.
		imgUser = (ImageView) findViewById(R.id.img_activity_options_discussion_list_row_user_image);
		txtTitle = (TextView) findViewById(R.id.txt_activity_options_discussion_list_row_title);
		txtUserName = (TextView) findViewById(R.id.txt_activity_options_discussion_list_row_user_name);
		txtDateTime = (TextView) findViewById(R.id.txt_activity_options_discussion_list_row_time);
		txtDetails = (TextView) findViewById(R.id.txt_activity_options_discussion_list_row_details);
		txtViewAttachment = (TextView) findViewById(R.id.txt_activity_options_discussion_list_row_view_attachment);

		// Loads the author picture with Picasso, showing no_image if loading fails.
		Picasso.get().load(discussionForComments.profile_img).error(R.drawable.no_image).into(imgUser);

		if (typefaceMedium != null) {
			txtTitle.setTypeface(typefaceMedium);
		}
		txtTitle.setText(discussionForComments.header);

		if (typefaceMedium != null) {
			txtUserName.setTypeface(typeface);
		}
		txtUserName.setText(discussionForComments.user_name);

		if (typeface != null) {
			txtDetails.setTypeface(typeface);
		}
		txtDetails.setText(discussionForComments.description);

		String show_date = discussionForComments.show_date;
		// show_date is parsed as month-day-year with dashes and rewritten with the short month
		// name, the day without a leading zero, and the year. If parsing fails, str_date stays
		// empty and the line shows only a space before show_time.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		Date date = null;
		String str_date = "";
		try {
			date = sdf.parse(show_date);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"MMM d, yyyy");
			str_date = formatter.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (typeface != null) {
			txtDateTime.setTypeface(typeface);
		}
		txtDateTime.setText(str_date + " " + discussionForComments.show_time);

		if (typeface != null) {
			txtViewAttachment.setTypeface(typeface);
		}
		// att_count is compared as text. The string null or 0 hides the label, 1 gives the
		// singular, and any other value is shown with the plural, so 3 shows 3 Attachments.
		if (discussionForComments.att_count.equals("null") || discussionForComments.att_count.equals("0")) {
			txtViewAttachment.setVisibility(View.GONE);
		} else if (!discussionForComments.att_count.equals("1")) {
			txtViewAttachment.setText(discussionForComments.att_count + " Attachments");
		} else {
			txtViewAttachment.setText("1 Attachment");
		}

		linMessage = (LinearLayout) findViewById(R.id.linMessage);
		// Tapping the header opens its attachments only while the label is visible, that is, when
		// att_count was neither null nor 0.
		linMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtViewAttachment.getVisibility() == View.VISIBLE) {
					FetchingDiscussionAttachment fetchingDiscussionAttachment = new FetchingDiscussionAttachment();
					fetchingDiscussionAttachment.execute();
				}


			}
		});


		// Comment count indicator, refreshed after each comment fetch.
		img_comments_count = (ImageView) findViewById(R.id.img_comments_count);
		txt_comments_count = (TextView)findViewById(R.id.txt_comments_count);

	}

	// Edit or Write comment
	private void showDiscussionCommentPopUp() {
		// Creates a fresh wrap-content window on each call around the view inflated in onCreate.
		// The commentsPopupWindow field then refers to this window, which the tasks dismiss on
		// success.
		commentsPopupWindow = new PopupWindow(commentsPopupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		commentsPopupWindow.setTouchable(true);
		commentsPopupWindow.setFocusable(true);
		commentsPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank_background));

		txtComment = (TextView) commentsPopupView
				.findViewById(R.id.txt_activity_option_latest_plan_update_write_your_comments);
		if (typeface != null) {
			txtComment.setTypeface(typeface);
		}

		etxtComment = (EditText) commentsPopupView
				.findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments);
		if (typeface != null) {
			etxtComment.setTypeface(typeface);
		}

		// Wires btn_activity_option_latest_plan_update_submit, a different button from the
		// btn_upload wired in onCreate. Its handler applies the same empty-text, connection and
		// plan checks.
		btnSubmit = (Button) commentsPopupView
				.findViewById(R.id.btn_activity_option_latest_plan_update_submit);
		if (typefaceMedium != null) {
			btnSubmit.setTypeface(typefaceMedium);
		}
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Log.d("ActivityOptionLatestPlanUpdate btnSubmit onclick",
							"ActivityOptionLatestPlanUpdate btnSubmit onclick");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							btnSubmit.getApplicationWindowToken(), 0);

					comment = etxtComment.getText().toString().trim();
					if (comment.length() > 0) {
						if (GlobalConfig.checkInternetConnection(ActivityOptionsDiscussionComments.this)) {
							if (myPlan != null
									&& discussionForComments != null) {
								SubmitComments SubmitCommentstask = new SubmitComments();
								SubmitCommentstask.execute();
							}
						} else {
							Toast toast = Toast.makeText(
									ActivityOptionsDiscussionComments.this,
									getString(R.string.no_internet),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						Toast toast = Toast
								.makeText(
										ActivityOptionsDiscussionComments.this,
										"Please enter comment to submit",
										Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					Log.e("ActivityOptionLatestPlanUpdate btnSubmit onclick Exception",
							"ActivityOptionLatestPlanUpdate btnSubmit onclick Exception");
					e.printStackTrace();
				}
			}
		});

		try {
			// Edit mode prefills the field with the message of row editCommentPosition; otherwise
			// the field starts empty. The cursor goes to the end of the trimmed text, so a
			// 12-character message puts it at 12. A bad row index is caught, and the field keeps
			// its old text.
			if (editComments) {
				etxtComment.setText(discussion_comments_list
						.get(editCommentPosition).message);
			} else {
				etxtComment.setText("");
			}
			etxtComment.setSelection(etxtComment.getText().toString().trim()
					.length());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Returning true consumes every touch, so the field's own touch handling does not run. On
		// finger lift the keyboard is toggled with SHOW_FORCED, which shows it if hidden and hides
		// it if shown.
		etxtComment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
				return true;
			}
		});

		// Shown centered over the screen's root layout.
		commentsPopupWindow.showAtLocation(discussionCommentRelLayout,
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows the confirmation only when the list is not empty and the entry at position is
	 * non-null. An out-of-range position throws and is caught here. The entry's id and position
	 * are kept for the dialog's OK, which deletes by them.
	 */
	public void deleteComment(int position) {
		try {
			Log.d("Discussion comment delete", "Discussion comment delete");
			if (discussion_comments_list.size() > 0
					&& discussion_comments_list.get(position) != null) {
				commentId = discussion_comments_list.get(position).commentId;
				deletingCommentsPosition = position;
				if (deleteAlertDialogBuilder != null) {
					deleteAlertDialogBuilder.show();
				}
			}
		} catch (Exception e) {
			Log.e("PlanEditNotesFragment deleteNote Exception",
					"PlanEditNotesFragment deleteNote Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Public with a View argument, the shape used for a click handler named in a layout's onClick
	 * attribute. Each call builds a fresh dialog whose OK starts DeleteDiscussion.
	 */
	public void deleteDiscussion(View view) {
		Log.d("", "Delete discussion click");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to remove this Discussion");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteDiscussion deleteDiscussiontask = new DeleteDiscussion();
				deleteDiscussiontask.execute();
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
		AlertDialog deleteDialog = builder.create();
		deleteDialog.show();
	}

	/**
	 * Empties the shown list before fetching, so if the fetch fails the list is not refilled. The
	 * adapter is notified only when the fetch succeeds.
	 */
	public void refreshList() {
		discussion_comments_list.clear();
		FetchingDiscussionComments FetchingDiscussionCommentstask = new FetchingDiscussionComments();
		FetchingDiscussionCommentstask.execute();
	}

	/**
	 * Deletes the whole discussion on the server by topic_id and listId, and closes the screen on
	 * success.
	 */
	class DeleteDiscussion extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The single dialog is shared by all tasks and built on first use. It is not
			// cancelable, so the back key cannot close it mid-request. setContentView comes after
			// show because a ProgressDialog installs its own layout when first shown, which would
			// replace an earlier call.
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(
						ActivityOptionsDiscussionComments.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient customHttpClient = new CustomHttpClient();
				HttpClient httpclient = customHttpClient.getCustomHttpClient();
				HttpPost httppost = new HttpPost(
						"https://backend.example/api/userDetails.php?");
				httppost.setHeader(
						"Aut-Token",
						CurrentUserInfo.getUserStringPref(
								ActivityOptionsDiscussionComments.this, "token"));

				// The capacity is only a starting size; here it matches the three fields that can
				// be added.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("type",
						"delete-discussion"));

				// listId and topic_id are left out when plan or discussion is null, so the request
				// may carry only its type.
				if (null != myPlan) {
					nameValuePairs.add(new BasicNameValuePair("listId",
							myPlan.plan_id));
				}
				if (null != discussionForComments) {
					nameValuePairs.add(new BasicNameValuePair("topic_id",
							discussionForComments.topic_id));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// Only status 200 is read. Its body must be a JSON object with userAuth. Any other
				// status, a network error or a parse error makes the task return false.
				if (response.getStatusLine().getStatusCode() == 200) {
					String str_response = convertStreamToString(response
							.getEntity().getContent());

					// convert string to object
					JSONObject jsonResponse = new JSONObject(str_response);
					if (jsonResponse.getString("userAuth").equals("success")) {
						return true;
					} else {
						publishProgress(jsonResponse.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading comments failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		/**
		 * Only the base method is called, so messages passed to publishProgress are not shown.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both branches dismiss the shared dialog. Failure shows a fixed message instead of
			// the server's and returns before finish.
			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (commentsPopupWindow != null) {
					commentsPopupWindow.dismiss();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast toast = Toast.makeText(
						ActivityOptionsDiscussionComments.this,
						"Delete discussion failed.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// The activity closes after a successful delete.
			finish();
		}
	}

	/**
	 * Deletes comment commentId on the server and, on success, drops the row at
	 * deletingCommentsPosition locally without reloading.
	 */
	class DeleteDiscussionComments extends AsyncTask<Void, String, Boolean> {
		/**
		 * Set on the background thread and read in onPostExecute. AsyncTask runs onPostExecute
		 * after doInBackground returns and makes the write visible there.
		 */
		private boolean removeDeleted = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(
						ActivityOptionsDiscussionComments.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient customHttpClient = new CustomHttpClient();
				HttpClient httpclient = customHttpClient.getCustomHttpClient();
				HttpPost httppost = new HttpPost(
						"https://backend.example/api/userDetails.php?");
				httppost.setHeader(
						"Aut-Token",
						CurrentUserInfo.getUserStringPref(
								ActivityOptionsDiscussionComments.this, "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						4);
				nameValuePairs.add(new BasicNameValuePair("type",
						"delete-discussion-comment"));
				// Fields are added only when known, so a null commentId sends the request without
				// it.
				if (null != commentId) {
					nameValuePairs.add(new BasicNameValuePair("commentId",
							commentId));
				}

				if (null != myPlan) {
					nameValuePairs.add(new BasicNameValuePair("listId",
							myPlan.plan_id));
				}
				if (null != discussionForComments) {
					nameValuePairs.add(new BasicNameValuePair("topic_id",
							discussionForComments.topic_id));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String str_response = convertStreamToString(response
							.getEntity().getContent());
					Log.d("JSON REsponse", str_response);
					// convert string to object
					JSONObject jsonResponse = new JSONObject(str_response);
					if (jsonResponse.getString("userAuth").equals("success")) {

						// getJSONArray throws when html is missing, so a success reply without it
						// ends in the catch and returns false. With html present and a
						// non-negative position, the local row is marked for removal.
						JSONArray jsonArray = jsonResponse
								.getJSONArray("html");
						if (jsonArray != null && jsonArray.length() >= 0
								&& deletingCommentsPosition >= 0) {
							removeDeleted = true;
						}
						return true;
					} else {
						publishProgress(jsonResponse.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading comments failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Removing by index shifts later rows up. For example, with rows 0 to 2, deleting
				// row 1 leaves two rows, and the former row 2 moves to index 1.
				if (removeDeleted) {
					discussion_comments_list
							.remove(deletingCommentsPosition);
					Log.d("",
							"discussion_comments_list size: "
									+ discussion_comments_list.size());
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (activityOptionsLatestPlanUpdateListAdapter != null) {
					activityOptionsLatestPlanUpdateListAdapter
							.notifyDataSetChanged();
				}
				if (etxtComment != null) {
					etxtComment.setText("");
				}
				if (commentsPopupWindow != null) {
					commentsPopupWindow.dismiss();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			// Runs for success and failure alike, so the no-comments label follows the list's
			// current size.
			if (discussion_comments_list.size() <= 0) {
				txtNoComments.setVisibility(View.VISIBLE);
			} else {
				txtNoComments.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads every comment of the discussion. Rows are parsed into fetchedComments and swapped into
	 * the shown list only on success.
	 */
	class FetchingDiscussionComments extends
			AsyncTask<Void, String, Boolean> {
		/**
		 * Per-task buffer, so a failed or partial parse never touches the adapter's list from the
		 * background thread.
		 */
		private final ArrayList<PlanUpdate> fetchedComments = new ArrayList<PlanUpdate>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(
						ActivityOptionsDiscussionComments.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient customHttpClient = new CustomHttpClient();
				HttpClient httpclient = customHttpClient.getCustomHttpClient();
				HttpPost httppost = new HttpPost(
						"https://backend.example/api/userDetails.php?");
				httppost.setHeader(
						"Aut-Token",
						CurrentUserInfo.getUserStringPref(
								ActivityOptionsDiscussionComments.this, "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				// The reply's html array is read as comment rows below.
				nameValuePairs.add(new BasicNameValuePair("type",
						"get_discussion"));

				if (null != myPlan) {
					nameValuePairs.add(new BasicNameValuePair("listId",
							myPlan.plan_id));
				}
				if (null != discussionForComments) {
					nameValuePairs.add(new BasicNameValuePair("topic_id",
							discussionForComments.topic_id));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String str_response = convertStreamToString(response
							.getEntity().getContent());
					Log.d("JSON REsponse", str_response);
					// convert string to object
					JSONObject jsonResponse = new JSONObject(str_response);
					if (jsonResponse.getString("userAuth").equals("success")) {

						// Clears only the buffer. The check on the shared list skips the work once
						// onDestroy has nulled it.
						if (discussion_comments_list != null) {
							fetchedComments.clear();
						}
						JSONArray jsonArray = jsonResponse
								.getJSONArray("html");
						// An empty html array still counts as success; it leaves the list empty
						// and shows the no-comments label.
						if (jsonArray != null && jsonArray.length() > 0) {

							// Every key is read with getString, which throws when a key is
							// missing. One malformed entry ends the loop through the outer catch,
							// leaving the shown list as it was, and the task returns false.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject commentJson = jsonArray
										.getJSONObject(i);
								if (commentJson != null) {
									PlanUpdate commentUpdate = new PlanUpdate();
									commentUpdate.name = commentJson
											.getString("userName");
									commentUpdate.message = commentJson
											.getString("comment");
									commentUpdate.date = commentJson
											.getString("date");
									commentUpdate.profile_image_path = commentJson
											.getString("profile");
									commentUpdate.commentId = commentJson
											.getString("commentId");
									commentUpdate.attId = commentJson
											.getString("attId");
									commentUpdate.attOgName = commentJson
											.getString("attOgName");
									commentUpdate.attNewName = commentJson
											.getString("attNewName");
									commentUpdate.attType = commentJson
											.getString("attType");
									commentUpdate.attComments = commentJson
											.getString("attComments");
									commentUpdate.attSize = commentJson
											.getString("attSize");
									commentUpdate.att_url = commentJson
											.getString("att_url");
									commentUpdate.att_count = commentJson
											.getString("att_count");
									commentUpdate.type = 4;

									if (discussion_comments_list != null) {
										fetchedComments.add(commentUpdate);
									}
								}
							}
						}
						return true;
					} else {
						publishProgress(jsonResponse.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading comments failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The activity was destroyed while the fetch ran
			if (discussion_comments_list == null) {
				return;
			}
			if (result) {
				// Cleared and refilled in place on the UI thread so the adapter's reference stays
				// valid. A success also empties the input field and closes the popup.
				discussion_comments_list.clear();
				discussion_comments_list.addAll(fetchedComments);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (activityOptionsLatestPlanUpdateListAdapter != null) {
					activityOptionsLatestPlanUpdateListAdapter
							.notifyDataSetChanged();
				}
				if (etxtComment != null) {
					etxtComment.setText("");
				}
				if (commentsPopupWindow != null) {
					commentsPopupWindow.dismiss();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			if (discussion_comments_list.size() <= 0) {
				txtNoComments.setVisibility(View.VISIBLE);
			} else {
				txtNoComments.setVisibility(View.GONE);
			}

			// The color filter is cleared before Picasso loads blue_status. The count text then
			// shows the list size, for example 5 after five comments load; after a failure it
			// shows the size of the list already shown.
			img_comments_count.setColorFilter(null);
			Picasso.get()
					.load(R.drawable.blue_status)
					.fit()
					.into(img_comments_count);
			txt_comments_count.setText(Integer.toString(discussion_comments_list.size()));
		}
	}

	/**
	 * Adds a comment, or edits commentId when editComments is true, then replaces the shown list
	 * with the comments returned in the reply.
	 */
	class SubmitComments extends AsyncTask<Void, String, Boolean> {
		private final ArrayList<PlanUpdate> submittedComments = new ArrayList<PlanUpdate>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(
						ActivityOptionsDiscussionComments.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient customHttpClient = new CustomHttpClient();
				HttpClient httpclient = customHttpClient.getCustomHttpClient();
				HttpPost httppost = new HttpPost(
						"https://backend.example/api/userDetails.php?");
				httppost.setHeader(
						"Aut-Token",
						CurrentUserInfo.getUserStringPref(
								ActivityOptionsDiscussionComments.this, "token"));

				List<NameValuePair> nameValuePairs;
				// The add request sends the comment, the stored userId and a display name, besides
				// the plan and topic.
				if (!editComments) {
					nameValuePairs = new ArrayList<NameValuePair>(5);
					nameValuePairs.add(new BasicNameValuePair("type",
							"add-discussion-comment"));

					if (null != myPlan) {
						nameValuePairs.add(new BasicNameValuePair("listId",
								myPlan.plan_id));
					}
					if (null != discussionForComments) {
						nameValuePairs.add(new BasicNameValuePair("topic_id",
								discussionForComments.topic_id));
					}
					nameValuePairs
							.add(new BasicNameValuePair("comment", comment));
					nameValuePairs.add(new BasicNameValuePair("userId",
							CurrentUserInfo.getUserStringPref(
									ActivityOptionsDiscussionComments.this,
									"userId")));

					// Name fallback: userName if set and non-empty, else userFullName if
					// non-empty, else userFirstName whatever its value. For example, an empty
					// userName with a filled userFullName sends the full name.
					if (CurrentUserInfo.getUserStringPref(
							ActivityOptionsDiscussionComments.this, "userName") != null
							&& !CurrentUserInfo.getUserStringPref(
									ActivityOptionsDiscussionComments.this,
									"userName").equals("")) {
						nameValuePairs.add(new BasicNameValuePair("userName",
								CurrentUserInfo.getUserStringPref(
										ActivityOptionsDiscussionComments.this,
										"userName")));
					} else if (CurrentUserInfo.getUserStringPref(
							ActivityOptionsDiscussionComments.this,
							"userFullName") != null
							&& !CurrentUserInfo.getUserStringPref(
									ActivityOptionsDiscussionComments.this,
									"userFullName").equals("")) {
						nameValuePairs.add(new BasicNameValuePair("userName",
								CurrentUserInfo.getUserStringPref(
										ActivityOptionsDiscussionComments.this,
										"userFullName")));
					} else {
						nameValuePairs
								.add(new BasicNameValuePair(
										"userName",
										CurrentUserInfo
												.getUserStringPref(
														ActivityOptionsDiscussionComments.this,
														"userFirstName")));
					}
				} else {
					// The edit request sends commentId, the new text and the same plan and topic
					// fields, without user data.
					nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair("type",
							"edit-discussion-comment"));

					if (null != commentId) {
						nameValuePairs.add(new BasicNameValuePair("commentId",
								commentId));
					}

					nameValuePairs
							.add(new BasicNameValuePair("comment", comment));

					if (null != myPlan) {
						nameValuePairs.add(new BasicNameValuePair("listId",
								myPlan.plan_id));
					}
					if (null != discussionForComments) {
						nameValuePairs.add(new BasicNameValuePair("topic_id",
								discussionForComments.topic_id));
					}
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// A non-200 status gives a fixed failure message. Exceptions such as a missing
				// userAuth key or a network error publish their own message and return false.
				if (response.getStatusLine().getStatusCode() == 200) {
					String str_response = convertStreamToString(response
							.getEntity().getContent());
					Log.d("JSON REsponse", str_response);
					// convert string to object
					JSONObject jsonResponse = new JSONObject(str_response);
					if (jsonResponse.getString("userAuth").equals("success")) {

						if (discussion_comments_list != null) {
							submittedComments.clear();
						}
						JSONArray jsonArray = jsonResponse
								.getJSONArray("html");
						// Only userName, comment, date, profile and commentId are read here, so
						// the other fields of these PlanUpdate objects stay at their defaults
						// until a full fetch runs.
						if (jsonArray != null && jsonArray.length() > 0) {

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject commentJson = jsonArray
										.getJSONObject(i);
								if (commentJson != null) {
									PlanUpdate commentUpdate = new PlanUpdate();
									commentUpdate.name = commentJson
											.getString("userName");
									commentUpdate.message = commentJson
											.getString("comment");
									commentUpdate.date = commentJson
											.getString("date");
									commentUpdate.profile_image_path = commentJson
											.getString("profile");
									commentUpdate.commentId = commentJson
											.getString("commentId");
									commentUpdate.type = 4;

									if (discussion_comments_list != null) {
										submittedComments.add(commentUpdate);
									}
								}
							}
						}
						// The server message is published on success too, but onProgressUpdate
						// does not show it.
						publishProgress(jsonResponse.getString("message"));
						return true;
					} else {
						publishProgress(jsonResponse.getString("message"));
						return false;
					}
				} else {
					publishProgress("Submit comment failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The returned rows replace the whole shown list, so a success with an empty html
				// array leaves no rows.
				discussion_comments_list.clear();
				discussion_comments_list.addAll(submittedComments);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (activityOptionsLatestPlanUpdateListAdapter != null) {
					activityOptionsLatestPlanUpdateListAdapter
							.notifyDataSetChanged();
				}
				if (etxtComment != null) {
					etxtComment.setText("");
				}
				if (commentsPopupWindow != null) {
					commentsPopupWindow.dismiss();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			if (discussion_comments_list.size() <= 0) {
				txtNoComments.setVisibility(View.VISIBLE);
			} else {
				txtNoComments.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Forwards each activity result to the attachment popup created last, if the add icon has been
	 * tapped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (multiAttachments != null) {
			multiAttachments.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		// Because this also runs after onCreate, the first load of comments happens here, and
		// returning from an attachment viewer reloads them.
		super.onResume();
		try {
			Log.d("ActivityOptionsDiscussionComments onResume",
					"ActivityOptionsDiscussionComments onResume");
			// Offline, this only shows a toast and keeps the current rows.
			if (GlobalConfig.checkInternetConnection(ActivityOptionsDiscussionComments.this)) {
				if (myPlan != null && discussionForComments != null) {// Fetching
					// comments
					// on
					// every
					// resume
					FetchingDiscussionComments FetchingDiscussionCommentstask = new FetchingDiscussionComments();
					FetchingDiscussionCommentstask.execute();
				}
			} else {
				Toast toast = Toast.makeText(
						ActivityOptionsDiscussionComments.this, getString(R.string.no_internet),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			Log.e("ActivityOptionsDiscussionComments onResume Exception",
					"ActivityOptionsDiscussionComments onResume Exception");
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops view, adapter and data references and dismisses the progress dialog, so no window
		// stays attached to the destroyed activity. A still-running FetchingDiscussionComments
		// sees the null list in its onPostExecute and returns early.
		super.onDestroy();
		// Object recycle here
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;
		imgActionbarAdd = null;

		lstDiscussionCommentsList = null;
		activityOptionsLatestPlanUpdateListAdapter = null;

		commentsPopupView = null;
		commentsPopupWindow = null;
		txtComment = null;
		etxtComment = null;
		btnSubmit = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		discussionForComments = null;
		myPlan = null;

		discussion_comments_list = null;

		comment = null;

		// This is only a request to the garbage collector, which the runtime may ignore.
		System.gc();
	}

	/**
	 * Line separators are dropped while joining, so a two-line body comes back as one line. The
	 * reader uses the platform default charset.
	 */
	public static String convertStreamToString(InputStream inputStream)
			throws Exception {
		/*
		 * To convert the InputStream to String we use the BufferedReader.readLine()
		 * method. We iterate until the BufferedReader return null which means
		 * there's no more data to read. Each line will appended to a StringBuilder
		 * and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			// Closing in finally releases the response content even when readLine throws.
			inputStream.close();
		}
		return sb.toString();
	}

	/**
	 * Loads the attachments of the tapped comment and opens PlanEditNoteShowDetails with them.
	 */
	class FetchingCommentAttachment extends AsyncTask<Void, String, Boolean>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			att_url = null;
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(ActivityOptionsDiscussionComments.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);


		}

		@Override
		protected Boolean doInBackground(Void... voids){
			try {
				CustomHttpClient customHttpClient = new CustomHttpClient();
				HttpClient httpclient = customHttpClient.getCustomHttpClient();
				HttpPost httppost = new HttpPost("https://backend.example/api/userDetails.php?");
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityOptionsDiscussionComments.this, "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("type", "get_comment_attachment"));

				if (null != discussionForComments) {
					// Sent only when a discussion is known. It reads the commentId of row
					// idxSelectedComment at the time the background work runs.
					nameValuePairs.add(new BasicNameValuePair("comment_id", discussion_comments_list.get(idxSelectedComment).commentId));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String str_response = convertStreamToString(response
							.getEntity().getContent());
					Log.d("JSON REsponse", str_response);
					// convert string to object
					JSONObject jsonResponse = new JSONObject(str_response);
					if (jsonResponse.getString("userAuth").equals("success")) {

						JSONArray jsonArray = jsonResponse
								.getJSONArray("html");
						if (jsonArray != null && jsonArray.length() > 0) {
							// att_url, att_type and att_og_name are parallel lists sharing one
							// index, and FetchingDiscussionAttachment uses the same fields. They
							// are cleared before each fetch and filled only when the response has
							// entries.
							att_url = new ArrayList<String>();
							att_type = new ArrayList<String>();
							att_og_name = new ArrayList<String>();

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject attachmentJson = jsonArray
										.getJSONObject(i);
								if (attachmentJson != null) {
									att_url.add(attachmentJson.getString("att_url"));
									att_type.add(attachmentJson.getString("attType"));
									att_og_name.add(attachmentJson.getString("attOgName"));
								}
							}
						}
						return true;
					} else {
						publishProgress(jsonResponse.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading attachment failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			// The dialog is dismissed before the null check, so it closes whether or not anything
			// opens.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Nothing to show if this fetch loaded no attachment list
			if (att_url == null) {
				return;
			}

			// Each attachment becomes three extras keyed by its index. Two attachments give
			// Attachment_URL_0 and Attachment_URL_1 plus matching Type and Name keys, and no count
			// extra is added.
			Intent imageAttachmentDetails = new Intent(context, PlanEditNoteShowDetails.class);
			for (int i = 0; i < att_url.size(); i++){
				imageAttachmentDetails.putExtra("Attachment_URL_"+i, att_url.get(i));
				imageAttachmentDetails.putExtra("Attachment_Type_"+i, att_type.get(i));
				imageAttachmentDetails.putExtra("Attachment_Name_"+i, att_og_name.get(i));

			}
			context.startActivity(imageAttachmentDetails);

		}
	}

	/**
	 * Same flow for the discussion's own attachments, looked up by topic_id instead of a comment
	 * id.
	 */
	class FetchingDiscussionAttachment extends AsyncTask<Void, String, Boolean>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			att_url = null;
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(ActivityOptionsDiscussionComments.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);


		}

		@Override
		protected Boolean doInBackground(Void... voids){
			try {
				CustomHttpClient customHttpClient = new CustomHttpClient();
				HttpClient httpclient = customHttpClient.getCustomHttpClient();
				HttpPost httppost = new HttpPost("https://backend.example/api/userDetails.php?");
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityOptionsDiscussionComments.this, "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("type", "get_discussion_attachment"));

				// Without a discussion, only the type field is sent.
				if (null != discussionForComments) {
					nameValuePairs.add(new BasicNameValuePair("topic_id", discussionForComments.topic_id));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String str_response = convertStreamToString(response
							.getEntity().getContent());
					// convert string to object
					JSONObject jsonResponse = new JSONObject(str_response);
					if (jsonResponse.getString("userAuth").equals("success")) {

						JSONArray jsonArray = jsonResponse
								.getJSONArray("html");
						if (jsonArray != null && jsonArray.length() > 0) {
							att_url = new ArrayList<String>();
							att_type = new ArrayList<String>();
							att_og_name = new ArrayList<String>();

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject attachmentJson = jsonArray
										.getJSONObject(i);
								if (attachmentJson != null) {
									att_url.add(attachmentJson.getString("att_url"));
									att_type.add(attachmentJson.getString("attType"));
									att_og_name.add(attachmentJson.getString("attOgName"));
								}
							}
						}
						return true;
					} else {
						publishProgress(jsonResponse.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading attachment failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Nothing to show if this fetch loaded no attachment list
			if (att_url == null) {
				return;
			}

			// Uses the same extras layout as FetchingCommentAttachment and starts the viewer
			// through the activity's context.
			Intent imageAttachmentDetails = new Intent(context, PlanEditNoteShowDetails.class);
			for (int i = 0; i < att_url.size(); i++){
				imageAttachmentDetails.putExtra("Attachment_URL_"+i, att_url.get(i));
				imageAttachmentDetails.putExtra("Attachment_Type_"+i, att_type.get(i));
				imageAttachmentDetails.putExtra("Attachment_Name_"+i, att_og_name.get(i));

			}
			context.startActivity(imageAttachmentDetails);

		}
	}

}
