/*
 * Lists users who can still be invited to a chat and posts the chosen ones to the server. Each
 * onResume clears the rows and the selection, then starts GetUser to fetch candidates for the
 * chatId taken from the launching intent. Its onPostExecute copies them into dataList, and
 * bindViews attaches a fresh adapter. Tapping a row toggles it in checkedSet and fades its
 * background, and the invite button starts SaveNewChat with that set. Both tasks share one
 * progressDialog and the convertStreamToString helper, and a successful invite opens HomeScreen.
 */
package com.evnolin.plancentralpub.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.classes.ChatCreateObject;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.views.AnimateCheckBox;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Activity screen to Invite users to chat
 *
 */
public class ChatByPlanUserList extends FragmentActivity {
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Rows on screen, filled only in GetUser.onPostExecute and emptied on each onResume; getView
	 * indexes it directly, so it should change only on the UI thread.
	 */
	private List<ChatCreateObject> dataList = new ArrayList<ChatCreateObject>();
	/**
	 * Rows the user has ticked; getView checks membership to restore each row's state, and this
	 * same set object is handed to SaveNewChat.
	 */
	private Set<ChatCreateObject> checkedSet = new HashSet<ChatCreateObject>();
	private ImageView imgActionbarBack;
	private ListView listChecked;
	private View actionbarView;
	private View btn_create_chat;
	private TextView donthaveusers;
	private TextView txtActionbarTitle;
	private ProgressDialog progressDialog;
	/**
	 * Chat the users are invited to, read from the "chatId" intent extra; it stays null when the
	 * intent has no extras, and both requests send it as is.
	 */
	private String chatId;
	 private boolean animationOn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_create);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			chatId = extras.getString("chatId");
		}

		// Runs before onResume, which sets the title on the txtActionbarTitle created here.
		setActionBar();
		try {
			listChecked = (ListView) findViewById(R.id.listView);
			btn_create_chat = findViewById(R.id.btn_create_chat);
			donthaveusers = (TextView) findViewById(R.id.donthaveusers);
			donthaveusers.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));
			((TextView) btn_create_chat).setText("Invite user");
			btn_create_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// An empty selection only shows a toast. Otherwise the name of the first user
					// in checkedSet's iteration order is passed along, which for a HashSet is not
					// the tap order, and a null name skips the request.
					if (checkedSet.size() > 0) {
						if (!animationOn
								&& getNameFromList(checkedSet) != null) {
							String name = getNameFromList(checkedSet);
							new SaveNewChat(CurrentUserInfo.getUserStringPref(
									getApplicationContext(), "userId"), name,
									"1", checkedSet).execute();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Please select something", Toast.LENGTH_SHORT)
								.show();
					}

				}
			});

		} catch (Exception e) {
			Log.e("ChatCreateActivity", e.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			animationOn = false;
			// Clearing before the reload keeps rows from piling up when the screen comes back, and
			// the adapter is told at once so it never reads rows that are gone.
			if (dataList != null && dataList.size() > 0) {
				dataList.clear();
				if (listChecked != null && listChecked.getAdapter() != null)
					((BaseAdapter) listChecked.getAdapter()).notifyDataSetChanged();
			}
			// Selections are dropped too, so a reloaded list starts with nothing ticked.
			if (checkedSet != null)
				checkedSet.clear();
			// Replaces the create_chats title set in setActionBar.
			txtActionbarTitle.setText(getResources()
					.getString(R.string.invite_chat));
			new GetUser().execute();
		} catch (Exception e) {
			Log.e("error", e.toString());
		}

	}

	private void bindViews() {
		ListView listView = (ListView) findViewById(R.id.listView);
		// A new adapter is attached on every successful load; it reads dataList and checkedSet
		// live rather than copying them.
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return dataList.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so the view lookups and the checked state below are redone
				// for the current position.
				if (convertView == null)
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.item_list_demo, parent, false);

				final RelativeLayout bgCheckBox = (RelativeLayout) convertView
						.findViewById(R.id.bgCheckBox);
				TextView nameTxt = (TextView) convertView
						.findViewById(R.id.txt_chat_list_choose_name);
				TextView emailTxt = (TextView) convertView
						.findViewById(R.id.txt_chat_list_choose_email);
				final AnimateCheckBox checkBox = (AnimateCheckBox) convertView
						.findViewById(R.id.checkbox);

				final ChatCreateObject item = dataList.get(position);
				nameTxt.setText(item.getUserFullName());
				emailTxt.setText(item.getUserEmail());
				// Both branches set the checkbox and the background, because a recycled view may
				// still show the previous item's state.
				if (checkedSet.contains(item)) {
					checkBox.setChecked(true);
					bgCheckBox.setBackgroundColor(getResources().getColor(
							R.color.ivery_me));
				} else {
					checkBox.setUncheckStatus();
					bgCheckBox.setBackgroundColor(getResources().getColor(
							R.color.grayEnd));
				}
				// Replaced on every bind so the listener acts on this position's item; a tap
				// toggles membership and fades the background between the two colors in the
				// matching direction.
				bgCheckBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (checkedSet.contains(item)) {
							checkBox.setChecked(false);
							checkedSet.remove(item);
							setBgAnimationColor(bgCheckBox,
									getResources().getColor(R.color.ivery_me),
									getResources().getColor(R.color.grayEnd));
						} else {
							checkBox.setChecked(true);
							checkedSet.add(item);
							setBgAnimationColor(bgCheckBox,
									getResources().getColor(R.color.grayEnd),
									getResources().getColor(R.color.ivery_me));
						}
					}
				});
				return convertView;
			}
		});
	}
	/**
	 * Returns the full name of whatever element the set's iterator yields first, or null for an
	 * empty set; with one user picked, that is simply that user's name.
	 */
	private String getNameFromList(Set<ChatCreateObject> checkedSet) {
			Iterator<ChatCreateObject> listiterator = checkedSet.iterator();
			if (listiterator.hasNext()) {
				return listiterator.next().getUserFullName();
			}
			return null;
		}

	/**
	 * Collects user IDs in the set's iteration order, so three picked users give a list of three
	 * IDs.
	 */
	public ArrayList<String> getListId(Set<ChatCreateObject> checkedSet) {
		ArrayList<String> list = new ArrayList<String>();
		for (ChatCreateObject user : checkedSet) {
			list.add(user.getUserId());
		}
		return list;
	}

	public void setBgAnimationColor(final View view, int colorFrom,
			int colorTo) {
		// ArgbEvaluator blends alpha, red, green and blue separately, so over the 500 ms run the
		// view passes through in-between colors instead of jumping; each frame writes the current
		// value as the view's background.
		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setIntValues(colorFrom, colorTo);
		valueAnimator.setEvaluator(new ArgbEvaluator());
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(
							ValueAnimator valueAnimator1) {
						view.setBackgroundColor((int) valueAnimator1
								.getAnimatedValue());
					}
				});
		valueAnimator.setDuration(500);
		valueAnimator.start();
	}

	/**
	 * Setup action bar layout & other details
	 */
	public void setActionBar() {
		try {
			// Custom action bar with a title and a back arrow; inflating with a null parent works
			// here because setCustomView is given its own layout params below.
			actionbarView = getLayoutInflater().inflate(
					R.layout.actionbar_view_with_back, null);
			txtActionbarTitle = (TextView) actionbarView
					.findViewById(R.id.txt_action_heading);
			txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));
			txtActionbarTitle.setText(getResources()
					.getString(
							R.string.create_chats));
			imgActionbarBack = (ImageView) actionbarView
					.findViewById(R.id.img_action_bar_back);
			imgActionbarBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Log.d("AddPlan imgActionbarBack onClick",
								"AddPlan imgActionbarBack onClick");
						// Hides any open soft keyboard before finish so it does not linger after
						// the activity closes.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								imgActionbarBack.getApplicationWindowToken(), 0);
						finish();
					} catch (Exception e) {
						Log.e("AddPlan imgActionbarBack onClick Exception",
								"AddPlan imgActionbarBack onClick Exception");
					}

				}
			});
			// Any exception in this setup is caught and logged, so onCreate goes on to find its
			// views.
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionbarView,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.WRAP_CONTENT));

		} catch (Exception e) {
			Log.e("setActionBar", e.toString());
		}

	}

