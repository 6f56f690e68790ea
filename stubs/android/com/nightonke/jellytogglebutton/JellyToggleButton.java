// Stand-in for com.nightonke.jellytogglebutton (jelly toggle button), which no registry here serves: a two-state switch.
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * A tap flips the state and calls the checked-change listener before the click listener.
 * toggle(false) flips it without calling the checked-change listener.
 */
public class JellyToggleButton extends Switch {

    private OnCheckedChangeListener listener;
    private boolean callListener = true;

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callListener && listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void toggle(boolean callListener) {
        this.callListener = callListener;
        toggle();
        this.callListener = true;
    }
}
