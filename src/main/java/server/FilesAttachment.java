/*
 * Wraps a set of AsyncTask subclasses that each send one multipart or form-encoded POST to the
 * server and report the outcome on the main thread. A caller gets an instance from with(), then
 * calls one of the in*Upload methods, which builds and executes the matching task. Every task
 * shares the outer ProgressDialog field: onPreExecute configures and shows it, doInBackground
 * publishes percentages derived from bytes written against the entity's total length, and
 * onPostExecute dismisses it and calls the Result. The note, discussion and comment tasks also
 * rebuild lists held in GlobalConfig from the server's JSON reply, and the note and discussion
 * tasks can forward paging numbers through Changes.
 */
package server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityOptionsDiscussionComments;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListDiscussion;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListHaeder;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.evnolin.plancentralpub.classes.Note;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.classes.PlanFile;
import com.evnolin.plancentralpub.classes.PlanUpdate;
import com.evnolin.plancentralpub.fragments.ActivityOptionDiscussion;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.http.CustomMultiPartEntity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import model.pojo.FileView;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
Uploads files and posts notes, discussions and comments to the server,
showing the progress in a dialog and reporting the outcome through Result.
*/

public class FilesAttachment {

	/**
	 * Used for user preferences, toasts, the cache directory, the content resolver and string
	 * resources, so it must stay valid until every task started from this instance has finished.
	 */
	private Context context;
	/**
	 * Shared by every task started from this instance. The form-only branches of the note,
	 * discussion and comment tasks replace it with a new dialog, so later tasks from the same
	 * instance configure that replacement instead of the one built in the constructor.
	 */
	private ProgressDialog progress;

	/**
	 * Each task calls this once, from onPostExecute on the main thread, with the file it sent (or
	 * the first of a list, or null), the status text it collected and whether the server reported
	 * success.
	 */
	public static interface Result {
		public void onResult(FileView file, String message, boolean success);
	}
	/**
	 * Varargs callback; the note and discussion tasks pass exactly two autoboxed Integers,
	 * total_page then page, and call it from doInBackground, which runs on the worker thread
	 * rather than the main thread.
	 */
	public static interface Changes {
		public void onResponse(Object... data);
	}

	/**
	 * Called without a null check in every onPostExecute, so callers must pass a non-null Result
	 * to with().
	 */
	private Result onResult;

	/**
	 * The dialog is created once here with the Holo light theme and only configured later by each
	 * task; creating it needs no window, but showing it in onPreExecute needs a context that can
	 * host a dialog, such as an Activity.
	 */
	private FilesAttachment(Context context, Result result){
		this.progress = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
		this.context = context;
		this.onResult = result;
	}
	/*This is main method which will take activity context and return the Class Instance*/
	public static FilesAttachment with(Context context, Result result){
		return new FilesAttachment(context, result);
	}

	/**
	 * The chatId argument arrives in UploadFile as planId and is sent under the listId key.
	 * AsyncTask.execute must be called from the main thread, so every in*Upload method inherits
	 * that requirement.
	 */
	public void inChatUpload(FileView file, String comment, String chatId){
		new UploadFile(file, comment, chatId).execute();
	}

	/**
	 * The folder's fileId is sent as parentId, and its accessType is used as a fallback when a
	 * returned row lacks one.
	 */
	public void inFilesUpload(FilesSubFragmentCenterFilesRow folder, FileView file, String comment){
		new UploadCenterFile(folder, file, comment).execute();
	}

	/**
	 * isFolderChat selects both the endpoint and whether the id goes out as chatId or listId.
	 */
	public void inPlanFilesUpload(FileView file, String comment, Plan plan, boolean isFolderChat){
		new UploadSwithcedFiles(file, comment, plan, isFolderChat).execute();
	}

	/**
	 * vFile must be non-null because the task calls size() on it; an empty list sends a
	 * form-encoded note with no attachments, a non-empty one sends a multipart request with one
	 * part per file.
	 */
	public void inNotesUpload(ArrayList<FileView> vFile, PlanActivity planActivity, Changes changes, String comment){
		new SubmitNotes(vFile, planActivity, changes, comment).execute();
	}
	/**
	 * message becomes the discussion header and comment its description; a null vFile selects the
	 * form-encoded request, while any non-null list, even an empty one, selects multipart.
	 */
	public void inMessageUpload(ArrayList<FileView> vFile,ActivityOptionDiscussion fragment, Changes changes, String message, String comment){
		new SubmitMessage(vFile, fragment, changes, message, comment).execute();
	}
	/**
	 * The discussion supplies the topic_id the comment is attached to; a null vFile selects the
	 * form-encoded request.
	 */
	public void inCommentUpload(ArrayList<FileView> vFile,ActivityOptionsDiscussionComments commentsActivity, Changes changes, ActivityOptionsDiscussionListDiscussion discussion, String comment){
		new SubmitComment(vFile, commentsActivity, changes, discussion, comment).execute();
	}
	/**
	 * Overload of the other inPlanFilesUpload, told apart by parameter types; it uploads the
	 * single file at vFile.path under planActivities.plan_id as listId.
	 */
	public void inPlanFilesUpload(FileView vFile,PlanActivities planActivities, Changes changes, String comment){
		new SubmitPlanFiles(vFile, planActivities, changes, comment).execute();
	}

