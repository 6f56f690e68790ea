/*
 * Keeps a row of buttons as one exclusive choice. The constructor applies the asset font, tags
 * each button with its position and registers this object as its click listener. A click on an
 * unselected button calls select(), which lets the callback veto the change before restyling the
 * whole row. Nothing is restyled before the first select(), so until then the buttons keep their
 * layout look.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evnolin.plancentralpub.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Segmented button group. Each button's tag is its index, and select() restyles every button so
 * that only the selected one uses the selected drawable and the selected text colour.
 */
public class TopBar implements View.OnClickListener {

	public interface TopBarCallback {
		public boolean onSelected(TopBar topbar, int index);
	}

	private Typeface typeface;
	private TopBarCallback callback;
	
	private final int LEFT = R.drawable.left_side_rounded_button;
	private final int MIDDLE = R.drawable.middle_button; 
	private final int RIGHT = R.drawable.right_side_rounded_button;
	
	private final int LEFT_SELECTED = R.drawable.left_side_rounded_selected_button; 
	private final int MIDDLE_SELECTED = R.drawable.middle_selected_button; 
	private final int RIGHT_SELECTED = R.drawable.right_side_rounded_selected_button;

	private ArrayList<Button> buttons = new ArrayList<Button>();
	private int selected = -1;
	private int selectedTextColor;
	private int defaultTextColor;
	
	public TopBar(Context context, Button... buttons) {
		this.selectedTextColor = context.getResources().getColor(R.color.home_bar_text_color); 
		this.defaultTextColor = context.getResources().getColor(R.color.home_bar_text_default);
		
		typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");
		this.buttons.addAll(Arrays.asList(buttons));
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setTypeface(typeface);
			buttons[i].setOnClickListener(this);
			buttons[i].setTag(i);
		}
	}

	public TopBar callback(TopBarCallback callback) {
		this.callback = callback;
		return this;
	}
	
	@Override
	public void onClick(View v) {
		// Tags were set to Integer positions in the constructor, so this cast holds for those
		// buttons; a click on the current selection does nothing.
		int index = (Integer)v.getTag();
		if (index == selected) return;
		select(index);
	}
	
	public TopBar select(int index) {
		try{
			// A callback returning false keeps the old selection and styling. A direct call with
			// the current index still reaches the callback and restyles, unlike onClick.
			if (callback != null && !callback.onSelected(TopBar.this, index)) return TopBar.this;
			selected = index;
		
			for(int i = 0;i < buttons.size();i++){
				buttons.get(i).setTextColor(getColor(i));
				buttons.get(i).setBackgroundResource(getBackground(i));
			}
		}catch(Exception err){
			Log.e("PC-new", "TopBar.select "+index, err);
		}
		return TopBar.this;
	}

	/**
	 * Position decides the shape: index 0 is left, the last index is right and the rest are
	 * middle. A single button is index 0, so it gets the left shape; with three buttons, 0, 1 and
	 * 2 map to left, middle and right.
	 */
	private int getBackground(int index){
		int resid = 0;
		if(index == selected){
			if(index == 0){
				resid = LEFT_SELECTED;
			} else if(index >= buttons.size() - 1){
				resid = RIGHT_SELECTED;
			} else {
				resid = MIDDLE_SELECTED;
			}
		} else {
			if(index == 0){
				resid = LEFT;
			} else if(index >= buttons.size() - 1){
				resid = RIGHT;
			} else {
				resid = MIDDLE;
			}
		}
		return resid;
	}

	private int getColor(int index) {
		if (index == selected) {
			return selectedTextColor;
		} else {
			return defaultTextColor;
		}
	}

}
