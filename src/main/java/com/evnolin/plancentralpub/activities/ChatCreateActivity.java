/*
 * Lets the user pick other users from a list fetched from the server and then create a chat with
 * them. Each time the screen resumes, its state is reset and GetUser posts a getUsersList request.
 * On success the results go into dataList, and bindViews attaches an adapter whose rows toggle
 * users in and out of checkedSet. checkSizeCheck updates the title and opens a chat-name panel
 * once more than one user is checked. The create button then runs SaveNewChat, which opens
 * ChatActivity when the server replies with a chat id. Both tasks share the progressDialog field,
 * and onPostExecute in each task dismisses it.
 */
package com.evnolin.plancentralpub.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.ChatCreateObject;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.views.AnimateCheckBox;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatCreateActivity extends FragmentActivity {

    private ArrayList<String> list = new ArrayList<String>();
    private ListView listChecked;
    private TextView donthaveusers;
    private ImageView imgActionbarBack;
    private TextView txtActionbarTitle;
    private View actionbarView;
    private LinearLayout name_chat_plans;
    private TextView btn_create_chat;
    private EditText etxt_add_activity_title;

    /**
     * Users shown by the adapter. It is filled only in GetUser.onPostExecute and cleared on every
     * resume, so each fetch replaces the list rather than appending to it.
     */
    private List<ChatCreateObject> dataList = new ArrayList<ChatCreateObject>();

    /**
     * Users currently selected. Membership relies on ChatCreateObject's equals and hashCode. This
     * same set object is handed to SaveNewChat, which iterates it on a background thread.
     */
    private Set<ChatCreateObject> checkedSet = new HashSet<ChatCreateObject>();
    private ProgressDialog progressDialog;
    /**
     * Set true only after GetUser succeeds. It decides whether the create button creates a chat or
     * sends the user to HomeScreen.
     */
    private boolean haveUsers = false;
    /**
     * True while the name panel is open or opening. checkSizeCheck flips it, and onResume resets
     * it. When true, the button creates a group chat using the typed name.
     */
    private boolean animationOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setActionBar runs before the view lookups because it assigns txtActionbarTitle, which
        // onResume and checkSizeCheck use. The button label stays blank until GetUser reports a
        // result.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_create);
        setActionBar();
        try {
            listChecked = (ListView) findViewById(R.id.listView);
            name_chat_plans = (LinearLayout) findViewById(R.id.name_chat_plans);
            btn_create_chat = (TextView) findViewById(R.id.btn_create_chat);
            btn_create_chat.setText("");
            etxt_add_activity_title = (EditText) findViewById(R.id.etxt_add_activity_title);
            donthaveusers = (TextView) findViewById(R.id.donthaveusers);
            Typeface tf = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
            donthaveusers.setTypeface(tf);

            btn_create_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no users were loaded, the button acts as a shortcut to HomeScreen
                    // instead of creating a chat.
                    if (haveUsers) {
                        if (checkedSet.size() > 0) {
                            if (animationOn) {
                                // A group chat needs a non-empty name typed into the panel;
                                // otherwise a toast asks for one.
                                if (etxt_add_activity_title.getText().toString().length() > 0) {
                                    String name = etxt_add_activity_title.getText().toString();
                                    String userId = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
                                    // Chat type "2" makes SaveNewChat send groupChat=true and
                                    // privateChat=false to ChatActivity.
                                    new SaveNewChat(userId, name, "2", checkedSet).execute();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please enter chat name", Toast.LENGTH_SHORT).show();
                                }
                            } else if (getNameFromList(checkedSet) != null) {
                                String name = getNameFromList(checkedSet);
                                String userId = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
                                new SaveNewChat(userId, name, "1", checkedSet).execute();
                            }
                        } else
                            Toast.makeText(getApplicationContext(), "Please select something", Toast.LENGTH_SHORT).show();
                    } else {
                        // Opens HomeScreen with fragment number 3 as an extra when no users are
                        // available to choose.
                        Intent changeIntent = new Intent(ChatCreateActivity.this, HomeScreen.class);
                        changeIntent.putExtra("FragmentNumber", 3);
                        startActivity(changeIntent);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("ChatCreateActivity", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resets the screen to a fresh state: panel collapsed to zero height without
            // animation, name cleared, selections and list emptied. The users are then refetched.
            animationOn = false;
            name_chat_plans.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            etxt_add_activity_title.setText("");
            // dataList is emptied before GetUser runs so its onPostExecute addAll does not
            // duplicate rows from an earlier visit.
            if (dataList != null && dataList.size() > 0) {
                dataList.clear();
            }
            if (checkedSet != null) checkedSet.clear();
            txtActionbarTitle.setText(getResources().getString(R.string.create_chats));
            new GetUser().execute();
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }


    /**
     * Installs a new adapter each time it is called. getCount reads dataList live, so rows reflect
     * the list at the time the ListView asks.
     */
    private void bindViews() {
        ListView usersListView = (ListView) findViewById(R.id.listView);
        usersListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused. Every field below is therefore set on each call,
                // including both checked and unchecked states, so a reused row does not keep an
                // old row's look.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_list_demo, parent, false);
                }
                final RelativeLayout bgCheckBox = (RelativeLayout) convertView.findViewById(R.id.bgCheckBox);
                TextView txtName = (TextView) convertView.findViewById(R.id.txt_chat_list_choose_name);
                TextView txtEmail = (TextView) convertView.findViewById(R.id.txt_chat_list_choose_email);

                final AnimateCheckBox checkBox = (AnimateCheckBox) convertView.findViewById(R.id.checkbox);
                final ChatCreateObject item = dataList.get(position);
                txtName.setText(item.getUserFullName());
                txtEmail.setText(item.getUserEmail());

                // Row state is taken from checkedSet rather than from the checkbox, so selection
                // survives scrolling and view recycling.
                if (checkedSet.contains(item)) {
                    checkBox.setChecked(true);
                    bgCheckBox.setBackgroundColor(getResources().getColor(R.color.ivery_me));
                } else {
                    checkBox.setUncheckStatus();
                    bgCheckBox.setBackgroundColor(getResources().getColor(R.color.grayEnd));
                }

                bgCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Toggles this row's user. The set is updated before checkSizeCheck so the
                        // title and panel reflect the new count. The background then fades between
                        // the two colours.
                        if (checkedSet.contains(item)) {
                            checkBox.setChecked(false);
                            checkedSet.remove(item);
                            checkSizeCheck();
                            setBgAnimationColor(bgCheckBox, getResources().getColor(R.color.ivery_me), getResources().getColor(R.color.grayEnd));

                        } else {
                            checkBox.setChecked(true);
                            checkedSet.add(item);
                            checkSizeCheck();
                            setBgAnimationColor(bgCheckBox, getResources().getColor(R.color.grayEnd), getResources().getColor(R.color.ivery_me));
                        }
                    }
                });
                return convertView;
            }
        });
    }

    /**
     * Returns the full name of the first user the set's iterator yields, or null for an empty set.
     * For a one-user selection that is the only user.
     */
    private String getNameFromList(Set<ChatCreateObject> set) {
        Iterator<ChatCreateObject> itr = set.iterator();
        if (itr.hasNext()) {
            return itr.next().getUserFullName();
        }
        return null;
    }

    /**
     * Collects the user id of each object in the set, in the set's iteration order.
     */
    public ArrayList<String> getListId(Set<ChatCreateObject> set) {
        ArrayList<String> listId = new ArrayList<>();
        for (ChatCreateObject m : set) {
            listId.add(m.getUserId());
        }
        return listId;
    }

    /**
     * ArgbEvaluator interpolates each colour channel separately, so the background fades smoothly
     * from colorStart to colorEnd over 500 ms instead of passing through unrelated colours.
     */
    public void setBgAnimationColor(final View view, int colorStart, int colorEnd) {
        ValueAnimator objectAnimator = new ValueAnimator();
        objectAnimator.setIntValues(colorStart, colorEnd);
        objectAnimator.setEvaluator(new ArgbEvaluator());

        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    public void checkSizeCheck() {
        // The title reflects the count: none, one, or several users selected.
        if (checkedSet.size() == 0) {
            txtActionbarTitle.setText(getResources().getString(R.string.create_chats));
        } else if (checkedSet.size() == 1) {
            txtActionbarTitle.setText(getResources().getString(R.string.create_chats_p));
        } else if (checkedSet.size() > 1) {
            txtActionbarTitle.setText(getResources().getString(R.string.create_chats_m));
        }

        // The panel animates only when the count crosses the one/two boundary. Example: check A
        // (size 1, no panel), check B (size 2, panel opens, animationOn true), uncheck B (size 1,
        // panel closes). A third check while open does nothing further.
        if (checkedSet.size() > 1 && !animationOn) {
            animationOn = true;
            animateNamePanel(name_chat_plans, 0);
        } else if (checkedSet.size() <= 1 && animationOn) {
            animationOn = false;
            animateNamePanel(name_chat_plans, 1);
        }
    }

    /**
     * 0 opens the name panel and 1 closes it, both to a height of 126 pixels. Any other value
     * starts no animation.
     */
    public void animateNamePanel(View view, int showHide) {
        switch (showHide) {
            case 0:
                layoutAnimation(view, 0, 126);
                break;
            case 1:
                layoutAnimation(view, 1, 126);
                break;
        }
    }

    /**
     * interpolatedTime runs from 0 to 1 over 500 ms. Opening sets the height to 126×t and closing
     * to 126−126×t, so at t=0.5 both give 63 pixels. The open case also clears the name field on
     * every frame.
     */
    public void layoutAnimation(final View target, final int showHide, final int heightLayout) {
        Animation heightAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                switch (showHide) {
                    case 0:
                        etxt_add_activity_title.setText("");
                        target.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) (heightLayout * interpolatedTime)));
                        break;
                    case 1:
                        target.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) (heightLayout - heightLayout * interpolatedTime)));
                        break;
                }
            }
        };

        heightAnimation.setDuration(500);
        target.startAnimation(heightAnimation);
    }

    public void setActionBar() {
        try {
            // Inflates a custom action-bar layout with a title and a back arrow, then installs it
            // in place of the standard title.
            actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);

            txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);

            Typeface tf1 = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
            txtActionbarTitle.setTypeface(tf1);
            txtActionbarTitle.setText(getResources().getString(R.string.create_chats));

            imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
            imgActionbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d("AddPlan imgActionbarBack onClick", "AddPlan imgActionbarBack onClick");
                        // Hides the soft keyboard before finishing, using the back arrow's window
                        // token.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);
                        ChatCreateActivity.this.finish();
                    } catch (Exception e) {
                        Log.e("AddPlan imgActionbarBack onClick Exception", "AddPlan imgActionbarBack onClick Exception");
                    }
                }
            });
            getActionBar().setDisplayShowCustomEnabled(true);
            // DISPLAY_SHOW_CUSTOM as the only display option leaves just the custom view visible.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            Log.e("setActionBar", e.toString());
        }
    }


    /**
     * Class used for get user in chat
     */
    class GetUser extends AsyncTask<Void, String, Boolean> {

        /**
         * Per-task buffer written on the background thread. It is copied into dataList only in
         * onPostExecute, on the main thread, after parsing has finished.
         */
        private final List<ChatCreateObject> loadedList = new ArrayList<ChatCreateObject>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created once and reused by every GetUser and SaveNewChat run.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ChatCreateActivity.this);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The custom layout is set after show, replacing the dialog's default content.
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CustomHttpClient client = new CustomHttpClient();
                HttpClient httpClient = client.getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://app-backend.example/api/userDetails.php?");
                // Sends the stored session token in a header, alongside the form-encoded request
                // type and the current user's id.
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("type", "getUsersList"));
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);

                final int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status raises a toast through publishProgress and ends in the no-users
                // state.
                if (statusCode != HttpStatus.SC_OK) {
                    publishProgress("Loading latest plan updates failed.");
                    return false;
                }

                String jsonResponse = convertStreamToString(response.getEntity().getContent());
                Log.d("JSON REsponse", jsonResponse);
                JSONObject jsonObject = new JSONObject(jsonResponse);

				/*check authorization from server*/
                String status = jsonObject.getString("userAuth");
                if (!status.equals("success")) {
                    publishProgress(jsonObject.getString("message"));
                    return false;
                }

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray == null) {
                    return false;
                }
                // An empty data array is treated like a failure but without a toast. The screen
                // then shows the no-users text and the alternate button label.
                if (jsonArray.length() <= 0) {
                    return false;
                }

				/*parse elements section*/
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject userJson = jsonArray.getJSONObject(i);
                    ChatCreateObject object = new ChatCreateObject();
                    object.setUserId(userJson.getString("userId"));
                    object.setUserEmail(userJson.getString("userEmail"));
                    object.setUserFullName(userJson.getString("userFullName"));
                    // Users are collected here and copied into dataList in onPostExecute, where
                    // the adapter is bound after the list is complete.
                    loadedList.add(object);
                }
                return true;
            } catch (Exception ex) {
                Log.e("error in chatCreateAc", ex.toString());
                // getLocalizedMessage may return null; onProgressUpdate skips null values, so no
                // toast appears in that case.
                publishProgress(ex.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so toasts raised from doInBackground through
            // publishProgress are shown safely here.
            if (values.length > 0 && values[0] != null) {
                Toast.makeText(getApplicationContext(), values[0], Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Users are copied and the adapter is bound only on success. After this, the
                // button creates chats.
                dataList.addAll(loadedList);
                if (progressDialog != null) progressDialog.dismiss();
                donthaveusers.setVisibility(View.GONE);
                btn_create_chat.setText(R.string.title_chat_create_activity);
                haveUsers = true;
                bindViews();
            } else {
                if (progressDialog != null) progressDialog.dismiss();
                donthaveusers.setVisibility(View.VISIBLE);
                btn_create_chat.setText(R.string.address_book);
                haveUsers = false;
            }
        }
    }

    /**
     * Class used for creating a new chat on the server
     */
    class SaveNewChat extends AsyncTask<Void, String, Boolean> {
        private String userId;
        private String name;
        private String chatType;
        /**
         * Holds the activity's selection set as passed in. It is read on the background thread
         * while the progress dialog is shown.
         */
        private Set<ChatCreateObject> checkedSet;

        /**
         * chatType is "1" for a one-user chat or "2" for a named group chat. The values come only
         * from the button handler.
         */
        private SaveNewChat(String userId, String name, String chatType, Set<ChatCreateObject> set) {
            this.userId = userId;
            this.name = name;
            this.chatType = chatType;
            this.checkedSet = set;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ChatCreateActivity.this);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CustomHttpClient client = new CustomHttpClient();
                HttpClient httpClient = client.getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://app-backend.example/api/userDetails.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("type", "createCustomChat"));
                nameValuePairs.add(new BasicNameValuePair("userId", userId));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("chatType", chatType));
                // Each selected user id is sent as a repeated userList[] parameter. For example,
                // two users give userList[]=a&userList[]=b in the form body.
                for (ChatCreateObject m : checkedSet) {
                    nameValuePairs.add(new BasicNameValuePair("userList[]", m.getUserId()));
                }

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);

                final int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status skips navigation and returns false, as do an exception and a
                // failed userAuth.
                if (statusCode == HttpStatus.SC_OK) {
                    String jsonResponse = convertStreamToString(response.getEntity().getContent());
                    JSONObject jsonObject = new JSONObject(jsonResponse);

                    Log.d("server", jsonObject.toString());

				    /*check authorization from server*/
                    String status = jsonObject.getString("userAuth");
                    if (!status.equals("success")) {
                        publishProgress("Error from server");
                        return false;
                    }
                    final String chatId = jsonObject.getString("chatId");
                    // Navigation is posted to the main thread from the background. onPostExecute
                    // only dismisses the dialog, so the chat opens here as soon as the id is
                    // known.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            intent.putExtra("chatId", chatId);
                            intent.putExtra("planChat", false);
                            // The two flags are derived from one type: "1" gives privateChat=true
                            // and groupChat=false, and "2" gives the reverse.
                            if (chatType.equals("1"))
                                intent.putExtra("privateChat", true);
                            else
                                intent.putExtra("privateChat", false);
                            if (chatType.equals("2"))
                                intent.putExtra("groupChat", true);
                            else
                                intent.putExtra("groupChat", false);
                            // planChat=false and backToHome=true are passed with the chat id for
                            // ChatActivity to read.
                            intent.putExtra("backToHome", true);
                            startActivity(intent);
                        }
                    });
                } else {
                    // A non-200 response shows a generic toast on the main thread and reports
                    // false.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Cant create chat", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                }
            } catch (final Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Cant create chat", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;}
            // Reached only after a successful userAuth, when the ChatActivity launch has been
            // posted.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both outcomes dismiss the same shared dialog. Success needs no further step here
            // because navigation was already posted.
            if (result) {
                if (progressDialog != null) progressDialog.dismiss();
            } else {
                if (progressDialog != null) progressDialog.dismiss();
            }
        }
    }


    /**
     * Reads the stream line by line with the platform default charset. readLine drops line
     * terminators, so lines are joined with no separator, which still yields valid JSON text.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // The stream is closed whether or not reading completes normally.
            is.close();
        }
        return sb.toString();
    }
}
