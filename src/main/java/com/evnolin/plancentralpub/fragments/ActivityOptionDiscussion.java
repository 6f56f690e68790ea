/*
 * Shows a plan's discussion topics in a ListView whose backing list mixes date header rows and
 * discussion rows, filled by POST requests that carry the stored token and user id. Paging state
 * lives in discussionListCurrentPage and discussionListTotalPage: each fetch asks for the page
 * after the current one and then takes both values from the response, and onResume resets them so
 * every return to the screen starts again from page 0. The scroll listener asks loadDiscussion
 * whether to fetch more, and the discussionListLoading and isFirstLoad flags stop overlapping or
 * early fetches. A post from the popup sends the form fields and replaces the whole list with the
 * rows the server returns. myPlan is a public field the host must set; while it is null, onResume
 * starts no fetch and a submit starts no post.
 */
package com.evnolin.plancentralpub.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.MessageBoardDetailEditWeb;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.adapters.ActivityOptionDiscussionListAdapter;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListDiscussion;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListHaeder;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.IsHeaderInterface;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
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

/**
 * This fragment lists a plan's discussions grouped under date headers, pages through them while
 * the user scrolls, and posts new discussions from a popup. Both network tasks collect rows off
 * the main thread and move them into discussionArrayList in onPostExecute, where the adapter is notified.
 */
public class ActivityOptionDiscussion extends Fragment {

	/**
	 * Root view inflated in onCreateView; the popup is shown centred over it, and onDestroy drops
	 * the reference.
	 */
	private View activityOptionDiscussionView;
	
	private View postNewMessagePopupView;
	/**
	 * Full-screen window built once in onCreateView and reused for every post;
	 * showDiscussionPopupWindow opens it, and the back control or a successful post dismisses it.
	 */
	private PopupWindow postNewMessagePopupWindow;
	
	private TextView txtStartDiscussion;
	private TextView txtMessage;
	private EditText etxtMessage;
	private TextView txtDescription;
	private EditText etxtDescription;
	private Button btnSubmit;
	private RelativeLayout rltClear;
	private RelativeLayout rltBack;

	/**
	 * Hold the submitted title and text between the click handler and PostDiscussion's background
	 * thread, which reads them when it builds the form.
	 */
	private String header,description;
	
	private TextView txtDiscussionHeaderLabel;
	private ListView lstDiscussionList;
	/**
	 * Backing list shared with the adapter, holding header and discussion rows in display order.
	 * It is changed only on the main thread: onResume, refreshList and a successful post clear it,
	 * and each successful fetch appends to it.
	 */
	private ArrayList<IsHeaderInterface> discussionArrayList;
	private ActivityOptionDiscussionListAdapter activityOptionDiscussionListAdapter;
	
	//True while a further page of discussions is being loaded.
	private boolean discussionListLoading;
	/**
	 * Page count from the last successful response; it stays 0 until one arrives, which makes
	 * loadDiscussion refuse to page.
	 */
	private int discussionListTotalPage = 0;
	/**
	 * Last page index received, with -1 meaning none yet, so the next fetch asks for current + 1,
	 * that is page 0.
	 */
	private int discussionListCurrentPage = -1;
	/**
	 * Blocks scroll paging until a first fetch succeeds after onResume; a successful
	 * FetchingDiscussions.onPostExecute clears it, and so does the attachment popup's finish
	 * handler.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Attachment popup created by showPopup; kept so onActivityResult can forward picker results
	 * to it.
	 */
	public MultiAttachments multiAttachments;
	public Plan myPlan;
	/**
	 * Paging values reported by the attachment popup's change callback and reset to 0 and -1 when
	 * that popup finishes.
	 */
	private int messages_total_pages = 0;
	private int messages_current_page = -1;

	private Typeface typeface,typefaceMedium;
	
