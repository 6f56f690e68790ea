/*
 * Lists PersonTimeLog entries as a title and a total-time text, both in the light typeface. A
 * recycled view is reused, and inflation happens only when none is passed.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.PersonTimeLog;

import java.util.ArrayList;

public class PersonTimeLogListAdapter extends ArrayAdapter<PersonTimeLog>{

	Activity context;
	int layoutId;
	ArrayList<PersonTimeLog> items;
	private Typeface typeface;
	private LayoutInflater inflater;
	public PersonTimeLogListAdapter(Activity context, int layoutId,
			ArrayList<PersonTimeLog> items) {
		super(context, layoutId, items);
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.inflater = context.getLayoutInflater();
		// Initialize the typeface
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		
		if(rowView== null){
			rowView = inflater.inflate(layoutId, null);
		}
		
		// A null item leaves the recycled row's earlier texts in place.
		if(items.get(position) != null){
			
			TextView titleTextView = (TextView)rowView.findViewById(R.id.txt_time_log_list_row_title);
			//Setting font
			if(this.typeface != null){
				titleTextView.setTypeface(this.typeface);
			}/**End - if(typeFace != null)*/
			titleTextView.setText(items.get(position).name);
			
			TextView timeTextView = (TextView)rowView.findViewById(R.id.txt_time_log_list_row_time);
			//Setting font
			if(this.typeface != null){
				timeTextView.setTypeface(this.typeface);
			}/**End - if(typeFace != null)*/
			
			// The total time is shown exactly as stored, without formatting.
			timeTextView.setText(items.get(position).tot_time);
			
		}//End - if(items.get(position) != null)
		
		return rowView;
	}

}
