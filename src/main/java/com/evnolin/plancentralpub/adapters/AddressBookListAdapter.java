/*
 * Lists address book contacts by name and email and tags the name, edit and delete views with the
 * row position. getView reuses or inflates a row, applies the sans-serif typeface and fills the
 * texts from the Contact at that position.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.Contact;

import java.util.ArrayList;

public class AddressBookListAdapter extends ArrayAdapter<Contact> {

	ArrayList<Contact> items;
	int layoutId;
	Activity context;
	private LayoutInflater inflater;
	Typeface typeface;

	public AddressBookListAdapter(Activity context, int layoutId,
			ArrayList<Contact> items) {
		super(context, layoutId, items);
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.inflater = context.getLayoutInflater();
		// Typeface.SANS_SERIF is a built-in constant, so it is never null and the null checks
		// below always pass.
		this.typeface = Typeface.SANS_SERIF;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);
		}

		if (this.items.get(position) != null) {

			final TextView txt_address_book_list_row_user_name = (TextView) convertView
					.findViewById(R.id.txt_address_book_list_row_user_name);

			if (typeface != null) {
				txt_address_book_list_row_user_name.setTypeface(this.typeface);
			}

            // An empty name hides the name view with INVISIBLE, which keeps its space in the
            // layout instead of collapsing it.
            if (!this.items.get(position).contactName.equals("")) {
            	
            	txt_address_book_list_row_user_name.setText(this.items.get(position).contactName);
				txt_address_book_list_row_user_name.setVisibility(View.VISIBLE);
			} 
            
            else{
            	
            	txt_address_book_list_row_user_name.setVisibility(View.INVISIBLE);
            }
			((TextView) convertView
					.findViewById(R.id.txt_address_book_list_row_user_name))
					.setTag(position);

			final TextView txt_address_book_list_row_email_id = (TextView) convertView
					.findViewById(R.id.txt_address_book_list_row_email_id);

			if (typeface != null) {
				txt_address_book_list_row_email_id.setTypeface(this.typeface);
			}
			
			// The position tags on the name view above and on the edit and delete views below are
			// rewritten on every bind, so a recycled row never reports the position of the item it
			// showed before.
			txt_address_book_list_row_email_id.setText(this.items.get(position).contactEmail);

			((RelativeLayout) convertView.findViewById(R.id.edit_button))
					.setTag(position);

			((RelativeLayout) convertView.findViewById(R.id.delete_button))
					.setTag(position);
			
		}

		return convertView;
	}
}
