/*
 * Declares the app's HTTP calls for Retrofit, which builds an implementation that turns each
 * method into a request and hands back an unexecuted Call. Methods with a fixed path resolve it
 * against the client's base URL, while those taking @Url get their whole target from the caller.
 * Most calls identify the user with api_token, sent as a form field on POSTs and as a query
 * parameter on GETs; login, register, authenticate and fetchProducts send none. Typed results are
 * Gson-annotated models that each wrap one ContentData, while calls returning String or Object
 * leave the body unmodelled.
 */
package api;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.http.Query;
import retrofit2.Call;

public interface ApiService {
    @FormUrlEncoded @POST
    Call<String> submitDailyJournal(
            @Url String url,
            @Field("thanksGiving") String thanksGiving,
            @Field("planToday") String planToday,
            @Field("affirmativeSentence") String affirmativeSentence,
            @Field("dailyExpenses") String dailyExpenses,
            @Field("goodThing") String goodThing,
            @Field("workTomorrow") String workTomorrow,
            @Field("image") String image,
            @Field("slogan") String slogan,
            @Field("api_token") String apiToken,
            @Field("_method") String method);

    @GET
    Call<UserResponse> fetchUser(
            @Url String url);

    @GET
    Call<PlannerResponse> fetchUrl(
            @Url String url);

    @GET
    Call<ArticleResponse> fetchArticle(
            @Url String url);

    /**
     * Follows the same pattern as submitDailyJournal, but for an article: the URL names the item
     * and _method travels as an ordinary form field.
     */
    @FormUrlEncoded @POST
    Call<String> updateArticle(
            @Url String url,
            @Field("api_token") String apiToken,
            @Field("_method") String method,
            @Field("title") String title,
            @Field("body") String body,
            @Field("image") String image);

    /**
     * Sends only the phone number, with no api_token.
     */
    @FormUrlEncoded @POST("api/v1/login")
    Call<Object> login(@Field("phone") String phone);

    @FormUrlEncoded @POST("api/v1/register")
    Call<Object> register(
            @Field("phone") String phone,
            @Field("name") String name,
            @Field("email") String email,
            @Field("promotion_code") String promotionCode);

    /**
     * Sends the phone number and code for an AuthenticationResponse; fcm_token goes along, as it
     * does again in refreshToken.
     */
    @FormUrlEncoded @POST("api/v1/authentication")
    Call<AuthenticationResponse> authenticate(
            @Field("phone") String phone,
            @Field("code") String code,
            @Field("fcm_token") String fcmToken);

    /**
     * Sends both the current api_token and the fcm_token; the reply is left untyped.
     */
    @FormUrlEncoded @POST("api/v1/token/refresh")
    Call<Object> refreshToken(
            @Field("fcm_token") String fcmToken,
            @Field("api_token") String apiToken);

    /**
     * Logout is a GET, so the token travels in the query string rather than in a form body.
     */
    @GET("api/v1/logout")
    Call<Object> logout(@Query("api_token") String apiToken);

    /**
     * updateItem and deleteItem have identical signatures. The POST target comes from the caller
     * and _method is the only field besides the token, so the URL and that string alone decide
     * what either call means.
     */
    @FormUrlEncoded @POST
    Call<Object> updateItem(@Url String url, @Field("api_token") String apiToken, @Field("_method") String method);

    @FormUrlEncoded @POST
    Call<Object> deleteItem(@Url String url, @Field("api_token") String apiToken, @Field("_method") String method);

    /**
     * Posts profile edits to a fixed path, again with a caller-chosen _method; birthday is a plain
     * string, so its format is up to the caller.
     */
    @FormUrlEncoded @POST("api/v1/user/info")
    Call<Object> updateUserInfo(@Field("name") String name, @Field("email") String email, @Field("birthday") String birthday, @Field("_method") String method, @Field("api_token") String apiToken);

