/*
 * Renders a mixed folder list, choosing a layout and binding for each item by its rowType string.
 * "Header" items show a title in the medium typeface with the add icon hidden. "Row" items show a
 * plan folder name with an icon picked by the plan's type_image. "Row-Center" items show a folder
 * name, and "Footer" items only inflate the footer layout. Each branch reuses the recycled view
 * only when its id equals the layout id that branch needs, and inflates a new view otherwise.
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
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.evnolin.plancentralpub.classes.FilesSubFragmentListHeaderRow;
import com.evnolin.plancentralpub.classes.FilesSubFragmentListRow;
import com.evnolin.plancentralpub.classes.FilesSubFragmentListRowType;

import java.util.ArrayList;

public class FilesSubFragmentListAdapter extends ArrayAdapter<FilesSubFragmentListRowType>{

	Activity context;
	ArrayList<FilesSubFragmentListRowType> items;
	int layoutId;
	int haederLayoutId;
	int footerLayoutId;
	private Typeface typeface;
	private Typeface typefaceName;
	private LayoutInflater inflater;

	ArrayList<String> name;
	boolean global = true;

	public FilesSubFragmentListAdapter(Activity context, int haederLayoutId,
			int layoutId, int footerLayoutId,
			ArrayList<FilesSubFragmentListRowType> objects) {
		// ArrayAdapter's three-int constructor takes the second id as its text view resource id;
		// getView is overridden, so rows come from this class's own inflation instead.
		super(context, haederLayoutId, layoutId, objects);
		this.context = context;
		this.items = objects;
		this.layoutId = layoutId;
		this.haederLayoutId = haederLayoutId;
		this.footerLayoutId = footerLayoutId;
		this.inflater = context.getLayoutInflater();
		// Initialize the typeface
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");
		
		this.typefaceName = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Medium.otf");
		
		name = new ArrayList<String>();
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		
		// For a null item, or a rowType that matches no branch, the recycled view is returned
		// untouched and may be null.
		if(items.get(position) != null){
			
			if(items.get(position).rowType().equals("Header")){
				
				FilesSubFragmentListHeaderRow _row = (FilesSubFragmentListHeaderRow)items.get(position);
				
				if(rowView == null){
					rowView = inflater.inflate(haederLayoutId, null);
				}else{
					// A view's id is compared with a layout resource id, so a recycled view is
					// kept only when the two happen to match; otherwise the header layout is
					// inflated afresh.
					if(rowView.getId() != this.haederLayoutId){
						rowView = inflater.inflate(haederLayoutId, null);
					}
				}
				
				TextView name = (TextView)rowView.findViewById(R.id.txt_files_sub_fragment_list_header_row_name);
				ImageView addFolder = (ImageView)rowView.findViewById(R.id.img_files_sub_fragment_list_header_row_add);
				
				//Setting font
				if(this.typefaceName != null){
					name.setTypeface(typefaceName);
				}/**End - if(typeFace != null)*/
				
				name.setText(_row.title);
				
				// The add-folder icon is hidden for every header row this adapter draws.
				addFolder.setVisibility(View.GONE);
				
				name.setTextColor(context.getResources().getColor(R.color.plan_headers_text_color));
				
			}else if(items.get(position).rowType().equals("Row")){
				
				FilesSubFragmentListRow _row = (FilesSubFragmentListRow)items.get(position);
				
				if(rowView == null){
					rowView = inflater.inflate(layoutId, null);
				}else{
					if(rowView.getId() != this.layoutId){
						rowView = inflater.inflate(this.layoutId, null);
					}
				}
				
				ImageView imageView = (ImageView)rowView.findViewById(R.id.img_files_sub_fragment_list_row_folder_image);
				
				try {
					// Maps "1" to the plan icon and "2" to the chat icon, with "3" and any other
					// value falling to the personal icon. An exception, such as from a null myPlan
					// or type_image, is swallowed and leaves the image as it was.
					if (_row.myPlan.type_image.equals("1")) {
						imageView.setImageResource(R.drawable.plan_f);
					} else if (_row.myPlan.type_image.equals("2")) {
						imageView.setImageResource(R.drawable.chat_f);
					}else if(_row.myPlan.type_image.equals("3")){
						imageView.setImageResource(R.drawable.presonal_f);
					}else{
						imageView.setImageResource(R.drawable.presonal_f);
					}
				} catch (Exception e) {

				}
				
				TextView folderName = (TextView)rowView.findViewById(R.id.txt_files_sub_fragment_list_roe_folder_name);
				//Setting font
				if(this.typeface != null){
					folderName.setTypeface(typeface);
				}/**End - if(typeFace != null)*/
				// Without a plan, the name text is left as it was on the recycled view.
				if(_row.myPlan!=null){
				folderName.setText(_row.myPlan.plan_name);
				}
			}else if(items.get(position).rowType().equals("Row-Center")){
				
				FilesSubFragmentCenterFilesRow _row = (FilesSubFragmentCenterFilesRow)items.get(position);
				
				if(rowView == null){
					rowView = inflater.inflate(layoutId, null);
				}else{
					if(rowView.getId() != this.layoutId){
						rowView = inflater.inflate(this.layoutId, null);
					}
				}
				
				TextView folderName = (TextView)rowView.findViewById(R.id.txt_files_sub_fragment_list_roe_folder_name);
				//Setting font
				if(this.typeface != null){
					folderName.setTypeface(typeface);
				}/**End - if(typeFace != null)*/
				
				folderName.setText(_row.folderName);
				
			}else if(items.get(position).rowType().equals("Footer")){
				
				// Footer rows bind no data; only the layout is chosen.
				if(rowView == null){
					rowView = inflater.inflate(footerLayoutId, null);
				}else{
					if(rowView.getId() != this.footerLayoutId){
						rowView = inflater.inflate(footerLayoutId, null);
					}
				}
				
			}
			
			
			
		}
		return rowView;
	}

}