/**
 * Reads the whole stream into one string, dropping line breaks, and closes it.
 * @param data
 * @return
 * @throws Exception
 */
	public static String convertStreamToString(final InputStream data)
			throws Exception {
		// Closing data in the finally block releases the stream even when readLine throws; the
		// reader wrapping it is not closed separately.
		BufferedReader read = new BufferedReader(new InputStreamReader(data));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = read.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			data.close();
		}
		return sb.toString();
	}

	/**
	 * Posts the selected user IDs to be added to chatId. Outcomes surface as toasts via
	 * publishProgress or runOnUiThread, and the dialog is closed in onPostExecute.
	 */
	class SaveNewChat extends AsyncTask<Void, String, Boolean> {
		private String userId, name, chatType;
		private Set<ChatCreateObject> checkedSet;

		private SaveNewChat(String userId, String name, String chatType,
				Set<ChatCreateObject> checkedSet) {
			this.userId = userId;
			this.name = name;
			this.chatType = chatType;
			this.checkedSet = checkedSet;
		}

		/**
		 * Reuses the activity's single dialog. The custom layout is set after show because the
		 * dialog builds its own content when first shown, which would replace a layout set
		 * earlier.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(ChatByPlanUserList.this);
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient mCustomHttpClient = new CustomHttpClient();
				final HttpClient mHttpClient = mCustomHttpClient
						.getCustomHttpClient();
				HttpPost post = new HttpPost(
				                      "https://plancentral.example/api/userDetails.php?");

				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(
						getApplicationContext(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("type",
						"addUserInChat"));
				nameValuePairs.add(new BasicNameValuePair("chatId", chatId));
				// Adds one "userList[]" pair per selected user, so picking two users sends the key
				// twice, as userList[]=a&userList[]=b, in HashSet order.
				for (ChatCreateObject obj : checkedSet) {
					nameValuePairs.add(new BasicNameValuePair("userList[]",
							obj.getUserId()));

				}
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = mHttpClient.execute(post);
				final int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 reports an error and returns false, with no
				// navigation.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream inputs = entity.getContent();

					String data = convertStreamToString(inputs);
					JSONObject json = new JSONObject(data);
					Log.d("responce invite", json.toString());
					// Success needs the userAuth field to equal "success"; a missing field makes
					// getString throw and lands in the catch block. Navigation and the toast are
					// posted to the UI thread because doInBackground runs on a worker thread.
					if (json.getString("userAuth").equals("success")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								startActivity(new Intent(ChatByPlanUserList.this,
										HomeScreen.class));
								Toast.makeText(getApplicationContext(),
										"User was added to chat",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						publishProgress("Error from server");
						return false;
					}
				} else {
					publishProgress("Error from server");
					return false;
				}
			} catch (Exception e) {
				// Any exception, network or JSON parsing alike, still returns to HomeScreen, with
				// a toast saying the user was not added.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						startActivity(new Intent(ChatByPlanUserList.this,
								HomeScreen.class));
						Toast.makeText(getApplicationContext(),
								"User was not added to chat",
								Toast.LENGTH_SHORT).show();

					}
				});
				Log.d("Invited user", e.toString());
				publishProgress("Error");

				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Messages from publishProgress arrive here on the UI thread; a null message, such as
			// a null getLocalizedMessage, shows nothing.
			if (values != null && values.length > 0 && values[0] != null)
				Toast.makeText(getApplicationContext(), values[0],
						Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// Both outcomes only close the dialog, because any navigation has already been posted
			// from doInBackground.
			if (success) {
				if (progressDialog != null)
					progressDialog.dismiss();
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
			}

		}

	}

	/**
	 * Loads the users who can be invited to chatId. On success it shows them; otherwise it shows
	 * the donthaveusers message and hides the invite button.
	 */
	class GetUser extends AsyncTask<Void, String, Boolean> {
		/**
		 * Filled on the worker thread, so dataList itself is touched only in onPostExecute.
		 */
		private List<ChatCreateObject> loaded = new ArrayList<ChatCreateObject>();

		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(ChatByPlanUserList.this);
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient mCustomHttpClient = new CustomHttpClient();
				final HttpClient mHttpClient = mCustomHttpClient
						.getCustomHttpClient();
				final HttpPost post = new HttpPost(
						"https://plancentral.example/api/userDetails.php?");
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(
						getApplicationContext(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("type",
						"getUserNotChat"));
				nameValuePairs.add(new BasicNameValuePair("chatId", chatId));
				nameValuePairs.add(new BasicNameValuePair("userId",
						CurrentUserInfo.getUserStringPref(
								getApplicationContext(), "userId")));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				final HttpResponse response = mHttpClient.execute(post);
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					final HttpEntity entity = response.getEntity();
					InputStream inputs = entity.getContent();

					String data = convertStreamToString(inputs);
					Log.d("JSON REsponse", data);
					JSONObject json = new JSONObject(data);
					if (json.getString("userAuth").equals("success")) {
						// getJSONArray throws rather than returning null when "data" is missing,
						// so that case ends in the catch block. An empty array returns false
						// without a toast, which shows the no-users message.
						JSONArray jarray = json.getJSONArray("data");
						if (jarray != null && jarray.length() > 0) {
							for (int i = 0; i < jarray.length(); i++) {
								// Each entry needs userId, userEmail and userFullName. One missing
								// key throws and drops the whole load, since loaded is copied only
								// on success.
								JSONObject userObj = jarray.getJSONObject(i);
								ChatCreateObject obj = new ChatCreateObject();
								obj.setUserId(userObj.getString("userId"));
								obj.setUserEmail(userObj.getString("userEmail"));
								obj.setUserFullName(userObj
										.getString("userFullName"));
								// Rows are collected here and copied into dataList on the UI
								// thread in onPostExecute, before bindViews.
								loaded.add(obj);
							}
						} else
							return false;
					} else {
						// When userAuth is not "success", the response's "message" text is shown
						// as a toast.
						publishProgress(json.getString("message"));
						return false;
					}

				} else {
					publishProgress("Loading latest plan updates failed.");
					return false;
				}
			} catch (Exception e) {
				Log.e("error in chatCreateAc", e.toString());
				publishProgress(e.getLocalizedMessage());
				return false;
			}
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			if (success) {
				if (progressDialog != null)
					progressDialog.dismiss();
				donthaveusers.setVisibility(View.GONE);
				btn_create_chat.setVisibility(View.VISIBLE);
				// Appends to dataList, which onResume emptied just before starting this task, so
				// the list holds just the fetched users.
				dataList.addAll(loaded);
				bindViews();
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
				donthaveusers.setVisibility(View.VISIBLE);
				btn_create_chat.setVisibility(View.GONE);
			}

		}
	}

}
