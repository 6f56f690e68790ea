/*
 * Declares the app's HTTP calls as a Retrofit service interface. Retrofit turns each method into a
 * Call that sends nothing until the caller runs execute or enqueue, and the configured converter
 * maps the response body to the declared pojo type. Every method puts the session token in an
 * "Aut-Token" header. Many methods share the userDetails.php endpoint, where the "type" argument
 * selects what the server returns, so the same URL can yield folders, chats, plans or activities
 * depending on that value.
 */
package model;

import java.util.ArrayList;

import model.pojo.ActivityBoard;
import model.pojo.ChatList;
import model.pojo.DueTasks;
import model.pojo.InviteNewUserResponse;
import model.pojo.InvitedUser;
import model.pojo.MainPlans;
import model.pojo.PlanActivityMain;
import model.pojo.PlanDataFolder;
import model.pojo.PlanPrivateFolder;
import model.pojo.PlanResponse;
import model.pojo.ResendLinkResponse;
import model.pojo.ServerResponsePlanChatHistory;
import model.pojo.ServerResponsePrivateGroupChatHistory;
import model.pojo.ServerSR;
import model.pojo.ServerSRMessage;
import model.pojo.SubmitSupportResponse;
import model.pojo.UpdatesList;
import model.pojo.UserDiskSpace;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {


    /**
     * Fetches one plan as a GET query, for example getPlan("tok", "12", t) requests
     * userDetails.php with planId=12 and type=t, adding the parameters in declaration order.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<PlanResponse> getPlan(@Header("Aut-Token") String authorization, @Query("planId") String planId, @Query("type") String type);

    /**
     * Lists the folders for one user, and the caller's type value tells the shared endpoint which
     * folder set to build.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<PlanDataFolder> getFetchingMyPlanFolders(@Header("Aut-Token") String authorization,
                                                  @Query("userId") String userId,
                                                  @Query("type") String type);

    /**
     * Takes the same parameters as the next method but decodes the body as PlanDataFolder, so the
     * type value passed must make the server return that shape.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<PlanDataFolder> getFetchingFilesChatFolders(@Header("Aut-Token") String authorization,
                                                     @Query("type") String type,
                                                     @Query("userEmail") String userEmail,
                                                     @Query("userId") String userId);

    /**
     * Same query as the previous method but decodes the body as PlanPrivateFolder, so the two must
     * be paired with matching type values.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<PlanPrivateFolder> getFetchingFilesCenterFolders(@Header("Aut-Token") String authorization,
                                                          @Query("type") String type,
                                                          @Query("userEmail") String userEmail,
                                                          @Query("userId") String userId);

    @FormUrlEncoded
    @POST("https://service.example/api/createDirectory.php?")
    Call<PlanPrivateFolder> createNewDirictoryPlan(@Header("Aut-Token") String authorization,
                                                   @Field("userId") String userId,
                                                   @Field("dname") String dname);

    /**
     * Relative path, so the host comes from the base URL, and only the token identifies whose disk
     * space is reported.
     */
    @GET("packageFreeSpace.php?")
    Call<UserDiskSpace> getUserDiskSpace(@Header("Aut-Token") String authorization);

    /**
     * Uses POST with a form body instead of a GET query, even though it targets the same read
     * endpoint as the fetch calls.
     */
    @FormUrlEncoded
    @POST("https://service.example/api/userDetails.php?")
    Call<UpdatesList> postUpdatesList(@Header("Aut-Token") String authorization,
                                      @Field("type") String type,
                                      @Field("email") String email);

    /**
     * Deletes by message id alone, and the ServerSR reply is the caller's only sign of whether the
     * server removed it.
     */
    @FormUrlEncoded
    @POST("https://service.example/api/userDetails.php?")
    Call<ServerSR> deleteChatMessage(@Header("Aut-Token") String authorization,
                                     @Field("type") String type,
                                     @Field("messageId") String messageId);

    /**
     * Moves an activity between statuses and sort positions in one request, sending both oldStatus
     * and newStatus, and the converter must parse the reply as a JSON array of strings.
     */
    @FormUrlEncoded
    @POST("https://service.example/api/userDetails.php?")
    Call<String[]> reorderActivityUpdateStatus(@Header("Aut-Token") String authorization,
                                               @Field("type") String type,
                                               @Field("planId") String planId,
                                               @Field("actId") String actId,
                                               @Field("actName") String actName,
                                               @Field("oldStatus") String oldStatus,
                                               @Field("newStatus") String newStatus,
                                               @Field("actNewSortOrder") String actNewSortOrder,
                                               @Field("userId") String userId);

    /**
     * Returns the user's chat conversations, whose ids feed the chatId arguments of
     * submitChatMessage and getPeopleChatMessages.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<ChatList> getChatList(@Header("Aut-Token") String authorization, @Query("type") String type,
                               @Query("userId") String userId);

    /**
     * Posts a message into a people chat identified by chatId, with the text in the "mess" field.
     */
    @FormUrlEncoded
            @POST("https://service.example/api/userDetails.php?")
    Call<ServerSRMessage> submitChatMessage(@Header("Aut-Token") String authorization,
                                            @Field("type") String type,
                                            @Field("userId") String userId,
                                            @Field("chatId") String chatId,
                                            @Field("mess") String mess);

    /**
     * Posts a comment on a plan, keyed by listId, and also sends the author's display name in
     * userName.
     */
    @FormUrlEncoded
    @POST("https://service.example/api/userDetails.php?")
    Call<ServerSRMessage> submitChatMessagePlan(@Header("Aut-Token") String authorization,
                                            @Field("type") String type,
                                            @Field("userId") String userId,
                                            @Field("listId") String listId,
                                            @Field("userName") String userName,
                                            @Field("comment") String comment);

    /**
     * Posts only the e-mail to invite, and the body is decoded as a list of InviteNewUserResponse.
     */
    @FormUrlEncoded
    @POST("https://service.example/api/InviteNewUser.php?")
    Call<ArrayList<InviteNewUserResponse>> postInviteNewUser(@Header("Aut-Token") String authorization,
                                                             @Field("user_email") String userEmail);

    /**
     * Carries no parameters besides the token, so the server decides whose invitations to list
     * from that header alone.
     */
    @GET("https://service.example/api/InvitedUsersList.php?")
    Call<ArrayList<InvitedUser>> getInvitedUsersList(@Header("Aut-Token") String authorization);

    /**
     * Pages through the user's own plans, for example page=2 with userId=7 sends
     * userId=7&type=…&page=2.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<MainPlans> getFetchMyPlans(@Header("Aut-Token") String authorization,
                                    @Query("userId") String userId,
                                    @Query("type") String type,
                                    @Query("page") int page);

    /**
     * Like getFetchMyPlans but also sends userEmail, which the server can use to find plans shared
     * to that address.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<MainPlans> getFetchMySharedPlans(@Header("Aut-Token") String authorization,
                                    @Query("userId") String userId,
                                          @Query("userEmail") String userEmail,
                                    @Query("type") String type,
                                    @Query("page") int page);

    /**
     * The Java parameter is named planId but goes out as the "listId" query, and a null search is
     * left out of the URL.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<PlanActivityMain> getFetchActivities(@Header("Aut-Token") String authorization,
                                              @Query("listId") String planId,
                                              @Query("type") String type,
                                              @Query("page") int page,
                                              @Query("userId") String userId,
                                              @Query("search") String search);

    /**
     * Same query as getFetchActivities but decoded as ActivityBoard, so the type value must make
     * the server return the board layout.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<ActivityBoard> getFetchActivitiesBoard(@Header("Aut-Token") String authorization,
                                              @Query("listId") String planId,
                                              @Query("type") String type,
                                              @Query("page") int page,
                                              @Query("userId") String userId,
                                              @Query("search") String search);


    /**
     * Not paged, so one response holds every due task the server returns for that user.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<DueTasks> getDueTasks(@Header("Aut-Token") String authorization,
                               @Query("userId") String userId,
                               @Query("type") String type);

    /**
     * Relative path, so it resolves against the base URL, and it sends the support request as form
     * fields.
     */
    @FormUrlEncoded
    @POST("submitSupport.php?")
    Call<SubmitSupportResponse> submitSupport(@Header("Aut-Token") String authorization,
                                              @Field("fullName") String fullName,
                                              @Field("email") String email,
                                              @Field("subject") String subject,
                                              @Field("description") String description);

    /**
     * Returns the raw ResponseBody without conversion, which the caller must read and close, and
     * any null share e-mail or name is left out of the form.
     */
    @FormUrlEncoded
    @POST("createFirstPlanProcess.php")
    Call<ResponseBody> createFirstPlan(@Header("Aut-Token") String authorization,
                                       @Field("userId") String userIdAsString,
                                       @Field("listName") String listName,
                                       @Field("listCode") String listCode,
                                       @Field("shareEmailOne") String shareEmailOne,
                                       @Field("shareNameOne") String shareNameOne,
                                       @Field("shareEmailTwo") String shareEmailTwo,
                                       @Field("shareNameTwo") String shareNameTwo,
                                       @Field("shareEmailThree") String shareEmailThre,
                                       @Field("shareNameThree") String shareNameThree);
    // resendActivationLink
    @FormUrlEncoded
    @POST("loginProcess_resend.php?")
    Call<ResendLinkResponse> resendActivationLink(@Header("Aut-Token") String authorization,
                                              @Field("email") String email);


    /**
     * Pages through a plan's comment history, keyed by listId like submitChatMessagePlan.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<ServerResponsePlanChatHistory> getPlanMessages(@Header("Aut-Token") String authorization,
                                                        @Query("type") String type,
                                                        @Query("userId") String userId,
                                                        @Query("listId") String listId,
                                                        @Query("page") int page);

    /**
     * Pages through a people chat's history, keyed by the chatId that submitChatMessage also uses.
     */
    @GET("https://service.example/api/userDetails.php?")
    Call<ServerResponsePrivateGroupChatHistory> getPeopleChatMessages(@Header("Aut-Token") String authorization,
                                                                      @Query("type") String type,
                                                                      @Query("userId") String userId,
                                                                      @Query("chatId") String chatId,
                                                                      @Query("page") int page);


}
