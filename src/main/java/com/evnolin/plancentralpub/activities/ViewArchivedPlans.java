/*
 * Shows the signed-in user's archived plans in a drag-sortable list that loads from the server one
 * page at a time. On each resume with a connection, onResume resets the paging state and runs
 * FetchingViewArchivePlan, which builds a header row, the plan rows and an optional "load more"
 * footer into myArchivePlanArrayList on a background thread. onPostExecute copies those rows into
 * GlobalConfig.archivedPlansList, the list the adapter actually displays, through
 * fillGlobalArchivePlanList. Tapping the footer runs FetchingViewArchivePlanNextPage, which
 * appends the next page to the same local list. collapseMyList switches the display between the
 * header alone and every row, and SectionController keeps dragged rows on their own side of a
 * divider position that fillGlobalArchivePlanList updates.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.PlansListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanListFooterRow;
import com.evnolin.plancentralpub.classes.PlanListHeaderRow;
import com.evnolin.plancentralpub.classes.PlanListRowType;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.evnolin.plancentralpub.views.CustomImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class ViewArchivedPlans extends Activity {
	
	
	/**
	 * Custom action bar layout; it holds the title text and the back image found below.
	 */
	private View							actionbarView;
	private TextView						txtActionbarTitle;
	private ImageView						imgActionbarBack;
	/**
	 * Drop events go to the adapter, while touch handling and the floating drag view come from
	 * selectioncontroller.
	 */
	private DragSortListView				lstArchivedPlans;	
	private PlansListAdapter 				plansListAdapter;	
	/**
	 * Every row fetched so far: a header at index 0, then plans, then a footer as the last row
	 * when more pages remain. The displayed list is rebuilt from this one, so hidden rows survive
	 * a collapse.
	 */
	private ArrayList<PlanListRowType>		myArchivePlanArrayList;
	private ProgressDialog					progressDialog;
	/**
	 * Last fetch task started; onResume reads its status so it does not clear the lists and start
	 * another load while one is still running.
	 */
	private AsyncTask<Void, String, Boolean>	runningFetch;
	
	/**
	 * Page count reported by the server; a footer is added only while it exceeds
	 * archivedPlans_current_page + 1.
	 */
	private int archivedPlans_total_pages					= 0;
	/**
	 * -1 means no page loaded yet. Requests send this value + 1, so the first request asks for
	 * page 0, and each response overwrites it with the server's "page".
	 */
	private int archivedPlans_current_page					= -1;	
	private int archivedPlanTotalActivitives				= 0;
	/**
	 * True while the list is collapsed; fillGlobalArchivePlanList then shows only the header row.
	 */
	private boolean isArchivePlanHide						= false;
	
	/**
	 * Built once in onCreate and given new divider positions by fillGlobalArchivePlanList.
	 */
	private SectionController 				selectioncontroller;

	
	View.OnClickListener varOnClick = null;		
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_archived_plans);
		try {
			Log.d("ViewArchivedPlans onCreate", "ViewArchivedPlans onCreate");
			// Inflated without a parent; its sizing comes from the layout params passed to
			// setCustomView below.
			actionbarView = ViewArchivedPlans.this.getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
			txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
			txtActionbarTitle.setText(ViewArchivedPlans.this.getResources().getString(R.string.archived_plans));
			txtActionbarTitle.setTypeface(Typeface.createFromAsset(ViewArchivedPlans.this.getAssets(),"HelveticaNeue-Light.otf"));
				
			imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
			
			// The back image closes this activity, returning to whatever started it.
			imgActionbarBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Log.d("ViewArchivedPlans imgActionBack onClick", "ViewArchivedPlans imgActionBack onClick");
						ViewArchivedPlans.this.finish();
					} catch (Exception e) {
						Log.e("ViewArchivedPlans imgActionBack onClick Exception", "ViewArchivedPlans imgActionBack onClick Exception");
						e.printStackTrace();
					}
				}
			});
			
			ViewArchivedPlans.this.getActionBar().setDisplayShowCustomEnabled(true);
			// setDisplayOptions replaces every display flag, so only the custom view remains and
			// the default title and home icon are hidden.
			ViewArchivedPlans.this.getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
			ViewArchivedPlans.this.getActionBar().setCustomView(actionbarView,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			
			myArchivePlanArrayList = new ArrayList<PlanListRowType>();
			

			// The adapter is bound to GlobalConfig.archivedPlansList, not to
			// myArchivePlanArrayList, so a change to the local list stays invisible until
			// fillGlobalArchivePlanList copies it and the adapter is notified. The three layouts
			// are for header, plan and footer rows.
			plansListAdapter = new PlansListAdapter(
					ViewArchivedPlans.this,
					R.layout.file_sub_fragment_list_header_row, 
					R.layout.plans_row_archive, 
					R.layout.files_sub_fragment_list_footer_row, 
					GlobalConfig.archivedPlansList,
					true,
					varOnClick);
			

			// The layout must declare this id as a DragSortListView, or the cast throws and the
			// catch below skips the rest of the setup.
			lstArchivedPlans = (DragSortListView) findViewById(R.id.lst_view_archived_plans_archived_plans);
			
			lstArchivedPlans.setAdapter(plansListAdapter);
			
			lstArchivedPlans.setDropListener(plansListAdapter);
			
			// The controller reads the adapter's divider position once here; later values arrive
			// through setMDivePos.
			selectioncontroller = new SectionController(lstArchivedPlans,
					plansListAdapter);
					
			// The same controller acts as float view manager and as touch listener; the list needs
			// both for dragging to start and to draw the moving row.
			lstArchivedPlans.setFloatViewManager(selectioncontroller);
			lstArchivedPlans.setOnTouchListener(selectioncontroller);
			
			// The click position indexes the displayed GlobalConfig list, which can differ from
			// the local list when it is collapsed.
			lstArchivedPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id) {
				try {
					Log.d("ViewArchivedPlans lstArchivedPlans onItemClick", "ViewArchivedPlans lstArchivedPlans onItemClick");
					// The "load more" footer is the last row: it is dropped before the next page is appended.
					if (GlobalConfig.archivedPlansList.get(position) instanceof PlanListFooterRow) {
						if (myArchivePlanArrayList.get(myArchivePlanArrayList.size() - 1) instanceof PlanListFooterRow) {
							myArchivePlanArrayList.remove(myArchivePlanArrayList.size() - 1);
						}
						// The next-page task requests archivedPlans_current_page + 1. The
						// displayed list still shows the old footer until a successful load
						// rebuilds it from the local list.
						runningFetch = new FetchingViewArchivePlanNextPage().execute();
					}
				} catch (Exception e) {
					Log.e("ViewArchivedPlans lstArchivedPlans onItemClick Exception", "ViewArchivedPlans lstArchivedPlans onItemClick Exception");
					e.printStackTrace();
					}
				}
			});
			

			} 
		catch (Exception e) 
		{
			Log.e("ViewArchivedPlans onCreate Exception", "ViewArchivedPlans onCreate Exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles the archived section between collapsed and expanded. Only a tag of "Archived Plans"
	 * changes anything. A view without a tag throws at toString, and the exception is caught and
	 * logged. The adapter is notified either way.
	 */
	public void collapseMyList(View view)
	{
		try {
			Log.d("ViewArchivedPlans collapseMyList", "ViewArchivedPlans collapseMyList");
			ImageView imgCollapse = (ImageView) view;
			if(imgCollapse != null)
			{
				String tagString = imgCollapse.getTag().toString();
				if(tagString != null)
				{
					if(tagString.equals("Archived Plans"))
					{							
						if(GlobalConfig.archivedPlansList != null)
						{
							// The displayed list is emptied before either branch, and each branch
							// then refills it from the local list.
							GlobalConfig.archivedPlansList.clear();
							
							// Expanding: the header is marked open and every non-null local row is
							// copied back, so hidden plans return without a new fetch.
							if(isArchivePlanHide)
							{
								isArchivePlanHide = false;
								
								if(myArchivePlanArrayList != null) {
									if((myArchivePlanArrayList.size() > 0))
									{
										if(myArchivePlanArrayList.size()>0)
										{
											if(myArchivePlanArrayList.get(0) instanceof PlanListHeaderRow)
											{
												((PlanListHeaderRow)myArchivePlanArrayList.get(0)).isCollapse = false;
											}
											
											for(int i = 0; i < myArchivePlanArrayList.size(); i++)
											{
												if(myArchivePlanArrayList.get(i) != null)
												{
													GlobalConfig.archivedPlansList.add(myArchivePlanArrayList.get(i));
												}
											}
										}
									}
								}									
							}
							else
							{
								// Collapsing: only the row at index 0 is shown. The collapse flag
								// is set only if that row really is a header, but the row is added
								// either way.
								isArchivePlanHide = true;
								
								if(myArchivePlanArrayList != null) {
									if((myArchivePlanArrayList.size() > 0))
									{											
										if(myArchivePlanArrayList.get(0) instanceof PlanListHeaderRow)
										{
											((PlanListHeaderRow)myArchivePlanArrayList.get(0)).isCollapse = true;
										}
										
										GlobalConfig.archivedPlansList.add(myArchivePlanArrayList.get(0));
									}
								}									
							}
						}
					}	
					
					// The notify runs even for a tag that changed nothing.
					if(plansListAdapter != null)
					{
						plansListAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			Log.e("ViewArchivedPlans collapseMyList Exception", "ViewArchivedPlans collapseMyList Exception");
			e.printStackTrace();
			}
	}
	
	/**
	 * The tapped row's info image carries its list position as an Integer tag, and that position
	 * indexes the displayed list. If the tag is missing, or the position holds a header or footer
	 * rather than a Plan, the unboxing or cast throws and the exception is caught and logged.
	 * Otherwise PlanEdit opens with the position, the archive flag and the plan's id.
	 */
	public void planInfoClicked(View view)
	{
		try {
			Log.d("ViewArchivedPlans planInfoClicked", "ViewArchivedPlans planInfoClicked");
			LinearLayout layout =  (LinearLayout) view;
			if(layout !=null)
			{
				CustomImageView infoImage = (CustomImageView) layout.findViewById(R.id.img_plans_row_info);
				int position = 0;
				
				if(infoImage != null)
				{
					position = (Integer) infoImage.getTag();					
					
					Intent plansIntent = new Intent(ViewArchivedPlans.this, PlanEdit.class);
					plansIntent.putExtra("Position", position);
					plansIntent.putExtra("isArchivePlan", true);
					plansIntent.putExtra("plan_id", ((Plan) GlobalConfig.archivedPlansList.get(position)).getPlan_id());
					startActivity(plansIntent);
				}
			}
			
		} catch (Exception e) {
			Log.e("ViewArchivedPlans planInfoClicked Exception", "ViewArchivedPlans planInfoClicked Exception");
			e.printStackTrace();
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		try {			
			Log.d("ViewArchivedPlans onResume", "ViewArchivedPlans onResume");
			
			// Runs on every resume, including a return from PlanEdit, so the list is reloaded
			// from page 0 unless a load is still running. When offline, the rows already shown
			// stay as they are.
			if(GlobalConfig.checkInternetConnection(ViewArchivedPlans.this))
			{
				// A running task is left to finish; clearing the lists here would change the rows
				// it is still building.
				if(runningFetch != null && runningFetch.getStatus() != AsyncTask.Status.FINISHED)
				{
					return;
				}
				// Resetting current page to -1 makes the next request ask for page 0.
				archivedPlans_total_pages			= 0;
				archivedPlans_current_page			= -1;
				archivedPlanTotalActivitives		= 0;
				
				GlobalConfig.archivedPlansList.clear();
				myArchivePlanArrayList.clear();
				// The adapter is notified right after the clear, so the list view stops showing
				// rows of the now-empty list while the fetch runs.
				plansListAdapter.notifyDataSetChanged();
				runningFetch = new FetchingViewArchivePlan().execute();
			}
			else
			{
				Toast toast = Toast.makeText(ViewArchivedPlans.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
		}
		catch (Exception e) {
			Log.e("ViewArchivedPlans onResume Exception", "ViewArchivedPlans onResume Exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Only logs; no work is paused or cancelled here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try 
		{
			Log.d("ViewArchivedPlans onPause", "ViewArchivedPlans onPause");
			
		} catch (Exception e) 
		{
			Log.e("ViewArchivedPlans onPause Exception", "ViewArchivedPlans onPause Exception");
			e.printStackTrace();
		}
	}
		
	/**
	 * Releases view and list references and dismisses a showing dialog, so the dialog's window
	 * does not outlive the activity. The fetch tasks check these fields for null before using
	 * them. System.gc only requests a collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		actionbarView 				= null;
		txtActionbarTitle 			= null;
		imgActionbarBack 			= null;
		lstArchivedPlans 			= null;
		plansListAdapter 			= null;
		myArchivePlanArrayList 		= null;
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog 				= null;
		selectioncontroller			= null;
		System.gc();
	}
	
	/**
	 * Loads the first page and replaces the local list. It shares the paging fields and the
	 * progress dialog with the next-page task.
	 */
	class FetchingViewArchivePlan extends AsyncTask<Void, String, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One dialog is reused by both tasks. It cannot be cancelled by the user, so it stays
			// until onPostExecute dismisses it.
			if (progressDialog == null) 
			{
				progressDialog = new ProgressDialog(ViewArchivedPlans.this);
			}

			progressDialog.setCancelable(false);
			progressDialog.show();
			// The custom layout is set after show(), so it replaces the content the dialog sets up
			// when it is first shown.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {				

				// Builds a form POST with the stored user id, type "plan", the next page number
				// and archive "1", plus a header carrying the token stored in preferences.
				HttpClient 						client 							= new CustomHttpClient().getCustomHttpClient();
				HttpPost 						httppost 						= new HttpPost("https://tasks.example/api/userDetails.php?");
				
				String authToken = CurrentUserInfo.getUserStringPref(ViewArchivedPlans.this, "token");
				
				httppost.setHeader("Aut-Token",authToken);
				
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>(1);
				
				postParameters.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(ViewArchivedPlans.this, "userId")));
				postParameters.add(new BasicNameValuePair("type","plan"));
				postParameters.add(new BasicNameValuePair("page",String.valueOf(archivedPlans_current_page + 1)));
				postParameters.add(new BasicNameValuePair("archive","1"));

				
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);
				
				httppost.setEntity(formEntity);

				HttpResponse response = client.execute(httppost);
				
				int statusCode = response.getStatusLine().getStatusCode();

				// Any status other than 200 ends the task with false, and the dialog is then
				// dismissed with nothing new shown.
				if (statusCode == 200) 
				{
					String 				stringResponse 		= 	convertStreamToString(response.getEntity().getContent());
					
					Log.d("JSON REsponse", stringResponse);
					JSONObject jObject = new JSONObject(stringResponse);	
					// getString throws if "userAuth" is missing; the outer catch turns that into a
					// false result.
					String userAuth = jObject.getString("userAuth");
					
					if(userAuth.equals("success"))
					{
						
						// These values come from the server and replace the local paging state;
						// the next-page task builds its request from them.
						archivedPlans_total_pages = jObject.getInt("total_page");
						archivedPlanTotalActivitives = jObject.getInt("total");
						archivedPlans_current_page  = jObject.getInt("page");

						// The list is rebuilt from scratch, so a reload never duplicates rows.
						// isArchivePlanHide is not reset, so a collapsed state carries over into
						// the reload.
						if(myArchivePlanArrayList != null){
							myArchivePlanArrayList.clear();	
							
							PlanListHeaderRow phr = new PlanListHeaderRow();
							phr.title = "Archived Projects";
							phr.isCollapse = false;
							myArchivePlanArrayList.add(phr);
						}
						
						JSONArray jArray = jObject.getJSONArray("data");

						// An empty "data" array leaves only the header, with no footer;
						// onPostExecute then sees a size of 1 and shows the "none" toast.
						if(jArray.length() > 0)
						{
							for(int i = 0; i < jArray.length(); i++)
							{
								JSONObject planObject =  jArray.getJSONObject(i);
								if(planObject != null)
								{
									// Each key read with getString must be present, or the
									// exception aborts the whole page. Only "description" and
									// "listType" may be null, in which case they become empty
									// strings.
									Plan plan = new Plan();
									plan.plan_id				=	planObject.getString("listId");
									plan.plan_code 				= 	planObject.getString("listCode");
									plan.plan_user_id			=	planObject.getString("listUserId");
									plan.plan_name				=	planObject.getString("listName");
									plan.plan_tags				=	planObject.getString("listTags");
									plan.plan_priority			=	planObject.getString("listPriority");
									plan.plan_status			=	planObject.getString("listStatus");
									plan.plan_startDate			=	planObject.getString("listStartDate");
									plan.plan_startTime			=	planObject.getString("listStartTime");
									plan.plan_endDate			=	planObject.getString("listEndDate");
									plan.plan_endTime			=	planObject.getString("listEndTime");					
									plan.plan_list_sort			=	planObject.getString("listSort");
									plan.plan_notifyEachTime	=	planObject.getString("notifyEachTime");					
									plan.plan_notifyActivityRelated					=	planObject.getString("notifyActivityRelated");
									plan.plan_notifyStatusUpdate					=	planObject.getString("notifyStatusUpdate");					
									plan.plan_notifyActivityCommentsUpdate			=	planObject.getString("notifyActivityCommentsUpdate");
									plan.plan_notifyNever		=	planObject.getString("notifyNever");
									plan.plan_notifyType		=	planObject.getString("notifyType");
									plan.plan_attOption			=	planObject.getString("attOption");
									plan.plan_listActive		=	planObject.getString("listActive");								
									plan.plan_planUpdateTime	=	planObject.getString("planUpdateTime");
									plan.plan_notifyDueDate		=	planObject.getString("notifyDueDate");
									plan.plan_dailyDigest		=	planObject.getString("dailyDigest");																	
									plan.plan_listMail			=	planObject.getString("listMail");
									plan.plan_enableEntered		=	planObject.getString("enableEntered");
									plan.plan_enableType		=	planObject.getString("enableType");
									
									if(planObject.isNull("description")){
										plan.plan_description 		= 	"";}
									else{
										plan.plan_description 		= 	planObject.getString("description");}
									
									if(planObject.isNull("listType")){
									plan.plan_listType			=	"";}
									else{
									plan.plan_listType			=	planObject.getString("listType");}
									
									plan.plan_activities		=	planObject.getString("activities");									
																		
									// Rows built here are never marked shared; the shared fields
									// get fixed defaults, with access type "E".
									plan.plan_shared_share_id 			= 	"";
									plan.plan_shared_plan_user_id 		= 	"";
									plan.plan_shared_shared_email_id 	= 	"";
									plan.plan_shared_private_link 		= 	"";
									plan.plan_shared_plan_id 			= 	"";
									plan.plan_shared_access_type 		= 	"E";
									plan.isShared						= 	false;

									if(myArchivePlanArrayList != null){
										myArchivePlanArrayList.add(plan);
									}
									
								}
							}
							
							// Example: total_page 3 and page 1 give 3 > 2, so a footer is added;
							// on page 2 the test is 3 > 3 and there is no footer.
							if(archivedPlans_total_pages > archivedPlans_current_page + 1){
								PlanListFooterRow plf = new PlanListFooterRow();
								plf.footerTag = "Archived Projects";
								
								if(myArchivePlanArrayList != null){
									myArchivePlanArrayList.add(plf);
								}
							}
						}
						
						return true;
					}
					else
					{
						publishProgress(jObject.getString("message"));
						return false;
					}
					

				} else {
					publishProgress("Loading archived project failed.");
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
			// The dialog is dismissed on both outcomes; only success touches the list.
			if (result) {
				
				if(progressDialog != null){					
					progressDialog.dismiss();
				}
				
				// A size above 1 means at least one plan follows the header. Otherwise the
				// displayed list stays empty, as onResume left it, and a toast says there are no
				// archived plans.
				if((myArchivePlanArrayList != null) && (myArchivePlanArrayList.size() > 1))
				{
					fillGlobalArchivePlanList();
					if(plansListAdapter != null){
						plansListAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast toast = Toast.makeText(ViewArchivedPlans.this, getString(R.string.archived_plans_none), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			} 
			else 
			{
				if(progressDialog != null){					
					progressDialog.dismiss();
				}
			}
		}
	}
	
	
	/**
	 * Sends the same request as the first-page task, with page archivedPlans_current_page + 1, but
	 * appends to the local list instead of clearing it. The click handler has already removed the
	 * old footer.
	 */
	class FetchingViewArchivePlanNextPage extends AsyncTask<Void, String, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) 
			{
				progressDialog = new ProgressDialog(ViewArchivedPlans.this);
			}

			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {				

				HttpClient 						client 							= new CustomHttpClient().getCustomHttpClient();
				HttpPost 						httppost 						= new HttpPost("https://tasks.example/api/userDetails.php?");
				
				String authToken = CurrentUserInfo.getUserStringPref(ViewArchivedPlans.this, "token");
				
				httppost.setHeader("Aut-Token",authToken);
				
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>(1);
				
				postParameters.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(ViewArchivedPlans.this, "userId")));
				postParameters.add(new BasicNameValuePair("type","plan"));
				postParameters.add(new BasicNameValuePair("page",String.valueOf(archivedPlans_current_page + 1)));
				postParameters.add(new BasicNameValuePair("archive","1"));

				
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);
				
				httppost.setEntity(formEntity);

				HttpResponse response = client.execute(httppost);
				
				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == 200) 
				{
					String 				stringResponse 		= 	convertStreamToString(response.getEntity().getContent());
					
					Log.d("JSON REsponse", stringResponse);
					JSONObject jObject = new JSONObject(stringResponse);	
					String userAuth = jObject.getString("userAuth");
					
					if(userAuth.equals("success"))
					{
						archivedPlans_total_pages 		= jObject.getInt("total_page");
						archivedPlanTotalActivitives 	= jObject.getInt("total");
						archivedPlans_current_page 		= jObject.getInt("page");
						
						// If this page has no plans, nothing is appended, including no footer, so
						// the list ends without a "load more" row.
						JSONArray jArray = jObject.getJSONArray("data");
						
						if(jArray.length() > 0)
						{
							for(int i = 0; i < jArray.length(); i++)
							{
								JSONObject planObject =  jArray.getJSONObject(i);
								if(planObject != null)
								{
									Plan plan = new Plan();
									plan.plan_id				=	planObject.getString("listId");
									plan.plan_code 				= 	planObject.getString("listCode");
									plan.plan_user_id			=	planObject.getString("listUserId");
									plan.plan_name				=	planObject.getString("listName");
									plan.plan_tags				=	planObject.getString("listTags");
									plan.plan_priority			=	planObject.getString("listPriority");
									plan.plan_status			=	planObject.getString("listStatus");
									plan.plan_startDate			=	planObject.getString("listStartDate");
									plan.plan_startTime			=	planObject.getString("listStartTime");
									plan.plan_endDate			=	planObject.getString("listEndDate");
									plan.plan_endTime			=	planObject.getString("listEndTime");					
									plan.plan_list_sort			=	planObject.getString("listSort");
									plan.plan_notifyEachTime	=	planObject.getString("notifyEachTime");					
									plan.plan_notifyActivityRelated					=	planObject.getString("notifyActivityRelated");
									plan.plan_notifyStatusUpdate					=	planObject.getString("notifyStatusUpdate");					
									plan.plan_notifyActivityCommentsUpdate			=	planObject.getString("notifyActivityCommentsUpdate");									
									plan.plan_notifyNever		=	planObject.getString("notifyNever");
									plan.plan_notifyType		=	planObject.getString("notifyType");
									plan.plan_attOption			=	planObject.getString("attOption");
									plan.plan_listActive		=	planObject.getString("listActive");								
									plan.plan_planUpdateTime	=	planObject.getString("planUpdateTime");
									plan.plan_notifyDueDate		=	planObject.getString("notifyDueDate");
									plan.plan_dailyDigest		=	planObject.getString("dailyDigest");																	
									plan.plan_listMail			=	planObject.getString("listMail");
									plan.plan_enableEntered		=	planObject.getString("enableEntered");
									plan.plan_enableType		=	planObject.getString("enableType");
									
									if(planObject.isNull("description")){
										plan.plan_description 		= 	"";}
									else{
										plan.plan_description 		= 	planObject.getString("description");}
									
									if(planObject.isNull("listType")){
									plan.plan_listType			=	"";}
									else{
									plan.plan_listType			=	planObject.getString("listType");}
									
									plan.plan_activities		=	planObject.getString("activities");
									
									plan.plan_shared_share_id 			= 	"";
									plan.plan_shared_plan_user_id 		= 	"";
									plan.plan_shared_shared_email_id 	= 	"";
									plan.plan_shared_private_link 		= 	"";
									plan.plan_shared_plan_id 			= 	"";
									plan.plan_shared_access_type 		= 	"E";
									plan.isShared						= 	false;

									if(myArchivePlanArrayList != null){
										myArchivePlanArrayList.add(plan);
									}
									
								}
							}
							
							// The footer is re-added only while pages remain. Example: total_page
							// 2 and page 1 give 2 > 2 false, so the last page ends the list.
							if(archivedPlans_total_pages > archivedPlans_current_page + 1){
								PlanListFooterRow plf = new PlanListFooterRow();
								plf.footerTag = "Archived Plans";
								
								if(myArchivePlanArrayList != null){
									myArchivePlanArrayList.add(plf);
								}
							}
						}
						return true;
					}
					else
					{
						publishProgress(jObject.getString("message"));
						return false;
					}
					

				} else {
					publishProgress("Loading archived plan next page failed.");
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
			if (result) 
			{
				if(progressDialog != null){					
					progressDialog.dismiss();
				}
				
				// Unlike the first-page task, there is no size test: the display is always rebuilt
				// from the local list.
				if(myArchivePlanArrayList != null)
				{
					fillGlobalArchivePlanList();
					if(plansListAdapter != null){
						plansListAdapter.notifyDataSetChanged();
					}
				}
			} 
			else 
			{
				if(progressDialog != null){					
					progressDialog.dismiss();
					}
				}
			}
		}
	
	/**
	 * Rebuilds the displayed list from the local list while respecting the collapse state. It then
	 * gives the adapter and the drag controller the local list's size as the divider position, so
	 * both agree on where the section boundary lies.
	 */
	public void fillGlobalArchivePlanList()
	{
		try {
			
			if(GlobalConfig.archivedPlansList != null){					
				GlobalConfig.archivedPlansList.clear();
				
				// Collapsed: only the header is shown, but the local list keeps every row so that
				// expanding needs no refetch.
				if(isArchivePlanHide)
				{		
					if(myArchivePlanArrayList != null){
						if(myArchivePlanArrayList.size() > 0)
						{						
							GlobalConfig.archivedPlansList.add(myArchivePlanArrayList.get(0));
						}
					}
				}
				else
				{
					if(myArchivePlanArrayList != null){
						if(myArchivePlanArrayList.size() > 0)
						{
							// Null entries are skipped, so displayed positions can differ from
							// local ones only if the local list holds nulls.
							for(int i = 0; i < myArchivePlanArrayList.size(); i++)
							{
								if(myArchivePlanArrayList.get(i) != null){
									GlobalConfig.archivedPlansList.add(myArchivePlanArrayList.get(i));
								}
							}
						}
					}
					}				
				}
			
			// Example: a header, 10 plans and a footer give a size of 12, so the divider position
			// becomes 12. It is computed from the full local list even when the list is collapsed.
			if(plansListAdapter != null){
					plansListAdapter.setDivPosition(myArchivePlanArrayList.size());
					if(selectioncontroller != null)
						selectioncontroller.setMDivePos(myArchivePlanArrayList.size());
				}
			} catch (Exception e) {
				Log.e("ViewArchivedPlans fillGlobalArchivePlanList Exception", "ViewArchivedPlans fillGlobalArchivePlanList Exception");
				e.printStackTrace();
			}
		}
		
	/**
	 * Helper for JSON Response
	 * 
	 * @param is
	 * @return String
	 * @throws Exception
	 */	
	public static String convertStreamToString(InputStream is) throws Exception 
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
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
	 * Implements drag behavior of listView 
	 * 
	 */
	
	private class SectionController extends DragSortController {

        /**
         * Position of the row being dragged, recorded when its float view is created;
         * onDragFloatView uses it to pick which side of the divider to clamp to.
         */
        private int						mPos;
        private int 					mDivPos;
        /**
         * Height of the first float view measured, with -1 meaning not yet measured; it is kept
         * for the controller's lifetime and used as the base for stretching.
         */
        private int 					origHeight 				= -1;
        DragSortListView 				mDslv;
        private PlansListAdapter 		mAdapter;

        public SectionController(DragSortListView dslv, PlansListAdapter adapter) {
            super(dslv, R.id.relative_plans_row_main_container, 
                    DragSortController.ON_DOWN, DragSortController.CLICK_REMOVE);
            setRemoveEnabled(false);
            mDslv = dslv;
            mAdapter = adapter;
            // Starting divider value; fillGlobalArchivePlanList replaces it after each load.
            mDivPos = adapter.getDivPosition();
        }
        public void setMDivePos(int value){
        	mDivPos = value;
        }
        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);

            int width = mDslv.getWidth();

            if (res == mDivPos) {
                return DragSortController.MISS;
            } else {
                if ((int) ev.getX() < (width / 4)) {
                    return res;
                } else {
                    return DragSortController.MISS;
                }
            }
            
        }



        @Override
        public View onCreateFloatView(int position) {
            mPos = position;

            // With a null convertView, the adapter builds a new row view for the drag, separate
            // from the row shown in the list.
            View v = mAdapter.getView(position, null, mDslv);

            // The background depends on which section the row is in. Below API 16,
            // setBackgroundDrawable is used because setBackground does not exist there.
            if (position < mDivPos) {
            	
            	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            	{
            		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section1));
            	}
            	else
            	{
            		v.setBackground(getResources().getDrawable(R.drawable.bg_handle_section1));
            	}                
            } else {
            	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            	{
            		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section2));
            	}
            	else
            	{
            		v.setBackground(getResources().getDrawable(R.drawable.bg_handle_section2));
            	}   
            }

            // 10000 is the highest drawable level, so a level-aware background is drawn at its
            // full extent.
            v.getBackground().setLevel(10000);

            return v;

        }
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {

            // Child views are indexed from the first visible row, so adapter positions are turned
            // into child indices by subtracting first.
            final int first = mDslv.getFirstVisiblePosition();
            final int lvDivHeight = mDslv.getDividerHeight();
            
            Log.d("Header View Height", "" + mDslv.getChildAt(0).getHeight());
            
            if (origHeight == -1)
                origHeight = floatView.getHeight();

            // Null when the divider row is scrolled off screen; the position is then left
            // unclamped.
            View div = mDslv.getChildAt(mDivPos - first);
            
            // A touch in the right half stretches the float view. Example: width 1000 and x 900
            // give scale (900 - 500) / 200 = 2.0, doubling the height; at x 600 the scale is 0.5
            // and Math.max keeps the original height.
            if (touchPoint.x > mDslv.getWidth() / 2) {
                float scale = (float) (touchPoint.x - (mDslv.getWidth() / 2)) / (float) (mDslv.getWidth() / 5);
                ViewGroup.LayoutParams lp = floatView.getLayoutParams();
                lp.height = Math.max(origHeight, (int) (scale * origHeight));
                Log.d("mobeta", "setting height " + lp.height);
                floatView.setLayoutParams(lp);
            }



            if (div != null) {
                // A row from below the divider has its top held at least one divider height under
                // the divider's bottom. Any other row has its bottom held one divider height above
                // the divider's top. Rows on the divider itself never reach here, because
                // startDragPosition refuses them.
                if (mPos > mDivPos) {
                    // don't allow floating View to go above section divider
                    final int limit = div.getBottom() + lvDivHeight ;
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    // don't allow floating View to go below
                    // section divider
                    final int limit = div.getTop() - lvDivHeight - floatView.getHeight();
                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }


        @Override
        public void onDestroyFloatView(View floatView) {
            // do nothing
        }

    };
		
}