	/*Method to convert Input Stream to String*/
	private static String convertStreamToString(java.io.InputStream is) throws Exception{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		//Loop till we read all the data
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

	/**
	 * Sends one file read from a local filesystem path to the plan upload endpoint and passes the
	 * server's own message back as the status text.
	 */
	class UploadFile extends AsyncTask<Void, String, Boolean>{

		/**
		 * message is assigned on every path out of doInBackground, including the catch, so
		 * onPostExecute always has text to show.
		 */
		String message, planId, comment;
		FileView vFile;
		/**
		 * Written once on the worker thread before client.execute starts sending, then read by the
		 * progress listener each time bytes are reported.
		 */
		long totalSize;

		public UploadFile(FileView vFile, String comment, String planId) {
			this.vFile = vFile;
			this.planId = planId;
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A determinate horizontal bar from 0 to 100 that cannot be cancelled or dismissed by
			// touch, so the dialog stays up until onPostExecute or a progress error dismisses it.
			progress.setTitle("File Uploading");
			progress.setMessage("Please wait...");
			progress.setCancelable(false);
			progress.setIndeterminate(false);
			progress.setCanceledOnTouchOutside(false);
			progress.setMax(100);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setProgress(0);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{

				// The Aut-Token header carries the token saved in user preferences; every request
				// in this class authenticates this way.
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost post = new HttpPost("https://app-server.example/api/fileUploadPlan.php?");
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
				// FileBody opens the file only when the body is written, so a missing path fails
				// inside client.execute and is reported through the catch block with e.toString().
				File file = new File(vFile.path);
				FileBody upFlle = new FileBody(file);

				/*multipart entity that reports upload progress*/
				CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						try {
							Log.d("PC-new", "ActivityOptionsPlanFiles UploadFile transferred");
							// The float cast avoids long division, which would give 0 until the
							// last byte. Example: totalSize 2,000,000 and num 500,000 give 0.25 *
							// 100 = 25.
							int progress = (int)((num / (float)totalSize) * 100);
							// publishProgress hands the value to onProgressUpdate on the main
							// thread; it is sent as a string because the task's progress type is
							// String.
							publishProgress(""+progress);
						} catch (Exception e) {
							Log.e("PC-new", "ActivityOptionsPlanFiles UploadFile transferred", e);
						}
					}
				});
				// The user id and email come from the same preference store as the token, so a
				// logged-out state sends whatever those preferences hold at the time.
				multipartEntity.addPart("type", new StringBody("POST"));
				multipartEntity.addPart("userId",new StringBody(CurrentUserInfo.getUserStringPref(context, "userId")));
				multipartEntity.addPart("userEmail",new StringBody(CurrentUserInfo.getUserStringPref(context, "userEmail")));
				multipartEntity.addPart("listId",new StringBody(planId));
				multipartEntity.addPart("comments",new StringBody(comment));
				multipartEntity.addPart("files", upFlle);
				multipartEntity.addPart("share", new StringBody("true"));
				multipartEntity.addPart("share", new StringBody("true"));
				// Measured only after every part is added, because the content length covers all
				// parts and their boundaries; measured earlier it would be too small and the
				// computed percentage could pass 100.
				totalSize = multipartEntity.getContentLength();
				Log.d("Total size", ""+totalSize);
				post.setEntity(multipartEntity);

				/*getting server response after uploading file*/
				HttpResponse response = client.execute(post);
				Log.d("MultiAttachment", "JSON Response = " + response.toString());

				/*checking server response */
				if(response.getStatusLine().getStatusCode() == 200){

					String responseData  = convertStreamToString(response.getEntity().getContent());
					Log.d("MultiAttachment", "JSON Response = " + responseData);

					JSONObject jsonObject = new JSONObject(responseData);
					// userAuth decides the result, and the server's message is used on both
					// branches; a reply missing either key throws JSONException, which the catch
					// below turns into a false result.
					if(jsonObject.getString("userAuth").equals("success")){
						message = jsonObject.getString("message");
						return true;
					}else{
						message = jsonObject.getString("message");
						return false;
					}

				}else{
					message = "File uploading failed";
					return false;
				}


			}catch (Exception e) {
				// Covers network, file and JSON errors alike; e.toString() includes the exception
				// class name, and that text is what the user sees in the toast.
				message = e.toString();
				return false;
			}
		}
		@Override
		protected void onProgressUpdate(String... progressValue) {
			super.onProgressUpdate(progressValue);
			try{
				// The value is always an integer string produced by the listener; if parsing or
				// setProgress throws, the dialog is dismissed early while the upload carries on,
				// and the later dismiss in onPostExecute has no further effect.
				progress.setProgress(Integer.parseInt(progressValue[0]));
			}catch (Exception e){
				progress.dismiss();
				Log.e("MultiAttachment", "onProgressUpdateException", e);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d("MultiAttachments", "onPostExecute-message: " + message);
			progress.dismiss();
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			onResult.onResult(vFile, message, result);
		}
	}
	/**
	 * Uploads one local file into a folder of the central file list and, on success, parses each
	 * returned entry into a row object, using the folder row both for the parent id and as an
	 * access-type fallback.
	 */
	class UploadCenterFile extends AsyncTask<Void, String, Boolean>{

		String message, comment;
		FilesSubFragmentCenterFilesRow myCenterFile;
		FileView vFile;
		long totalSize;

		public UploadCenterFile(FilesSubFragmentCenterFilesRow myCenterFile, FileView vFile, String comment) {
			this.myCenterFile = myCenterFile;
			this.vFile = vFile;
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setTitle("File Uploading");
			progress.setMessage("Please wait...");
			progress.setCancelable(false);
			progress.setIndeterminate(false);
			progress.setCanceledOnTouchOutside(false);
			progress.setMax(100);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setProgress(0);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost post = new HttpPost("https://app-server.example/api/fileUpload.php?");
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
				File file = new File(vFile.path);
				// Set to the raw file size first, then replaced below by the whole entity length,
				// which is larger because it also counts the text parts and multipart boundaries.
				totalSize = file.length();

				FileBody upFlle = new FileBody(file);

				/*multipart entity that reports upload progress*/
				CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						try{
							Log.d("PC-new","FileSubFragmentShowCenterFiles UploadFile transferred");
							// Converting to float before dividing keeps the fraction. Example:
							// 300,000 of 1,200,000 bytes gives 0.25, so 25 is published.
							float sentBytes = num;
							Log.d("on HandleIntent", "on Handle Intent - " + (int)((sentBytes/totalSize) * 100));
							publishProgress(""+(int)((sentBytes/totalSize) * 100));
						}catch (Exception e){
							Log.e("PC-new","FileSubFragmentShowCenterFiles UploadFile transferred",e);}
					}
				});
				multipartEntity.addPart("type", new StringBody("POST"));
				/*add user data in Content Body*/
				multipartEntity.addPart("userId",new StringBody(CurrentUserInfo.getUserStringPref(context, "userId")));
				multipartEntity.addPart("userEmail",new StringBody(CurrentUserInfo.getUserStringPref(context, "userEmail")));
				// parentId ties the upload to the chosen folder through that folder's fileId.
				multipartEntity.addPart("parentId", new StringBody(myCenterFile.fileId));
				multipartEntity.addPart("comments",new StringBody(comment));
				multipartEntity.addPart("files", upFlle);
				totalSize = multipartEntity.getContentLength();
				// Integer division by 1000 truncates: 1,536,999 bytes logs as 1536 KB.
				Log.d("Total size", totalSize/1000 + " KB");
				/*adding entity data to post*/
				post.setEntity(multipartEntity);

				/*getting response from server*/
				HttpResponse response = client.execute(post);

				/*checking response from server*/
				if (response.getStatusLine().getStatusCode() == 200) {

					String responseData = convertStreamToString(response.getEntity().getContent());
					Log.d("JSON Response",responseData);

					JSONObject jsonObject2 = new JSONObject(responseData);
					// A success reply must also carry a data array; a missing data key or any
					// missing required field below throws and makes the task report failure even
					// though userAuth was success.
					if(jsonObject2.getString("userAuth").equals("success")){

						JSONArray jsonArray = jsonObject2.getJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								if (jsonArray.getJSONObject(i) != null) {
									JSONObject ourFileObject = jsonArray.getJSONObject(i);
									if (ourFileObject != null) {
										// The keys read with getString here are required by this
										// parsing; only the keys guarded by has() below may be
										// absent.
										FilesSubFragmentCenterFilesRow tempFile = new FilesSubFragmentCenterFilesRow();
										tempFile.fileId = ourFileObject.getString("fileId");
										tempFile.planId = ourFileObject.getString("planId");
										tempFile.actId = ourFileObject.getString("actId");
										tempFile.userId = ourFileObject.getString("userId");
										tempFile.shareKey = ourFileObject.getString("shareKey");
										tempFile.attOgName = ourFileObject.getString("attOgName");
										tempFile.attNewName = ourFileObject.getString("attNewName");
										tempFile.addedOn = ourFileObject.getString("addedOn");
										tempFile.attType = ourFileObject.getString("attType");
										tempFile.attComments = ourFileObject.getString("attComments");
										tempFile.attSize = ourFileObject.getString("attSize");
										tempFile.is_directory = ourFileObject.getString("is_directory");
										tempFile.parent_att_id = ourFileObject.getString("parent_att_id");
										tempFile.folderName = ourFileObject.getString("folderName");
										tempFile.dateAdded = ourFileObject.getString("dateAdded");
										// Each optional key falls back to an empty string when the
										// reply omits it, so these row fields are never left
										// unassigned.
										if (ourFileObject.has("userFullName")) {
											if (ourFileObject.getString("userFullName") != null) {
												tempFile.userFullName = ourFileObject.getString("userFullName");
											} else {
												tempFile.userFullName = "";
											}
										} else {
											tempFile.userFullName = "";
										}
										if (ourFileObject.has("shareId")) {
											if (ourFileObject.getString("shareId") != null) {
												tempFile.shareId = ourFileObject.getString("shareId");
											} else {
												tempFile.shareId = "";
											}
										} else {
											tempFile.shareId = "";
										}

										if (ourFileObject.has("shareEmailId")) {
											if (ourFileObject.getString("shareEmailId") != null) {
												tempFile.shareEmailId = ourFileObject.getString("shareEmailId");
											} else {
												tempFile.shareEmailId = "";
											}
										} else {
											tempFile.shareEmailId = "";
										}

										if (ourFileObject.has("privateLink")) {
											if (ourFileObject.getString("privateLink") != null) {
												tempFile.privateLink = ourFileObject.getString("privateLink");
											} else {
												tempFile.privateLink = "";
											}
										} else {
											tempFile.privateLink = "";
										}

										// accessType is taken from the reply when present;
										// otherwise the folder row's accessType is copied if it is
										// non-null; only when neither is available does the row
										// get "E".
										if (ourFileObject.has("accessType")) {
											if (ourFileObject.getString("accessType") != null) {
												tempFile.accessType = ourFileObject.getString("accessType");
											} else {
												tempFile.accessType = "E";
											}
										}else if(myCenterFile.accessType != null) {
											tempFile.accessType = myCenterFile.accessType;
										} else {
											tempFile.accessType = "E";
										}

										if (ourFileObject.has("src")) {
											if (ourFileObject.getString("src") != null) {
												tempFile.src = ourFileObject.getString("src");
											} else {
												tempFile.src = "";
											}
										} else {
											tempFile.src = "";
										}

										if (ourFileObject.has("url")) {
											if (ourFileObject.getString("url") != null) {
												tempFile.url = ourFileObject.getString("url");
											} else {
												tempFile.url = "";
											}
										} else {
											tempFile.url = "";
										}
									}
								}
							}
						}

						// On success the toast shows the server's message, not a fixed text.
						Log.d("FilesSFShowCenterFiles",jsonObject2.toString());
						message = jsonObject2.getString("message");
						return true;
					}else{
						Log.d("FilesSFShowCenterFiles",jsonObject2.toString());
						message = jsonObject2.getString("message");
						return false;
					}
				}else{
					// The trailing full stop distinguishes this status text from the one
					// UploadFile uses for the same case.
					message = "File uploading failed.";
					return false;
				}
			}catch (Exception e) {
				// The stack trace goes to logcat, while the user sees only the localized message,
				// which may be absent for exceptions created without one.
				e.printStackTrace();
				message = e.getLocalizedMessage();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... progressValue) {
			super.onProgressUpdate(progressValue);
			try{
				// Same handling as UploadFile: the published value is always an integer string,
				// and a failure here dismisses the dialog early without stopping the upload.
				progress.setProgress(Integer.parseInt(progressValue[0]));
			}catch (Exception e){
				progress.dismiss();
				e.printStackTrace();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Unlike UploadFile, the toast is shown before the dialog is dismissed; both happen on
			// the main thread before the Result is called.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			progress.dismiss();
			onResult.onResult(vFile, message, result);
		}
	}
	/**
	 * Uploads one local file either into a folder chat or into a plan, depending on isFolderChat,
	 * and marks it shared or not from the plan's isShared flag.
	 */
	class UploadSwithcedFiles  extends AsyncTask<Void, String, Boolean>{
		long totalSize;
		String comment;
		FileView vFile;
		String message;
		Plan myPlan;
		/**
		 * Fixed at construction and read twice in doInBackground: once to pick endpoint and id
		 * key, once to decide whether the reply's data array is parsed.
		 */
		boolean isFolderChat;


		public UploadSwithcedFiles(FileView vFile, String comment,Plan myPlan, boolean isFolderChat) {
			this.vFile = vFile;
			this.isFolderChat = isFolderChat;
			this.myPlan = myPlan;
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setTitle("File Uploading");
			progress.setMessage("Please wait...");
			progress.setCancelable(false);
			progress.setIndeterminate(false);
			progress.setCanceledOnTouchOutside(false);
			progress.setMax(100);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setProgress(0);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{

				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost post;
				// Chat uploads go to the chat endpoint and plan uploads to the plan endpoint; the
				// rest of the request is built the same way.
				if (isFolderChat) {
					post = new HttpPost("https://app-server.example/api/fileUploadChat.php?");
				}else{
					post = new HttpPost("https://app-server.example/api/fileUploadPlan.php?");
				}

				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
				File file = new File(vFile.path);
				FileBody upFlle = new FileBody(file);

				/*multipart entity that reports upload progress*/
				CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						try{
							Log.d("PC-new","ActivityOptionsPlanFiles UploadFile transferred");
							float sentBytes = num;
							Log.d("on HandleIntent - ","on Handle Intent" + (int)((sentBytes/totalSize) * 100));
							publishProgress(""+(int)((sentBytes/totalSize) * 100));
						}catch (Exception e){Log.e("PC-new","ActivityOptionsPlanFiles UploadFile transferred",e);}
					}
				});

				multipartEntity.addPart("type", new StringBody("POST"));
				multipartEntity.addPart("userId",new StringBody(CurrentUserInfo.getUserStringPref(context, "userId")));
				multipartEntity.addPart("userEmail",new StringBody(CurrentUserInfo.getUserStringPref(context, "userEmail")));
				// The same plan_id value is sent under chatId for a folder chat and under listId
				// for a plan.
				if (isFolderChat) {
					multipartEntity.addPart("chatId",new StringBody(myPlan.plan_id));
				}else if(!isFolderChat){
					multipartEntity.addPart("listId",new StringBody(myPlan.plan_id));
				}
				multipartEntity.addPart("comments",new StringBody(comment));
				multipartEntity.addPart("files", upFlle);
				// share is always sent, as the text true or false, mirroring myPlan.isShared.
				if(myPlan.isShared){
					multipartEntity.addPart("share", new StringBody("true"));	
				}else{
					multipartEntity.addPart("share", new StringBody("false"));
				}
				totalSize = multipartEntity.getContentLength();
				Log.d("Total size", totalSize/1000 + " kb");
				post.setEntity(multipartEntity);

				/*getting server response after uploading file*/
				HttpResponse response = client.execute(post);

				/*checking server response */
				if(response.getStatusLine().getStatusCode() == 200){

					String responseData  = convertStreamToString(response.getEntity().getContent());
					Log.d("JSON Response", responseData);

					JSONObject jsonObject2 = new JSONObject(responseData);
					// For a folder chat the server's message is returned as is; for a plan the
					// data array is parsed and a fixed success text replaces the server message.
					if(jsonObject2.getString("userAuth").equals("success")){
						if (isFolderChat) {
							message = jsonObject2.getString("message");
							return true;
						}else if(!isFolderChat){
							// getJSONArray throws if data is missing, and any required key missing
							// from an entry throws too; both end in the catch, which reports the
							// unknown-format resource string.
							JSONArray jsonArray = jsonObject2.getJSONArray("data");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									if (jsonArray.getJSONObject(i) != null) {
										JSONObject ourFileObject = jsonArray.getJSONObject(i);
										if (ourFileObject != null) {
											PlanFile tempFile = new PlanFile();
											tempFile.attId = ourFileObject.getString("attId");
											tempFile.planId = ourFileObject.getString("planId");
											tempFile.actId = ourFileObject.getString("actId");
											tempFile.userId = ourFileObject.getString("userId");
											tempFile.shareKey = ourFileObject.getString("shareKey");
											tempFile.attOgName = ourFileObject.getString("attOgName");
											tempFile.attNewName = ourFileObject.getString("attNewName");
											tempFile.addedOn = ourFileObject.getString("addedOn");
											tempFile.attType = ourFileObject.getString("attType");
											tempFile.attComments = ourFileObject.getString("attComments");
											tempFile.attSize = ourFileObject.getString("attSize");
											tempFile.is_directory = ourFileObject.getString("is_directory");
											tempFile.parent_att_id = ourFileObject.getString("parent_att_id");
											tempFile.is_read = ourFileObject.getString("is_read");
											tempFile.dateAdded = ourFileObject.getString("dateAdded");
											tempFile.addedByV = ourFileObject.getString("addedByV");
											tempFile.addedOnV = ourFileObject.getString("addedOnV");
											// actName and listName default to an empty string when
											// absent; actDesc is only assigned when the key
											// exists, so otherwise it keeps whatever value a new
											// PlanFile starts with.
											if(ourFileObject.has("actName")){
												if(ourFileObject.getString("actName") != null){
													tempFile.actName = ourFileObject.getString("actName");
												}else{
													tempFile.actName = "";
												}
											}else{
												tempFile.actName = "";
											}

											if(ourFileObject.has("actDesc")){
												if(ourFileObject.getString("actDesc") != null){
													tempFile.actDesc = ourFileObject.getString("actDesc");
												}else{
													tempFile.actDesc = "";
												}
											}
											if(ourFileObject.has("listName")){
												if(ourFileObject.getString("listName") != null){
													tempFile.listName = ourFileObject.getString("listName");
												}else{
													tempFile.listName = "";
												}
											}else{
												tempFile.listName = "";
											}
											// Access type comes from the plan, not from the reply:
											// a non-null, non-empty plan_shared_access_type is
											// copied, and anything else gives "E".
											if (myPlan.plan_shared_access_type != null && !myPlan.plan_shared_access_type.equals("")){
												tempFile.accessType = myPlan.plan_shared_access_type;
											}else{
												tempFile.accessType = "E";
											}
											if(ourFileObject.has("src")){
												if(ourFileObject.getString("src") != null){
													tempFile.src = ourFileObject.getString("src");
												}else{
													tempFile.src = "";
												}
											}else{
												tempFile.src = "";
											}

											if(ourFileObject.has("url")){
												if(ourFileObject.getString("url") != null){
													tempFile.url = ourFileObject.getString("url");
												}else{
													tempFile.url = "";
												}
											}else{
												tempFile.url = "";
											}
										}
									}
								}
							}
						}
						message = "File successfully added";
						return true;
					}else{
						message = jsonObject2.getString("message");
						return false;
					}

				}else{
					message = "File upload filed";
					return false;
				}
			}catch (Exception e) {
				// Every exception on this path, including network and JSON errors, is shown to the
				// user as the same unknown-format string; the actual cause is only logged.
				message = context.getResources().getString(R.string.uknown_format_file);
				Log.e("PC-new", "message = " + message);
				Log.e("PC-new", "UploadSwithcedFiles error", e);
				return false;
			}
		}
		@Override
		protected void onProgressUpdate(String... progressValue) {
			super.onProgressUpdate(progressValue);
			try{
				progress.setProgress(Integer.parseInt(progressValue[0]));
			}catch (Exception e){
				// Dismisses the dialog if a progress value cannot be applied; the upload continues
				// and onPostExecute still reports the outcome.
				if (progress!=null) {
					progress.dismiss();
				}
				Log.e("PC-new", "onProgressUpdate error", e);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Toast, dismiss, then Result, all on the main thread, in the same order as
			// UploadCenterFile.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			progress.dismiss();
			onResult.onResult(vFile, message, result);
		}
	}

	/**
	 * Posts a note on a plan activity, with any attached content-URI files, and on success
	 * collects the page of notes the server returns so onPostExecute can replace
	 * GlobalConfig.activityNotesList with it.
	 */
	class SubmitNotes extends AsyncTask<Void, String, Boolean> {
		private ArrayList<FileView> vFile;
		/**
		 * Filled only on the worker thread and read in onPostExecute after doInBackground has
		 * returned; AsyncTask makes those writes visible to the main thread.
		 */
		private final ArrayList<Note> receivedNotes = new ArrayList<Note>();
		private PlanActivity myPlanActivity;
		private String comment, message;
		private Changes changes;
		private long totalSize;

		public SubmitNotes(ArrayList<FileView> vFile, PlanActivity myPlanActivity,
						   Changes changes, String comment) {
			this.vFile=vFile;
			this.myPlanActivity=myPlanActivity;
			this.comment=comment;
			this.changes = changes;
			// The default status text; the generic catch in doInBackground does not assign
			// message, so an unexpected exception is reported with this value.
			this.message="Error";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A non-null list gets the shared determinate bar; a null list gets a new plain dialog
			// with the app's progress_dialog layout.
			if(vFile!=null){
				progress.setTitle("Sending Note");
				progress.setMessage("Please wait...");
				progress.setCancelable(false);
				progress.setIndeterminate(false);
				progress.setCanceledOnTouchOutside(false);
				progress.setMax(100);
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setProgress(0);
				progress.show();
			}else{
				// Replaces the shared field, so the dialog built in the constructor is no longer
				// referenced by this instance and later tasks from it use this one.
				progress = new ProgressDialog(context);
				progress.setCancelable(false);
				progress.show();
				// Set after show() because showing runs the dialog's onCreate, which installs its
				// own layout; content set before that would be replaced.
				progress.setContentView(R.layout.progress_dialog);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient client=new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost=new HttpPost("https://app-server.example/api/postcomment.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
				// Requires a non-null vFile; size() decides between multipart with attachments and
				// the plain form branch.
				if(vFile.size()>0){

					CustomMultiPartEntity multipartEntity=new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener(){
						@Override
						public void transferred(long num){
							try {
								Log.d("PC-new", "PlanEditNotesFragment.UploadFile.transferred");
								float sentBytes=num;
								Log.d("HandleIntent", "on Handle Intent - "+(int)((sentBytes/totalSize)*100));
								publishProgress(""+(int)((sentBytes/totalSize)*100));
							} catch (Exception e) {
								Log.e("PC-new", "PlanEditNotesFragment.UploadFile.transferred",e);
							}
						}
					});
					// The multipart branch sends no share value; only the form branch below
					// includes one.
					multipartEntity.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(context, "userId")));
					multipartEntity.addPart("listId", new StringBody(myPlanActivity.plan_activity_plan_id));
					multipartEntity.addPart("actId", new StringBody(myPlanActivity.plan_activity_id));
					multipartEntity.addPart("text", new StringBody(comment));

					// Each attachment is copied from its content URI into the app cache before the
					// request is built, because FileBody needs a real File to read. Part names run
					// files0, files1 and so on, so three attachments become files0, files1 and
					// files2.
					for(int i=0; i<vFile.size(); i++){

						FileView tempFile=vFile.get(i);

						// The cache copy is named after tempFile.name; REPLACE_EXISTING overwrites
						// a copy left by an earlier run, and two attachments with the same name in
						// one list end up sharing one cache file that holds the last copy's bytes.
						File filee=new File(context.getCacheDir(), tempFile.name);
						// Opened read-only; an unreadable URI throws FileNotFoundException, caught
						// below as "File not found". The descriptor and stream are closed right
						// after the copy, since FileBody reopens the cache file when the request
						// is sent.
						try (ParcelFileDescriptor parcelFileDescriptor=context.getContentResolver().openFileDescriptor(tempFile.getUri(), "r", null);
							 FileInputStream inputStream=new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
							// java.nio.file.Files and StandardCopyOption exist on Android only
							// from API level 26.
							java.nio.file.Files.copy(inputStream, filee.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
						}

						FileBody fileBody=new FileBody(filee);
						multipartEntity.addPart("files"+i, fileBody);
					}

					// Measured after the loop so the total includes every copied file, which keeps
					// the published percentage within 0 to 100.
					totalSize = multipartEntity.getContentLength();
					Log.d("Total size", totalSize/1000 + " kb");
					httpPost.setEntity(multipartEntity);

				}else{

					// The capacity of 3 is only a starting size; the list grows to four or six
					// entries depending on whether myPlanActivity is set.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

					nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(context, "userId")));
					if(myPlanActivity!=null){
						nameValuePairs.add(new BasicNameValuePair("listId", myPlanActivity.plan_activity_plan_id));
						nameValuePairs.add(new BasicNameValuePair("actId", myPlanActivity.plan_activity_id));
					}
					nameValuePairs.add(new BasicNameValuePair("text", comment));
					// files is sent with an empty value so the form carries the same key set the
					// server sees from the multipart branch, minus actual file content.
					nameValuePairs.add(new BasicNameValuePair("files", ""));

					if( myPlanActivity.plan_activity_is_shared){
						nameValuePairs.add(new BasicNameValuePair("share", "true"));
					}else{
						nameValuePairs.add(new BasicNameValuePair("share", "false"));
					}

					// Encoding POST data
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}

				HttpResponse response=client.execute(httpPost);

				// Any status other than 200 ends with a fixed failure text and the body is not
				// read.
				if(response.getStatusLine().getStatusCode()==200){

					HttpEntity entity=response.getEntity();
					String responseData=convertStreamToString(entity.getContent());

					Log.d("JSON-Response", responseData);

					JSONObject jsonObject=new JSONObject(responseData);
					if(jsonObject.getString("userAuth").equals("success")){
						message="Success";
						// The global list is replaced in onPostExecute only on success, so a failed
						// submit leaves the previous notes in place. On success it is replaced by
						// the server's page, not appended to.
						int totalPage=jsonObject.getInt("total_page");
						// Both paging numbers are required; getInt throws if either key is
						// missing, which sends control to the generic catch.
						int page=jsonObject.getInt("page");

						if(changes!=null){
							// This runs on the background thread, before activityNotesList is
							// replaced. An implementation must not touch views directly.
							changes.onResponse(totalPage, page);
						}

						JSONArray jsonArray=jsonObject.getJSONArray("data");

						if(jsonArray.length()>0){

							for(int i=0; i<jsonArray.length(); i++){
								// The reply object is no longer needed once paging is read, so the
								// variable is reused for each array element.
								jsonObject=jsonArray.getJSONObject(i);
								if(jsonObject!=null){
									Note tempNote=new Note();

									// These keys are required for every note; one missing key
									// throws, so the whole page is rejected rather than partially
									// kept.
									tempNote.note_user_id=jsonObject.getString("userId");
									tempNote.note_id=jsonObject.getString("attId");
									tempNote.note_plan_id=jsonObject.getString("planId");
									tempNote.note_act_id=jsonObject.getString("actId");
									tempNote.note_share_key=jsonObject.getString("shareKey");
									tempNote.note_og_name=jsonObject.getString("attOgName");
									tempNote.note_new_name=jsonObject.getString("attNewName");
									tempNote.note_added_on=jsonObject.getString("addedOn");
									tempNote.note_type=jsonObject.getString("attType");
									tempNote.note_comments=jsonObject.getString("attComments");
									tempNote.note_size=jsonObject.getString("attSize");
									tempNote.note_is_directory=jsonObject.getString("is_directory");
									tempNote.note_parent_id=jsonObject.getString("parent_att_id");
									tempNote.note_is_read=jsonObject.getString("is_read");
									tempNote.note_date_added=jsonObject.getString("dateAdded");
									tempNote.note_user_first_name=jsonObject.getString("userFirstName");
									tempNote.note_user_last_name=jsonObject.getString("userLastName");
									tempNote.note_user_full_name=jsonObject.getString("userFullName");

									if(jsonObject.has("src")){
										if(jsonObject.getString("src") != null){
											tempNote.src = jsonObject.getString("src");
										}else{
											tempNote.src = "";
										}
									}else{
										tempNote.src = "";
									}

									// For att_url, att_name and att_type an empty string is
									// treated the same as an absent key, so each of these fields
									// ends up either a non-empty value or an empty string.
									if(jsonObject.has("att_url")){
										if(jsonObject.getString("att_url") != null && !jsonObject.getString("att_url").equals("")){
											tempNote.att_url = jsonObject.getString("att_url");
										}else{
											tempNote.att_url = "";
										}
									}else{
										tempNote.att_url = "";
									}

									if(jsonObject.has("att_name")){
										if(jsonObject.getString("att_name") != null && !jsonObject.getString("att_name").equals("")){
											tempNote.att_name = jsonObject.getString("att_name");
										}else{
											tempNote.att_name = "";
										}
									}else{
										tempNote.att_name = "";
									}

									if(jsonObject.has("att_type")){
										if(jsonObject.getString("att_type") != null && !jsonObject.getString("att_type").equals("")){
											tempNote.att_type = jsonObject.getString("att_type");
										}else{
											tempNote.att_type = "";
										}
									}else{
										tempNote.att_type = "";
									}
									// Notes are kept in the order the server sends them.
									receivedNotes.add(tempNote);
								}
							}
						}
						return true;
					}else{
						try{
							// The server's reason is shown when present; a reply without a message
							// key falls back to the fixed failure text.
							message = jsonObject.getString("message");
						}catch (Exception e){
							Log.e("FilesAttachment", "Exception", e);
							message="Submit Note failed";
						}
						return false;
					}
				}else{
					message="Submit Note failed";
					return false;
				}
			}catch (FileNotFoundException e) {
				Log.e("PC_new", "SubmitNotes.doInBackground.FileNotFoundException", e);
				message="File not found";
				return false;
			}catch (Exception e) {
				Log.e("FilesAttachment", "doInBackground", e);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			try{
				String value=values[0];

				// isNumeric accepts only digits, so a value with a minus sign is logged instead of
				// applied. The bar only moves forward: at 40, a new value of 35 keeps 40 and a new
				// value of 55 sets 55.
				if(StringUtils.isNumeric(value)){
					int newProgress=Integer.valueOf(value);
					int currentProgress=FilesAttachment.this.progress.getProgress();

					// FilesAttachment.this.progress names the outer field explicitly; it refers to
					// the same dialog shown in onPreExecute.
					FilesAttachment.this.progress.setProgress((newProgress<=currentProgress?currentProgress:newProgress));
				}else{
					Log.d("PC_new", "onProgressUpdate.Message"+value);
				}
			}catch (Exception e) {
				Log.e("FilesAttachment", "onProgressUpdate",e);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Dismissed before the toast and list update so the user sees the result without the
			// dialog; a toast appears only on failure.
			progress.dismiss();
			if(!result){
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}else{
				GlobalConfig.activityNotesList.clear();
				GlobalConfig.activityNotesList.addAll(receivedNotes);
			}
			// vFile must be non-null here as well; an empty list reports a null file to the
			// Result.
			if (vFile.size()>0) {
				onResult.onResult(vFile.get(0), message, result);
			}else{
				onResult.onResult(null, message, result);
			}
		}
	}

	/**
	 * Creates a discussion topic in the plan, with optional content-URI attachments, then rebuilds
	 * GlobalConfig.planMessagesList from the server's grouped reply and asks the fragment to
	 * redraw.
	 */
	class SubmitMessage extends AsyncTask<Void, String, Boolean> {
		private ArrayList<FileView> vFile;
		private ActivityOptionDiscussion fragment;
		/**
		 * discMessage holds the topic header passed to the constructor; message is the status text
		 * reported to the user and the Result.
		 */
		private String comment, message, discMessage;
		private Changes changes;
		private long totalSize;

		public SubmitMessage(ArrayList<FileView> vFile, ActivityOptionDiscussion fragment,
							 Changes changes, String message, String comment) {
			this.vFile=vFile;
			this.fragment=fragment;
			this.comment=comment;
			this.changes = changes;
			this.discMessage=message;
			this.message="Error";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Same dialog choice as SubmitNotes: a non-null list gets the determinate bar, a null
			// list gets a new dialog with the progress_dialog layout.
			if(vFile!=null){
				progress.setTitle("Sending message");
				progress.setMessage("Please wait...");
				progress.setCancelable(false);
				progress.setIndeterminate(false);
				progress.setCanceledOnTouchOutside(false);
				progress.setMax(100);
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setProgress(0);
				progress.show();
			}else{
				progress = new ProgressDialog(context);
				progress.setCancelable(false);
				progress.show();
				progress.setContentView(R.layout.progress_dialog);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient client=new CustomHttpClient().getCustomHttpClient();
				// The request kind travels in the type part, create-discussion here, rather than
				// in the endpoint path.
				HttpPost httpPost=new HttpPost("https://app-server.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
				// The multipart branch is chosen on non-null rather than on size, so an empty list
				// still sends multipart with no file parts.
				if(vFile!=null){

					CustomMultiPartEntity multipartEntity=new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener(){
						@Override
						public void transferred(long num){
							try {
								Log.d("PC-new", "PlanEditNotesFragment.UploadFile.transferred");
								float sentBytes=num;
								Log.d("HandleIntent", "on Handle Intent - "+(int)((sentBytes/totalSize)*100));
								publishProgress(""+(int)((sentBytes/totalSize)*100));
							} catch (Exception e) {
								Log.e("PC-new", "PlanEditNotesFragment.UploadFile.transferred",e);
							}
						}
					});
					multipartEntity.addPart("type", new StringBody("create-discussion"));
					multipartEntity.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(context, "userId")));
					// The multipart branch reads fragment.myPlan directly, so fragment must be
					// non-null whenever vFile is.
					multipartEntity.addPart("listId", new StringBody(fragment.myPlan.plan_id));
					multipartEntity.addPart("userName", new StringBody(CurrentUserInfo.getUserStringPref(context, "userFullName")));
					// header and desc are encoded as UTF-8 so non-ASCII text survives; the other
					// text parts use StringBody's default charset.
					multipartEntity.addPart("header", new StringBody(discMessage, java.nio.charset.Charset.forName("UTF-8")));
					multipartEntity.addPart("desc", new StringBody(comment, java.nio.charset.Charset.forName("UTF-8")));

					for(int i=0; i<vFile.size(); i++){

						FileView tempFile=vFile.get(i);

						// Same cache copying as SubmitNotes, including REPLACE_EXISTING and the
						// shared cache file when two attachments have the same name.
						File filee=new File(context.getCacheDir(), tempFile.name);
						try (ParcelFileDescriptor parcelFileDescriptor=context.getContentResolver().openFileDescriptor(tempFile.getUri(), "r", null);
							 FileInputStream inputStream=new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
							java.nio.file.Files.copy(inputStream, filee.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
						}

						FileBody fileBody=new FileBody(filee);
						multipartEntity.addPart("files"+i, fileBody);
					}

					totalSize = multipartEntity.getContentLength();
					Log.d("Total size", totalSize/1000 + " kb");
					httpPost.setEntity(multipartEntity);

				}else{

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

					nameValuePairs.add(new BasicNameValuePair("type", "create-discussion"));
					nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(context, "userId")));
					if(fragment!=null){
						nameValuePairs.add(new BasicNameValuePair("listId", fragment.myPlan.plan_id));
						nameValuePairs.add(new BasicNameValuePair("userName", CurrentUserInfo.getUserStringPref(context, "userFullName")));
					}
					nameValuePairs.add(new BasicNameValuePair("header", discMessage));
					nameValuePairs.add(new BasicNameValuePair("desc", comment));

					// Encoding POST data
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				}

				HttpResponse response=client.execute(httpPost);

				if(response.getStatusLine().getStatusCode()==200){

					HttpEntity entity=response.getEntity();
					String responseData=convertStreamToString(entity.getContent());

					Log.d("JSON-Response", responseData);

					JSONObject jsonObject=new JSONObject(responseData);
					if(jsonObject.getString("userAuth").equals("success")){
						message="Success";
						// The global list is cleared on the worker thread before parsing, so a
						// reply that fails partway leaves it holding only the entries read so far
						// while the task reports failure.
						GlobalConfig.planMessagesList.clear();
						int totalPage=jsonObject.getInt("total_page");
						int page=jsonObject.getInt("page");

						if(changes!=null){
							// Called from the worker thread with total_page and page as Integers,
							// before the list below is refilled.
							changes.onResponse(totalPage, page);
						}

						// html is an array of date groups; each group carries a date and a desc
						// array holding that date's discussions.
						JSONArray totalArray=jsonObject.getJSONArray("html");
						JSONArray jsonArray;

						if(totalArray!=null&&totalArray.length()>0){

							for(int i=0; i<totalArray.length(); i++){
								jsonObject=totalArray.getJSONObject(i);
								if(jsonObject!=null){
									ActivityOptionsDiscussionListHaeder header = new ActivityOptionsDiscussionListHaeder();

									header.headerTitle = jsonObject.getString("date");
									// Discussions from all groups are added to one flat list in
									// reply order. Example: two groups with 2 and 3 discussions
									// yield 5 entries, the second group's after the first.
									jsonArray=jsonObject.getJSONArray("desc");

									if(jsonArray!=null&&jsonArray.length()>0){	
										for(int j=0; j<jsonArray.length(); j++){
											if(jsonArray.getJSONObject(j)!=null){
												JSONObject jsonObject2=jsonArray.getJSONObject(j);
												ActivityOptionsDiscussionListDiscussion discussion=new ActivityOptionsDiscussionListDiscussion();
												discussion.profile_img = jsonObject2.getString("profile_img");
												discussion.user_name= jsonObject2.getString("userName");
												discussion.topic_id= jsonObject2.getString("topic_id");
												discussion.header = jsonObject2.getString("header");
												discussion.description = jsonObject2.getString("description");
												discussion.comment = jsonObject2.getString("comment");
												discussion.check_date = jsonObject2.getString("checkDate");
												discussion.show_time = jsonObject2.getString("showTime");
												discussion.at_time = jsonObject2.getString("atTime");
												discussion.show_date = jsonObject2.getString("showDate");
												// The attachment keys are read with getString, so
												// each must be present in every discussion entry or
												// the reply is treated as a failure.
												if (jsonObject2.getString("attId") != null) {
													discussion.attId =  jsonObject2.getString("attId");
												}
												if (jsonObject2.getString("attOgName") != null) {
													discussion.attOgName =  jsonObject2.getString("attOgName");
												}
												if (jsonObject2.getString("attNewName") != null) {
													discussion.attNewName =  jsonObject2.getString("attNewName");
												}
												if (jsonObject2.getString("attType") != null) {
													discussion.attType =  jsonObject2.getString("attType");
												}
												if (jsonObject2.getString("attComments") != null) {
													discussion.attComments =  jsonObject2.getString("attComments");
												}
												if (jsonObject2.getString("attSize") != null) {
													discussion.attSize =  jsonObject2.getString("attSize");
												}
												if (jsonObject2.getString("att_url") != null) {
													discussion.att_url =  jsonObject2.getString("att_url");
												}
												GlobalConfig.planMessagesList.add(discussion);
											}
										}
									}
								}
							}
						}
						return true;
					}else{
						try{
							// The server's reason is used when present, otherwise a fixed
							// discussion failure text.
							message = jsonObject.getString("message");
						}catch (Exception e){
							Log.e("FilesAttachment", "Exception", e);
							message="Submit message failed";
						}
						return false;
					}
				}else{
					message="Submit message failed";
					return false;
				}
			}catch (FileNotFoundException e) {
				// A content URI that cannot be opened ends here with "File not found"; other
				// exceptions fall to the next clause and keep the "Error" default.
				Log.e("PC_new", "SubmitNotes.doInBackground.FileNotFoundException", e);
				message="File not found";
				return false;
			}catch (Exception e) {
				Log.e("FilesAttachment", "doInBackground", e);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			try{
				String value=values[0];

				if(StringUtils.isNumeric(value)){
					int newProgress=Integer.valueOf(value);
					int currentProgress=FilesAttachment.this.progress.getProgress();

					// As in SubmitNotes, only non-negative integer strings are applied, and the
					// bar never moves backwards.
					FilesAttachment.this.progress.setProgress((newProgress<=currentProgress?currentProgress:newProgress));
				}else{
					Log.d("PC_new", "onProgressUpdate.Message"+value);
				}
			}catch (Exception e) {
				Log.e("FilesAttachment", "onProgressUpdate",e);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			progress.dismiss();
			// refreshList runs whether or not the post succeeded, so the fragment redraws from
			// whatever planMessagesList holds; fragment must be non-null here.
			fragment.refreshList();
			if(!result){
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			// A null or empty list reports a null file; otherwise the first attachment is passed
			// to the Result.
			onResult.onResult(vFile != null && vFile.size() > 0 ? vFile.get(0) : null, message, result);
		}
	}

	/**
	 * Adds a comment, with optional content-URI attachments, to an existing discussion topic, then
	 * rebuilds GlobalConfig.planMessageCommentsList from the reply and asks the comments screen to
	 * redraw.
	 */
	class SubmitComment extends AsyncTask<Void, String, Boolean> {
		private ArrayList<FileView> vFile;
		private ActivityOptionsDiscussionComments commentsActivity;
		private String comment, message;
		private Changes changes;
		private long totalSize;
		/**
		 * Supplies only its topic_id, which identifies the discussion the comment belongs to.
		 */
		private ActivityOptionsDiscussionListDiscussion discussion;

		public SubmitComment(ArrayList<FileView> vFile, ActivityOptionsDiscussionComments commentsActivity,
							 Changes changes, ActivityOptionsDiscussionListDiscussion discussion, String comment) {
			this.vFile=vFile;
			this.commentsActivity=commentsActivity;
			this.comment=comment;
			this.changes = changes;
			this.discussion=discussion;
			this.message="Error";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(vFile!=null){
				progress.setTitle("Sending comment");
				progress.setMessage("Please wait...");
				progress.setCancelable(false);
				progress.setIndeterminate(false);
				progress.setCanceledOnTouchOutside(false);
				progress.setMax(100);
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setProgress(0);
				progress.show();
			}else{
				progress = new ProgressDialog(context);
				progress.setCancelable(false);
				progress.show();
				progress.setContentView(R.layout.progress_dialog);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient client=new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost=new HttpPost("https://app-server.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
				// As in SubmitMessage, a non-null list, even an empty one, selects multipart; null
				// selects the form branch.
				if(vFile!=null){

					CustomMultiPartEntity multipartEntity=new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener(){
						@Override
						public void transferred(long num){
							try {
								Log.d("PC-new", "PlanEditNotesFragment.UploadFile.transferred");
								float sentBytes=num;
								Log.d("HandleIntent", "on Handle Intent - "+(int)((sentBytes/totalSize)*100));
								publishProgress(""+(int)((sentBytes/totalSize)*100));
							} catch (Exception e) {
								Log.e("PC-new", "PlanEditNotesFragment.UploadFile.transferred",e);
							}
						}
					});
					multipartEntity.addPart("type", new StringBody("add-discussion-comment"));
					multipartEntity.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(context, "userId")));
					multipartEntity.addPart("userName", new StringBody(CurrentUserInfo.getUserStringPref(context, "userFullName")));
					// commentsActivity.myPlan is read without a check, so commentsActivity must be
					// non-null when vFile is.
					multipartEntity.addPart("listId", new StringBody(commentsActivity.myPlan.plan_id));
					multipartEntity.addPart("topic_id", new StringBody(discussion.topic_id));
					multipartEntity.addPart("comment", new StringBody(comment));

					for(int i=0; i<vFile.size(); i++){

						FileView tempFile=vFile.get(i);

						// Same cache copying as the other submit tasks, including the overwrite
						// when two attachments share a name.
						File filee=new File(context.getCacheDir(), tempFile.name);
						try (ParcelFileDescriptor parcelFileDescriptor=context.getContentResolver().openFileDescriptor(tempFile.getUri(), "r", null);
							 FileInputStream inputStream=new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
							java.nio.file.Files.copy(inputStream, filee.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
						}

						FileBody fileBody=new FileBody(filee);
						multipartEntity.addPart("files"+i, fileBody);
					}

					totalSize = multipartEntity.getContentLength();
					Log.d("Total size", totalSize/1000 + " kb");
					httpPost.setEntity(multipartEntity);

				}else{

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

					nameValuePairs.add(new BasicNameValuePair("type", "add-discussion-comment"));
					nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(context, "userId")));
					nameValuePairs.add(new BasicNameValuePair("userName", CurrentUserInfo.getUserStringPref(context, "userFullName")));
					if(commentsActivity!=null){
						nameValuePairs.add(new BasicNameValuePair("listId", commentsActivity.myPlan.plan_id));
						nameValuePairs.add(new BasicNameValuePair("topic_id", discussion.topic_id));
					}
					nameValuePairs.add(new BasicNameValuePair("comment", comment));

					// Encoding POST data
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}

				HttpResponse response=client.execute(httpPost);

				if(response.getStatusLine().getStatusCode()==200){

					HttpEntity entity=response.getEntity();
					String responseData=convertStreamToString(entity.getContent());

					Log.d("JSON-Response", responseData);

					JSONObject jsonObject=new JSONObject(responseData);
					if(jsonObject.getString("userAuth").equals("success")){
						message="Success";
						// Cleared on the worker thread before parsing, with the same partial-list
						// effect as the discussion task if a later key is missing.
						GlobalConfig.planMessageCommentsList.clear();

						// Unlike the discussion reply, html here is a flat array of comments with
						// no date grouping.
						JSONArray jsonArray=jsonObject.getJSONArray("html");
						if(jsonArray!=null&&jsonArray.length()>0){

							for(int i=0; i<jsonArray.length(); i++){
								JSONObject ourFileObject=jsonArray.getJSONObject(i);
								if(ourFileObject!=null){
									PlanUpdate tempUpdate=new PlanUpdate();

									// Every key read below is required; one missing key throws and
									// the task reports failure.
									tempUpdate.name=ourFileObject.getString("userName");
									tempUpdate.message=ourFileObject.getString("comment");
									tempUpdate.date=ourFileObject.getString("date");

									tempUpdate.profile_image_path=ourFileObject.getString("profile");
									tempUpdate.commentId=ourFileObject.getString("commentId");
									tempUpdate.attId=ourFileObject.getString("attId");
									tempUpdate.attOgName=ourFileObject.getString("attOgName");
									tempUpdate.attNewName=ourFileObject.getString("attNewName");
									tempUpdate.attType=ourFileObject.getString("attType");
									tempUpdate.attComments=ourFileObject.getString("attComments");
									tempUpdate.attSize=ourFileObject.getString("attSize");
									tempUpdate.att_url=ourFileObject.getString("att_url");
									// Every parsed comment is tagged with type 4.
									tempUpdate.type = 4;
									GlobalConfig.planMessageCommentsList.add(tempUpdate);
								}
							}
						}
						return true;
					}else{
						try{
							message = jsonObject.getString("message");
						}catch (Exception e){
							Log.e("FilesAttachment", "Exception", e);
							// The fallback status text is the same one used by SubmitNotes.
							message="Submit Note failed";
						}
						return false;
					}
				}else{
					message="Submit Note failed";
					return false;
				}
			}catch (FileNotFoundException e) {
				Log.e("PC_new", "SubmitNotes.doInBackground.FileNotFoundException", e);
				message="File not found";
				return false;
			}catch (Exception e) {
				Log.e("FilesAttachment", "doInBackground", e);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			try{
				String value=values[0];

				if(StringUtils.isNumeric(value)){
					int newProgress=Integer.valueOf(value);
					int currentProgress=FilesAttachment.this.progress.getProgress();

					FilesAttachment.this.progress.setProgress((newProgress<=currentProgress?currentProgress:newProgress));
				}else{
					Log.d("PC_new", "onProgressUpdate.Message"+value);
				}
			}catch (Exception e) {
				Log.e("FilesAttachment", "onProgressUpdate",e);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			progress.dismiss();
			// Redraws whatever the comments list holds, whether the post succeeded or not;
			// commentsActivity must be non-null here.
			commentsActivity.refreshList();
			if(!result){
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			onResult.onResult(vFile != null && vFile.size() > 0 ? vFile.get(0) : null, message, result);
		}
	}

	/**
	 * Uploads one local file by path to the plan upload endpoint under planActivities.plan_id,
	 * with no email or share part, and parses the returned file entries on success.
	 */
	class SubmitPlanFiles extends AsyncTask<Void, String, Boolean> {
		private FileView vFile;
		private PlanActivities planActivities;
		private String comment, message;
		private long totalSize;
		boolean isFolderChat;

		public SubmitPlanFiles(FileView vFile,
                               PlanActivities planActivities,
                               Changes changes,
                               String comment) {
			// Only the file, the target plan and the comment are stored; the remaining fields keep
			// Java defaults.
			this.vFile = vFile;
			this.planActivities = planActivities;
			this.comment=comment;
		}

		@Override
		protected void onPreExecute() {
				super.onPreExecute();
				progress.setTitle("Uploading file");
				progress.setMessage("Please wait...");
				progress.setCancelable(false);
				progress.setIndeterminate(false);
				progress.setCanceledOnTouchOutside(false);
				progress.setMax(100);
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setProgress(0);
				// Same fixed-range, non-cancellable bar as the other single-file uploads, with its
				// own title.
				progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost post;
				// The plan endpoint is always used here, with no choice between chat and plan.
				post = new HttpPost("https://app-server.example/api/fileUploadPlan.php?");
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
				File file = new File(vFile.path);
				FileBody upFlle = new FileBody(file);

				/*multipart entity that reports upload progress*/
				CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						try{
							Log.d("PC-new","ActivityOptionsPlanFiles UploadFile transferred");
							float sentBytes = num;
							Log.d("on HandleIntent - ","on Handle Intent" + (int)((sentBytes/totalSize) * 100));
							// Same float percentage as the other uploads: 750,000 of 3,000,000
							// bytes publishes 25.
							publishProgress(""+(int)((sentBytes/totalSize) * 100));
						}catch (Exception e){Log.e("PC-new","ActivityOptionsPlanFiles UploadFile transferred",e);}
					}
				});

				multipartEntity.addPart("type", new StringBody("POST"));
				multipartEntity.addPart("userId",new StringBody(CurrentUserInfo.getUserStringPref(context, "userId")));
				multipartEntity.addPart("listId",new StringBody(planActivities.plan_id));
				multipartEntity.addPart("comments",new StringBody(comment));
				multipartEntity.addPart("files", upFlle);
				// Read after all parts are added so the percentage is measured against the full
				// request size.
				totalSize = multipartEntity.getContentLength();
				Log.d("Total size", totalSize/1000 + " kb");
				post.setEntity(multipartEntity);

				/*getting server response after uploading file*/
				HttpResponse response = client.execute(post);

				/*checking server response */
				if(response.getStatusLine().getStatusCode() == 200){

					String responseData  = convertStreamToString(response.getEntity().getContent());
					Log.d("JSON Response", responseData);

					JSONObject jsonObject2 = new JSONObject(responseData);
					if(jsonObject2.getString("userAuth").equals("success")){
						// Mirrors UploadSwithcedFiles: either the server message is returned as
						// is, or the data array is parsed and a fixed success text is used.
						if (isFolderChat) {
							message = jsonObject2.getString("message");
							return true;
						}else if(!isFolderChat){
							JSONArray jsonArray = jsonObject2.getJSONArray("data");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									if (jsonArray.getJSONObject(i) != null) {
										JSONObject ourFileObject = jsonArray.getJSONObject(i);
										if (ourFileObject != null) {
											PlanFile tempFile = new PlanFile();
											tempFile.attId = ourFileObject.getString("attId");
											tempFile.planId = ourFileObject.getString("planId");
											tempFile.actId = ourFileObject.getString("actId");
											tempFile.userId = ourFileObject.getString("userId");
											tempFile.shareKey = ourFileObject.getString("shareKey");
											tempFile.attOgName = ourFileObject.getString("attOgName");
											tempFile.attNewName = ourFileObject.getString("attNewName");
											tempFile.addedOn = ourFileObject.getString("addedOn");
											tempFile.attType = ourFileObject.getString("attType");
											tempFile.attComments = ourFileObject.getString("attComments");
											tempFile.attSize = ourFileObject.getString("attSize");
											tempFile.is_directory = ourFileObject.getString("is_directory");
											tempFile.parent_att_id = ourFileObject.getString("parent_att_id");
											tempFile.is_read = ourFileObject.getString("is_read");
											tempFile.dateAdded = ourFileObject.getString("dateAdded");
											tempFile.addedByV = ourFileObject.getString("addedByV");
											tempFile.addedOnV = ourFileObject.getString("addedOnV");
											if(ourFileObject.has("actName")){
												if(ourFileObject.getString("actName") != null){
													tempFile.actName = ourFileObject.getString("actName");
												}else{
													tempFile.actName = "";
												}
											}else{
												tempFile.actName = "";
											}

											// actDesc is only assigned when the key exists;
											// actName, listName, src and url default to an empty
											// string.
											if(ourFileObject.has("actDesc")){
												if(ourFileObject.getString("actDesc") != null){
													tempFile.actDesc = ourFileObject.getString("actDesc");
												}else{
													tempFile.actDesc = "";
												}
											}
											if(ourFileObject.has("listName")){
												if(ourFileObject.getString("listName") != null){
													tempFile.listName = ourFileObject.getString("listName");
												}else{
													tempFile.listName = "";
												}
											}else{
												tempFile.listName = "";
											}
											// This loop sets no accessType, unlike the matching
											// loop in UploadSwithcedFiles, which takes it from the
											// plan.
											if(ourFileObject.has("src")){
												if(ourFileObject.getString("src") != null){
													tempFile.src = ourFileObject.getString("src");
												}else{
													tempFile.src = "";
												}
											}else{
												tempFile.src = "";
											}

											if(ourFileObject.has("url")){
												if(ourFileObject.getString("url") != null){
													tempFile.url = ourFileObject.getString("url");
												}else{
													tempFile.url = "";
												}
											}else{
												tempFile.url = "";
											}
										}
									}
								}
							}
						}
						message = "File successfully added";
						return true;
					}else{
						message = jsonObject2.getString("message");
						return false;
					}

				}else{
					message = "File upload filed";
					return false;
				}
			}catch (Exception e) {
				// Every exception, including network and JSON errors, is shown as the
				// unknown-format resource string; the cause is only logged.
				message = context.getResources().getString(R.string.uknown_format_file);
				Log.e("PC-new", "message = " + message);
				Log.e("PC-new", "UploadSwithcedFiles error", e);
				return false;
			}
		}
		@Override
		protected void onProgressUpdate(String... progressValue) {
			super.onProgressUpdate(progressValue);
			try{
				progress.setProgress(Integer.parseInt(progressValue[0]));
			}catch (Exception e){
				// A failed progress update dismisses the dialog early; the upload continues and
				// onPostExecute still reports the outcome.
				if (progress!=null) {
					progress.dismiss();
				}
				Log.e("PC-new", "onProgressUpdate error", e);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Toast first, then dismiss, then Result, all on the main thread, matching
			// UploadSwithcedFiles.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			progress.dismiss();
			onResult.onResult(vFile, message, result);
		}
	}
}
