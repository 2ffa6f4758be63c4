/*
 * Declares the server endpoints as Retrofit calls that ApiClient turns into proxies. Each method
 * returns an unsent Call that runs only on execute or enqueue, and the reply is parsed by Gson
 * into the named response model. Most endpoints take a HashMap whose entries become URL query
 * parameters even on POST. Multipart overloads add file parts to the body under the same path. The
 * calls at the end instead send form fields, a JSON body or a caller-supplied Authorization
 * header.
 */
package com.app.posterity.API;

import com.app.posterity.responseModel.AddComment;
import com.app.posterity.responseModel.AddDocumentaryResponse;
import com.app.posterity.responseModel.AddStoryResponse;
import com.app.posterity.responseModel.AskedQuestionListResponse;
import com.app.posterity.responseModel.CircleDetailResponse;
import com.app.posterity.responseModel.CircleTagsListResponse;
import com.app.posterity.responseModel.CommentsResponse;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.CreateCircleResponse;
import com.app.posterity.responseModel.DocumentaryCategoryResponse;
import com.app.posterity.responseModel.DocumentaryDetailResponse;
import com.app.posterity.responseModel.DocumentaryListResponse;
import com.app.posterity.responseModel.DocumentaryStoryResponse;
import com.app.posterity.responseModel.FamilyCircleHashTagResponse;
import com.app.posterity.responseModel.GetLoginResponse;
import com.app.posterity.responseModel.GiftCardResponse;
import com.app.posterity.responseModel.InboxResponse;
import com.app.posterity.responseModel.JoinCircleSearchResponse;
import com.app.posterity.responseModel.LegacyProfileListResponse;
import com.app.posterity.responseModel.LikeDisLikeResponse;
import com.app.posterity.responseModel.LikesResponse;
import com.app.posterity.responseModel.NotificationCountResponse;
import com.app.posterity.responseModel.NotificationResponse;
import com.app.posterity.responseModel.RequestedCircleResponse;
import com.app.posterity.responseModel.ResubscriptionModel;
import com.app.posterity.responseModel.StoryDetailResponse;
import com.app.posterity.responseModel.StoryIdListResponse;
import com.app.posterity.responseModel.StoryIdeaCategoryListResponse;
import com.app.posterity.responseModel.StoryIdeaCategoryResponse;
import com.app.posterity.responseModel.StoryResponse;
import com.app.posterity.responseModel.SubscriptionModel;
import com.app.posterity.responseModel.TagPeopleResponse;
import com.app.posterity.responseModel.UpdateProfileResponse;
import com.app.posterity.responseModel.UserCircleListResponse;
import com.app.posterity.responseModel.UserDetailResponse;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    /**
     * QueryMap appends each entry to the URL as an encoded key=value pair, in the HashMap's
     * iteration order. An empty map adds nothing, and a null key or value makes Retrofit throw
     * IllegalArgumentException when the request is built.
     */
    @POST("sign_up")
    @Headers("Accept: application/json")
    Call<GetLoginResponse> sign_up(@QueryMap HashMap<String, String> params);

    /**
     * Replies with the same GetLoginResponse model as sign_up and social_login, so all three
     * results are read the same way.
     */
    @POST("login")
    @Headers("Accept: application/json")
    Call<GetLoginResponse> login(@QueryMap HashMap<String, String> params);

    @POST("social_login")
    @Headers("Accept: application/json")
    Call<GetLoginResponse> social_login(@QueryMap HashMap<String, String> params);

    /**
     * Java picks this social_login overload when an image part is passed. The part goes into a
     * multipart body, while the map still goes into the query string.
     */
    @Multipart
    @POST("social_login")
    @Headers("Accept: application/json")
    Call<GetLoginResponse> social_login(@QueryMap HashMap<String, String> params, @Part MultipartBody.Part image);

    @POST("edit_profile")
    @Headers("Accept: application/json")
    Call<CommonResponse> edit_profile(@QueryMap HashMap<String, String> params);

    /**
     * The part must carry its own form-data name, because Part on a MultipartBody.Part takes no
     * name of its own.
     */
    @Multipart
    @POST("edit_profile")
    @Headers("Accept: application/json")
    Call<CommonResponse> edit_profile(@Part MultipartBody.Part body, @QueryMap HashMap<String, String> params);


    /**
     * Unlike edit_profile, this parses the reply into UpdateProfileResponse instead of
     * CommonResponse.
     */
    @Multipart
    @POST("edit_profile_pic")
    @Headers("Accept: application/json")
    Call<UpdateProfileResponse> edit_profile_pic(@Part MultipartBody.Part body, @QueryMap HashMap<String, String> params);

    @POST("send_confirmation")
    @Headers("Accept: application/json")
    Call<CommonResponse> send_confirmation(@QueryMap HashMap<String, String> params);

    @POST("verify_confirmation")
    @Headers("Accept: application/json")
    Call<CommonResponse> verify_confirmation(@QueryMap HashMap<String, String> params);

    /**
     * Although it only reads a profile, it is a POST like the rest, so its parameters appear in
     * the URL.
     */
    @POST("get_profile")
    @Headers("Accept: application/json")
    Call<UserDetailResponse> get_profile(@QueryMap HashMap<String, String> params);

    @POST("send_token")
    @Headers("Accept: application/json")
    Call<CommonResponse> send_token(@QueryMap HashMap<String, String> params);

    @POST("forgot_password")
    @Headers("Accept: application/json")
    Call<CommonResponse> forgot_password(@QueryMap HashMap<String, String> params);

    @POST("change_password")
    @Headers("Accept: application/json")
    Call<CommonResponse> change_password(@QueryMap HashMap<String, String> params);

    @POST("logout")
    @Headers("Accept: application/json")
    Call<CommonResponse> logout(@QueryMap HashMap<String, String> params);

    @POST("notification_settings")
    @Headers("Accept: application/json")
    Call<NotificationResponse> notification_settings(@QueryMap HashMap<String, String> params);

    @POST("update_notification_settings")
    @Headers("Accept: application/json")
    Call<CommonResponse> update_notification_settings(@QueryMap HashMap<String, String> params);

    /**
     * Returns CreateCircleResponse rather than CommonResponse, so the reply has its own model.
     */
    @POST("create_circle")
    @Headers("Accept: application/json")
    Call<CreateCircleResponse> create_circle(@QueryMap HashMap<String, String> params);

    @POST("invite_circle_member")
    @Headers("Accept: application/json")
    Call<CommonResponse> invite_circle_member(@QueryMap HashMap<String, String> params);

    @POST("search_circle")
    @Headers("Accept: application/json")
    Call<JoinCircleSearchResponse> search_circle(@QueryMap HashMap<String, String> params);

    @POST("join_family_circle")
    @Headers("Accept: application/json")
    Call<CommonResponse> join_family_circle(@QueryMap HashMap<String, String> params);

    @POST("search_circle_members")
    @Headers("Accept: application/json")
    Call<TagPeopleResponse> search_circle_members(@QueryMap HashMap<String, String> params);

    @POST("accept_dismiss_circle_invitation")
    @Headers("Accept: application/json")
    Call<CommonResponse> accept_dismiss_circle_invitation(@QueryMap HashMap<String, String> params);

    @POST("accept_reject_join_circle_request")
    @Headers("Accept: application/json")
    Call<CommonResponse> accept_reject_join_circle_request(@QueryMap HashMap<String, String> params);

    @POST("current_circle_hash_tags")
    @Headers("Accept: application/json")
    Call<CircleTagsListResponse> current_circle_hash_tags(@QueryMap HashMap<String, String> params);

    @POST("category_list")
    @Headers("Accept: application/json")
    Call<StoryIdeaCategoryResponse> category_list(@QueryMap HashMap<String, String> params);

    /**
     * ask_question has two overloads on one path. This one sends a multipart body with one part;
     * the next sends an empty body with query parameters only.
     */
    @Multipart
    @POST("ask_question")
    @Headers("Accept: application/json")
    Call<CommonResponse> ask_question(@Part MultipartBody.Part body, @QueryMap HashMap<String, String> params);

    @POST("ask_question")
    @Headers("Accept: application/json")
    Call<CommonResponse> ask_question(@QueryMap HashMap<String, String> params);

    @POST("inbox")
    @Headers("Accept: application/json")
    Call<InboxResponse> inbox(@QueryMap HashMap<String, String> params);

    @POST("user_circle_list")
    @Headers("Accept: application/json")
    Call<UserCircleListResponse> user_circle_list(@QueryMap HashMap<String, String> params);

    @POST("circle_details")
    @Headers("Accept: application/json")
    Call<CircleDetailResponse> circle_details(@QueryMap HashMap<String, String> params);

    @POST("remove_circle_member")
    @Headers("Accept: application/json")
    Call<CommonResponse> remove_circle_member(@QueryMap HashMap<String, String> params);

    @POST("update_family_circle")
    @Headers("Accept: application/json")
    Call<CommonResponse> update_family_circle(@QueryMap HashMap<String, String> params);

    /**
     * hash_tags_questions, user_tagged_in_questions, story_and_questions and circle_stories all
     * parse into StoryResponse, so their results share one model type.
     */
    @POST("hash_tags_questions")
    @Headers("Accept: application/json")
    Call<StoryResponse> hash_tags_questions(@QueryMap HashMap<String, String> params);

    @POST("user_tagged_in_questions")
    @Headers("Accept: application/json")
    Call<StoryResponse> user_tagged_in_questions(@QueryMap HashMap<String, String> params);

    @POST("story_and_questions")
    @Headers("Accept: application/json")
    Call<StoryResponse> story_and_questions(@QueryMap HashMap<String, String> params);

    @POST("circle_stories")
    @Headers("Accept: application/json")
    Call<StoryResponse> circle_stories(@QueryMap HashMap<String, String> params);

    @POST("requested_circles")
    @Headers("Accept: application/json")
    Call<RequestedCircleResponse> requested_circles(@QueryMap HashMap<String, String> params);

    @POST("family_circle_unanswered_questions")
    @Headers("Accept: application/json")
    Call<AskedQuestionListResponse> family_circle_unanswered_questions(@QueryMap HashMap<String, String> params);

    @POST("family_circles_hash_tags")
    @Headers("Accept: application/json")
    Call<FamilyCircleHashTagResponse> family_circles_hash_tags(@QueryMap HashMap<String, String> params);

    @POST("story_request")
    @Headers("Accept: application/json")
    Call<CommonResponse> story_request(@QueryMap HashMap<String, String> params);

    /**
     * Multipart form of story_request. The map still travels as query parameters, and only the
     * part goes in the body.
     */
    @Multipart
    @POST("story_request")
    @Headers("Accept: application/json")
    Call<CommonResponse> story_request(@Part MultipartBody.Part body,@QueryMap HashMap<String, String> params);

    /**
     * Retrofit adds each list element to the multipart body in list order. An empty list leaves no
     * parts, and OkHttp refuses to build a multipart body with none.
     */
    @Multipart
    @POST("add_new_story")
    @Headers("Accept: application/json")
    Call<AddStoryResponse> add_new_story(@Part List<MultipartBody.Part> file, @QueryMap HashMap<String, String> params);

    @POST("all_notification_read")
    @Headers("Accept: application/json")
    Call<CommonResponse> all_notification_read(@QueryMap HashMap<String, String> params);

    /**
     * Fetches a count model on its own, apart from the inbox list endpoint.
     */
    @POST("inbox_unread_notifications_count")
    @Headers("Accept: application/json")
    Call<NotificationCountResponse> inbox_unread_notifications_count(@QueryMap HashMap<String, String> params);


    @POST("remove_notification")
    @Headers("Accept: application/json")
    Call<CommonResponse> remove_notification(@QueryMap HashMap<String, String> params);

    /**
     * Updates a story from query parameters alone. The overload below adds a list of parts, and
     * both return AddStoryResponse like add_new_story.
     */
    @POST("update_story")
    @Headers("Accept: application/json")
    Call<AddStoryResponse> update_story(@QueryMap HashMap<String, String> params);


    @Multipart
    @POST("update_story")
    @Headers("Accept: application/json")
    Call<AddStoryResponse> update_story(@Part List<MultipartBody.Part> file, @QueryMap HashMap<String, String> params);

    @POST("invite_as_admin")
    @Headers("Accept: application/json")
    Call<CommonResponse> invite_as_admin(@QueryMap HashMap<String, String> params);

    @POST("add_circle_admin")
    @Headers("Accept: application/json")
    Call<CommonResponse> add_circle_admin(@QueryMap HashMap<String, String> params);


    @POST("story_details")
    @Headers("Accept: application/json")
    Call<StoryDetailResponse> story_details(@QueryMap HashMap<String, String> params);


    /**
     * One path serves both like and unlike, and the reply is parsed into LikeDisLikeResponse
     * rather than CommonResponse.
     */
    @POST("story_like_unlike")
    @Headers("Accept: application/json")
    Call<LikeDisLikeResponse> story_like_unlike(@QueryMap HashMap<String, String> params);

    @POST("remove_story")
    @Headers("Accept: application/json")
    Call<CommonResponse> remove_story(@QueryMap HashMap<String, String> params);

    @POST("likes_list")
    @Headers("Accept: application/json")
    Call<LikesResponse> likes_list(@QueryMap HashMap<String, String> params);

    @POST("add_comment")
    @Headers("Accept: application/json")
    Call<AddComment> add_comment(@QueryMap HashMap<String, String> params);


    @POST("comment_list")
    @Headers("Accept: application/json")
    Call<CommentsResponse> comment_list(@QueryMap HashMap<String, String> params);


    @POST("create_legacy_profile")
    @Headers("Accept: application/json")
    Call<CommonResponse> create_legacy_profile(@QueryMap HashMap<String, String> params);


    /**
     * Same path as the map-only create_legacy_profile. Java selects this overload when a part is
     * given.
     */
    @Multipart
    @POST("create_legacy_profile")
    @Headers("Accept: application/json")
    Call<CommonResponse> create_legacy_profile(@Part MultipartBody.Part body, @QueryMap HashMap<String, String> params);

    /**
     * This multipart overload is declared before the plain one, but overloads are chosen by
     * argument types, so declaration order has no effect.
     */
    @Multipart
    @POST("update_documentary")
    @Headers("Accept: application/json")
    Call<AddDocumentaryResponse> update_documentary(@Part MultipartBody.Part body, @QueryMap HashMap<String, String> params);

    @POST("documentary_stories")
    @Headers("Accept: application/json")
    Call<DocumentaryStoryResponse> documentary_stories(@QueryMap HashMap<String, String> params);

    @POST("update_documentary")
    @Headers("Accept: application/json")
    Call<AddDocumentaryResponse> update_documentary(@QueryMap HashMap<String, String> params);

    @POST("list_documentary_categories")
    @Headers("Accept: application/json")
    Call<DocumentaryCategoryResponse> list_documentary_categories(@QueryMap HashMap<String, String> params);

    @POST("list_documentaries")
    @Headers("Accept: application/json")
    Call<DocumentaryListResponse> list_documentaries(@QueryMap HashMap<String, String> params);

    @POST("create_documentary")
    @Headers("Accept: application/json")
    Call<AddDocumentaryResponse> create_documentary(@QueryMap HashMap<String, String> params);

    /**
     * Multipart create_documentary adds one part to the body, and the map goes to the query string
     * as in the plain form.
     */
    @Multipart
    @POST("create_documentary")
    @Headers("Accept: application/json")
    Call<AddDocumentaryResponse> create_documentary(@Part MultipartBody.Part body, @QueryMap HashMap<String, String> params);

    @POST("get_legacy_profiles")
    @Headers("Accept: application/json")
    Call<LegacyProfileListResponse> get_legacy_profiles(@QueryMap HashMap<String, String> params);

    @POST("remove_sample_documentary")
    @Headers("Accept: application/json")
    Call<CommonResponse> remove_sample_documentary(@QueryMap HashMap<String, String> params);

    @POST("destroy_documentary")
    @Headers("Accept: application/json")
    Call<CommonResponse> destroy_documentary(@QueryMap HashMap<String, String> params);

    @POST("documentary_details")
    @Headers("Accept: application/json")
    Call<DocumentaryDetailResponse> documentary_details(@QueryMap HashMap<String, String> params);

    @POST("story_idea_list")
    @Headers("Accept: application/json")
    Call<StoryIdeaCategoryListResponse> story_idea_list(@QueryMap HashMap<String, String> params);

    @POST("documentary_story_ids")
    @Headers("Accept: application/json")
    Call<StoryIdListResponse> documentary_story_ids(@QueryMap HashMap<String, String> params);


    /**
     * FormUrlEncoded sends both Field values as an application/x-www-form-urlencoded body. A null
     * value is skipped rather than sent.
     */
    @FormUrlEncoded
    @POST("general_notification")
    @Headers("Accept: application/json")
    Call<CommonResponse> general_notifications(@Field("device_token") String device_token, @Field("device_type") String device_type);


    /**
     * Unlike the query-map endpoints, the map here is the request body, which Gson serialises into
     * a JSON object. The Authorization value is sent exactly as passed, so any scheme prefix must
     * already be in the string.
     */
    @POST("subscriptions")
    @Headers({"Accept: application/json"})
    Call<SubscriptionModel> subscriptions(@Header("Authorization") String authorization, @Body HashMap<String, String> parameters);



    /**
     * Sends the voucher as a single form field together with the caller's Authorization header.
     */
    @POST("redeem_gift_cards")
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    Call<GiftCardResponse> giftCards_post(@Header("Authorization") String authorization, @Field("voucher") String credential);

    /**
     * Same path and headers as the Field overload; Java selects this one when a HashMap is passed.
     */
    @POST("redeem_gift_cards")
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    Call<GiftCardResponse> giftCards_post(@Header("Authorization") String authorization, @Body HashMap<String, String> parameters);


    /**
     * GET with the voucher as a query parameter. A null voucher omits the parameter, giving a bare
     * gift_cards request.
     */
    @GET("gift_cards")
    @Headers({"Accept: application/json"})
    Call<GiftCardResponse> giftCards(@Header("Authorization") String authorization, @Query("voucher") String parameters);

    /**
     * Same subscriptions path as the POST above, but a GET with no body: only the Authorization
     * header is sent, and the reply parses into ResubscriptionModel.
     */
    @GET("subscriptions")
    @Headers({"Accept: application/json"})
    Call<ResubscriptionModel> resubscriptions(@Header("Authorization") String authorization);

    /**
     * Same path as the form-field general_notifications, but it sends the map as a JSON body;
     * argument types decide which overload runs.
     */
    @POST("general_notification")
    @Headers("Accept: application/json")
    Call<CommonResponse> general_notifications(@Body HashMap<String, String> parameters);

}
