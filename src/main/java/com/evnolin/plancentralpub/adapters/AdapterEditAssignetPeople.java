/*
 * Lists contacts with an avatar, a display name and a state icon. The icon is accept for contacts
 * whose id appears as a whoAddressId in the static GlobalConfig.planActivityAssigneesList, and add
 * otherwise. A ViewHolder kept in each row's tag saves repeated view lookups on recycled rows. The
 * icon is only as current as that shared list is when a row is bound.
 */
package com.evnolin.plancentralpub.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.joooonho.SelectableRoundedImageView;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.Contact;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterEditAssignetPeople extends ArrayAdapter{

	Context context;
	int Resourse;
	ArrayList<Contact> contacts;
	LayoutInflater inflater;

	private AQuery aQuery;
	public AdapterEditAssignetPeople(Context context,int resourse,ArrayList<Contact> items) {
		super(context, resourse, items);

		this.Resourse=resourse;
		this.context =context;
		this.contacts=items;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		aQuery = new AQuery(context);
	}
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;

		if(v == null){

			v = inflater.inflate(Resourse,null);

			holder = new ViewHolder();

			/* Profile image */
			holder.image = (SelectableRoundedImageView) v
					.findViewById(R.id.assigned_image);
			holder.assigned_name = (TextView)v.findViewById(R.id.assigned_name);
			holder.button_state = (ImageView) v.findViewById(R.id.button_state);


			// Only freshly inflated rows get a new holder; recycled rows read theirs back from the
			// tag, which assumes every convertView came from this adapter.
			v.setTag(holder);
		}else{

			holder = (ViewHolder)v.getTag();
		}

		Picasso.get()
				.load(contacts.get(position).userPick)
				.error(R.drawable.ic_placeholder_pro)
				.into(holder.image);

		holder.assigned_name.setText(contacts.get(position).contactName);

     
	    // A contact with a null or empty name shows its email instead, replacing the text set just
	    // above.
	    if (contacts.get(position).contactName != null && !contacts.get(position).contactName.equals("")) {

			holder.assigned_name.setText(contacts.get(position).contactName);
		} 
	    
	    else{
	    
	    	holder.assigned_name.setText(contacts.get(position).contactEmail);
	    }
	    
	   
		// The first row is given the add icon before the assignee check, which can still switch it
		// to accept.
		if (position == 0)
			holder.button_state.setImageResource(R.drawable.assigned_add);
		
		final boolean[] accept_state = { false };

		// A match sets accept and stops the loop, and reaching the last entry without a match sets
		// add. When the assignee list is empty nothing sets the icon, so rows other than the first
		// keep the icon their recycled view last showed.
		if (GlobalConfig.planActivityAssigneesList.size() > 0) {

			for (int j = 0; j < GlobalConfig.planActivityAssigneesList.size(); j++) {

				if (GlobalConfig.planActivityAssigneesList.get(j).whoAddressId
						.equals(contacts.get(position).contactId)) {

					holder.button_state
							.setImageResource(R.drawable.assigned_accept);
					accept_state[0] = true;
					break;

				}

				else if (j == GlobalConfig.planActivityAssigneesList.size() - 1) {

					if (!accept_state[0]) {
						holder.button_state
								.setImageResource(R.drawable.assigned_add);
					}
				}

			}

		}
		return v;

	}

	/**
	 * Holds a row's views so that binding a recycled row skips findViewById.
	 */
	static class ViewHolder{

		TextView assigned_name;
		SelectableRoundedImageView image;
		ImageView button_state;
	}
}
