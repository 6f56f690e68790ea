/*
 * Spinner adapter for ActivityEditWhoUser entries that shows each entry's contactName in a light
 * font instead of the text ArrayAdapter would derive from the object. Both the closed view and the
 * drop-down rows come from super.getView and are then rebound the same way.
 */
package com.evnolin.plancentralpub.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnolin.plancentralpub.classes.ActivityEditWhoUser;

import java.util.ArrayList;

public class CustomSpinnerWhoAdapter extends ArrayAdapter<ActivityEditWhoUser> {
    private Context context;
    private ArrayList<ActivityEditWhoUser> list;

    public CustomSpinnerWhoAdapter(Context context, int textViewResourceId,
                                   ArrayList<ActivityEditWhoUser> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.list = objects;
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        // Replaces the text ArrayAdapter set from the item's toString() with the contact name.
        tv.setText(list.get(position).contactName);
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "HelveticaNeue-Light.otf"));
        return tv;
    }

    @Override
    public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setText(list.get(position).contactName);
        // The font asset is loaded again on every call, so once per row bind in both views.
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "HelveticaNeue-Light.otf"));
        return tv;
    }
}
