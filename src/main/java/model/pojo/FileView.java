/*
 * Inflates a file row from a layout, shows the name on one line, and appends the row to the given
 * parent. removeView detaches the row through its current parent, while hodeView only hides it and
 * keeps it attached.
 */
package model.pojo;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;

import java.io.File;

public class FileView {
    public String path;
    public View view;
    public String name;

    public FileView(Context context, ViewGroup v, String name, String path) {
        this.path = path;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so layout_ attributes on the layout's root are not applied
        // before addView.
        view = inflater.inflate(R.layout.file_in_popup, null);
        TextView t = (TextView) this.view.findViewById(R.id.txt_name);
        t.setSingleLine(true);
        this.name = name;
        t.setText(name);
        v.addView(view);
    }

    public void removeView(){
        // If the row was already detached, getParent returns null and the next call throws a
        // NullPointerException.
        ViewGroup p = (ViewGroup) this.view.getParent();
        p.removeView(this.view);
    }

    public void hodeView(){
        this.view.setVisibility(View.GONE);
    }

    public Uri getUri(){
        // Builds a file Uri from the stored path without checking that the file exists.
        return Uri.fromFile(new File(this.path));
    }

}
