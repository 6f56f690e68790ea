/*
 * Shows the members of one chat and lets the current user open a private chat with any of them,
 * add people, or leave or delete the chat. onCreate reads the chat id, name, owner, type and plan
 * id from intent extras. It then builds the custom action bar, finds the views, and picks which
 * buttons to show by comparing the stored user id with the owner id and the chat type. Each
 * onResume starts GetUserList, which posts to the server off the main thread and hands the parsed
 * users to the adapter's list on the main thread; onPause empties that list so the next resume
 * reloads it. LeaveChat, DeleteChat and SaveNewChat post to the same endpoint, told apart by the
 * "type" form field, and each sends the stored token in the Aut-Token header.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.ChatUserListAdapter;
import com.evnolin.plancentralpub.classes.ChatCreateObject;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.fragments.ChatByPlanUserList;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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

public class ChatUserList extends FragmentActivity {

	private ListView listUsers;
	/**
	 * This is the same list object passed to the adapter; every change to it happens on the main
	 * thread and, apart from onDestroy, is followed by notifyDataSetChanged.
	 */
	private ArrayList<ChatCreateObject> users;
	private ChatUserListAdapter adapter;
	/**
	 * All five come from intent extras and stay null when the activity starts without extras; a
	 * null chatId makes onResume skip the fetch.
	 */
	private String chatId, detail_chat_owner_id, detail_chat_type, detail_plan_id, chatName;

	/**
	 * Shared by GetUserList and SaveNewChat: whichever runs first creates it, and later tasks
	 * reuse the same dialog.
	 */
	private ProgressDialog progressDialog;
	private TextView txtActionbarTitle, txtAdd, have_n_u_l;
	private View actionbarView;
	private ImageView imgActionbarBack;
	TextView txtParticipants;
	private RelativeLayout action_relative_header_container;
	private LinearLayout _linear_action_bar_title_container;
	TextView btn_leave_chat, btn_delete_chat;
	/**
	 * One builder serves both the leave and the delete prompt; createAlert rewrites its message
	 * and buttons before each show.
	 */
	private AlertDialog.Builder operationChat;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_user_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			chatName = extras.getString("chatName");
			chatId = extras.getString("chatId");
			detail_chat_owner_id = extras.getString("detail_chat_owner_id");
			detail_chat_type = extras.getString("detail_chat_type");
			detail_plan_id = extras.getString("myPlanId");

			Log.d("PC_new", "chatName =" + chatName + "chatId =" + chatId + "detail_chat_owner_id =" + detail_chat_owner_id
					+ "detail_chat_type =" + detail_chat_type + "detail_plan_id =" + detail_plan_id);
		}
		operationChat = new AlertDialog.Builder(this);
		// Order matters here. setActionBar assigns txtAdd and the title container, and initGUI
		// assigns the list and the buttons. createHeaderTextView, checkLeaveOrDeleteChat and
		// setActionButtonAdd all read those fields. setActionBar also reads chatName, so it has to
		// run after the extras are read.
		setActionBar();

		initGUI();
		createHeaderTextView();

		users = new ArrayList<ChatCreateObject>();

		adapter = new ChatUserListAdapter(getApplicationContext(), R.layout.chat_user_item, users);
		listUsers.setAdapter(adapter);

		// position indexes users directly, which holds the rows from the last fetch that returned
		// true.
		listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens a private chat with the tapped user
				new SaveNewChat(users.get(position).getUserId(), users.get(position).getUserFullName()).execute();
			}
		});
		checkLeaveOrDeleteChat();
		setActionButtonAdd(detail_chat_type);
	}
	/**
	 * Sets up the right action-bar button by chat type. "0" shows it only to the owner and opens
	 * plan sharing; "1" hides it and removes its listener; "2" shows it to everyone and opens the
	 * plan user list for this chat. Any other type leaves the button as the layout defines it. A
	 * null type makes the switch throw, and the empty catch swallows that, so nothing changes.
	 */
	public void setActionButtonAdd (String type){

		String myUserID = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
		try {
			switch(type) {
				case "0" :
					if(myUserID.equals(detail_chat_owner_id)){
						txtAdd.setVisibility(View.VISIBLE);
					}
					// In a type "0" chat the listener is attached for every user, whether or not
					// the button was made visible.
					txtAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens plan sharing to invite people into the chat
							Intent intent = new Intent(ChatUserList.this, ChatPlantShare.class);
							intent.putExtra("chatName", chatName);
							intent.putExtra("myPlanId", detail_plan_id);
							startActivity(intent);
						}
					});
					break;
				case "1" :
					txtAdd.setVisibility(View.INVISIBLE);
					txtAdd.setOnClickListener(null);
					break;
				case "2" :
					txtAdd.setVisibility(View.VISIBLE);
					txtAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ChatUserList.this, ChatByPlanUserList.class);
							intent.putExtra("chatId", chatId);
							startActivity(intent);
						}
					});
					break;
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Only configures the shared builder; callers show it afterwards. Because the same builder is
	 * reused, the OK handler acts on the deleteChat flag from the most recent call. OK checks
	 * connectivity first and, when offline, shows a centered toast instead of starting a request;
	 * Cancel does nothing beyond closing the dialog.
	 */
	public void createAlert(String message, final boolean deleteChat){
		operationChat.setMessage(message).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (GlobalConfig.checkInternetConnection(ChatUserList.this)) {
								if(deleteChat){
									new DeleteChat().execute();
								} else {
									new LeaveChat().execute();
								}
							} else {
								Toast customtoast;
								customtoast = Toast.makeText(ChatUserList.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
								customtoast.setGravity(Gravity.CENTER, 0, 0);
								customtoast.show();
							}
						} catch (Exception e) {
							Log.e("ShowFileDetails deleteAlertDialogBuilder onClick Exception",
									"ShowFileDetails deleteAlertDialogBuilder onClick Exception");
							e.printStackTrace();
						}
					}
				}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

	}
	/**
	 * Chooses between the leave and the delete button, and touches neither when the type or the
	 * owner id is null. A non-owner first gets leave, but the second check can override it. A
	 * non-owner in a type "1" chat ends with leave hidden and delete shown, while a non-owner in a
	 * type "0" or "2" chat keeps leave. The owner always gets delete.
	 */
	public void checkLeaveOrDeleteChat(){
		if( detail_chat_type != null && detail_chat_owner_id != null){
			String myUserID = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
			if(!myUserID.equals(detail_chat_owner_id)) {
				btn_delete_chat.setVisibility(View.GONE);
				btn_leave_chat.setVisibility(View.VISIBLE);
				btn_leave_chat.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						createAlert(getString(R.string.leave_chat), false);
						if(operationChat != null){
							operationChat.show();
						}
					}
				});
			}

				if (myUserID.equals(detail_chat_owner_id) || detail_chat_type.equals("1")){
					btn_leave_chat.setVisibility(View.GONE);
					btn_delete_chat.setVisibility(View.VISIBLE);
					btn_delete_chat.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							createAlert("All messages, files, plans, etc will be permanently deleted. Are you sure want to delete the chat?", true);
							if(operationChat != null){
								operationChat.show();
							}
						}
					});
				}
		}
	}
	/**
	 * Posts type "leaveChat" with the chat id and the stored user id. Any HTTP 200 counts as
	 * success whatever the body says; the body is only logged.
	 */
	class LeaveChat extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try
			{
				HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
				HttpPost httppost = new HttpPost("https://app-server.example/api/userDetails.php?");

				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));

				List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
				nvps.add(new BasicNameValuePair("type", "leaveChat"));
				nvps.add(new BasicNameValuePair("chatId", chatId));
				nvps.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));

				httppost.setEntity(new UrlEncodedFormEntity(nvps));
				HttpResponse res = httpClient.execute(httppost);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = res.getEntity();
					String response = convertStreamToString(entity.getContent());
					Log.d("LeaveChat", response);

					return true;
				}
				else
				{
					publishProgress("Loading latest system messages failed.");
					return false;
				}
			}

			catch (Exception e)
			{
				Log.e("error", e.toString());
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			try
			{
				if (result)
				{

					// The home screen is started on top of this one; this activity is not finished
					// here.
					Intent intent_home = new Intent(ChatUserList.this, HomeScreen.class);
					startActivity(intent_home);
					Toast.makeText(getApplicationContext(), "You left the chat", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "Something wrong", Toast.LENGTH_SHORT).show();
				}
			}

			catch (Exception e)
			{
				Log.e("error", e.toString());
			}
		}
	}

	/**
	 * Same flow as LeaveChat but sends type "leaveOwnerOnTheChat". It is started from the delete
	 * prompt, which checkLeaveOrDeleteChat offers to the owner and to everyone in a type "1" chat.
	 */
	class DeleteChat extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try
			{
				HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
				HttpPost httppost = new HttpPost("https://app-server.example/api/userDetails.php?");

				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));

				List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
				nvps.add(new BasicNameValuePair("type", "leaveOwnerOnTheChat"));
				nvps.add(new BasicNameValuePair("chatId", chatId));
				nvps.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));

				httppost.setEntity(new UrlEncodedFormEntity(nvps));
				HttpResponse res = httpClient.execute(httppost);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = res.getEntity();
					String response = convertStreamToString(entity.getContent());
					Log.d("DeleteChat", response);

					return true;
				}
				else
				{
					publishProgress("Loading latest system messages failed.");
					return false;
				}
			}

			catch (Exception e)
			{
				Log.e("error", e.toString());
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			try
			{
				if (result)
				{

					Intent intent_home = new Intent(ChatUserList.this, HomeScreen.class);
					startActivity(intent_home);
					Toast.makeText(getApplicationContext(), "Chat was deleted", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "Something wrong", Toast.LENGTH_SHORT).show();
				}
			}

			catch (Exception e)
			{
				Log.e("error", e.toString());
			}
		}
	}
	/**
	 * Adds a member-count line under the action-bar title. The container is switched to vertical
	 * so the line stacks below the title; its text is filled only after a fetch that returns true.
	 */
	public void createHeaderTextView(){

		txtParticipants = new TextView(getApplicationContext());
		txtParticipants.setTextSize(12);
		txtParticipants.setTextColor(getResources().getColor(R.color.logocolor));
		txtParticipants.setGravity(Gravity.CENTER_HORIZONTAL);
		txtParticipants.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
		_linear_action_bar_title_container.setOrientation(LinearLayout.VERTICAL);
		_linear_action_bar_title_container.addView(txtParticipants);
	}
	
	@Override
	public void onResume(){
		super.onResume();

		// Reloads on every resume, which pairs with onPause emptying the list.
		if (GlobalConfig.checkInternetConnection(getApplicationContext())) 
		{
			if (chatId != null)
			{
				new GetUserList().execute();
			}
		}else{
			Toast.makeText(getApplicationContext(), "Have not internet", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Clearing here, together with the notify, keeps stale rows off screen while the next
		// GetUserList runs.
		users.clear();
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		users.clear();
	}
	public void initGUI(){
		listUsers = (ListView) findViewById(R.id.listUsers);
		have_n_u_l = (TextView)findViewById(R.id.have_n_u_l);
		have_n_u_l.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
		btn_leave_chat = (TextView)findViewById(R.id.btn_leave_chat);
		btn_delete_chat = (TextView)findViewById(R.id.btn_delete_chat);
	}
	
	public void setActionBar() {

		actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
		txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
		
		txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));

		txtAdd = (TextView)  actionbarView.findViewById(R.id.txt_right_back);
		action_relative_header_container = (RelativeLayout) actionbarView.findViewById(R.id.action_relative_header_container);
		_linear_action_bar_title_container = (LinearLayout) actionbarView.findViewById(R.id._linear_action_bar_title_container);
		// A null or empty name falls back to the fixed title.
		if(chatName != null && !chatName.isEmpty()){
			txtActionbarTitle.setText(chatName);
		}else{
			txtActionbarTitle.setText("User list");
		}

		imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
		imgActionbarBack.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);

		getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

		// Hides the container of the platform home icon so only the custom view shows.
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		((View) icon.getParent()).setVisibility(View.GONE);

		ImageView imgRight = (ImageView) actionbarView.findViewById(R.id.img_action_bar_right_icon);
			imgRight.setVisibility(View.INVISIBLE);
		getActionBar().setDisplayShowHomeEnabled(true);
	}

	/**
	 * The stream is closed once reading ends, whether it completes or throws. If reading throws,
	 * the exception propagates to the caller.
	 */
	public static String convertStreamToString(InputStream is) throws Exception
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			// Lines are appended without separators, so a body of "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		}
		finally
		{
			is.close();
		}
		return sb.toString();
	}
	
	/**
	 * Fetches the member list. Rows are parsed into fetched on the background thread and copied
	 * into users only in onPostExecute, so this task never touches the adapter's list off the main
	 * thread.
	 */
	class GetUserList extends AsyncTask<Void, String, Boolean>{

		private final ArrayList<ChatCreateObject> fetched = new ArrayList<ChatCreateObject>();

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
    			progressDialog = new ProgressDialog(ChatUserList.this);
    		}
    		progressDialog.setCancelable(false);
    		progressDialog.show();
    		// show() builds the dialog's default content, so the custom layout is set after it to
    		// replace that content.
    		progressDialog.setContentView(R.layout.progress_dialog);
        }
		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try
			{
				HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
				HttpPost httppost = new HttpPost("https://app-server.example/api/userDetails.php?");
				
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("type", "getChatUserList"));
				nvps.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));
				nvps.add(new BasicNameValuePair("chatId", chatId));
				
				httppost.setEntity(new UrlEncodedFormEntity(nvps));
				
				HttpResponse res = httpClient.execute(httppost);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = res.getEntity();
					
					String response = convertStreamToString(entity.getContent());
					Log.d("JSON REsponse", response);
					JSONObject json = new JSONObject(response);
					// A userAuth other than "success", a non-200 status or an exception all return
					// false. That leaves users as it was (empty after onPause) and the count line
					// unchanged; a JSON parse error or missing key goes through the catch and
					// toasts the exception text.
					if(json.getString("userAuth").equals("success"))
					{
						JSONArray dataArray = json.getJSONArray("data");
						
						if(dataArray != null){
							// An empty array shows the no-users label and returns false. If the
							// array is non-empty but every entry lacks "online", the result is
							// true with nothing added. In that case the list stays empty, this
							// branch never shows the label, and the header reads "Participants:
							// 0".
							if(dataArray.length() > 0){
								fetched.clear();
								
								for(int i = 0; i < dataArray.length(); i++) {
						            JSONObject jsonObject = dataArray.getJSONObject(i);
						  
						            ChatCreateObject chatCreateObject = new ChatCreateObject();
					            	chatCreateObject.setUserId(jsonObject.getString("userId"));
						            chatCreateObject.setUserFullName(jsonObject.getString("userFullName"));
						            chatCreateObject.setUserImage(jsonObject.getString("imgURL"));
									if(jsonObject.has("online")){
										chatCreateObject.online = jsonObject.getString("online");
									} else {
										// A user entry without an "online" key is replaced by null
										// and is not added to the list.
										chatCreateObject = null;
									}
						            if (chatCreateObject != null) fetched.add(chatCreateObject);
							    }
								return true;
							}else {
								runOnUiThread(new Runnable() {
									public void run() {
										have_n_u_l.setVisibility(View.VISIBLE);
									}
								});
								return false;
							}	
						}else
							return false;
					}else
						return false;
				}
				else
				{
					return false;
				}
			}
			
			catch (Exception e)
			{
				Log.e("GetUserList", e.toString());
				runOnUiThread(new Runnable(){
                    public void run() {
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();}
				});
				return false;
			}
		}
		
		 @Override
		    protected void onPostExecute(Boolean result) {
	            super.onPostExecute(result);
	            if(progressDialog != null){
				progressDialog.dismiss();
	            }
	            // Worked example: three entries where one has no "online" key give a fetched list
	            // of two, so users holds two rows and the header reads "Participants: 2". The
	            // title is shrunk and the header padding dropped to make room for the second line.
	            if(result){
	            	users.clear();
	            	users.addAll(fetched);
	            	if(adapter != null){
	            		adapter.notifyDataSetChanged();
	            	}
	            	action_relative_header_container.setPadding(0,0,0,0);
	            	txtActionbarTitle.setTextSize(14);
	            	txtParticipants.setText("Participants: " +users.size());
	            }
	        }
		
	}
	
	/**
	 * Creates a chat of type "1" named after the tapped user's full name, with that user as the
	 * single userList[] entry, and opens it on success.
	 */
	class SaveNewChat extends AsyncTask<Void, String, Boolean>{

		private String userId, name;

		private SaveNewChat(String userId, String name){
			this.userId = userId;
			this.name = name;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
    			progressDialog = new ProgressDialog(ChatUserList.this);
    		}
    		progressDialog.setCancelable(false);
    		progressDialog.show();
    		progressDialog.setContentView(R.layout.progress_dialog);
        }

		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
				HttpPost httppost = new HttpPost("https://app-server.example/api/userDetails.php?");
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));

				
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("type", "createCustomChat"));
				nvps.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));
				nvps.add(new BasicNameValuePair("name", name));
				nvps.add(new BasicNameValuePair("chatType", "1"));
				nvps.add(new BasicNameValuePair("userList[]", userId));
				
				httppost.setEntity(new UrlEncodedFormEntity(nvps));
				HttpResponse res = httpClient.execute(httppost);
				
				// A non-OK status toasts and returns false. The dialog is dismissed in either case.
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					HttpEntity entity = res.getEntity();
					String response = convertStreamToString(entity.getContent());
					
					JSONObject json = new JSONObject(response);
					if(json.getString("userAuth").equals("success"))
					{
						// The new chat id from the response goes to ChatActivity, which is started
						// from the background thread through runOnUiThread before the task
						// returns.
						final String chatId = json.getString("chatId");

						runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
								intent.putExtra("chatId",chatId);
								intent.putExtra("planChat", false);
								intent.putExtra("privateChat", true);
								intent.putExtra("groupChat", false);
								intent.putExtra("backToHome", true);
								startActivity(intent);

							}
						});
					}
					else
					{
						publishProgress("Error from server");
						return false;
					}
					return true;
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Cant create chat", Toast.LENGTH_SHORT).show();
						}
					});
					return false;
				}
			}
			catch(Exception e){
				// An exception, like a userAuth failure, returns false with no toast, so
				// onPostExecute only dismisses the dialog.
				publishProgress("Error");
				return false;
			}
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both branches dismiss the same shared dialog; the result changes nothing else here.
            if(result){
            	if(progressDialog != null){
    				progressDialog.dismiss();
    			}
            }else{
    			if(progressDialog != null){
    				progressDialog.dismiss();
    			}
            }
        }
	}
}
