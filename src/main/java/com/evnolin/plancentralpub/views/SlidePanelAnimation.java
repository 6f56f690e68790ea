/*
 * Slides a side panel into view while pushing a main layout to the right, and reverses both on the
 * next toggle. Both initialize methods must run before toggleSliding, which uses the two layouts
 * and all four loaded animations. Only the main animations report back to this listener, and
 * onAnimationEnd then moves the main layout and flips the state flag that toggleSliding reads.
 */
package com.evnolin.plancentralpub.views;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.evnolin.plancentralpub.R;

public class SlidePanelAnimation implements Animation.AnimationListener{
	
	RelativeLayout panelLayout;
	RelativeLayout mainLayout;
	private Animation panelSlideIn;
	private Animation panelSlideOut;
	private Animation mainSlideIn;
	private Animation mainSlideOut;
	Context context;
	private int deviceWidth;
	/**
	 * Flipped only in onAnimationEnd, so a toggle made before the main animation ends runs the
	 * same direction again.
	 */
	private boolean isMainSlideOut = false;
	private int margin;
	/**
	 * Shared by every instance and set from getWidth and getHeight, so this needs the main layout
	 * already measured.
	 */
	private static int mainLayoutWidth;
	private static int mainLayoutHeight;
	
	public SlidePanelAnimation(Context context) {
		this.context = context;
		deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public void initializePanelAnimations(RelativeLayout parentLayout) {
		panelLayout = parentLayout;
		this.panelSlideIn = AnimationUtils.loadAnimation(context, R.anim.slide_panel_in);
		this.panelSlideOut = AnimationUtils.loadAnimation(context, R.anim.slide_panel_out);
	}
	
	public void initializeMainAnimations(RelativeLayout parentLayout) {
		mainLayout = parentLayout;
		// Keeps the original size so both branches of onAnimationEnd can rebuild parameters at the
		// same width and height.
		mainLayoutWidth = parentLayout.getWidth();
		mainLayoutHeight = parentLayout.getHeight();
		
		this.mainSlideIn = AnimationUtils.loadAnimation(context, R.anim.main_view_in);
		mainSlideIn.setAnimationListener(this);
		
		this.mainSlideOut = AnimationUtils.loadAnimation(context, R.anim.main_view_out);
		mainSlideOut.setAnimationListener(this);
	}
	
	public void toggleSliding() {
		if (isMainSlideOut) {
			panelLayout.startAnimation(panelSlideOut);
			panelLayout.setVisibility(View.INVISIBLE);
			mainLayout.startAnimation(mainSlideIn);
		} else {
			mainLayout.startAnimation(mainSlideOut);
			panelLayout.setVisibility(View.VISIBLE);
			panelLayout.startAnimation(panelSlideIn);
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (isMainSlideOut) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mainLayoutWidth, mainLayoutHeight);
			mainLayout.setLayoutParams(layoutParams);
			isMainSlideOut = false;
		} else {
			// Shift the main layout right by 80% of the screen width
			margin = 80 * deviceWidth / 100;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mainLayoutWidth, mainLayoutHeight);
			// For a 1080-pixel screen the margin is 864, and the matching negative right margin
			// keeps the full width while the layout moves off to the right.
			layoutParams.leftMargin = margin;
			layoutParams.rightMargin = -margin;
			mainLayout.setLayoutParams(layoutParams);
			isMainSlideOut = true;
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
