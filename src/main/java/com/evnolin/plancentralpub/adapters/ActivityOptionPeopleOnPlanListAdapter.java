/*
 * Binds the people attached to a plan, one PeopleOnPlan each, to swipeable rows showing a profile
 * image, an optional name, an email and their access level. The isMyPlan flag set at construction
 * switches every row between two modes. When it is true, the row shows an access toggle and
 * swiping follows the access type. When it is false, the row shows a read-only status label and
 * swiping is off. In the toggle mode, a click posts EventChangeToEdit or EventChangeToView with
 * the row position on the default EventBus, chosen by a per-row flag that the checked-change
 * listener keeps in step with the switch.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.PeopleOnPlan;
import com.evnolin.plancentralpub.views.SwipeLayout;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import model.event.EventChangeToEdit;
import model.event.EventChangeToView;

public class ActivityOptionPeopleOnPlanListAdapter extends ArrayAdapter<PeopleOnPlan> {

    Activity context;
    ArrayList<PeopleOnPlan> items;
    int layoutId;
    private LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime; it decides for every row whether the access toggle or the
     * text status is shown.
     */
    private boolean isMyPlan;
    Typeface typeface;
    Typeface typefaceName;
    private AQuery aQuery;

    public ActivityOptionPeopleOnPlanListAdapter(Activity context, int layoutId, ArrayList<PeopleOnPlan> items, boolean isMyPlan) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        inflater = context.getLayoutInflater();
        this.isMyPlan = isMyPlan;
        typeface = Typeface.createFromAsset(this.context.getAssets(),"HelveticaNeue-Light.otf");
        // Second typeface, used for the name and status labels.
        typefaceName = Typeface.createFromAsset(this.context.getAssets(),"Poppins-Medium.ttf");
        aQuery = new AQuery(context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }

        if(items.get(position) != null)
        {
            ImageView img_activity_option_latest_plan_update_row_user_image = (ImageView) convertView.findViewById(R.id.img_activity_option_latest_plan_update_row_user_image);
            Picasso.get().load(items.get(position).userPick).error(R.drawable.no_image).into(img_activity_option_latest_plan_update_row_user_image);

            TextView txt_activity_option_people_on_this_plan_row_name = (TextView) convertView.findViewById(R.id.txt_activity_option_people_on_this_plan_row_name);
            if(typefaceName != null)
                txt_activity_option_people_on_this_plan_row_name.setTypeface(typefaceName);
            // The name label is shown only for a non-null, non-empty contactName; otherwise it is
            // set to GONE and takes no space.
            if(items.get(position).contactName != null && !items.get(position).contactName.equals(""))
            {
                txt_activity_option_people_on_this_plan_row_name.setVisibility(View.VISIBLE);
                txt_activity_option_people_on_this_plan_row_name.setText(items.get(position).contactName);
            }
            else
                txt_activity_option_people_on_this_plan_row_name.setVisibility(View.GONE);

            RelativeLayout img_activity_option_people_on_this_plan_row_delete = (RelativeLayout) convertView.findViewById(R.id.delete_button);
            // Stores the row index on the delete container so a click on it can be mapped back to
            // items.
            img_activity_option_people_on_this_plan_row_delete.setTag(position);


            TextView txtStatus = (TextView) convertView.findViewById(R.id.textStatusUser);
            if(typefaceName != null)
                txtStatus.setTypeface(typefaceName);

            final SwipeLayout container_n = (SwipeLayout) convertView.findViewById(R.id.container_n);

            final JellyToggleButton switchView = (JellyToggleButton) convertView.findViewById(R.id.jelly_switch);

            if(isMyPlan)
            {
                switchView.setVisibility(View.VISIBLE);
                txtStatus.setVisibility(View.GONE);
                // A one-element array lets the anonymous listeners below change the flag, since
                // captured locals must be effectively final. Each bind makes a new array, so the
                // flag belongs to the listeners set in this bind.
                final boolean[] edit = new boolean[1];
                edit[0] = false;

                // Access type "2" turns swiping off and "1" turns it on. For "0" this block sets
                // nothing, so the swipe setting stays as last set on the view.
                if(items.get(position).accessType.equals("2"))
                {
                    container_n.setIsSwipe(false);
                }
                else if(items.get(position).accessType.equals("1"))
                {
                    container_n.setIsSwipe(true);
                }

                // The switch is toggled only when its state differs from the access type: "0"
                // unchecks it and "1" checks it, and the flag is set to match.
                if(items.get(position).accessType.equals("0"))
                {
                    edit[0] = false;
                    if(switchView.isChecked())
                        switchView.toggle(false);
                }

                if(items.get(position).accessType.equals("1"))
                {
                    edit[0] = true;
                    if(!switchView.isChecked())
                        switchView.toggle(true);
                }
                else if(items.get(position).accessType.equals("2"))
                {
                    // For "2" the switch is hidden with INVISIBLE, so it keeps its space in the
                    // row, and the flag stays false.
                    switchView.setVisibility(View.INVISIBLE);
                    switchView.setVisibility(View.INVISIBLE);
                }

                // A click posts the edit event when the flag is true and the view event otherwise,
                // carrying the position captured in this bind.
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(edit[0]) {
                            EventBus.getDefault().post(new EventChangeToEdit(true, position));
                        }else if (!edit[0]) {
                            EventBus.getDefault().post(new EventChangeToView(true, position));
                        }

                    }
                });

                // Attached after the initial toggle above, so the toggles made while binding this
                // row do not pass through this listener.
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            edit[0] = true;
                            Log.d("switchView", "true");
                        }else if(!isChecked) {
                            edit[0] = false;
                            Log.d("switchView", "false");
                        }
                    }});

            }
            else
            {
                // With isMyPlan false the row cannot be swiped and shows text instead: "0" reads
                // View, "1" reads Edit, and "2" hides the label. Any other value leaves the
                // label's earlier text.
                container_n.setIsSwipe(false);
                txtStatus.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
                if(items.get(position).accessType.equals("0"))
                    txtStatus.setText("View");
                else if(items.get(position).accessType.equals("1"))
                    txtStatus.setText("Edit");
                else if(items.get(position).accessType.equals("2"))
                    txtStatus.setVisibility(View.GONE);
            }

            TextView txt_activity_option_people_on_this_plan_row_email_id = (TextView) convertView.findViewById(R.id.txt_activity_option_people_on_this_plan_row_email_id);
            if(typeface != null)
                txt_activity_option_people_on_this_plan_row_email_id.setTypeface(typeface);
            // The email is set for every non-null entry, whatever its access type.
            txt_activity_option_people_on_this_plan_row_email_id.setText(items.get(position).contactEmail);

        }
        return convertView;
    }
}