    /**
     * Reports a store purchase with every detail, including purchaseState and purchaseTime, typed
     * as a string, so the caller converts numbers before the call.
     */
    @FormUrlEncoded @POST("api/v1/user/order/add")
    Call<OrderResponse> addOrder(
            @Field("api_token") String apiToken,
            @Field("orderId") String orderId,
            @Field("purchaseToken") String purchaseToken,
            @Field("developerPayload") String developerPayload,
            @Field("packageName") String packageName,
            @Field("purchaseState") String purchaseState,
            @Field("purchaseTime") String purchaseTime,
            @Field("productId") String productId,
            @Field("hash") String hash);

    /**
     * Takes no token; the products come back in the data object's products list.
     */
    @GET("api/v1/product/list")
    Call<PlannerDetailResponse> fetchProducts();

    /**
     * Paged listing: page is sent as an int query value alongside the token.
     */
    @GET("api/v1/message")
    Call<MessageResponse> fetchMessages(
            @Query("page") int page,
            @Query("api_token") String apiToken);

    @FormUrlEncoded @POST("api/v1/feedback")
    Call<Object> sendFeedback(
            @Field("api_token") String apiToken,
            @Field("text") String text);

    @GET("api/v1/mono/list/help")
    Call<HelpResponse> fetchHelp(@Query("api_token") String apiToken);

    @GET("api/v1/user/access/date")
    Call<AccessDateResponse> fetchAccessDate(@Query("api_token") String apiToken);

    /**
     * Has the same fields as submitDailyJournal, but uses a fixed path and sends no _method.
     */
    @FormUrlEncoded @POST("api/v1/article/planner")
    Call<String> createPlanner(
            @Field("thanksGiving") String thanksGiving,
            @Field("planToday") String planToday,
            @Field("affirmativeSentence") String affirmativeSentence,
            @Field("dailyExpenses") String dailyExpenses,
            @Field("goodThing") String goodThing,
            @Field("workTomorrow") String workTomorrow,
            @Field("image") String image,
            @Field("slogan") String slogan,
            @Field("api_token") String apiToken);

    @FormUrlEncoded @POST("api/v1/article/vision-board")
    Call<String> createVisionBoard(
            @Field("title") String title,
            @Field("body") String body,
            @Field("image") String image,
            @Field("api_token") String apiToken);

    /**
     * Each list call below takes a page number, while its search twin takes q instead of page.
     */
    @GET("api/v1/article/list/planner")
    Call<PlannerResponse> fetchPlanners(
            @Query("page") int page,
            @Query("api_token") String apiToken);

    @GET("api/v1/article/search/planner")
    Call<PlannerResponse> searchPlanners(
            @Query("api_token") String apiToken,
            @Query("q") String query);

    @GET("api/v1/article/list/motivational")
    Call<MotivationalResponse> fetchMotivationals(
            @Query("page") int page,
            @Query("api_token") String apiToken);

    @GET("api/v1/article/search/motivational")
    Call<MotivationalResponse> searchMotivationals(
            @Query("api_token") String apiToken,
            @Query("q") String query);

    @GET("api/v1/article/list/challenge")
    Call<ChallengeResponse> fetchChallenges(
            @Query("page") int page,
            @Query("api_token") String apiToken);

    @GET("api/v1/article/search/challenge")
    Call<ChallengeResponse> searchChallenges(
            @Query("api_token") String apiToken,
            @Query("q") String query);

    /**
     * Meditations are the one list here without a page parameter.
     */
    @GET("api/v1/article/list/meditation")
    Call<MeditationResponse> fetchMeditations(
            @Query("api_token") String apiToken);

    @GET("api/v1/article/search/meditation")
    Call<MeditationResponse> searchMeditations(
            @Query("api_token") String apiToken,
            @Query("q") String query);

    @GET("api/v1/article/list/vision-board")
    Call<VisionBoardListResponse> fetchVisionBoardList(
            @Query("page") int page,
            @Query("api_token") String apiToken);

    @GET("api/v1/article/search/vision-board")
    Call<VisionBoardListResponse> searchVisionBoards(
            @Query("api_token") String apiToken,
            @Query("q") String query);
}
