/*
 * Shows the files and folders of a center listing, choosing the file or folder layout by the
 * item's is_directory string. File rows load a thumbnail through Picasso and show the original
 * name, optional comments, date, uploader name and size. On file rows the edit and delete icons
 * and the comments container are hidden. Folder rows show only the folder name, with its image
 * visible and compound drawables cleared. Recycled views are kept only when their id equals the
 * needed layout id, as in the other list adapters.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FilesSubFragmentShowCenterFilesListAdapter extends ArrayAdapter<FilesSubFragmentCenterFilesRow>{
	
	Activity context;
	ArrayList<FilesSubFragmentCenterFilesRow> items;
	int fileLayoutId;
	int folderLayoutId;
	private LayoutInflater inflater;
	Typeface typeface;
	private AQuery aQuery;
	
	public FilesSubFragmentShowCenterFilesListAdapter(Activity context, int fileLayoutId, int folderLayoutId, ArrayList<FilesSubFragmentCenterFilesRow> items) {
		// The second id goes to ArrayAdapter as a text view resource id; rows are built by getView
		// instead.
		super(context, fileLayoutId, folderLayoutId, items);
		
		this.context = context;
		this.items = items;
		this.fileLayoutId = fileLayoutId;
		this.folderLayoutId = folderLayoutId;
		this.inflater = context.getLayoutInflater();
		//Initialize the typeface
		this.typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");
		
		aQuery = new AQuery(context);
	}//Constructor
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		
		if(items.get(position) != null){
			
			// is_directory is compared as text; a value other than "0" or "1" returns the recycled
			// view unchanged, and a null value throws.
			if(items.get(position).is_directory.equals("0")){
				
				FilesSubFragmentCenterFilesRow _row = items.get(position);
				
				if(rowView == null){
					rowView = inflater.inflate(this.fileLayoutId, null);
				}else{
					
					if(rowView.getId() != this.fileLayoutId){
						rowView = inflater.inflate(this.fileLayoutId, null);
					}
					
				}
				
				ImageView fileImage = (ImageView)rowView.findViewById(R.id.img_activity_option_plan_files_row_file_image);

				// Picasso loads src into the thumbnail and shows file_missing if loading fails.
				Picasso.get().load(items.get(position).src).error(R.drawable.file_missing).into(fileImage);
				
				TextView fileName = (TextView)rowView.findViewById(R.id.txt_activity_option_plan_files_row_name);
				
				//Setting font
				if(this.typeface != null){
					fileName.setTypeface(typeface);
				}/**End - if(typeFace != null)*/
				
				fileName.setText(_row.attOgName);
				
				// edit and delete images
				
				ImageView editImage = (ImageView)rowView.findViewById(R.id.img_activity_option_plan_files_row_edit);
				// The position is stored as a tag so click handling can find the item, though both
				// icons are hidden here.
				editImage.setTag(position);
				editImage.setVisibility(View.GONE);
				
				ImageView deleteImage = (ImageView)rowView.findViewById(R.id.img_activity_option_plan_files_row_delete);
				deleteImage.setTag(position);
				deleteImage.setVisibility(View.GONE);
				
				//comments 
				TextView comments = (TextView)rowView.findViewById(R.id.txt_activity_option_plan_files_comments);
				
				// Comments are shown only when non-null and non-empty; otherwise the view is
				// hidden so old text from a recycled row does not show.
				if(items.get(position).attComments != null && !items.get(position).attComments.equals("")){
					comments.setVisibility(View.VISIBLE);
					comments.setText(items.get(position).attComments);
				}else{
					comments.setVisibility(View.GONE);
				}
				
				LinearLayout commentsContainer = (LinearLayout)rowView.findViewById(R.id.linear_activity_option_plan_files_row_comments_container);
				// The whole comments container is hidden whether or not the comments text was made
				// visible above.
				commentsContainer.setVisibility(View.GONE);
				//by Date
				TextView dateTextView = (TextView) rowView.findViewById(R.id.date_c);
				
				//Setting font
				if(dateTextView != null){
					// Only the date view is null-checked, so the date is skipped when the file
					// layout has no date_c view; its typeface is set without the typeface check
					// used elsewhere.
					dateTextView.setTypeface(this.typeface);
					
					
					dateTextView.setVisibility(View.VISIBLE);
					dateTextView.setText(items.get(position).dateAdded);
				}/**End - if(dateTextView != null)*/
				
				TextView byName = (TextView)rowView.findViewById(R.id.txt_activity_option_plan_files_by_name);
				//Setting font
				if(this.typeface != null){
					byName.setTypeface(typeface);
				}/**End - if(typeFace != null)*/
				
				byName.setText(items.get(position).userFullName);
				//Size
				TextView size = (TextView)rowView.findViewById(R.id.txt_activity_option_plan_files_size);
				//Setting font
				if(this.typeface != null){
					size.setTypeface(typeface);
				}/**End - if(typeFace != null)*/
				// The size is shown as stored with " KB" appended, e.g. 120 shows "120 KB"; no
				// unit conversion is done.
				size.setText(items.get(position).attSize+" KB");
				
			}//End - if(items.get(position).is_directory.equals("0"))
			else if(items.get(position).is_directory.equals("1")){
				
				FilesSubFragmentCenterFilesRow _row = items.get(position);
				
				if(rowView == null){
					rowView = inflater.inflate(this.folderLayoutId, null);
				}else{
					
					if(rowView.getId() != this.folderLayoutId){
						rowView = inflater.inflate(this.folderLayoutId, null);
					}
					
				}
				ImageView folderImage = (ImageView)rowView.findViewById(R.id.img_files_sub_fragment_list_row_folder_image);
				folderImage.setVisibility(View.VISIBLE);
				TextView folderName = (TextView)rowView.findViewById(R.id.txt_files_sub_fragment_list_roe_folder_name);
				// Removes any drawables set on the folder name text before styling it.
				folderName.setCompoundDrawables(null, null, null, null);
				folderName.setTextColor(getContext().getResources().getColor(R.color.dark_dark_gray));
				//Setting font
				if(this.typeface != null){
					folderName.setTypeface(typeface);
				}/**End - if(typeFace != null)*/
				
				folderName.setText(_row.folderName);
				
			}//End - else if(items.get(position).is_directory.equals("1"))
		}//End - if(items.get(position) != null)
		
		return rowView;
	}//End - getView(int,View,ViewGroup)

}
