/*
 * Shows one note per row with the author's picture, an attachment label, the note text and a "by
 * ... on ..." line. Picasso loads the picture, with a placeholder on error. The label appears only
 * when the note has an attachment name, and the text appears only when non-empty, trimmed and with
 * web and ftp addresses linkified by URL_PATTERN. The remove icon carries the row position as its
 * tag for click handling.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.Note;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class NotesListAdapter extends ArrayAdapter<Note> {

	Activity context;
	ArrayList<Note> items;
	int layoutId;
	private Typeface typeface;
	private LayoutInflater inflater;
	private AQuery aQuery;

	//Define a Pattern
	public static final Pattern URL_PATTERN=Pattern.compile(
	        "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)" +
	        "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*" +
	        "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)");
	public NotesListAdapter(Activity context, int layoutId,
			ArrayList<Note> objects) {
		super(context, layoutId, objects);
		this.context = context;
		this.items = objects;
		this.layoutId = layoutId;
		this.inflater = context.getLayoutInflater();
		// Initialize the typeface
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");
		
		aQuery = new AQuery(context);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		if (rowView == null) {
			rowView = inflater.inflate(layoutId, null);
		}

		if (items.get(position) != null) {
			ImageView profileImage = (ImageView) rowView
					.findViewById(R.id.img_notes_list_row_user_image);

			Picasso.get().load(items.get(position).src).error(R.drawable.ic_placeholder_pro).into(profileImage);

			TextView attFileName = (TextView) rowView
					.findViewById(R.id.txt_notes_list_row_att_name);
			// setting font
			if (this.typeface != null) {
				attFileName.setTypeface(this.typeface);
			}// End - if(typeFace != null)
			
			// The label is the fixed text "1 Attachment" whenever an attachment name exists,
			// whatever it contains.
			if(items.get(position).att_name != null && !items.get(position).att_name.equalsIgnoreCase("")){
				attFileName.setVisibility(View.VISIBLE);
				attFileName.setText("1 Attachment");
			}else{
				attFileName.setVisibility(View.GONE);
			}
			

			TextView message = (TextView) rowView
					.findViewById(R.id.txt_notes_list_row_message);
			// setting font
			if (this.typeface != null) {
				message.setTypeface(this.typeface);
			}// End - if(typeFace != null)
			
			if(items.get(position).note_comments != null && !items.get(position).note_comments.equalsIgnoreCase("")){
				message.setVisibility(View.VISIBLE);
				message.setText(items.get(position).note_comments.trim());
			}else{
				message.setVisibility(View.GONE);
			}
			
			//Linkify the links.
			Linkify.addLinks(message,URL_PATTERN,"");
			
			TextView byName = (TextView) rowView
					.findViewById(R.id.txt_notes_list_row_by_name);
			// setting font
			if (this.typeface != null) {
				byName.setTypeface(this.typeface);
			}// End - if(typeFace != null)
			// An empty or null full name falls back to first and last name joined by a space, so
			// missing parts print as "null".
			if (items.get(position).note_user_full_name == null || items.get(position).note_user_full_name.equals("")){
				byName.setText("by "+items.get(position).note_user_first_name +" "+ items.get(position).note_user_last_name
						+ " on " + items.get(position).note_date_added);
			}else{
				byName.setText("by "+items.get(position).note_user_full_name +" on "+ items.get(position).note_date_added);
			}
			
			ImageView deleteImageView = (ImageView) rowView
					.findViewById(R.id.img_notes_list_row_remove);
			// The tag lets the remove click find which note to delete.
			deleteImageView.setTag(position);
		}
		return rowView;
	}
}
