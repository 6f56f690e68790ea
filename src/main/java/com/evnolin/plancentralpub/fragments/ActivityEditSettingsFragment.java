/*
 * Shows three email-audience choices for a plan activity's assignment notification and, when the
 * update button is pressed, posts the chosen audience to the server on a background task.
 * onCreateView binds the views, applies one font to each, starts FetchingActivitySettings and
 * wires the button. onResume defaults the selection and disables the controls for access type "V".
 * Both tasks share the single progressDialog field: onPreExecute shows it and onPostExecute
 * dismisses it. An update is sent only after activityToEdit has been assigned, because the click
 * handler starts UpdateActivitySettings only when that field is non-null.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This fragment displays the editable settings for an activity on activity detail
 * 
 */
public class ActivityEditSettingsFragment extends Fragment{
	
	// text view to show the notification label
	private TextView txtNotificationOptions;
	
	// radio group to embed the notification options
	private RadioGroup rdgNotificationOption;
	
	// radio button to allow plan manager to send assignment email to all team members
	private RadioButton rdbSendEmailToAll;
	
	// radio button to allow plan manager to send assignment emails only to people who were assigned to that activity
	private RadioButton rdbSendEmailToAssigneePeople;
	
	// radio button to allow plan manager to send the email to the plan manager and the people assigned to the activity
	private RadioButton rdbSendEmailToPlanManager;
	
	// button to send activity assignment notification
	private TextView btnUpdate;
	
	// the view resource
	private View settingsActivityView;
	
	// progress dialog
	   private ProgressDialog progressDialog;
	   
	// the plan activity passed to the fragment
	public PlanActivity activityToEdit;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		
			// Inflating with a null parent means the root's layout parameters from the XML are not
			// resolved against the container; the fragment manager attaches the returned view.
			settingsActivityView = inflater.inflate(R.layout.activity_edit_settings_fragment, null);
			
			txtNotificationOptions = (TextView) settingsActivityView.findViewById(R.id.txt_activity_edit_setiing_fragment_notifiaction_options);
			// Each setTypeface call loads the font file again from the activity's assets, so
			// getActivity() must be non-null here, which holds while the view is being created.
			txtNotificationOptions.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
			rdgNotificationOption = (RadioGroup) settingsActivityView.findViewById(R.id.rdg_activity_edit_settings_fragment_notification_options_container);
			rdbSendEmailToAll = (RadioButton) settingsActivityView.findViewById(R.id.rdb_activity_edit_settings_fragment_send_email_to_all_plan_team);
			rdbSendEmailToAll.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
			rdbSendEmailToPlanManager = (RadioButton) settingsActivityView.findViewById(R.id.rdb_activity_edit_settings_fragment_send_email_to_plan_manager_and_people_assigned_to_activity);
			rdbSendEmailToPlanManager.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
			rdbSendEmailToAssigneePeople = (RadioButton) settingsActivityView.findViewById(R.id.rdb_activity_edit_settings_fragment_send_email_to_only_to_people_assigned_to_activity);
			rdbSendEmailToAssigneePeople.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
			
			// fetching datas from the server
			FetchingActivitySettings fetchData = new FetchingActivitySettings();
	        // The fetch starts before btnUpdate is bound. Its onPreExecute runs at once on the UI
	        // thread and shows the shared dialog, while doInBackground runs later off the UI
	        // thread.
	        fetchData.execute();
			
