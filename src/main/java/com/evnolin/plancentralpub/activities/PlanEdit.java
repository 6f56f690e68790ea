/*
 * Edits one plan. onCreate sets up a custom action bar, reads the plan id, starting tab, list
 * position and archive flag from the intent, and fetches the plan from the server with Retrofit
 * behind a modal progress dialog. On success the plan is written into the matching global list
 * slot and init() builds the per-tab fragments, wires the action bar buttons and shows the
 * requested tab. Tab clicks go through CustomTabListener.onSelectedTabs, which swaps the fragment
 * in the container, tags the save button so its listener knows which fragment to save, and calls
 * setActiveMenu to update the tab icons. If the response has no body, the session is cleared and
 * the user is sent to the login screen.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar.LayoutParams;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.fragments.PlanEditEditFragment;
import com.evnolin.plancentralpub.fragments.PlanEditNotesFragment;
import com.evnolin.plancentralpub.fragments.PlanEditSettingFragment;
import com.evnolin.plancentralpub.fragments.PlanEditShareFragment;
import com.evnolin.plancentralpub.fragments.PlanEditTimeFragment;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import model.Api;
import model.pojo.PlanResponse;

import push.FBMmethods;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

public class PlanEdit extends FragmentActivity {

	private View actionbarView;
	private TextView txtActionbarTitle,txtActionBarSave, txtPlanId;
	private ImageView imgActionbarBack,imgActionbarRightAdd;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Number of the tab whose icon is highlighted. It starts at 4, so the first setActiveMenu call
	 * for another tab resets icon4 to its unselected drawable.
	 */
	public int pressed = 4;
	public ImageView icon1, icon2, icon3, icon4;
	private TextView txt1, txt2, txt3, txt4;

	
	private Plan myPlanToEdit;
	/**
	 * Tab shown first. It comes from the "tab" extra, defaults to 1, and is applied at the end of
	 * init().
	 */
	private int tab = 1;
	
	
	/**
	 * New instances are built in every init() call, and the plan is handed to them by assigning
	 * their fields directly.
	 */
	private PlanEditEditFragment planEditEditFragment; 
	private PlanEditNotesFragment planEditNotesFragment;
	private PlanEditShareFragment planEditShareFragment;
	private PlanEditTimeFragment planEditTimeFragment;
	private PlanEditSettingFragment planEditSettingFragment;

	private final int FILES_BROWSE_REQUEST = 1;

	private AppServerConnect retrofitConnect;
	/**
	 * Kept so onDestroy can cancel a fetch that is still running.
	 */
	private Call<PlanResponse> planCall;
	
	/**
	 * Resets the previously pressed tab's icon to its "1" drawable, then sets the new tab's icon
	 * and records it. Example: pressed is 4 and tab is 2, so icon4 gets plan_edit_tab_settings1,
	 * icon2 gets plan_edit_tab_share and pressed becomes 2. icon1 to icon4 must already be set by
	 * init().
	 */
	public void setActiveMenu(int tab){
		// When the same tab is chosen again, the reset is skipped and only the selected drawable
		// is reapplied.
		if(pressed!=tab){
		switch (pressed){
        case 1:
       	 icon1.setBackgroundResource(R.drawable.plan_edit_tab_edit1);
       	 break;
        case 2:
       	 icon2.setBackgroundResource(R.drawable.plan_edit_tab_share1);
       	 break;
        case 3:
       	 icon3.setBackgroundResource(R.drawable.plan_edit_tab_time1);
       	 break;
        case 4:
       	 icon4.setBackgroundResource(R.drawable.plan_edit_tab_settings1);
       	 break;
       	 default:
           	 Log.w("Staaaaaaarrrrrt", "not in five---2");
           	 break;
		}
		}
	       switch (tab){
	       case 1:
	      	 icon1.setBackgroundResource(R.drawable.plan_edit_tab_edit);
	      	 break;
	       case 2:
	      	 icon2.setBackgroundResource(R.drawable.plan_edit_tab_share);
	      	 break;
	       case 3:
	      	 icon3.setBackgroundResource(R.drawable.plan_edit_tab_time);
	      	 break;
	       case 4:
	      	 icon4.setBackgroundResource(R.drawable.plan_edit_tab_settings);
	      	 break;
	      	 default:
	           	 Log.w("Staaaaaaarrrrrt", "not in five (5)----1");
	          	 break;
			}
	       // This runs even for values outside 1 to 4, so after a warning pressed holds that value
	       // and the next call only logs in the reset step.
	       this.pressed = tab;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_edit);
		initStartView();
		retrofitConnect = new AppServerConnect();
		Bundle extras = getIntent().getExtras();
		// Without extras there is no plan id, so the screen is closed.
		if (extras != null) {
			String planId = extras.getString("plan_id");
			tab = extras.getInt("tab", 1);
			// Defaults to 0 when the extra is absent. The fetched plan then overwrites that slot
			// of the list init() reads (archivedPlansList when isArchivePlan is set).
			final int position = extras.getInt("Position");
			final boolean archived = extras.getBoolean("isArchivePlan");
			Log.d("Extra plan_id", planId);

			// init() runs only inside the success callback, so the tabs and buttons stay unwired
			// until the plan has loaded. On error the screen is closed.
			getMyPlan(planId, new PlanCallbackResponse() {

				@Override
				public void error() {
					onBackPressed();
				}

				@Override
				public void callback(Plan plan, boolean status) {
					// The slot write happens before init(), so init() reads this same plan back
					// from the list unless GlobalConfig.planFromSearchList is set.
					myPlanToEdit = plan;
					(archived ? GlobalConfig.archivedPlansList : GlobalConfig.myPlansList).set(position, plan);
					init();
				}
			});
		}else{
			onBackPressed();
		}
	}

	/**
	 * Replaces the system action bar title with an inflated custom view whose title starts as
	 * "Plan Edit" and is replaced by the plan name in init(). getActionBar() must be non-null,
	 * which depends on the activity theme.
	 */
	private void initStartView() {
		actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back_save, null);
		// custom title view
		txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
		txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
		txtActionbarTitle.setText("Plan Edit");

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		// The parent of the system home icon is then hidden, so only the custom view shows even
		// though home display stays enabled.
		getActionBar().setCustomView(actionbarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		((View) ((ImageView) findViewById(android.R.id.home)).getParent()).setVisibility(View.GONE);
		getActionBar().setDisplayShowHomeEnabled(true);
	}
	
	private OnClickListener SaveDefault;

	/**
	 * Chooses the plan to edit, wires the action bar buttons, builds the tab fragments with that
	 * plan and shows the starting tab. It assumes the intent extras are non-null, which onCreate
	 * guarantees before calling it.
	 */
	private void init() {
		icon1 = (ImageView) findViewById(R.id.edicon1);
		icon2 = (ImageView) findViewById(R.id.edicon2);
		icon3 = (ImageView) findViewById(R.id.edicon3);
		icon4 = (ImageView) findViewById(R.id.edicon4);

		txt1 = (TextView) findViewById(R.id.edtxt1);
		txt2 = (TextView) findViewById(R.id.edtxt2);
		txt3 = (TextView) findViewById(R.id.edtxt3);
		txt4 = (TextView) findViewById(R.id.edtxt4);

		// A plan set in GlobalConfig.planFromSearchList takes priority over the list slot at
		// "Position".
		if (GlobalConfig.planFromSearchList == null){
			if (getIntent().getExtras().getBoolean("isArchivePlan")) {
				// The slot is read only when the list exists and the element there is a non-null
				// Plan. Otherwise myPlanToEdit keeps the plan set by the fetch callback.
				if (GlobalConfig.archivedPlansList != null && GlobalConfig.archivedPlansList.size() >= getIntent().getExtras().getInt("Position")
						&& GlobalConfig.archivedPlansList.get(getIntent().getExtras().getInt("Position")) != null
						&& GlobalConfig.archivedPlansList.get(getIntent().getExtras().getInt("Position")) instanceof Plan) {
					myPlanToEdit = (Plan) GlobalConfig.archivedPlansList.get(getIntent().getExtras().getInt("Position"));
				}
			} else {
				if (GlobalConfig.myPlansList != null && GlobalConfig.myPlansList.size() >= getIntent().getExtras().getInt("Position")
						&& GlobalConfig.myPlansList.get(getIntent().getExtras().getInt("Position")) != null
						&& GlobalConfig.myPlansList.get(getIntent().getExtras().getInt("Position")) instanceof Plan) {
					myPlanToEdit = (Plan) GlobalConfig.myPlansList.get(getIntent().getExtras().getInt("Position"));
				}
			}
		}else{
			myPlanToEdit = GlobalConfig.planFromSearchList;
		}
		
		if (myPlanToEdit != null) {
			Log.d("myPlanToEdit plan_name", myPlanToEdit.plan_name);
			txtActionbarTitle.setText(myPlanToEdit.plan_name);
		}
		
		
		// Custom back arrow view
		imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
		// The back arrow hides the soft keyboard and finishes the activity, and does not call
		// onBackPressed.
		imgActionbarBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					Log.d("PlanEdit imgActionbarBack onClick", "PlanEdit imgActionbarBack onClick");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);
					finish();
				}catch(Exception e){
					Log.e("PlanEdit imgActionbarBack onClick Exception", "PlanEdit imgActionbarBack onClick Exception");
				}
			}
		});

		txtActionBarSave = (TextView) actionbarView.findViewById(R.id.txt_action_bar_save);
		txtActionBarSave.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
		
		// The save listener is replaced on every init(). It dispatches on the save
		// button's tag, which onSelectedTabs sets for each tab.
		SaveDefault = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Log.d("PlanEdit txtActionBarSave onClick", "PlanEdit txtActionBarSave onClick");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtActionBarSave.getApplicationWindowToken(), 0);
					
					// Tags are compared with ==, so only the exact "Edit" and "Setting" literals
					// set in onSelectedTabs match. Any other tag makes a click do nothing.
					if(txtActionBarSave.getTag()=="Edit"){
						if(planEditEditFragment!=null)
						planEditEditFragment.saveEditedPlan();
					}else if(txtActionBarSave.getTag()=="Setting"){
						if(planEditSettingFragment!=null){
							planEditSettingFragment.saveEditSetting();
						}
					}
				}catch(Exception e){
					Log.e("PlanEdit txtActionBarSave onClick Exception", "PlanEdit txtActionBarSave onClick Exception");
					e.printStackTrace();
				}
			}
		};
		txtActionBarSave.setOnClickListener(SaveDefault);

		imgActionbarRightAdd = (ImageView) actionbarView.findViewById(R.id.img_action_bar_right_icon);
		// Starts as an empty string so the equals() call in the click handler has a non-null tag
		// to compare.
		imgActionbarRightAdd.setTag("");
		imgActionbarRightAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					Log.d("PlanEdit imgActionbarRightAdd onClick", "PlanEdit imgActionbarRightAdd onClick");
					// Only the "Notes" tag opens the add-log popup, and that tag is set only by
					// CustomTabListener.onTabSelected.
					if(imgActionbarRightAdd.getTag().equals("Notes")){
						if(planEditNotesFragment!=null)
							planEditNotesFragment.showAddLogPopup();
					}
					
				}catch(Exception e){
					Log.e("PlanEdit imgActionbarRightAdd onClick Exception", "PlanEdit imgActionbarRightAdd onClick Exception");
					e.printStackTrace();
				}
			}
		});

		// The edit fragment gets myPlanToEdit even when it is null. The other fragments are given
		// the plan only when one was found.
		planEditEditFragment = new PlanEditEditFragment();
		planEditEditFragment.myPlanToEdit = myPlanToEdit;

		planEditNotesFragment = new PlanEditNotesFragment();
		if (myPlanToEdit != null) {
			planEditNotesFragment.plan_list_id = myPlanToEdit.plan_id;
			planEditNotesFragment.plan_central_email = myPlanToEdit.plan_listMail;
			planEditNotesFragment.myPlan = myPlanToEdit;
		}
		planEditShareFragment = new PlanEditShareFragment();
		if (myPlanToEdit != null) {
			planEditShareFragment.myPlan = myPlanToEdit;
		}
		planEditTimeFragment = new PlanEditTimeFragment();
		if (myPlanToEdit != null) {
			planEditTimeFragment.myPlanToEdit = myPlanToEdit;
		}
		planEditSettingFragment = new PlanEditSettingFragment();
		if (myPlanToEdit != null) {
			planEditSettingFragment.myPlanToEdit = myPlanToEdit;
		}

		((LinearLayout) findViewById(R.id.imageViewEdit)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabListener(1).onSelectedTabs(1);
			}
		});
		((LinearLayout) findViewById(R.id.imageViewShare)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabListener(2).onSelectedTabs(2);
			}
		});
		((LinearLayout) findViewById(R.id.imageViewTime)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabListener(3).onSelectedTabs(3);
			}
		});
		((LinearLayout) findViewById(R.id.imageViewSettings)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabListener(4).onSelectedTabs(4);
			}
		});
		// Shows the tab from the "tab" extra. For a value outside 1 to 4, getTabListener returns
		// the edit fragment but onSelectedTabs matches no branch, so no fragment is shown and
		// setActiveMenu only logs a warning.
		getTabListener(tab).onSelectedTabs(tab);
	}

	/**
	 * Maps tab numbers to fragments: 1 edit, 2 share, 3 time, 4 setting. Any other number falls
	 * back to the edit fragment. A new listener is created on each call.
	 */
	private CustomTabListener getTabListener(int t) {
		switch (t) {
		case 1:
			return new CustomTabListener(planEditEditFragment);
		case 2:
			return new CustomTabListener(planEditShareFragment);
		case 3:
			return new CustomTabListener(planEditTimeFragment);
		case 4:
			return new CustomTabListener(planEditSettingFragment);

		default:
			return new CustomTabListener(planEditEditFragment);
		}
	}

	/**
	 * Holds one fragment and puts it into the main container, either through the
	 * ActionBar.TabListener callbacks or through onSelectedTabs.
	 */
	class CustomTabListener implements TabListener {

		Fragment myFragment;

		public CustomTabListener(Fragment fragment) {
			myFragment = fragment;
		}

		/**
		 * Replaces the container with the held fragment and shows either the save text or the add
		 * icon depending on the fragment type. Unlike onSelectedTabs, it sets only the add icon's
		 * tag and leaves the save button's tag as it was.
		 */
		@Override
		public void onTabSelected(Tab tab, android.app.FragmentTransaction ft) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);

			if (myFragment != null) {
				fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
				fragmentTransaction.commit();
				
				if(myFragment instanceof PlanEditEditFragment){
					txtActionBarSave.setVisibility(View.VISIBLE);
					imgActionbarRightAdd.setVisibility(View.INVISIBLE);
					imgActionbarRightAdd.setTag("");
				}else if(myFragment instanceof PlanEditNotesFragment){
					txtActionBarSave.setVisibility(View.INVISIBLE);
					imgActionbarRightAdd.setVisibility(View.VISIBLE);
					imgActionbarRightAdd.setTag("Notes");
				}else if(myFragment instanceof PlanEditSettingFragment){
					txtActionBarSave.setVisibility(View.VISIBLE);
					imgActionbarRightAdd.setVisibility(View.INVISIBLE);
					imgActionbarRightAdd.setTag("Setting");
				}else{
					txtActionBarSave.setVisibility(View.INVISIBLE);
					imgActionbarRightAdd.setVisibility(View.INVISIBLE);
					imgActionbarRightAdd.setTag("");
				}
				
			}
		}

		@Override
		public void onTabUnselected(Tab tab, android.app.FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(Tab tab, android.app.FragmentTransaction ft) {
		}

		/**
		 * The tab number t chooses the branch, and the fragment type then decides the buttons. The
		 * save button is visible and tagged only for the edit fragment on tab 1 ("Edit") and the
		 * settings fragment on tab 4 ("Setting"). Every other case hides it and clears its tag, so
		 * a stale tag cannot trigger the wrong save.
		 */
		public void onSelectedTabs(int t) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);
				if (t == 1) {
					fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
					fragmentTransaction.commit();
					if(myFragment instanceof PlanEditEditFragment){
						txtActionBarSave.setVisibility(View.VISIBLE);
						txtActionBarSave.setTag("Edit");
						imgActionbarRightAdd.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setTag("Edit");
					}else{
						txtActionBarSave.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setTag("");
						txtActionBarSave.setTag("");
					}
				}
				if (t == 2) {
					fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
					fragmentTransaction.commit();
					if(myFragment instanceof PlanEditShareFragment){
						txtActionBarSave.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setTag("Share");
						txtActionBarSave.setTag("");
					}else{
						txtActionBarSave.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setTag("");
						txtActionBarSave.setTag("");
					}
				}
				if (t == 3) {
					fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
					fragmentTransaction.commit();
					if(myFragment instanceof PlanEditTimeFragment){
						txtActionBarSave.setVisibility(View.INVISIBLE);
						// Reattaches the save listener created in init(). The button stays hidden
						// on this tab.
						txtActionBarSave.setOnClickListener(SaveDefault);
						imgActionbarRightAdd.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setTag("Time");
						txtActionBarSave.setOnClickListener(SaveDefault);
						txtActionBarSave.setTag("");
					}else{
						txtActionBarSave.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setTag("");
						txtActionBarSave.setTag("");
					}
				}
				if (t == 4) {
					fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
					fragmentTransaction.commit();
					if(myFragment instanceof PlanEditSettingFragment){
						txtActionBarSave.setVisibility(View.VISIBLE);
						imgActionbarRightAdd.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setTag("Setting");
						txtActionBarSave.setTag("Setting");
					}else{
						txtActionBarSave.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setVisibility(View.INVISIBLE);
						imgActionbarRightAdd.setTag("");
						txtActionBarSave.setTag("");
					}
				}
				
			} catch (Exception e) {
				Log.e("PC_new", "onSelectedTab()", e);
			}finally{
				// Runs in finally, so the tab icons follow t even when the fragment swap threw and
				// was only logged.
				setActiveMenu(t);
			}
		}
	}

	/**
	 * Expects the clicked view to be a notes row LinearLayout. The note key is the Integer tag on
	 * the row's remove image, and it is passed to the notes fragment. A wrong view type or tag
	 * type throws and is only logged.
	 */
	public void noteDeleteClicked(View view) {
		try {
			Log.d("PlanEdit noteDeleteClicked", "PlanEdit noteDeleteClicked");
			LinearLayout linearLayoutActivityEditFragmentIncludesNotesListRow = (LinearLayout) view;
			if (linearLayoutActivityEditFragmentIncludesNotesListRow != null) {
				ImageView imageView = (ImageView) linearLayoutActivityEditFragmentIncludesNotesListRow.findViewById(R.id.img_notes_list_row_remove);
				if(imageView != null && planEditNotesFragment != null){
					if(imageView.getTag() != null)
						planEditNotesFragment.deleteNote((Integer) imageView.getTag());
				}
			}
		}catch(Exception e){
			Log.e("PlanEdit noteDeleteClicked Exception", "PlanEdit noteDeleteClicked Exception");
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
    	super.onDestroy();
		// Cancelling makes onFailure return early, so no toast and no error callback reach the
		// destroyed activity.
		if (planCall != null) {
			planCall.cancel();
		}
		// Dismisses a dialog still open from an unfinished fetch before the activity window goes
		// away.
		hideProgressDialog();
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;
		System.gc();
	}
	
	/**
	 * Result of getMyPlan: callback receives the parsed plan with status true, and error signals a
	 * failed or unparsable response.
	 */
	public interface PlanCallbackResponse {

		public void callback(Plan plan, boolean status);

		public void error();
	}

	/**
	 * Shows the progress dialog, sends the "getplan" request with the stored user token and plan
	 * id, and reports the result through planCallback on the main thread.
	 */
	public void getMyPlan(String plan_id, final PlanCallbackResponse planCallback) {

		showProgressDialog();
		Api api = retrofitConnect.provideApi();
		Log.d("Plan_id", plan_id);
		// Stored in planCall so onDestroy can cancel it.
		planCall = api.getPlan(CurrentUserInfo.getUserStringPref(getActivity(), "token"), plan_id, "getplan");
		planCall.enqueue(new Callback<PlanResponse>() {

			@Override
			public void onResponse(Call<PlanResponse> call, Response<PlanResponse> response) {
				try {
					if (response.body() != null) {
						// If getData() returns null, the next line throws. The catch turns that
						// into planCallback.error(), which closes this screen.
						Plan plan = response.body().getData();
						// Copies the response's date format onto the plan before it is handed to
						// the callback and the fragments.
						plan.setDateFormat(response.body().getDateFormat());
						planCallback.callback(plan, true);
					} else {
						// no body: clear the session and send the user back to login
						String userId = CurrentUserInfo.getUserStringPref(getActivity(), "userIdfcm");
						// The FCM user id is read before the prefs are cleared, because clearing
						// would remove it before the channel unsubscribe.
						CurrentUserInfo.clearAllPrefsData(getActivity());

						FBMmethods fBMmethods = new FBMmethods();
						fBMmethods.unscribeChannel(userId);

						NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancelAll();
						// After cancelAll, the loop also cancels notifications tagged "myappnotif"
						// with ids from 0 up to the size of GlobalConfig.notifIds.
						for (int i = 0; i < GlobalConfig.notifIds.size(); i++) {
							nm.cancel("myappnotif", i);
						}
						Intent newLogInIntent = new Intent(getActivity(), LoginScreen.class);
						startActivity(newLogInIntent);
						CurrentUserInfo.setUserIntPref(getActivity(), "key_firs_time", 1);
						finish();
					}
				} catch (Exception e) {
					Log.e("PC-new", "Exception", e);
					e.printStackTrace();

					// Any exception while parsing or handling the response goes to the error
					// callback. The finally block still hides the dialog.
					planCallback.error();
				} finally {
					hideProgressDialog();
				}
			}

			@Override
			public void onFailure(Call<PlanResponse> call, Throwable t) {
				// A cancelled call comes from onDestroy, which has already hidden the dialog, so
				// nothing else is done here.
				if (call.isCanceled()) {
					return;
				}
				hideProgressDialog();
				Log.d("error", "Exception", t);
				Toast.makeText(getActivity(),"Error load data fetch plan",Toast.LENGTH_SHORT).show();
				planCallback.error();
			}
		});
	}
	
	/**
	 * Returns this activity for use inside anonymous callbacks, where "this" would refer to the
	 * callback object.
	 */
	private Activity getActivity() {
		return this;
	}
	
	private ProgressDialog progressDialog;

	/**
	 * Reuses one dialog for the whole activity and makes it non-cancelable, so the back key cannot
	 * dismiss it while the fetch runs.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
		// setContentView comes after show(), so the custom progress_dialog layout replaces the
		// content the dialog builds when it is first shown.
		progressDialog.setContentView(R.layout.progress_dialog);
	}

	/**
	 * Does nothing when no dialog was ever created, so onDestroy and the fetch callbacks can call
	 * it in any order.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
