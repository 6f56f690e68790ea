/*
 * Shows a full-screen popup saying who created and last updated a record and when, filled from an
 * ActivityInfo. with(context) inflates the layout and applies one asset font to all eight text
 * views. It also makes the OK button and the backdrop both dismiss through the shared onClick.
 * info(...) writes the names and reformats the two dates with the caller's formatter, falling back
 * to the stored strings, and is meant to run before show().
 */
package view.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.pojo.ActivityInfo;

public class PopupActivityInfo implements View.OnClickListener {

    private TextView txt_created_by;
    private TextView txt_created_on;
    private TextView txt_last_modified_by;
    private TextView txt_modified_date;
    private TextView txt_create_name;
    private TextView txt_create_date;
    private TextView txt_update_name;
    private TextView txt_update_date;

    private PopupWindow popup;

    /**
     * Loaded once per popup from the app's assets and shared by all eight text views.
     */
    private Typeface typeface;

    public static PopupActivityInfo with(Context context){
        return new PopupActivityInfo(context);
    }

    private PopupActivityInfo(Context context){
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_activity_info, null);

        popup = new PopupWindow(popupView,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, true);

        typeface = Typeface.createFromAsset(context.getAssets(),
        "HelveticaNeue-Light.otf");

        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(
                context.getResources().getDrawable(R.drawable.blank_background));

        txt_created_by = popupView.findViewById(R.id.txt_created_by);
        txt_created_on = popupView.findViewById(R.id.txt_created_on);
        txt_last_modified_by = popupView.findViewById(R.id.txt_last_modified_by);
        txt_modified_date = popupView.findViewById(R.id.txt_modified_date);
        txt_create_name = popupView.findViewById(R.id.txt_create_name);
        txt_create_date = popupView.findViewById(R.id.txt_create_date);
        txt_update_name = popupView.findViewById(R.id.txt_update_name);
        txt_update_date = popupView.findViewById(R.id.txt_update_date);

        txt_created_by.setTypeface(typeface);
        txt_created_on.setTypeface(typeface);
        txt_last_modified_by.setTypeface(typeface);
        txt_modified_date.setTypeface(typeface);
        txt_create_name.setTypeface(typeface);
        txt_create_date.setTypeface(typeface);
        txt_update_name.setTypeface(typeface);
        txt_update_date.setTypeface(typeface);

        View btn_ok = popupView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        View back = popupView.findViewById(R.id.blue_back);
        back.setOnClickListener(this);
    }

    /**
     * Names are set before the try block, so they stay shown even when date parsing fails.
     */
    public PopupActivityInfo info(ActivityInfo info, SimpleDateFormat sdf){
        txt_create_name.setText(info.getUserName_created());
        txt_update_name.setText(info.getUserName_updated());
        try {
            // Stored dates are read as year-month-day. DateFormat.parse accepts a matching prefix,
            // so trailing text such as a time part is ignored rather than rejected.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date_created = sdf2.parse(info.getDate_created());
            Date date_updated = sdf2.parse(info.getDate_updated());

            // The caller's sdf decides the shown layout; for example, a pattern of dd/MM/yyyy puts
            // the day first.
            String format_date_created = sdf.format(date_created);
            String format_date_updated = sdf.format(date_updated);

            txt_create_date.setText(format_date_created);
            txt_update_date.setText(format_date_updated);
        }catch(Exception e){
            Log.e("PC_new", "PopupActivityInfo.info", e);
            txt_create_date.setText(info.getDate_created());
            txt_update_date.setText(info.getDate_updated());
        }
        return this;
    }

    public void show(){
        // The popup anchors to its own content view, so no Activity window is needed here.
        popup.showAtLocation(popup.getContentView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss(){
        popup.dismiss();
    }

    /**
     * Both the OK button and the backdrop use this handler, so either one closes the popup.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
