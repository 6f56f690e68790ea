/*
 * Acts as the hub screen for one plan. It reads planId and planName from the launching Intent,
 * shows the name in a custom action bar, and opens a different screen from each tile. The message
 * board, tasks and docs tiles all open PlanActivities and choose its section through the static
 * GlobalVariable.planState. The calendar, dashboard and updates tiles set static GlobalConfig
 * flags before startActivity. CustomGrid turns imageResIds into image cells, one per entry.
 */
package com.evnolin.plancentralpub.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import utils.GlobalVariable;

public class PlanMainActivity extends FragmentActivity {

	private Typeface typeface,typefaceMedium;
	SharedPreferences sharedPref;
	SharedPreferences.Editor sharedPrefEditor;	
	private View actionbarView;
	private TextView txtActionbarTitle,txtInvite;
	private ImageView imgActionbarBack,imgDocs,change_left_icon;
	LinearLayout linMessageBoard;
	LinearLayout linTasks;
	LinearLayout linCalendar;
	LinearLayout linDashboard;
	LinearLayout linDocsFiles;
	LinearLayout linUpdates,linTeamChat;

	private GridView grid;

	/**
	 * Replaced in onCreate from the Intent extras, so the Intent must carry extras or
	 * getExtras().getString throws before any view is set up.
	 */
	String planId="",planName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_main);

		Intent intent = getIntent();
		planId = intent.getExtras().getString("planId");
		planName = intent.getExtras().getString("planName");

		txtInvite = (TextView)findViewById(R.id.txtInvite);

		typeface = Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf");

		typefaceMedium = Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Medium.otf");		


		linMessageBoard=(LinearLayout )findViewById(R.id.linMessageBoard);
		linTasks=(LinearLayout )findViewById(R.id.linTasks);
		linCalendar=(LinearLayout )findViewById(R.id.linCalendar);
		linDashboard=(LinearLayout )findViewById(R.id.linDashboard);
		linDocsFiles=(LinearLayout )findViewById(R.id.linDocsFiles);
		linUpdates=(LinearLayout )findViewById(R.id.linUpdates);


		actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
		txtActionbarTitle.setTypeface(typefaceMedium);
		txtInvite.setTypeface(typeface);
		// Caps the title at 30 characters; the filter also applies to the setText call below, so a
		// longer plan name is cut.
		txtActionbarTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_left_icon);


		change_left_icon = (ImageView) actionbarView.findViewById(R.id.change_left_icon);
		change_left_icon.setImageResource(R.drawable.actionbar_back);
		imgActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlanMainActivity.this.finish();
			}
		});
		txtActionbarTitle.setText(planName);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		// Hides the parent of the system home icon so that only the custom action bar view is
		// visible.
		ImageView actionBarIcon = (ImageView)findViewById(android.R.id.home);
		((View)actionBarIcon.getParent()).setVisibility(View.GONE);
		getActionBar().setDisplayShowHomeEnabled(true);

		// Passes the plan name and id to ChatPlantShare under the keys chatName and myPlanId.
		txtInvite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nextScreen = new Intent(PlanMainActivity.this, ChatPlantShare.class);
				nextScreen.putExtra("chatName", planName);
				nextScreen.putExtra("myPlanId", planId);
				startActivity(nextScreen);


			}
		});

		// PlanActivities gets planId as an extra, but its section comes from the static planState:
		// 3 here, 1 for tasks, 4 for docs. The static must therefore be set before startActivity.
		linMessageBoard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nextScreen = new Intent(getApplicationContext(), PlanActivities.class);
				nextScreen.putExtra("planId",planId);
				GlobalVariable.planState=3;
				startActivity(nextScreen);


			}
		});
		linTasks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nextScreen = new Intent(getApplicationContext(), PlanActivities.class);
				nextScreen.putExtra("planId",planId);
				GlobalVariable.planState=1;
				startActivity(nextScreen);


			}
		});
		// Sets calendar true and the other four dashboard flags false, and passes planName as both
		// chatName and userName.
		linCalendar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nextScreen = new Intent(PlanMainActivity.this ,DashboardSubActivity.class);
				nextScreen.putExtra("chatName", planName);
				nextScreen.putExtra("myPlanId", planId);
				nextScreen.putExtra("userName", planName);
				GlobalConfig.setDashboardCalendar = true;
				GlobalConfig.setDashboardMe = false;
				GlobalConfig.setDashboardUpdates = false;
				GlobalConfig.setDashboardStatus = false;
				GlobalConfig.setDashboardAlerts = false;
				startActivity(nextScreen);


			}
		});
		// Only setDashboardStatus is set here; the other dashboard flags keep whatever values they
		// last held.
		linDashboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nextScreen = new Intent(PlanMainActivity.this,DashboardWebActivity.class);
				nextScreen.putExtra("chatName", planName);
				nextScreen.putExtra("myPlanId", planId);
				GlobalConfig.setDashboardStatus = true;
				GlobalVariable.planState=6;
				startActivity(nextScreen);



			}
		});

		linDocsFiles.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nextScreen = new Intent(getApplicationContext(), PlanActivities.class);
				nextScreen.putExtra("planId", planId);
				GlobalVariable.planState=4;
				startActivity(nextScreen);


			}
		});
		// No plan extras are passed; the chats, plans and files flags are the only state set
		// before HomeScreen starts.
		linUpdates.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent nextScreen = new Intent(PlanMainActivity.this, HomeScreen.class);
				GlobalConfig.setChats = true;
				GlobalConfig.setPlans = false;
				GlobalConfig.setFiles = false;
				startActivity(nextScreen);
			}
		});

	}



	/**
	 * One grid cell per imageResIds entry. convertView is reused when given. getItem and getItemId
	 * return fixed values, so callers cannot look up items through them.
	 */
	public class CustomGrid extends BaseAdapter{ 

		@Override
		public int getCount() {
			// One cell per drawable, six with the current array.
			return imageResIds.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;

			// A recycled cell is reused and only its image is swapped for the one at this
			// position.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = li.inflate(R.layout.custom_grid, null);
			}else{
				view = convertView;
			}
			ImageView image = (ImageView)view.findViewById(R.id.grid_image);
			image.setImageResource(imageResIds[position]); 

			return view;
		}
	}

	/**
	 * Order here is cell order: getView indexes this array by position, and getCount reads its
	 * length.
	 */
	int[] imageResIds = {R.drawable.ic_team_chat,R.drawable.ic_message_board,R.drawable.ic_task_activities,
			R.drawable.ic_calendar, R.drawable.ic_dashboard_new, R.drawable.ic_doc_files
	};

}
