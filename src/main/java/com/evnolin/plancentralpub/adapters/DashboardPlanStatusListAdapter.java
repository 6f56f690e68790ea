/*
 * Binds each DashboardPlanStatusData item to a list row showing the plan name, a done/total label,
 * a count with an alert or done icon, and six coloured indicator bars. Each bar's width is
 * proportional to its status count over the plan total. The constructor derives the drawable bar
 * width and the bar height from dimension resources. getView fills the texts and then chains
 * PlanStatuses.createPlanStatus once per status. It finishes with correcting, which takes the
 * pixels added for the minimum bar width back out of the widest bar.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.DashboardPlanStatusData;

import java.util.ArrayList;

public class DashboardPlanStatusListAdapter extends ArrayAdapter<DashboardPlanStatusData>{

	Activity context;
	ArrayList<DashboardPlanStatusData> items;
	int layoutId;
	private Typeface typeface;
	int height;
	private int width = 0;
	private LayoutInflater inflater;
	public DashboardPlanStatusListAdapter(Activity context, int layoutId,
			ArrayList<DashboardPlanStatusData> objects, int width) {
		super(context, layoutId, objects);
		this.context = context;
		this.items = objects;
		this.layoutId = layoutId;
		this.inflater = context.getLayoutInflater();
		// Initialize the typeface
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");

		// Get the width used to draw rectangle.
		int left_right_padding = context
			.getResources()
			.getDimensionPixelSize(R.dimen.dashboard_plan_status_list_row_padding_left_right);
		this.height = (int) context
				.getResources()
				.getDimension(
						R.dimen.dashboard_plan_status_list_row_color_indicator_height);
		// A width of 0 stays 0, which createPlanStatus reads as "leave bar sizes alone"; otherwise
		// the padding on both sides is removed, e.g. width 500 with padding 10 gives 480 pixels
		// for bars.
		this.width = (width == 0) ? 0 : width - (2 * left_right_padding);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		
		// A recycled row is reused as is; inflation happens only when the list passes none.
		if (rowView == null) {
			rowView = inflater.inflate(layoutId, null);
		}
		
		if(items.get(position) != null){
			
			ImageView alertImageView = (ImageView)rowView.findViewById(R.id.img_dashboard_plan_status_list_row_triangle);
			TextView planNameTextView = (TextView)rowView.findViewById(R.id.txt_dashboard_plan_status_list_row_plan_name);
			TextView countTextView = (TextView)rowView.findViewById(R.id.txt_dashboard_plan_status_list_row_count);
			TextView totalTaskTextView = (TextView)rowView.findViewById(R.id.txt_dashboard_plan_status_list_row_total);
			
			if(typeface != null){
				planNameTextView.setTypeface(typeface);
				totalTaskTextView.setTypeface(typeface);
				countTextView.setTypeface(typeface);
			}
			
			planNameTextView.setText(items.get(position).name);
			totalTaskTextView.setText(items.get(position).done +" / "+items.get(position).total);
			// With nothing left the count shows the done number and the done icon; otherwise it
			// shows what remains, e.g. total 10 and done 7 shows 3 with the warning icon.
			if((items.get(position).total - items.get(position).done) == 0){
				countTextView.setText(""+items.get(position).done);
				alertImageView.setBackgroundResource(R.drawable.alert_done);
			}else{
				countTextView.setText((items.get(position).total - items.get(position).done)+"");
				alertImageView.setBackgroundResource(R.drawable.icon_worning);
			}
			
				// Any exception raised while sizing the bars is logged, and the row is still
				// returned with its texts already set.
				try {
					new PlanStatuses(rowView, items.get(position).total)
							.createPlanStatus(items.get(position).to_do,
									R.id.to_do_indicator)
							.createPlanStatus(items.get(position).doing,
									R.id.doing_indicator)
							.createPlanStatus(items.get(position).hold,
									R.id.hold_indicator)
							.createPlanStatus(items.get(position).pending,
									R.id.pending_indicator)
							.createPlanStatus(items.get(position).done,
									R.id.done_indicator)
							.createPlanStatus(items.get(position).late,
									R.id.late_indicator)
							.correcting();
				} catch (Exception e) {
					Log.e("PC-new",
							"DashboardPlanStatusListAdapter.getView().createPlanStatus",
							e);
				}
		}
		return rowView;
	}/**End - getView(int, View, ViewGroup)*/
	
	/**
	 * Sizes the colored status indicators of a row in proportion to the total.
	 */
	private class PlanStatuses{
		private View row;
		private int total;
		/**
		 * Grows by 5 for every bar raised to the 5-pixel minimum, so correcting can take those
		 * pixels back from the widest bar.
		 */
		private int reserveWidth = 0;
		private int maxWidth = 0;
		/**
		 * Widest bar seen so far; the comparison is strict, so among equal widths the first one is
		 * kept.
		 */
		private LinearLayout maxIndicator = null;
	
		private PlanStatuses(View row, int total) {
			this.row = row;
			this.total = total;
		}
		
		private PlanStatuses createPlanStatus(int val, int id) throws Exception{
			
			LinearLayout indicator = (LinearLayout)row.findViewById(id);
			int indicatorWidth;

			double ratio = ((double)val / (double)total);
			if (width != 0) {
				// Worked example: with 480 pixels, a count of 3 out of 10 gives a ratio of 0.3 and
				// a bar of 144 pixels.
				indicatorWidth = (int) Math.ceil(width * ratio);	//Round up to whole pixels
				// Keeps small non-zero counts visible, e.g. 1 of 200 over 480 pixels rounds up to
				// 3, is raised to 5, and adds 5 to reserveWidth.
				if(val > 0 && indicatorWidth < 5) {
					reserveWidth += 5;
					indicatorWidth = 5;
				}
				
				LinearLayout.LayoutParams lp_col = new LinearLayout.LayoutParams(
						indicatorWidth, height);
				indicator.setLayoutParams(lp_col);
				
				if(indicatorWidth > maxWidth){
					maxWidth = indicatorWidth;
					maxIndicator = indicator;
				}
			}// End - if(width != 0)
			
			return this;
		}
		
		/**
		 * Must run after every createPlanStatus call. When width is 0 no bar is recorded and
		 * maxIndicator stays null, so the call throws, and getView's catch logs it.
		 */
		private void correcting(){
			Log.d("PC-new", "Correcting. maxWidth = "+maxWidth+" reserve = "+reserveWidth);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((maxWidth - reserveWidth), height);
			maxIndicator.setLayoutParams(lp);
		}
	}/**End - Class PlanStatuses*/
}
