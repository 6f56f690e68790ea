/*
 * Shows the signed-in user's profile: name, email, package and photo, plus tappable rows that open
 * the edit-profile, change-password, archived-plans and invite-users screens. onCreateView
 * inflates the layout, applies one shared typeface to the labels and wires the click listeners. On
 * a resume before any successful fetch, GetUserProfile posts the stored user id, package id and
 * token to the server off the main thread. It copies each field of a successful JSON reply into
 * CurrentUserInfo preferences, then fills the views from those preferences on the main thread.
 * After that, later resumes skip the network and refill the name, email and package views from the
 * stored preferences, while onDestroy clears the view references that onPostExecute checks before
 * touching any view.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ChangePassword;
import com.evnolin.plancentralpub.activities.EditProfile;
import com.evnolin.plancentralpub.activities.ViewArchivedPlans;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import view.activitys.InviteUserActivity;

public class ProfileFragment extends Fragment {
    /**
     * Root view built in onCreateView and returned to the fragment manager; onDestroy sets it to
     * null.
     */
    private View mainProfileFragmentView;
    private AQuery aQuery;
    private TextView txtUserFullName, txtAccount, txtCurrentPackage, txtCurrentPackageType;
    private TextView txtEditProfile, txtGeneral, txtChangePassword, txtViewArchivedPlans;
    private TextView txtUserEmail;
    private ImageView imgUserImage, imgEditProfile, imgChangePassword, imgViewArchivedPlans;
    /**
     * Loaded from the app's assets each time the view is created and applied to every label, so
     * all text on this screen shares one font.
     */
    private Typeface typeface;
    /**
     * Created lazily by GetUserProfile.onPreExecute and reused by later fetches. onDestroy
     * dismisses it and sets it to null, and onPostExecute treats a null dialog as a sign that the
     * fragment is gone.
     */
    private ProgressDialog progressDialog;
    /**
     * Becomes true only after a fetch succeeds, and nothing here resets it. onResume reads it to
     * choose between a network fetch and a refill from stored preferences, so it holds for the
     * life of this fragment instance.
     */
    private boolean isProfileFetched = false;
    /**
     * Tappable row containers whose click listeners start the other screens.
     */
    private RelativeLayout relativeLayoutEditProfile, relativeLayoutChangePassword, relativeViewArchivedPlans;
    private RelativeLayout relative_profile_current_pkg_container, rlt_invite_users;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout parameters from the XML are
        // not resolved against the container.
        mainProfileFragmentView = inflater.inflate(R.layout.profile_fragment, null);
        aQuery = new AQuery(getActivity());
        // The font file must exist in the app's assets; Typeface.createFromAsset throws a
        // RuntimeException when the asset is not found.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf");
        imgUserImage = (ImageView) mainProfileFragmentView.findViewById(R.id.img_profile_user_image);
        txtUserFullName = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_user_name);
        txtUserFullName.setTypeface(typeface);
        txtAccount = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_user_account);
        txtAccount.setTypeface(typeface);
        txtUserEmail = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_user_email);
        txtUserEmail.setTypeface(typeface);
        relative_profile_current_pkg_container = (RelativeLayout) mainProfileFragmentView.findViewById(R.id.relative_profile_current_pkg_container);
        // Clipping to the outline keeps child views inside the background's shape, such as rounded
        // corners. setClipToOutline needs API level 21 or later.
        relative_profile_current_pkg_container.setClipToOutline(true);
        txtCurrentPackage = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_current_package);
        txtCurrentPackage.setTypeface(typeface);
        txtCurrentPackageType = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_current_package_type);
        txtCurrentPackageType.setTypeface(typeface);
        txtEditProfile = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_edit_profile);
        txtEditProfile.setTypeface(typeface);
        TextView txt_invite_users = (TextView) mainProfileFragmentView.findViewById(R.id.txt_invite_users);
        txt_invite_users.setTypeface(typeface);
        relativeLayoutEditProfile = (RelativeLayout) mainProfileFragmentView.findViewById(R.id.relative_profile_edit_profile_container);
        relativeLayoutEditProfile.setClipToOutline(true);
        // Tapping the row opens EditProfile. Any exception while building or starting the intent
        // is logged rather than crashing the screen.
        relativeLayoutEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ProfileFragment relativeLayoutEditProfile onClick", "ProfileFragment relativeLayoutEditProfile onClick");
                    Intent editProfileIntent = new Intent(getActivity(), EditProfile.class);
                    startActivity(editProfileIntent);

                } catch (Exception e) {
                    Log.e("ProfileFragment relativeLayoutEditProfile onClick Exception", "ProfileFragment relativeLayoutEditProfile onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        imgEditProfile = (ImageView) mainProfileFragmentView.findViewById(R.id.img_profile_edit_profile_image);
        imgEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ProfileFragment imgEditProfile onClick", "ProfileFragment imgEditProfile onClick");

                } catch (Exception e) {
                    Log.e("ProfileFragment imgEditProfile onClick Exception", "ProfileFragment imgEditProfile onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        txtGeneral = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_general);
        txtGeneral.setTypeface(typeface);
        txtChangePassword = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_change_password);
        txtChangePassword.setTypeface(typeface);
        relativeLayoutChangePassword = (RelativeLayout) mainProfileFragmentView.findViewById(R.id.relative_profile_change_password_container);
        relativeLayoutChangePassword.setClipToOutline(true);
        // Tapping the row opens ChangePassword, with the same log-and-continue handling of
        // exceptions as the edit-profile row.
        relativeLayoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ProfileFragment relativeLayoutChangePassword onClick", "ProfileFragment relativeLayoutChangePassword onClick");
                    Intent changePasswordIntent = new Intent(getActivity(), ChangePassword.class);
                    startActivity(changePasswordIntent);

                } catch (Exception e) {
                    Log.e("ProfileFragment relativeLayoutChangePassword onClick Exception", "ProfileFragment relativeLayoutChangePassword onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        imgChangePassword = (ImageView) mainProfileFragmentView.findViewById(R.id.img_profile_change_password_image);
        imgChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ProfileFragment imgChangePassword onClick", "ProfileFragment imgChangePassword onClick");

                } catch (Exception e) {
                    Log.e("ProfileFragment imgChangePassword onClick Exception", "ProfileFragment imgChangePassword onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        txtViewArchivedPlans = (TextView) mainProfileFragmentView.findViewById(R.id.txt_profile_view_archived_plans);
        txtViewArchivedPlans.setTypeface(typeface);
        relativeViewArchivedPlans = (RelativeLayout) mainProfileFragmentView.findViewById(R.id.relative_profile_view_archived_plans_container);
        relativeViewArchivedPlans.setClipToOutline(true);
        // Tapping the row opens ViewArchivedPlans; exceptions are logged and swallowed as on the
        // other rows.
        relativeViewArchivedPlans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ProfileFragment relativeViewArchivedPlans onClick", "ProfileFragment relativeViewArchivedPlans onClick");
                    Intent viewArchivedPlansIntent = new Intent(getActivity(), ViewArchivedPlans.class);
                    startActivity(viewArchivedPlansIntent);

                } catch (Exception e) {
                    Log.e("ProfileFragment relativeViewArchivedPlans onClick Exception", "ProfileFragment relativeViewArchivedPlans onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        imgViewArchivedPlans = (ImageView) mainProfileFragmentView.findViewById(R.id.img_profile_view_archived_plans_image);
        imgViewArchivedPlans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ProfileFragment imgViewArchivedPlans onClick", "ProfileFragment imgViewArchivedPlans onClick");

                } catch (Exception e) {
                    Log.e("ProfileFragment imgViewArchivedPlans onClick Exception", "ProfileFragment imgViewArchivedPlans onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        rlt_invite_users = (RelativeLayout) mainProfileFragmentView.findViewById(R.id.rlt_invite_users);
        rlt_invite_users.setClipToOutline(true);
        // Unlike the other rows, this listener has no try/catch, so an exception from
        // startActivity propagates to the caller.
        rlt_invite_users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InviteUserActivity.class);
                startActivity(intent);
            }
        });


        return mainProfileFragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume, and every resume until a fetch succeeds, asks the server for fresh
        // data. Later resumes fall through to the refill from stored preferences.
        if (!isProfileFetched) {
            // The fetch starts only when GlobalConfig reports a connection. Otherwise a centred
            // toast appears and the flag stays false, so the next resume tries again.
            if (GlobalConfig.checkInternetConnection(getActivity())) {
                new GetUserProfile().execute();
            } else {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else {
            // The stored full name wins when it is non-null and non-empty. Otherwise first and
            // last name are joined with a space when both are non-null, e.g. "First" and "Last"
            // give "First Last". If neither case holds, the text is left as it was.
            if (CurrentUserInfo.getUserStringPref(getActivity(), "userFullName") != null && !CurrentUserInfo.getUserStringPref(getActivity(), "userFullName").equals(""))
                txtUserFullName.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userFullName"));
            else if (CurrentUserInfo.getUserStringPref(getActivity(), "userFirstName") != null && CurrentUserInfo.getUserStringPref(getActivity(), "userLastName") != null) {
                txtUserFullName.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userFirstName") + " " + CurrentUserInfo.getUserStringPref(getActivity(), "userLastName"));
            }
            // Email and package are set only when stored; a missing value leaves the view's
            // current text in place. This path does not reload the photo.
            if (CurrentUserInfo.getUserStringPref(getActivity(), "userEmail") != null)
                txtUserEmail.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userEmail"));
            if (CurrentUserInfo.getUserStringPref(getActivity(), "userPackage") != null)
                txtCurrentPackageType.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userPackage"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPostExecute checks txtUserFullName and progressDialog for null, so clearing them here
        // makes a fetch that finishes after destruction return without touching any view.
        mainProfileFragmentView = null;
        txtUserFullName = null;
        txtAccount = null;
        txtUserEmail = null;
        txtCurrentPackage = null;
        txtCurrentPackageType = null;
        txtEditProfile = null;
        txtGeneral = null;
        txtChangePassword = null;
        txtViewArchivedPlans = null;
        imgUserImage = null;
        imgEditProfile = null;
        imgChangePassword = null;
        imgViewArchivedPlans = null;
        // The dialog is dismissed before its reference is dropped so that its window does not stay
        // attached to the activity.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        relativeLayoutChangePassword = null;
        relativeLayoutEditProfile = null;
        relativeViewArchivedPlans = null;
        // System.gc only requests a collection; the runtime decides whether and when to run one.
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Takes no input, carries error messages as String progress values and returns whether the
     * preferences were refreshed. As an inner class it reads and writes the fragment's fields
     * directly, including progressDialog, the views and isProfileFetched.
     */
    public class GetUserProfile extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An existing dialog is reused, so repeated fetches never stack several dialogs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }

            // Making the dialog non-cancelable stops the back button from dismissing it while the
            // request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The custom layout is set after show because the dialog builds its own default
            // content when first shown. A content view set before show would be replaced.
            progressDialog.setContentView(R.layout.progress_dialog);
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs on a background thread, and every preference read and write here goes
                // through getActivity() from that thread.
                HttpClient jsonClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost profilePost = new HttpPost("https://planner.example/api/userDetails.php");
                // The stored token goes in a request header. The body is form-encoded with three
                // pairs: userId, pkg_id and the fixed type "user", which matches the list's
                // initial capacity of 3.
                profilePost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                nameValuePairs.add(new BasicNameValuePair("pkg_id", CurrentUserInfo.getUserStringPref(getActivity(), "pkg_id")));
                nameValuePairs.add(new BasicNameValuePair("type", "user"));

                profilePost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = jsonClient.execute(profilePost);
                // Only status 200 is parsed. Any other status reports a fixed message and returns
                // false, so isProfileFetched stays false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String strResponse = convertStreamToString(response.getEntity().getContent());
                    JSONObject jsonResponse = new JSONObject(strResponse);
                    // The reply counts only when userAuth equals "success". getString throws when
                    // a key is absent, so a reply missing any listed field ends the copy at that
                    // key. Fields copied before it stay saved, and the catch returns false.
                    if (jsonResponse.getString("userAuth").equals("success")) {
                        CurrentUserInfo.setUserStringPref(getActivity(), "userId", jsonResponse.getString("userId"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userName", jsonResponse.getString("userName"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userFullName", jsonResponse.getString("userFullName"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userPhone", jsonResponse.getString("userPhone"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userPackage", jsonResponse.getString("userPackage"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userPackageTemp", jsonResponse.getString("userPackageTemp"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "firstPaymentDate", jsonResponse.getString("firstPaymentDate"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "lastPaymentDate", jsonResponse.getString("lastPaymentDate"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "packageEndDate", jsonResponse.getString("packageEndDate"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "packageStartDate", jsonResponse.getString("packageStartDate"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "subStartDate", jsonResponse.getString("subStartDate"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "subEndDate", jsonResponse.getString("subEndDate"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userActive", jsonResponse.getString("userActive"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "authorised_subscription_id", jsonResponse.getString("authorised_subscription_id"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "lineItemId", jsonResponse.getString("lineItemId"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "activationCode", jsonResponse.getString("activationCode"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userCancelled", jsonResponse.getString("userCancelled"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userBlocked", jsonResponse.getString("userBlocked"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userOffset", jsonResponse.getString("userOffset"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userPhoto", jsonResponse.getString("userPhoto"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userFirstName", jsonResponse.getString("userFirstName"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userLastName", jsonResponse.getString("userLastName"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userTitle", jsonResponse.getString("userTitle"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userAccountType", jsonResponse.getString("userAccountType"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userWorkPhone", jsonResponse.getString("userWorkPhone"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "language", jsonResponse.getString("language"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "initialLogin", jsonResponse.getString("initialLogin"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "user_type", jsonResponse.getString("user_type"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "autoShare", jsonResponse.getString("autoShare"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "theme", jsonResponse.getString("theme"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "userEmail", jsonResponse.getString("userEmail"));
                        CurrentUserInfo.setUserStringPref(getActivity(), "src", jsonResponse.getString("src"));


                        return true;
                    } else {
                        // The server's message is handed to onProgressUpdate, which runs on the
                        // main thread, and the task reports failure.
                        publishProgress(jsonResponse.getString("message"));
                        return false;
                    }
                } else {
                    publishProgress("Profile Loading failed.");
                    return false;
                }


            } catch (Exception e) {
                // Every exception ends here and becomes a false result: network errors, stream
                // errors, invalid JSON and missing keys. getLocalizedMessage may be null.
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A null dialog or name view means onDestroy has run, and a null activity means the
            // fragment is detached. In either case the result is dropped rather than written into
            // views that no longer exist.
            if (progressDialog == null || txtUserFullName == null || getActivity() == null) {
                return;
            }
            if (aBoolean) {
                // Uses the same name, email and package rules as onResume, now reading the values
                // just saved by doInBackground.
                if (CurrentUserInfo.getUserStringPref(getActivity(), "userFullName") != null && !CurrentUserInfo.getUserStringPref(getActivity(), "userFullName").equals(""))
                    txtUserFullName.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userFullName"));
                else if (CurrentUserInfo.getUserStringPref(getActivity(), "userFirstName") != null && CurrentUserInfo.getUserStringPref(getActivity(), "userLastName") != null) {
                    txtUserFullName.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userFirstName") + " " + CurrentUserInfo.getUserStringPref(getActivity(), "userLastName"));
                }
                if (CurrentUserInfo.getUserStringPref(getActivity(), "userEmail") != null)
                    txtUserEmail.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userEmail"));
                if (CurrentUserInfo.getUserStringPref(getActivity(), "userPackage") != null)
                    txtCurrentPackageType.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userPackage"));
                // The photo is loaded from the stored src value with Picasso, which downloads off
                // the main thread and sets the image when ready. aQuery must also be non-null for
                // this to run.
                if (aQuery != null && imgUserImage != null) {
                    String imageSrc = CurrentUserInfo.getUserStringPref(getActivity(), "src");
                    Picasso.get()
                            .load(imageSrc)
                            .into(imgUserImage);
                }
                // The flag is set only on success, so a failed fetch leaves it false and the next
                // onResume retries the request.
                isProfileFetched = true;
                progressDialog.dismiss();

            } else {
                // On failure the dialog is dismissed and the views keep whatever text they already
                // had.
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reads the whole stream line by line and drops the line terminators, e.g. a body of "{"
     * newline "\"a\":1" newline "}" becomes "{\"a\":1}". It decodes with the platform default
     * charset. The stream is closed in the finally block even when reading fails, and any
     * exception passes to the caller's catch.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }
}
