/*
 * Binds chat-style message rows, choosing each row's bubble layout, background, avatar, attachment
 * icon, unread marker and tap action from the message's integer type. getView reuses recycled rows
 * without a holder and looks up every child view on each bind. A switch over types -1 to 4 then
 * sets the visibility and parameters of the children, because a recycled row keeps whatever the
 * previous message left. Taps on file rows put a PlanFile into the static
 * GlobalConfig.planFileToShowDetails before starting the details screen. A static helper pulls web
 * links out of text.
 */
package view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.joooonho.SelectableRoundedImageView;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.ShowFileDetails;
import com.evnolin.plancentralpub.classes.PlanFile;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.pojo.Message;

public class NewActivityOptionsLatestPlanUpdateListAdapter extends ArrayAdapter<Message> {
    /**
     * A shared constant compiled once; extractLinks below searches with Patterns.WEB_URL instead.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)");
    /**
     * The list handed to the superclass, read by index both in getView and later inside click
     * listeners.
     */
    public ArrayList<Message> items;
    Context context;
    int layoutId;
    private LayoutInflater inflater;
    private Typeface typeface;
    private AQuery aQuery;
    /**
     * Field initializers run after the super constructor call, so getContext() is already set when
     * this calls cerateFileParams.
     */
    LinearLayout.LayoutParams paramsNoImgAttachment = cerateFileParams();

    public NewActivityOptionsLatestPlanUpdateListAdapter(Context context, int resource, ArrayList<Message> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.layoutId = resource;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font asset is loaded once per adapter and applied to the text views of every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");
        aQuery = new AQuery(context);
    }

