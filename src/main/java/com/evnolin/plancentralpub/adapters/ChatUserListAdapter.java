/*
 * Renders chat users as list rows, each with a profile picture, a full name in a light font and an
 * online-status icon. The constructor caches the inflater, the font and the layout id. getView
 * reuses a recycled row when one is passed in and binds the item at the given position into it.
 */
package com.evnolin.plancentralpub.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.ChatCreateObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatUserListAdapter extends ArrayAdapter<ChatCreateObject> {
	private LayoutInflater inflater = null;
	private Typeface typeface;
	private AQuery aQuery;
	Context context;
	ArrayList<ChatCreateObject> items;
	int layoutId;

	public ChatUserListAdapter(Context context, int resource, ArrayList<ChatCreateObject> objects) {
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
		this.layoutId = resource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The font is read from assets once here, so every row bind reuses it instead of reopening
		// the asset.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");
		aQuery = new AQuery(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(layoutId, null);
		}
		// A null entry returns the row without binding anything, so a recycled view keeps its
		// previous contents.
		if (items.get(position) != null) {
			ImageView imageUser = view.findViewById(R.id.user_image_ch);


			// Picasso loads the image asynchronously into the view and shows the placeholder
			// drawable if the load fails.
			Picasso.get().load(items.get(position).getUserImage()).error(R.drawable.ic_placeholder_pro).into(imageUser);
			TextView txtUserName = view.findViewById(R.id.user_name_ch);
			if (typeface != null) {
				txtUserName.setTypeface(typeface);
			}
			txtUserName.setText(items.get(position).getUserFullName());

			// "0" hides the icon, "1" shows the not_here drawable and "2" the online drawable; a
			// null or any other value leaves the icon as it already is.
			if (items.get(position).online != null) {
				ImageView imageStatur = view
						.findViewById(R.id.status_user);
				if (items.get(position).online.equals("0")) {
					imageStatur.setVisibility(View.GONE);
				} else if (items.get(position).online.equals("1")) {
					imageStatur.setImageResource(R.drawable.not_here);
					imageStatur.setVisibility(View.VISIBLE);
				} else if (items.get(position).online.equals("2")) {
					imageStatur.setImageResource(R.drawable.online);
					imageStatur.setVisibility(View.VISIBLE);
				}
			}

		}
		return view;
	}
}
