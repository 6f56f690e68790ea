/*
 * Shows a full-screen modal popup with a title, a body and one OK button, set up through a fluent
 * chain started by with(context). The constructor inflates the layout and wires the listeners at
 * once, so title, body, cancelable and ok can be called in any order before show(). Pressing OK
 * dismisses the popup and then runs the optional callback. Tapping the backdrop dismisses it only
 * while cancelable is true.
 */
package view.popups;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;

public class OkAlert implements View.OnClickListener {
    private Context context;

    private Button btn_ok;

    private TextView txt_title;
    private TextView txt_body;

    /**
     * Defaults to true, so the backdrop closes the popup unless cancelable(false) is called.
     */
    private boolean cancelable = true;

    private Ok onOkClick;

    public static OkAlert with(Context context){
        return new OkAlert(context);
    }

    private PopupWindow popup;

    private OkAlert(Context context){
        this.context = context;
        init();
    }

    private void init(){
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_ok, null);
        popup = new PopupWindow(popupView,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(
                context.getResources().getDrawable(R.drawable.blank_background));

        txt_title = popupView.findViewById(R.id.txt_title);
        txt_body = popupView.findViewById(R.id.txt_body);

        btn_ok = popupView.findViewById(R.id.btn_ok);
        // Dismiss runs before the callback, so the callback sees the popup already closed and may
        // open another one.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onOkClick != null){
                    onOkClick.onClick(OkAlert.this, btn_ok);
                }
            }
        });
        View back = popupView.findViewById(R.id.blue_back);
        // The backdrop goes through this object's onClick, which checks the cancelable flag; the
        // OK button has its own listener and ignores that flag.
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(cancelable) dismiss();
    }

    public OkAlert title(String title){
        txt_title.setText(title);
        return this;
    }

    public OkAlert body(String body){
        txt_body.setText(body);
        return this;
    }

    public OkAlert cancelable(boolean cancelable){
        this.cancelable = cancelable;
        return this;
    }

    public OkAlert ok(Ok onOkClick){
        this.onOkClick = onOkClick;
        return this;
    }

    public void show(){
        // An Activity's decor view gives the popup a window to anchor to; with any other Context
        // the popup's own content view is passed as the parent.
        View parent = context instanceof Activity
                ? ((Activity) context).getWindow().getDecorView()
                : popup.getContentView();
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss(){
        popup.dismiss();
    }

    public interface Ok{
        void onClick(OkAlert alert, Button btn_ok);
    }

}
