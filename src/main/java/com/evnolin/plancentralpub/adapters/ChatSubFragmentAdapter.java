package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.ChatListObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Row adapter for the chat list. Each row shows an avatar, an optional initial over plan icons, a
 * presence dot, name, last message, date and an unread badge.
 */
public class ChatSubFragmentAdapter extends ArrayAdapter<ChatListObject> {

    Activity context;
    ArrayList<ChatListObject> items;
    int layoutId;
    private LayoutInflater inflater = null;
    private Typeface typeface;
    private Typeface typefaceUnread;
    LayoutInflater layoutInflater;

    public ChatSubFragmentAdapter(Activity context, int layoutId, ArrayList<ChatListObject> items) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        inflater = context.getLayoutInflater();
        typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");
        typefaceUnread = Typeface
                .createFromAsset(context.getAssets(), "Poppins-Medium.ttf");
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * MAX_HEIGHT and MAX_WIDTH give size = ceil(sqrt(192 * 256)) = ceil(sqrt(49152)) = ceil(221.7)
     * = 222.
     */
    private static final int MAX_HEIGHT = 192;
    private static final int MAX_WIDTH = 256;
    int size = (int) Math.ceil(Math.sqrt(MAX_HEIGHT * MAX_WIDTH));

    /**
     * Views are recycled, so every branch below must set each field it touches, or the row keeps
     * the values of whatever item used the view before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The ViewHolder is stored in the view's tag so a recycled row skips the findViewById
        // lookups.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.imageStatur = (ImageView) convertView
                    .findViewById(R.id.status_user);
            holder.imgUser = (ImageView) convertView
                    .findViewById(R.id.img_activity_option_latest_plan_update_row_user_image);
            holder.txtName = (TextView) convertView
                    .findViewById(R.id.txt_activity_option_latest_plan_update_row_user_name);
            holder.txtUpdateDetails = (TextView) convertView
                    .findViewById(R.id.txt_activity_option_latest_plan_update_row_details);
            holder.txtdate = (TextView) convertView
                    .findViewById(R.id.txt_activity_option_latest_plan_update_row_date_time);
            holder.rlt_fone = (RelativeLayout) convertView
                    .findViewById(R.id.rlt_fone);
            holder.numUnread = (TextView) convertView
                    .findViewById(R.id.txt_activity_option_latest_plan_update_row_unread);
            holder.unread_message = (LinearLayout) convertView
                    .findViewById(R.id.message_container_unread);
            holder.txtIcon = (TextView) convertView
                    .findViewById(R.id.txt_icon);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (items.get(position) != null) {
            try {
                String messImg = items.get(position).messImg;

                // Plan icon URLs get spaces encoded as %20 so the image loader gets a valid URL.
                // The first letter of the name is drawn over the icon. An empty name makes
                // substring throw, and the catch below then skips the image for this row.
                if (messImg != null && messImg.contains
                        ("/files/plans/plnicon/planicon_")) {
                    messImg = messImg.replaceAll(" ", "%20");
                    String name = items.get(position).name;
                    holder.txtIcon
                            .setText(name != null ? name.substring(0, 1) : "");
                    holder.txtIcon.setTypeface(typefaceUnread);
                } else {
                    // Clears the initial left on a recycled row that showed a plan icon.
                    holder.txtIcon.setText("");
                }

                Log.d("PC-new", " URL = " + messImg);
                // type selects the avatar: 1 is a user with a presence dot, 2 is a group with a
                // fixed image, anything else is a plain image. A null or non-numeric type throws
                // here and the catch leaves the old avatar in place.
                switch (Integer.parseInt(items.get(position).type)) {
                    case 0:
                        // Clears any color filter on the reused ImageView so it does not tint the
                        // loaded picture.
                        holder.imgUser.setColorFilter(null);
                        Picasso.get().load(messImg).fit().centerCrop().placeholder(R.drawable.broken).into(holder.imgUser);
                        holder.imageStatur.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        holder.imgUser.setColorFilter(null);
                        Picasso.get().load(messImg).fit().centerCrop().placeholder(R.drawable.broken).into(holder.imgUser);
                        // online "0" hides the dot, "1" shows not_here and "2" shows online. A
                        // null or other value leaves the dot as the recycled row had it.
                        if (items.get(position).online != null) {
                            if (items.get(position).online.equals("0")) {
                                holder.imageStatur.setVisibility(View.INVISIBLE);
                            } else if (items.get(position).online.equals("1")) {
                                holder.imageStatur.setImageResource(R.drawable.not_here);
                                holder.imageStatur.setVisibility(View.VISIBLE);
                            } else if (items.get(position).online.equals("2")) {
                                holder.imageStatur.setImageResource(R.drawable.online);
                                holder.imageStatur.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 2:
                        holder.imgUser.setImageResource(R.drawable.image_chat_group);
                        holder.imageStatur.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        holder.imgUser.setColorFilter(null);
                        Picasso.get().load(messImg).fit().centerCrop().placeholder(R.drawable.broken).into(holder.imgUser);
                        holder.imageStatur.setVisibility(View.INVISIBLE);
                        break;
                }
                holder.imgUser.setScaleType(ImageView.ScaleType.FIT_CENTER);

            } catch (Exception e) {
                Log.e("PC_new", "ChatSubFragmentAdapter.getView", e);
            }
        }

        // The bold default applies only when typefaceUnread is null. Otherwise the custom face
        // replaces it.
        holder.txtName.setTypeface(null, Typeface.BOLD);
        if (typefaceUnread != null) {
            holder.txtName.setTypeface(typefaceUnread);
        }
        holder.txtName.setText(items.get(position).name);

        if (typeface != null) {
            holder.txtUpdateDetails.setTypeface(typeface);
        }
        holder.txtUpdateDetails.setText(items.get(position).mess);

        if (typeface != null) {
            holder.txtdate.setTypeface(typeface);
        }
        holder.txtdate.setText(items.get(position).date);

        if (typefaceUnread != null) {
            holder.numUnread.setTypeface(typefaceUnread);
        }
        try {
            // An unread count of "0" gives a white row and hides the badge. INVISIBLE keeps its
            // space, so the row layout does not shift. Any other value highlights the row. A null
            // count throws, is logged, and leaves the recycled styling.
            if (!items.get(position).unread.equals("0")) {
                holder.numUnread.setText(items.get(position).unread);
                holder.rlt_fone.setBackgroundColor(Color.parseColor("#EFF5FB"));
                holder.unread_message.setVisibility(View.VISIBLE);

            } else {
                holder.rlt_fone.setBackgroundColor(Color
                        .parseColor("#FFFFFF"));
                holder.unread_message.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("error", position + " " + items.get(position).name);
        }

        return convertView;
    }


    static class ViewHolder {
        RelativeLayout rlt_fone;
        ImageView imageStatur;
        ImageView imgUser;
        TextView txtName;
        TextView txtUpdateDetails;
        TextView txtdate;
        TextView numUnread;
        LinearLayout unread_message;
        TextView txtIcon;
    }

}
