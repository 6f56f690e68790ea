/*
 * Shows a list of option labels, each with an icon. getView reuses or inflates a row and sets the
 * label in the light typeface. It then picks the icon by comparing the label text exactly, and any
 * label it does not recognise falls back to the plan info icon.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;

public class ActivityOptionsListAdapter extends ArrayAdapter<String> {

	String[] items;
	int layoutId;
	Activity context;
	private LayoutInflater inflater;

	public ActivityOptionsListAdapter(Activity context, int layoutId,
			String[] items) {
		super(context, layoutId, items);
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.inflater = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);
		}

		if (this.items[position] != null) {

			final TextView txtOptionName = (TextView) convertView
					.findViewById(R.id.txt_option_name);
			// A new Typeface is created from the asset on every call to getView rather than once
			// per adapter.
			txtOptionName.setTypeface(Typeface.createFromAsset(
					context.getAssets(), "HelveticaNeue-Light.otf"));
			txtOptionName.setText(items[position]);

			final ImageView imgOptionIcon = (ImageView) convertView
					.findViewById(R.id.img_option_icon);

			// Matching is exact and case-sensitive, so a renamed or translated label gets the
			// default icon. Icons are set as the view's background, not its image content.
			if (this.items[position].equals("Latest Plan Update")) {

				imgOptionIcon.setBackgroundResource(R.drawable.plan_info);
			}

			else if (this.items[position].equals("Discussions")) {

				imgOptionIcon.setBackgroundResource(R.drawable.discussion);
			}

			else if (this.items[position].equals("Files")) {

				imgOptionIcon.setBackgroundResource(R.drawable.folder_blue);
			}

			else if (this.items[position].equals("People on this plan")) {

				imgOptionIcon.setBackgroundResource(R.drawable.people);
			}

			else {
				imgOptionIcon.setBackgroundResource(R.drawable.plan_info);
			}
		}

		return convertView;
	}
}