    /**
     * Builds a square LayoutParams whose side comes from the attachment dimension resource, with a
     * top margin from dp7 and right and bottom margins from dp5, all as whole pixels. Type 1 rows
     * use it for the file icon.
     */
    public LinearLayout.LayoutParams cerateFileParams() {
        int file_size = getContext().getResources().getDimensionPixelSize(R.dimen.activity_option_latest_plan_update_list_attachment_img_width_height);
        int file_margin_bottom = getContext().getResources().getDimensionPixelSize(R.dimen.dp5);
        int file_margin_top = getContext().getResources().getDimensionPixelSize(R.dimen.dp7);
        LinearLayout.LayoutParams file_param = new LinearLayout.LayoutParams(
                file_size, file_size);
        file_param.setMargins(0, file_margin_top, file_margin_bottom,
                file_margin_bottom);
        return file_param;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // A new row is inflated only when none is recycled, and no holder is kept, so each child
        // view is found again on every bind.
        if (row == null) {
            row = inflater.inflate(layoutId, null);
        }

        // A null message leaves the row unbound and returns the recycled view with its old
        // contents.
        if (items.get(position) != null) {
            TextView txt_details = row.findViewById(R.id.txt_activity_option_latest_plan_update_row_details);
            if (typeface != null) {
                txt_details.setTypeface(typeface);
            }

            // All type-dependent binding sits inside this check; outside it only the detail text
            // and the comment icon are updated.
            if (aQuery != null) {
                aQuery.recycle(row);

                ImageView img = row.findViewById(R.id.img_activity_option_latest_plan_update_row_user_image);
                ImageView status_user_chat_list_img = row.findViewById(R.id.status_user_chat_list);
                ImageView img_type_attachment = row.findViewById(R.id.img_type_attachment);
                RelativeLayout containerImg = row.findViewById(R.id.container_image);
                View isRead = row.findViewById(R.id.isRead);
                TextView text_thumbnail = row.findViewById(R.id.text_thumbnail);
                TextView text_imagmessage = row.findViewById(R.id.text_imagmessage);
                if (typeface != null) {
                    text_thumbnail.setTypeface(typeface);
                    text_imagmessage.setTypeface(typeface);
                }

                TextView txt_user_name = row.findViewById(R.id.txt_activity_option_latest_plan_update_row_user_name);
                if (typeface != null) {
                    txt_user_name.setTypeface(typeface);
                }
                // Name and date are set before the switch, so they are filled in even for types
                // the switch does not handle.
                txt_user_name.setText(items.get(position).getName());

                TextView txt_date_time = row.findViewById(R.id.txt_activity_option_latest_plan_update_row_date_time);
                if (typeface != null) {
                    txt_date_time.setTypeface(typeface);
                }
                txt_date_time.setText(items.get(position).getDate());

                // rltFone is the bubble container; the margins below are raw pixels passed to
                // setMargins, not dp.
                RelativeLayout rltFone = row.findViewById(R.id.rlt_fone);
                LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                bubbleParams.setMargins(20, 0, 20, 10);
                final LinearLayout.LayoutParams ownBubbleParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // A 200 px left margin pushes the user's own bubble (type 2) toward the right,
                // while the other types keep 20 px on both sides.
                ownBubbleParams.setMargins(200, 0, 20, 10);
                LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dateParams.setMargins(20, 0, 20, 10);

                // A fixed 400 by 400 pixel preview size, used only for type 4 attachments.
                LinearLayout.LayoutParams file_param = new LinearLayout.LayoutParams(
                        400, 400);


                // Each case sets the visibility of every child it relies on. A type outside -1 to
                // 4 matches no case and keeps the recycled row's layout, with the new name, date
                // and text.
                switch (items.get(position).getType()) {
                    // Type -1 is a plain text bubble with no name. Making the avatar INVISIBLE
                    // rather than GONE keeps its space, so the bubble lines up with rows that have
                    // an avatar.
                    case -1:
                        txt_details.setVisibility(View.VISIBLE);
                        text_thumbnail.setVisibility(View.GONE);
                        text_imagmessage.setVisibility(View.GONE);
                        containerImg.setVisibility(View.GONE);
                        img.setVisibility(View.INVISIBLE);
                        txt_user_name.setVisibility(View.GONE);
                        rltFone.setBackgroundResource(R.drawable.chat_row_not_my);
                        status_user_chat_list_img.setVisibility(View.GONE);
                        img_type_attachment.setVisibility(View.GONE);
                        // This listener only logs, but it still replaces any listener a recycled
                        // row carried.
                        rltFone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("PC_new", "rltFone onClick type =" + items.get(position).getType());
                            }
                        });
                        rltFone.setLayoutParams(bubbleParams);
                        txt_date_time.setLayoutParams(dateParams);
                        txt_date_time.setGravity(Gravity.LEFT);

                        // The unread marker shows for any value other than exactly "true". If
                        // getIsRead() returns null, the NullPointerException is caught and logged,
                        // and the marker keeps the recycled row's visibility.
                        try {
                            if (items.get(position).getIsRead().equals("true")) {
                                isRead.setVisibility(View.GONE);
                            } else {
                                isRead.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Log.e("adapter", e.toString());
                        }
                        break;

                    // Type 0 is a text bubble with the sender name and the system-message
                    // background, and tapping it opens the activity editor.
                    case 0:
                        txt_details.setVisibility(View.VISIBLE);
                        text_thumbnail.setVisibility(View.GONE);
                        text_imagmessage.setVisibility(View.GONE);
                        containerImg.setVisibility(View.GONE);
                        img.setVisibility(View.INVISIBLE);
                        txt_user_name.setVisibility(View.VISIBLE);
                        rltFone.setBackgroundResource(R.drawable.chat_row_system_msg);
                        status_user_chat_list_img.setVisibility(View.GONE);
                        img_type_attachment.setVisibility(View.GONE);
                        rltFone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("PC_new", "rltFone onClick type =" + items.get(position).getType());

                                // Read at click time, so it reflects the list as it is then; a
                                // null id or "0" makes the tap do nothing.
                                String actId = items.get(position).getActId();
                                if (actId == null || actId.equals("0")) return;

                                Intent i = new Intent(context, ActivityEdit.class);
                                // NEW_TASK lets startActivity work even when the adapter was given
                                // a context that is not an Activity.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("correct_tag", true);
                                i.putExtra("actId", actId);
                                context.startActivity(i);
                            }
                        });
                        rltFone.setLayoutParams(bubbleParams);
                        txt_date_time.setLayoutParams(dateParams);
                        txt_date_time.setGravity(Gravity.LEFT);

                        try {
                            if (items.get(position).getIsRead().equals("true")) {
                                isRead.setVisibility(View.GONE);
                            } else {
                                isRead.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Log.e("adapter", e.toString());
                        }
                        break;

                    // Type 1 is a file row with a round avatar from the profile image and the file
                    // icon sized by paramsNoImgAttachment.
                    case 1:
                        txt_details.setVisibility(View.VISIBLE);
                        text_thumbnail.setVisibility(View.GONE);
                        text_imagmessage.setVisibility(View.GONE);
                        containerImg.setVisibility(View.GONE);
                        txt_user_name.setVisibility(View.VISIBLE);
                        rltFone.setLayoutParams(bubbleParams);
                        txt_date_time.setLayoutParams(dateParams);
                        txt_date_time.setGravity(Gravity.LEFT);
                        img_type_attachment.setLayoutParams(paramsNoImgAttachment);
                        img.setVisibility(View.VISIBLE);
                        ((SelectableRoundedImageView) img).setOval(true);
                        ((SelectableRoundedImageView) img).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((SelectableRoundedImageView) img).getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
                        ((SelectableRoundedImageView) img).getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
                        ((SelectableRoundedImageView) img).requestLayout();
                        // When the image load fails, Picasso shows ic_placeholder_pro in its
                        // place.
                        Picasso.get().load(items.get(position).getProfile_img()).error(R.drawable.ic_placeholder_pro).into(img);
                        rltFone.setBackgroundResource(R.drawable.chat_row_system_msg);

                        status_user_chat_list_img.setVisibility(View.GONE);

                        try {
                            if (items.get(position).getIsRead().equals("true")) {
                                isRead.setVisibility(View.GONE);
                            } else {
                                isRead.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Log.e("adapter", e.toString());
                        }

                        Picasso.get().load(items.get(position).getFile_icon()).error(R.drawable.ic_placeholder_pro).into(img_type_attachment);
                        ((SelectableRoundedImageView) img_type_attachment).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        img_type_attachment.setVisibility(View.VISIBLE);
                        Picasso.get().load(items.get(position).getFile_icon()).error(R.drawable.ic_placeholder_pro).into(img_type_attachment);
                        img_type_attachment.setVisibility(View.VISIBLE);
                        // A one-element array that holds this row's position for the click
                        // listener to read.
                        final int[] pos = new int[]{position};
                        rltFone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, ShowFileDetails.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // The PlanFile is built from the message: the original name is
                                    // the message text, the type is its extension, src is the
                                    // profile image, and url is the message url.
                                    PlanFile planFile = new PlanFile();
                                    planFile.attOgName = items.get(pos[0]).getMessage();
                                    planFile.accessType = "V";
                                    // Takes the text after the last dot and uppercases it, so
                                    // "report.pdf" gives "PDF". With no dot, lastIndexOf returns
                                    // -1, +1 makes it 0, and the whole name is uppercased.
                                    planFile.attType = items.get(pos[0]).getMessage().substring(items.get(pos[0]).getMessage().lastIndexOf(".") + 1, items.get(pos[0]).getMessage().length()).toUpperCase();
                                    planFile.src = items.get(pos[0]).getProfile_img();
                                    planFile.url = items.get(pos[0]).url;
                                    GlobalConfig.planFileToShowDetails = planFile;

                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    Log.e("PC_new", "attType Exception", e);
                                    Toast toast = Toast.makeText(context, "File is broken", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });
                        break;

                    // Type 2 is the user's own message: right-aligned with the chat_row_my
                    // background, and with no avatar, name, unread marker, attachment or tap
                    // action.
                    case 2:
                        txt_details.setVisibility(View.VISIBLE);
                        text_thumbnail.setVisibility(View.GONE);
                        text_imagmessage.setVisibility(View.GONE);
                        isRead.setVisibility(View.GONE);
                        ((SelectableRoundedImageView) img).setOval(true);
                        ((SelectableRoundedImageView) img).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((SelectableRoundedImageView) img).getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
                        ((SelectableRoundedImageView) img).getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
                        ((SelectableRoundedImageView) img).requestLayout();
                        containerImg.setVisibility(View.GONE);
                        img.setVisibility(View.GONE);
                        txt_user_name.setVisibility(View.GONE);
                        rltFone.setLayoutParams(ownBubbleParams);
                        // The date spans the full width with right gravity, so the timestamp lines
                        // up with the right-shifted bubble.
                        LinearLayout.LayoutParams ownDateParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        ownDateParams.setMargins(20, 0, 20, 0);
                        txt_date_time.setLayoutParams(ownDateParams);
                        txt_date_time.setGravity(Gravity.RIGHT);
                        rltFone.setBackgroundResource(R.drawable.chat_row_my);

                        status_user_chat_list_img.setVisibility(View.GONE);
                        img_type_attachment.setVisibility(View.GONE);
                        // Clears any listener left by a recycled row that was tappable.
                        rltFone.setOnClickListener(null);
                        break;

                    // Type 3 is another user's text message with an avatar, a visible image
                    // container, an unread marker and an online status icon.
                    case 3:
                        img.setVisibility(View.VISIBLE);
                        Picasso.get().load(items.get(position).getProfile_img()).error(R.drawable.ic_placeholder_pro).into(img);
                        txt_details.setVisibility(View.VISIBLE);
                        text_thumbnail.setVisibility(View.GONE);
                        text_imagmessage.setVisibility(View.GONE);
                        containerImg.setVisibility(View.VISIBLE);
                        txt_user_name.setVisibility(View.VISIBLE);
                        rltFone.setLayoutParams(bubbleParams);
                        txt_date_time.setLayoutParams(dateParams);
                        txt_date_time.setGravity(Gravity.LEFT);

                        try {
                            if (items.get(position).getIsRead().equals("true")) {
                                isRead.setVisibility(View.GONE);
                            } else {
                                isRead.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Log.e("adapter", e.toString());
                        }

                        img_type_attachment.setVisibility(View.GONE);
                        ((SelectableRoundedImageView) img).setOval(true);
                        ((SelectableRoundedImageView) img).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((SelectableRoundedImageView) img).requestLayout();

                        rltFone.setBackgroundResource(R.drawable.chat_row_not_my);
                        // Another user's text bubble does nothing when tapped, and this drops any
                        // listener left over from a recycled row.
                        rltFone.setOnClickListener(null);

                        // "0" hides the status icon, "1" shows not_here and "2" shows online. A
                        // null or any other value leaves the icon as the recycled row had it.
                        if (items.get(position).online != null) {
                            if (items.get(position).online.equals("0")) {
                                status_user_chat_list_img.setVisibility(View.GONE);
                            } else if (items.get(position).online.equals("1")) {
                                status_user_chat_list_img.setVisibility(View.VISIBLE);
                                status_user_chat_list_img.setImageResource(R.drawable.not_here);
                            } else if (items.get(position).online.equals("2")) {
                                status_user_chat_list_img.setVisibility(View.VISIBLE);
                                status_user_chat_list_img.setImageResource(R.drawable.online);
                            }
                        }

                        Picasso.get().load(items.get(position).getProfile_img()).error(R.drawable.ic_placeholder_pro).into(img);
                        break;

                    // Type 4 is an attachment preview: the detail text is hidden, the message text
                    // becomes the thumbnail caption, and the comments show only when they are not
                    // blank.
                    case 4:
                        text_thumbnail.setText(items.get(position).getMessage());

                        final String attComments = items.get(position).getAttComments();
                        text_imagmessage.setText(attComments);
                        txt_details.setVisibility(View.GONE);
                        text_thumbnail.setVisibility(View.VISIBLE);
                        if (attComments != null) {
                            // Comments made only of spaces trim to empty and are hidden, as are
                            // null comments.
                            text_imagmessage.setVisibility(attComments.trim().isEmpty() ? View.GONE : View.VISIBLE);
                        } else {
                            text_imagmessage.setVisibility(View.GONE);
                        }

                        // The preview uses the fixed 400 px square and is scaled with FIT_START,
                        // so the image sits at the top-left of that box.
                        img_type_attachment.setLayoutParams(file_param);
                        img.setVisibility(View.VISIBLE);
                        Picasso.get().load(items.get(position).getFile_icon()).error(R.drawable.ic_placeholder_pro).into(img_type_attachment);
                        ((SelectableRoundedImageView) img_type_attachment).setScaleType(ImageView.ScaleType.FIT_START);
                        img_type_attachment.setVisibility(View.VISIBLE);

                        containerImg.setVisibility(View.GONE);
                        txt_user_name.setVisibility(View.VISIBLE);
                        rltFone.setLayoutParams(bubbleParams);
                        txt_date_time.setLayoutParams(dateParams);
                        txt_date_time.setGravity(Gravity.LEFT);
                        ((SelectableRoundedImageView) img).setOval(true);
                        ((SelectableRoundedImageView) img).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((SelectableRoundedImageView) img).getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
                        ((SelectableRoundedImageView) img).getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
                        ((SelectableRoundedImageView) img).requestLayout();
                        Picasso.get().load(items.get(position).getProfile_img()).error(R.drawable.ic_placeholder_pro).into(img);
                        rltFone.setBackgroundResource(R.drawable.chat_row_system_msg);
                        status_user_chat_list_img.setVisibility(View.GONE);

                        try {
                            if (items.get(position).getIsRead().equals("true")) {
                                isRead.setVisibility(View.GONE);
                            } else {
                                isRead.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Log.e("adapter", e.toString());
                        }

                        // The tap opens the details screen the same way as type 1, building the
                        // PlanFile from the same message fields.
                        final int[] pos1 = new int[]{position};
                        rltFone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ShowFileDetails.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PlanFile planFile = new PlanFile();
                                planFile.attOgName = items.get(pos1[0]).getMessage();
                                planFile.accessType = "V";
                                planFile.attType = items.get(pos1[0]).getMessage().substring(items.get(pos1[0]).getMessage().lastIndexOf(".") + 1, items.get(pos1[0]).getMessage().length()).toUpperCase();
                                planFile.src = items.get(pos1[0]).getProfile_img();
                                planFile.url = items.get(pos1[0]).url;
                                GlobalConfig.planFileToShowDetails = planFile;
                                context.startActivity(intent);
                            }
                        });
                        break;
                }
            }
            // Set for every non-null message, even for type 4 where this view is hidden.
            txt_details.setText(items.get(position).getMessage());

            ImageView img_comment = row.findViewById(R.id.img_comment_list_row_remove);
            // The comment icon is tagged with the position but always hidden by this adapter.
            img_comment.setTag(position);
            img_comment.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Collects every Patterns.WEB_URL match in text order and logs each one. When nothing matches
     * it returns an empty array.
     */
    public static String[] extractLinks(String text) {
        List<String> links = new ArrayList<String>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            Log.d("link", "URL extracted: " + url);
            links.add(url);
        }
        return links.toArray(new String[links.size()]);
    }
}