			btnUpdate = (TextView) settingsActivityView.findViewById(R.id.btn_activity_edit_settings_fragment_update);
			btnUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
			btnUpdate.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					try{
						Log.d("ActivityEditSettingFragment btnUpdate onClick", "ActivityEditSettingFragment btnUpdate onClick");
					
						// Without a connection a centered short toast is shown. With one, the task
						// starts only if activityToEdit and the radio group exist, so otherwise
						// the click does nothing visible.
						if(GlobalConfig.checkInternetConnection(getActivity())){
							
							if(activityToEdit != null && rdgNotificationOption != null){
								// call an asynch task
								UpdateActivitySettings updateSettings = new UpdateActivitySettings();
								updateSettings.execute();
							}
							
							
						}else{
							
							Toast noInternetToast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
			  				noInternetToast.setGravity(Gravity.CENTER, 0, 0);
			  				noInternetToast.show();
							
						}
						
					}catch(Exception e){
						// Any exception in the click path is logged and swallowed, so a failed
						// click never propagates out of the listener.
						Log.e("ActivityEditSettingFragment btnUpdate onClick Exception", "ActivityEditSettingFragment btnUpdate onClick Exception");
						e.printStackTrace();
					}
					
				}
				
			});
			
			
		
		return settingsActivityView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// RadioGroup reports -1 when nothing is checked. On the first resume after onCreateView
		// this makes "all team" the default, which the update task sends as group1=all_team.
		if(rdbSendEmailToAll != null && rdgNotificationOption != null
				&& rdgNotificationOption.getCheckedRadioButtonId() == -1){
			// "Send to all" is chosen only when nothing is selected yet, so a selection made before the
			// fragment was paused is kept.
			rdbSendEmailToAll.setChecked(true);
		}
		
		if(activityToEdit != null){
			
			// plan_activity_access_type must be non-null whenever activityToEdit is set, since
			// equals is called on it directly.
			if(activityToEdit.plan_activity_access_type.equals("V")){
				if(btnUpdate != null)
					btnUpdate.setEnabled(false);
				if(rdgNotificationOption != null)
					rdgNotificationOption.setEnabled(false);
				
			}
			
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
    public void onDestroy() {
       super.onDestroy();
       
       // The view references are cleared so the fragment no longer holds the view tree.
       settingsActivityView = null;
   	   txtNotificationOptions = null;
   	   rdgNotificationOption = null;
   	   rdbSendEmailToAll = null;
   	   rdbSendEmailToPlanManager = null;
   	   rdbSendEmailToAssigneePeople = null;
   	   btnUpdate = null;
   	   // The dialog is dismissed before the field is nulled so an open dialog window is closed. A
   	   // task still running after this sees a null progressDialog, which is why onPostExecute
   	   // checks for null.
   	   if(progressDialog != null)
       		progressDialog.dismiss();
   
   	   progressDialog = null;
   	   
   	   // System.gc only requests a collection; the runtime may ignore it.
   	   System.gc();
    }
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	}
	
	/**
	   *  Converts the inputstream to string
	   *  @param inputStream
	   *  @return string
	   */
	  public static String convertStreamToString(InputStream inputStream) throws Exception{
	    
	    // InputStreamReader here uses the platform default charset.
	    BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
	    String line = "";
	    StringBuilder stringBuilder = new StringBuilder();
	    
	    try{
	      // readLine strips line terminators and nothing is added back, so a body of "a\nb"
	      // becomes "ab". That is harmless for JSON. An empty stream yields "".
	      while( ( line = bReader.readLine() ) != null)
	      {
	        stringBuilder.append(line);
	      }
	    }finally{
	      // The stream is closed whether reading completes or an exception occurs.
	      inputStream.close();
	    }
	    return stringBuilder.toString();
	    
	  }
	  
	  /**
	   * Posts the activity id and the chosen audience. Progress values are message strings, and
	   * the result is true only for HTTP 200 with userAuth equal to "success".
	   */
	  class UpdateActivitySettings extends AsyncTask<Void, String, Boolean>{

	        @Override
	        protected void onPreExecute() {
	            
	            super.onPreExecute();
	             
	            // An existing dialog is reused, so the fetch and update tasks share one instance.
	            if(progressDialog == null)
	            	progressDialog = new ProgressDialog(getActivity());
	            progressDialog.setCancelable(false);
	            progressDialog.show();
	            // setContentView comes after show() because ProgressDialog builds its own content
	            // when first shown, which would replace a layout set earlier.
	            progressDialog.setContentView(R.layout.progress_dialog);
	              
	        }

	        @Override
	        protected Boolean doInBackground(Void... arg0) {
	            
	            try{
	                 
	                 CustomHttpClient customHttpClient = new CustomHttpClient();
	                 HttpClient httpClient = customHttpClient.getCustomHttpClient();
	                 HttpPost httpPost = new HttpPost("https://planner.example/api/send_activity_notification.php?");
	                 // The token saved in the user's preferences under "token" is sent as the
	                 // "Aut-Token" header on every request.
	                 httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token")); 
	                 
	                 // Capacity 2 matches the most pairs added: actId and group1. A null
	                 // activityToEdit omits actId.
	                 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	                 
	                 // Inserting the values into name value pair
	                 if(activityToEdit != null)
	                	 nameValuePairs.add(new BasicNameValuePair("actId", activityToEdit.plan_activity_id));
	                 if(rdgNotificationOption != null){
	                	 
	                	 // Each radio id maps to one group1 value; for example, the "only assigned
	                	 // people" button sends group1=people_activity. With no button checked
	                	 // (-1) no case matches, there is no default, and group1 is left out.
	                	 switch(rdgNotificationOption.getCheckedRadioButtonId()){
	                	    case R.id.rdb_activity_edit_settings_fragment_send_email_to_all_plan_team:
		                 		nameValuePairs.add(new BasicNameValuePair("group1", "all_team"));
		                 		break;
		                 	case R.id.rdb_activity_edit_settings_fragment_send_email_to_only_to_people_assigned_to_activity:
		                 		nameValuePairs.add(new BasicNameValuePair("group1", "people_activity"));
		                 		break;
		                 	case R.id.rdb_activity_edit_settings_fragment_send_email_to_plan_manager_and_people_assigned_to_activity:
		                 		nameValuePairs.add(new BasicNameValuePair("group1", "plan_manager"));
		                 		break;
		                }
	                 
	                 }
	                 
	                 // create a request entity
	                 UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
	                 
	                 // create a post request
	                 httpPost.setEntity(entity);
	                  
	                 // finally execute the http request
	                 HttpResponse httpResponse = httpClient.execute(httpPost);
	                 // Any status other than 200 publishes a fixed failure text and returns false
	                 // without reading the body.
	                 if(httpResponse.getStatusLine().getStatusCode() == 200){
	                     HttpEntity httpEntity = httpResponse.getEntity();
	                     InputStream inputStream = httpEntity.getContent();
	                     String jsonResponse = convertStreamToString(inputStream);
	                     Log.d("JSON REsponse", jsonResponse );
	                     
	                     // getString throws JSONException when "userAuth" or "message" is absent
	                     // or the body is not JSON; the catch below turns that into a false
	                     // result.
	                     JSONObject jsonObject = new JSONObject(jsonResponse);
	                     
	                     // For {"userAuth":"success","message":"Sent"} the task publishes "Sent"
	                     // and returns true. Any other userAuth value publishes the message and
	                     // returns false.
	                     if(jsonObject.getString("userAuth").equals("success")){
	 
	                         publishProgress(jsonObject.getString("message"));
	                         return true;
	                         
	                          
	                     }else{
	                    	 publishProgress(jsonObject.getString("message"));
	                         return false;
	                     }
	                     
	                 }else{
	                     
	                     publishProgress("Update activity settings failed.");
	                     return false;
	                 }
	                  
	            }catch(Exception e){
	                e.printStackTrace();
	                // getLocalizedMessage can be null, and that null is published as it is.
	                publishProgress(e.getLocalizedMessage());
	                return false;
	            }
	            
	            
	            
	        }
	        
	        @Override
	        protected void onProgressUpdate(String... messageContent){
	            
	            super.onProgressUpdate(messageContent);
	            getActivity();
	            
	             
	        }
	         
	         
	        @Override
	        protected void onPostExecute(Boolean status){
	             
	            super.onPostExecute(status);
	            // Both outcomes only dismiss the dialog and keep the field, so the next task's
	            // onPreExecute shows the same instance again.
	            if(status){
	            	if(progressDialog != null)
	     				progressDialog.dismiss();
	                 
	            }else{
	               
	                if(progressDialog != null)
	     				progressDialog.dismiss();
	              
	                 
	                
	                
	            }  
	             
	        }  
	         

	    }
	  
  /**
   * Follows the same request and response flow as UpdateActivitySettings against the same
   * endpoint, but sends only the token header with an empty form. Its failure text for a non-200
   * status differs.
   */
  class FetchingActivitySettings extends AsyncTask<Void, String, Boolean>{

        @Override
        protected void onPreExecute() {
            
            super.onPreExecute();
             
            if(progressDialog == null)
            	progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
              
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            
            try{
                 
                 CustomHttpClient customHttpClient = new CustomHttpClient();
                 HttpClient httpClient = customHttpClient.getCustomHttpClient();
                 HttpPost httpPost = new HttpPost("https://planner.example/api/send_activity_notification.php?");
                 httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token")); 
                 
                 // Nothing is ever added, so the encoded form body is empty.
                 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                  
                 // create a request entity
                 UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                 
                 // create a post request
                 httpPost.setEntity(entity);
                  
                 // finally execute the http request
                 HttpResponse httpResponse = httpClient.execute(httpPost);
                 // As in the update task, a non-200 status skips the body and yields false. A 200
                 // body is parsed as JSON, and missing keys fall into the catch.
                 if(httpResponse.getStatusLine().getStatusCode() == 200){
                     HttpEntity httpEntity = httpResponse.getEntity();
                     InputStream inputStream = httpEntity.getContent();
                     String jsonResponse = convertStreamToString(inputStream);
                     Log.d("JSON REsponse", jsonResponse );
                     
                     JSONObject jsonObject = new JSONObject(jsonResponse);
                     
                     // The result is true only when userAuth equals "success"; the "message" value
                     // is published in both branches.
                     if(jsonObject.getString("userAuth").equals("success")){
 
                         publishProgress(jsonObject.getString("message"));
                         return true;
                         
                          
                     }else{
                    	 publishProgress(jsonObject.getString("message"));
                         return false;
                     }
                     
                 }else{
                     
                     publishProgress("Loading activity settings failed.");
                     return false;
                 }
                  
            }catch(Exception e){
                e.printStackTrace();
                // Exceptions from the network call, stream reading or JSON parsing all end here
                // and return false.
                publishProgress(e.getLocalizedMessage());
                return false;
            }
            
            
            
            
        }
        
        @Override
        protected void onProgressUpdate(String... messageContent){
            
            super.onProgressUpdate(messageContent);
            getActivity();
            
             
        }
         
         
        @Override
        protected void onPostExecute(Boolean status){
             
            super.onPostExecute(status);
            // The dialog is dismissed whatever the status, which leaves the field set for reuse by
            // a later task.
            if(status){
            	if(progressDialog != null)
     				progressDialog.dismiss();
                 
            }else{
               
                if(progressDialog != null)
     				progressDialog.dismiss();
              
                 
                
                
            }  
             
        }  
         

    }
	  
}
