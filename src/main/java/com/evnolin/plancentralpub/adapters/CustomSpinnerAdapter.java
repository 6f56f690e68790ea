/*
 * Spinner adapter over strings or char sequences that puts one typeface on each row it returns, in
 * both the closed spinner and its drop-down list. ArrayAdapter creates the rows and binds their
 * text; each override only restyles the TextView it gets back.
 */
package com.evnolin.plancentralpub.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<CharSequence> {
	private Context context;
	private Typeface typeface;

	public CustomSpinnerAdapter(Context context, int textViewResourceId,
			CharSequence[] objects) {
		// This constructor does not assign typeface, so it stays null for adapters built this way.
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	public CustomSpinnerAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		typeface = Typeface.SANS_SERIF;
	}

	@SuppressWarnings("unchecked")
	public CustomSpinnerAdapter(Context context, int textViewResourceId,
			ArrayList<String> objects) {
		// The double cast passes the same list on as a List<CharSequence>, which holds because
		// every String is a CharSequence.
		super(context, textViewResourceId, (List<CharSequence>) (List) objects);
		this.context = context;
		typeface = Typeface.SANS_SERIF;
	}

	@Override
	public TextView getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTypeface(typeface);
		return tv;
	}

	@Override
	public TextView getDropDownView(int position, View convertView, ViewGroup parent) {

		// Drop-down rows are also built through super.getView, so they use the same layout as the
		// closed spinner row.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTypeface(typeface);
		return tv;
	}
}