	/**
	 * Empty-state text whose visibility each fetch's onPostExecute sets from the list size.
	 */
	private TextView txtNoDiscussion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			/*  This is used for debugging purpose only. to check FLOW of appliation */
			Log.d("ActivityOptionDiscussion onCreate", "ActivityOptionDiscussion onCreate");
		}catch(Exception e){
			Log.e("ActivityOptionDiscussion onCreate Exception", "ActivityOptionDiscussion onCreate Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			/*  This is used for debugging purpose only. to check FLOW of appliation */
			Log.d("ActivityOptionDiscussion onCreate", "ActivityOptionDiscussion onCreate");
			
			// Inflated with a null parent, so the container supplies no layout parameters to the
			// root element.
			activityOptionDiscussionView 		= inflater.inflate(R.layout.activity_options_discussion, null);
			// createFromAsset throws if a font file is missing; that lands in the catch at the end
			// of this method, and the fragment then has no view.
			typeface = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf");
			typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Medium.otf");
			txtNoDiscussion = (TextView)activityOptionDiscussionView.findViewById(R.id.txt_activity_options_discussion_no_discussion);
			if(typeface != null){
				txtNoDiscussion.setTypeface(typeface);
			}
			
			//=======================================================Create post a new message Pop up window============================================
			
			postNewMessagePopupView 			= inflater.inflate(R.layout.post_a_new_message_popup, null);
			// The true argument makes the window focusable, so the EditTexts inside it can take
			// keyboard input.
			postNewMessagePopupWindow 			= new PopupWindow(postNewMessagePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			
			postNewMessagePopupWindow.setTouchable(true);
			postNewMessagePopupWindow.setFocusable(true);
			postNewMessagePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));
			
			txtStartDiscussion 				= (TextView)postNewMessagePopupView.findViewById(R.id.txt_activity_options_discussion_new_message_popup_start_discussion);
			if(typeface != null){
				txtStartDiscussion.setTypeface(typefaceMedium);
			}

			txtMessage						= (TextView)postNewMessagePopupView.findViewById(R.id.txt_activity_options_discussion_new_message_popup_message);
			if(typeface != null){
				txtMessage.setTypeface(typeface);
			}

			etxtMessage 					= (EditText)postNewMessagePopupView.findViewById(R.id.etxt_activity_options_discussion_new_message_popup_message);
			if(typeface != null){
				etxtMessage.setTypeface(typeface);
			}

			txtDescription					= (TextView)postNewMessagePopupView.findViewById(R.id.txt_activity_options_discussion_new_message_popup_description);
			if(typeface != null){
				txtDescription.setTypeface(typeface);
			}

			etxtDescription 				= (EditText)postNewMessagePopupView.findViewById(R.id.etxt_activity_options_discussion_new_message_popup_description);
			if(typeface != null){
				etxtDescription.setTypeface(typeface);
			}
			
			rltClear = (RelativeLayout)postNewMessagePopupView.findViewById(R.id.container_activity_options_discussion_new_message_popup_start_discussion);
			// An empty listener still makes this container clickable, so taps on it are consumed
			// here and do nothing.
			rltClear.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
				}
			});

			rltBack         				= (RelativeLayout)postNewMessagePopupView.findViewById(R.id.blue_back);
			// Back only dismisses the popup; the typed text stays for the next time it opens,
			// because the fields are cleared only after a successful post.
			rltBack.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					
					postNewMessagePopupWindow.dismiss();
					
				}
			});
			
			btnSubmit    					= (Button)postNewMessagePopupView.findViewById(R.id.btn_upload);
			if(typeface != null){
				btnSubmit.setTypeface(typeface);
			}
			btnSubmit.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					
					try{
						
						Log.d("ActivityOptionDiscussion btnSubmit onClick","ActivityOptionDiscussion btnSubmit onClick");
						if(postNewMessagePopupView != null){
							// The keyboard is hidden first, whatever the outcome of the checks
							// below.
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(postNewMessagePopupView.getWindowToken(), 0);
						}
						
						// The title is trimmed but the description is not, so a title of only
						// spaces fails the check below while a description of only spaces passes
						// it.
						header = etxtMessage.getText().toString().trim();
						description = etxtDescription.getText().toString();

						if(header.length() > 0 && description.length() > 0) {
							
							if(GlobalConfig.checkInternetConnection(getActivity())){
								
								// With no plan set the click does nothing further and shows no
								// message.
								if(myPlan != null){
									PostDiscussion myPostDiscussion = new PostDiscussion();
									myPostDiscussion.execute();
								}
								
							}else{
								Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							
						}else{
							Toast toast = Toast.makeText(getActivity(), "Please enter all fields to post", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
					}catch(Exception e){
						Log.e("ActivityOptionDiscussion btnSubmit onClick Exception","ActivityOptionDiscussion btnSubmit onClick Exception");
						e.printStackTrace();
					}
				}
			});
			
			//=======================================================END================================================================================
			
			txtDiscussionHeaderLabel 		= (TextView)activityOptionDiscussionView.findViewById(R.id.txt_activity_options_discussion_list_haeder_label_text);
			if(typeface != null){
				txtDiscussionHeaderLabel.setTypeface(typeface);
			}
			
			//******** Create list of discussion with header
			
			discussionArrayList 		= 	new ArrayList<IsHeaderInterface>();
			
			//******** Create Adapter of the list
			
			activityOptionDiscussionListAdapter 		= new ActivityOptionDiscussionListAdapter(getActivity(), R.layout.activity_options_discussion_list_section_header_row, R.layout.activity_options_discussion_list_row, discussionArrayList);
			
			lstDiscussionList			=(ListView)activityOptionDiscussionView.findViewById(R.id.lst_activity_options_discussion_list);
			// Rows are looked up by position in discussionArrayList, so header rows take positions
			// too.
			lstDiscussionList.setAdapter(activityOptionDiscussionListAdapter);
			/**
			 * Clicking on a discussion row opens its message board detail screen
			 */
			lstDiscussionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					try{
						/*  This is used for debugging purpose only. to check FLOW of appliation */
						Log.d("ActivityOptionDiscussion lstDiscussionList onItemClick","ActivityOptionDiscussion lstDiscussionList onItemClick");
						// Header rows and any item that is not a discussion are ignored; the
						// instanceof test also guards the casts below.
						if(discussionArrayList != null && discussionArrayList.size() >= position && !discussionArrayList.get(position).isHeader() && discussionArrayList.get(position) instanceof ActivityOptionsDiscussionListDiscussion && myPlan != null){
							
							// These statics let the detail screen reach the selected discussion
							// and plan; onResume sets both back to null when this screen returns.
							GlobalConfig.discussionForShare = (ActivityOptionsDiscussionListDiscussion)discussionArrayList.get(position);
							GlobalConfig.planToDiscussionShare = myPlan;
							ActivityOptionsDiscussionListDiscussion discussion = (ActivityOptionsDiscussionListDiscussion) lstDiscussionList.getAdapter().getItem(position);
							Intent intent = new Intent(getActivity(), MessageBoardDetailEditWeb.class);
							// The detail screen receives the plan id, topic id and topic title as
							// string extras.
							intent.putExtra("plan_id", myPlan.plan_id);
							intent.putExtra("topic_id", discussion.topic_id);
							intent.putExtra("topic_title", discussion.header);
							startActivity(intent);
						
						}
					}catch(Exception e){
						Log.e("ActivityOptionDiscussion lstDiscussionList onItemClick Exception","ActivityOptionDiscussion lstDiscussionList onItemClick Exception");
						e.printStackTrace();
					}
				}
				
			});
			
			/**
			*	Scrolling to the bottom of the list loads the next page of discussions if one exists
			*/
			lstDiscussionList.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					/*  This is used for debugging purpose only. to check FLOW of appliation */
					Log.d("ActivityOptionDiscussion lstDiscussionList onScrollStateChanged","ActivityOptionDiscussion lstDiscussionList onScrollStateChanged");
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					
					try{
						/*  This is used for debugging purpose only. to check FLOW of appliation */
						Log.d("ActivityOptionDiscussion lstDiscussionList onScroll","ActivityOptionDiscussion lstDiscussionList onScroll");
						// onScroll fires many times per gesture. Setting discussionListLoading
						// before execute makes loadDiscussion return false until this fetch's
						// onPostExecute clears the flag, so only one page fetch runs at a time.
						if(loadDiscussion(firstVisibleItem, visibleItemCount, totalItemCount)){
							discussionListLoading = true;
							FetchingDiscussions myFetchingDiscussions = new FetchingDiscussions();
							myFetchingDiscussions.execute();
						}
						
					}catch(Exception e){
						Log.e("ActivityOptionDiscussion lstDiscussionList onScroll Exception","ActivityOptionDiscussion lstDiscussionList onScroll Exception");
						e.printStackTrace();
					}
					
				}
				
			});

		}catch(Exception e)
		{
			Log.e("ActivityOptionDiscussion onCreateView Exception", "ActivityOptionDiscussion onCreateView Exception");
			e.printStackTrace();
			// Any failure while building the views leaves the fragment with no view.
			return null;
		}
        return activityOptionDiscussionView;
	}
	
	/**
	 * Returns true when the list is scrolled to its bottom and a further page of discussions should be loaded
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
    boolean loadDiscussion(int firstVisibleItem, int visibleItemCount,int totalItemCount){
        // Example: firstVisibleItem 10 with 5 visible rows and 15 rows in total passes this test.
        boolean bottomReached = firstVisibleItem + visibleItemCount == totalItemCount;
        if (bottomReached) {
            // The last visible child must also end within the list's height, so a row cut off at
            // the bottom does not count as the bottom being reached.
            bottomReached = (lstDiscussionList.getChildAt(visibleItemCount-1) != null) && (lstDiscussionList.getChildAt(visibleItemCount-1).getBottom() <= lstDiscussionList.getHeight());
        }
        // More pages exist when the total exceeds the next page index. With total 3 and current 1,
        // the next page is 2 and 3 > 2 holds; with current 2 it does not. Before any response
        // (total 0, current -1) it is false.
        boolean isMoreEvent = discussionListTotalPage > (discussionListCurrentPage + 1);
        boolean toLoad = isMoreEvent && bottomReached && !discussionListLoading;
        // isFirstLoad keeps paging off until page 0 has loaded after onResume.
        if( toLoad && !isFirstLoad ){
            return true;
        }
        return false;
    }
	
	/**
	 * Shows the post new message Pop up window on screen
	 */
	public void showDiscussionPopupWindow(){
		
		try{
			Log.d("ActivityOptionDiscussion showDiscussionPopupWindow","ActivityOptionDiscussion showDiscussionPopupWindow");
			if(postNewMessagePopupWindow != null  && activityOptionDiscussionView != null){
				
				// Does nothing if onCreateView failed and left the window or root view null.
				postNewMessagePopupWindow.showAtLocation(activityOptionDiscussionView, Gravity.CENTER, 0, 0); 
			}
		}catch(Exception e){
			Log.e("ActivityOptionDiscussion showDiscussionPopupWindow Exception","ActivityOptionDiscussion showDiscussionPopupWindow Exception");
			e.printStackTrace();
		}
		
	}

	public void showPopup() {
		try{
			// The change callback expects values[0] as the total pages and values[1] as the
			// current page, both Integer; an exception stops the assignments at the value that
			// fails.
			multiAttachments = MultiAttachments.create(this, new FilesAttachment.Changes() {
				@Override
				public void onResponse(final Object... values) {
					try {
						messages_total_pages = (Integer) values[0];
						messages_current_page = (Integer) values[1];
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).finish(new MultiAttachments.Callback() {
				@Override
				public void onFinish() {
					// After the attachment popup finishes and a connection exists, a fetch starts.
					// It requests the page after discussionListCurrentPage, which this handler
					// leaves unchanged, and its rows are appended to the list.
					if (GlobalConfig.checkInternetConnection(getActivity())) {
						messages_total_pages = 0;
						messages_current_page = -1;
						isFirstLoad = false;
						GlobalConfig.planMessagesList.clear();
						FetchingDiscussions fetchingMessages = new FetchingDiscussions();
						fetchingMessages.execute();
					}
				}
			}).show();
		}catch (Exception exp){
			Log.e("ActivityEditNotesFragment showAddLogPopup Exception","ActivityEditNotesFragment showAddLogPopup Exception");
			exp.printStackTrace();
		}
	}

	/**
	 * The rows are cleared and the list is fetched again from page 0.
	 */
	public void refreshList(){
		// Unlike onResume, this leaves discussionListTotalPage and isFirstLoad unchanged and does
		// not check the connection or myPlan.
		discussionArrayList.clear();
		activityOptionDiscussionListAdapter.notifyDataSetChanged();
		discussionListCurrentPage = -1;
		FetchingDiscussions fetchingDiscussions = new FetchingDiscussions();
		fetchingDiscussions.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results from pickers launched by the attachment popup come back to this fragment and are
		// passed on to it.
		if(multiAttachments != null){
			multiAttachments.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try{
			/*  This is used for debugging purpose only. to check FLOW of appliation */
			Log.d("ActivityOptionDiscussion onResume", "ActivityOptionDiscussion onResume");
			
			// Clear the selection that the item click passed to the detail screen.
			GlobalConfig.discussionForShare = null;
			GlobalConfig.planToDiscussionShare = null;
			
			// Every resume starts the list over: rows are removed, paging goes back to before page
			// 0, and scroll paging stays blocked until the first fetch succeeds.
			discussionArrayList.clear();
			activityOptionDiscussionListAdapter.notifyDataSetChanged();
			discussionListCurrentPage = -1;
			discussionListTotalPage = 0;
			isFirstLoad = true;
			((PlanActivities)getActivity()).checkPermissionAddButton();
			
			//********* Fetching the discussion of a plan
			
			if(GlobalConfig.checkInternetConnection(getActivity())){
				
				// myPlan must be set before the fragment resumes; otherwise the list stays empty
				// and no message is shown.
				if(myPlan != null){
					
					FetchingDiscussions myFetchingDiscussions = new FetchingDiscussions();
					myFetchingDiscussions.execute();
				}
			}else{
				Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}catch(Exception e){
			Log.e("ActivityOptionDiscussion onResume Exception", "ActivityOptionDiscussion onResume Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try{
			/*  This is used for debugging purpose only. to check FLOW of appliation */
			Log.d("ActivityOptionDiscussion onPause", "ActivityOptionDiscussion onPause");
			
			
		}catch(Exception e){
			Log.e("ActivityOptionDiscussion onPause Exception", "ActivityOptionDiscussion onPause Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// View references are dropped here. A task that finishes later finds null fields; its
		// onPostExecute null checks skip them, and the remaining errors end in its catch.
		activityOptionDiscussionView		= null;
		postNewMessagePopupView				= null;
		postNewMessagePopupWindow			= null;
		
		txtStartDiscussion					= null;
		txtMessage							= null;
		etxtMessage							= null;
		txtDescription						= null;
		etxtDescription						= null;
		
		btnSubmit							= null;
		
		txtDiscussionHeaderLabel			= null;
		
		lstDiscussionList					= null;
		
		discussionArrayList					= null;
		
		activityOptionDiscussionListAdapter	= null; 
		
		header								= null;
		description							= null;
		
		// Only a request that the runtime collect garbage; the runtime may ignore it.
		System.gc();
	}
	
	/**
	 * readLine drops line breaks, so the lines are joined with no separator, for example "a\nb"
	 * becomes "ab". The stream is closed in every case. Bytes are decoded with the
	 * platform default charset.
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
	 * The host must be a PlanActivities; otherwise the cast throws, and the two progress helpers
	 * below catch and log that.
	 */
	private PlanActivities act(){
		return (PlanActivities) getActivity();
	}

	public void showProgressDialog(){
		try{
			act().showProgressDialog();
		}
		catch (Exception exp){
			Log.e("PC_new", "showProgressDialog", exp);
		}
	}
	
	public void hideProgressDialog(){
		try{
			act().hideProgressDialog();
		}
		catch (Exception exp){
			Log.e("PC_new", "hideProgressDialog", exp);
		}
	}
	
	/**
	 * *********Background Processes***************
	 */
	
	/*
	 * =================== Thread For Posting new dicussion ============================
	 */
	class PostDiscussion extends AsyncTask<Void, String, Boolean> {
		/**
		 * Each task gets its own rows, and an AsyncTask instance can run only once, so rows from
		 * one post never mix with another's.
		 */
		private final ArrayList<IsHeaderInterface> rows = new ArrayList<IsHeaderInterface>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the main thread before doInBackground starts.
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
				String url_select = "https://service.example/api/userDetails.php?";

				HttpPost httpPost = new HttpPost(url_select);
				
				// Every request carries the stored token in this header and the user id in the
				// form.
				httpPost.setHeader("Aut-Token",	CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				List<NameValuePair> param = new ArrayList<NameValuePair>(5);
				// Rows go into this task's own list; onPostExecute moves them into the adapter's list.
				
				param.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				param.add(new BasicNameValuePair("type", "create-discussion"));
				if(myPlan != null){
					param.add(new BasicNameValuePair("listId",myPlan.plan_id));
				}
				param.add(new BasicNameValuePair("header",header));
				param.add(new BasicNameValuePair("desc",description));

				// Name fallback: userName if it is set and non-empty, otherwise userFullName if it
				// is set and non-empty, otherwise userFirstName as stored. For example, an empty
				// userName with a full name stored sends the full name.
				if(CurrentUserInfo.getUserStringPref(getActivity(), "userName") == null || CurrentUserInfo.getUserStringPref(getActivity(), "userName").equals("")){
					
					if(CurrentUserInfo.getUserStringPref(getActivity(), "userFullName") == null || CurrentUserInfo.getUserStringPref(getActivity(), "userFullName").equals("")){
						
						param.add(new BasicNameValuePair("userName", CurrentUserInfo.getUserStringPref(getActivity(), "userFirstName")));
						
					}else{
						
						param.add(new BasicNameValuePair("userName", CurrentUserInfo.getUserStringPref(getActivity(), "userFullName")));
						
					}
					
				}else{

					param.add(new BasicNameValuePair("userName", CurrentUserInfo.getUserStringPref(getActivity(), "userName")));

				}
				
				// Form fields are encoded as UTF-8.
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				
				HttpResponse response = httpClient.execute(httpPost);
				
					int response_status = response.getStatusLine().getStatusCode();
					
					if (response_status == HttpURLConnection.HTTP_OK) {
						
						// Joining the lines drops raw line breaks, which in valid JSON occur only
						// between tokens, so parsing is unaffected.
						String responseText = convertStreamToString(response.getEntity().getContent());
						
						/*  This is used for debugging purpose only. to check FLOW of appliation */
						Log.d("JSON REsponse", responseText);
						
						JSONObject responseJsonObject = new JSONObject(responseText);

						// Only a userAuth value of success counts; any other value returns false
						// with the server's message. A missing key makes getString throw, which
						// ends in the catch.
						if(responseJsonObject.getString("userAuth").equals("success")){
							
							if(rows != null){
								
								rows.clear();
							}
							
							// The create response also carries paging values and a page of rows.
							// These values replace the paging state, so scrolling continues from
							// the returned page.
							discussionListTotalPage = responseJsonObject.getInt("total_page");
							discussionListCurrentPage = responseJsonObject.getInt("page");

							JSONArray dateGroupArray = responseJsonObject.getJSONArray("html");
							// A date group becomes a header row only if its desc array is
							// non-empty, so groups with no discussions leave no row. Example:
							// group A with no items and group B with two gives the rows B header,
							// item, item.
							if( dateGroupArray != null && dateGroupArray.length()>0 ) {
								
								for (int i=0; i<dateGroupArray.length(); i++) {
									
									JSONObject jHeaderObj = dateGroupArray.getJSONObject(i);
									if(jHeaderObj != null){
										
										ActivityOptionsDiscussionListHaeder header = new ActivityOptionsDiscussionListHaeder();
										header.headerTitle = jHeaderObj.getString("date");
										
										JSONArray jDiscussions = jHeaderObj.getJSONArray("desc");
										if(jDiscussions != null && jDiscussions.length() > 0){
											
											if(rows != null){
												rows.add(header);
											}
											
											for(int j = 0; j < jDiscussions.length(); j++){
												
												if(jDiscussions.getJSONObject(j) != null){
													
													JSONObject jDiscussion = jDiscussions.getJSONObject(j);
													ActivityOptionsDiscussionListDiscussion disscussion = new ActivityOptionsDiscussionListDiscussion();
													
													disscussion.profile_img = jDiscussion.getString("profile_img");
													disscussion.user_name = jDiscussion.getString("userName");
													disscussion.topic_id = jDiscussion.getString("topic_id");
													disscussion.header = jDiscussion.getString("header");
													disscussion.description = jDiscussion.getString("description");
													disscussion.comment = jDiscussion.getString("comment");
													disscussion.check_date = jDiscussion.getString("checkDate");
													disscussion.show_time = jDiscussion.getString("showTime");
													disscussion.at_time = jDiscussion.getString("atTime");
													disscussion.show_date = jDiscussion.getString("showDate");
													
													
													if(rows != null){
														rows.add(disscussion);
													}
													
												}
											}
										}
									}
									
								}
							}
							
							// Published strings reach onProgressUpdate on the main thread, which
							// only calls super.
							publishProgress(responseJsonObject.getString("message")); 
							return true;
							
						}else{
							publishProgress(responseJsonObject.getString("message")); 
							return false;
						}
					} 
					else {
						publishProgress("Post new message failed.");
						return false;
					}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
	         super.onProgressUpdate(progress);
	     }

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			hideProgressDialog();
			
			//******* If the posting of new discussion is successful then list is update with new discussion
			
			if(result){
				
				//******* Hide the post new message Pop up window
				
				if(postNewMessagePopupWindow != null){
					postNewMessagePopupWindow.dismiss();
				}
				
				//******* Reset all the field of post new message. This is needed when user will click post message next time
				
				if(etxtDescription != null){
					etxtDescription.setText("");
				}
				
				if(etxtMessage != null){
					etxtMessage.setText("");
				}

				// The whole list is replaced with the rows from the post response rather than
				// appended to, and then the adapter is notified.
				if(discussionArrayList != null){
					discussionArrayList.clear();
					discussionArrayList.addAll(rows);
				}
				
				//******* Notify change to list to update the list data
				
				if(activityOptionDiscussionListAdapter != null){
					activityOptionDiscussionListAdapter.notifyDataSetChanged();
				}
				
				//******* Hide keyboard from the screen
				
				if(postNewMessagePopupView != null){
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Uses the popup view's application window token to hide any keyboard still
					// showing.
					imm.hideSoftInputFromWindow(postNewMessagePopupView.getApplicationWindowToken(), 0);
				}
			}
		}
	}

	/*
	 * =================== Thread For Fetching discussions of the plan ============================
	 */
	class FetchingDiscussions extends AsyncTask<Void, String, Boolean> {
		/**
		 * Rows for this fetch only; the shared list is touched in onPostExecute on the main
		 * thread, and only after the whole page has parsed without error.
		 */
		private final ArrayList<IsHeaderInterface> rows = new ArrayList<IsHeaderInterface>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
				String url_select = "https://service.example/api/userDetails.php?";

				HttpPost httpPost = new HttpPost(url_select);

				httpPost.setHeader("Aut-Token",	CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				
				List<NameValuePair> param = new ArrayList<NameValuePair>(4);
				// Rows go into this task's own list; onPostExecute moves them into the adapter's list.
				param.add(new BasicNameValuePair("type", "discussions"));
				param.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				
				if(myPlan != null){
					param.add(new BasicNameValuePair("listId",myPlan.plan_id));
				}
				
				// Example: a current page of -1 sends "0"; after the server answers with page 0,
				// the next scroll sends "1".
				param.add(new BasicNameValuePair("page",(discussionListCurrentPage + 1) + ""));
				
				// No charset is passed here, so the entity uses the library's default encoding.
				httpPost.setEntity(new UrlEncodedFormEntity(param));
				
				HttpResponse response = httpClient.execute(httpPost);
				
					int response_status = response.getStatusLine().getStatusCode();
					
					if (response_status == HttpURLConnection.HTTP_OK) {
						
						String responseText = convertStreamToString(response.getEntity().getContent());
						
						/*  This is used for debugging purpose only. to check FLOW of appliation */
						Log.d("JSON REsponse", responseText);
						
						JSONObject responseJsonObject = new JSONObject(responseText);

						if(responseJsonObject.getString("userAuth").equals("success")){
							
							// Server values replace the paging state before the rows are parsed,
							// so the state changes even if parsing fails later and the task
							// returns false.
							discussionListTotalPage = responseJsonObject.getInt("total_page");
							discussionListCurrentPage = responseJsonObject.getInt("page");

							JSONArray dateGroupArray = responseJsonObject.getJSONArray("html");
							if( dateGroupArray != null && dateGroupArray.length()>0 ) {
								
								for (int i=0; i<dateGroupArray.length(); i++) {
									
									JSONObject jHeaderObj = dateGroupArray.getJSONObject(i);
									if(jHeaderObj != null){
										
										ActivityOptionsDiscussionListHaeder header = new ActivityOptionsDiscussionListHaeder();
										header.headerTitle = jHeaderObj.getString("date");
										
										JSONArray jDiscussions = jHeaderObj.getJSONArray("desc");
										if(jDiscussions != null && jDiscussions.length() > 0){
											rows.add(header);
											
											for(int j = 0; j < jDiscussions.length(); j++){
												
												if(jDiscussions.getJSONObject(j) != null){
													
													JSONObject jDiscussion = jDiscussions.getJSONObject(j);
													ActivityOptionsDiscussionListDiscussion disscussion = new ActivityOptionsDiscussionListDiscussion();
													
													// org.json getString throws when a key is absent. A
													// discussion missing any of these keys therefore
													// ends the whole fetch in the catch below, which
													// returns false. Rows parsed before that point are
													// not added to the list.
													disscussion.profile_img = jDiscussion.getString("profile_img");
													disscussion.user_name = jDiscussion.getString("userName");
													disscussion.topic_id = jDiscussion.getString("topic_id");
													disscussion.header = jDiscussion.getString("header");
													disscussion.description = jDiscussion.getString("description");
													disscussion.comment = jDiscussion.getString("comment");
													disscussion.check_date = jDiscussion.getString("checkDate");
													disscussion.show_time = jDiscussion.getString("showTime");
													disscussion.at_time = jDiscussion.getString("atTime");
													disscussion.show_date = jDiscussion.getString("showDate");

													// attachment details
													if(jDiscussion.getString("attId") != null) disscussion.attId = jDiscussion.getString("attId");
													if(jDiscussion.getString("attOgName") != null) disscussion.attOgName = jDiscussion.getString("attOgName");
													if(jDiscussion.getString("attNewName") != null) disscussion.attNewName = jDiscussion.getString("attNewName");
													if(jDiscussion.getString("attType") != null) disscussion.attType = jDiscussion.getString("attType");
													if(jDiscussion.getString("attComments") != null) disscussion.attComments = jDiscussion.getString("attComments");
													if(jDiscussion.getString("attSize") != null) disscussion.attSize = jDiscussion.getString("attSize");
													if(jDiscussion.getString("att_url") != null) disscussion.att_url = jDiscussion.getString("att_url");
													if(jDiscussion.getString("att_count") != null) disscussion.att_count = jDiscussion.getString("att_count");

													if(rows != null){
														rows.add(disscussion);
													}
												}
											}
										}
									}
								}
							}
							return true;
							
						}else{
							publishProgress(responseJsonObject.getString("message")); 
							return false;
						}
					} 
					else {
						// Any status other than 200 counts as a failure, and no rows are added.
						publishProgress("Loading plan discussion failed.");
						return false;
					}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
	         super.onProgressUpdate(progress);
	     }

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			try{

				hideProgressDialog();
				
				// Cleared whatever the result, so the next scroll can request a failed page again.
				discussionListLoading = false;
				if(result){
					if(discussionArrayList != null){
						// Each page's rows are added after the rows already shown.
						discussionArrayList.addAll(rows);
					}
					if(activityOptionDiscussionListAdapter != null){
						activityOptionDiscussionListAdapter.notifyDataSetChanged();
					}
					// Only a successful fetch turns on scroll paging.
					isFirstLoad = false;
				}
				
				// The empty-state text follows the list size after every fetch, whether it
				// succeeded or failed.
				if(discussionArrayList.size() <= 0){
					txtNoDiscussion.setVisibility(View.VISIBLE);
				}else{
					txtNoDiscussion.setVisibility(View.GONE);
				}
				
			}catch(Exception e){
			}
		}
	}
	
}
