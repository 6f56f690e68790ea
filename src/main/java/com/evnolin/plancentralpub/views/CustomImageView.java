package com.evnolin.plancentralpub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Row icon of the plan lists. The row binder records on it whether the plan is shared and whether
 * the row belongs to the search list; the row position travels in its tag.
 */
public class CustomImageView extends ImageView {

    public boolean isShared = false;
    public boolean isSearchList = false;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
