package api;

import annotations.FormEncoded;
import annotations.FormField;
import annotations.HttpGet;
import annotations.HttpPost;
import annotations.ParamMarker;
import annotations.QueryParam;
import network.ApiCall;

public interface ApiService {
    /**
     * With no path on the annotation, the caller passes the full target in url. Every request is
     * sent as a POST, and the caller supplies the _method form field.
     */
    @FormEncoded @HttpPost
    ApiCall<String> submitDailyJournal(
            @ParamMarker String url,
            @FormField("thanksGiving") String str,
            @FormField("planToday") String str2,
            @FormField("affirmativeSentence") String str3,
            @FormField("dailyExpenses") String str4,
            @FormField("goodThing") String str5,
            @FormField("workTomorrow") String str6,
            @FormField("image") String str7,
            @FormField("slogan") String str8,
            @FormField("api_token") String str9,
            @FormField("_method") String str10);

    /**
     * The full request target comes from the caller.
     */
    @HttpGet
    ApiCall<UserResponse> fetchUser(
            @ParamMarker String url);

    @HttpGet
    ApiCall<VisionBoardResponse> fetchUrl(
            @ParamMarker String url);

    @HttpGet
    ApiCall<ArticleResponse> fetchArticle(
            @ParamMarker String url);

    /**
     * Sent as a POST. The caller supplies _method and the api_token.
     */
    @FormEncoded @HttpPost
    ApiCall<String> updateArticle(
            @ParamMarker String url,
            @FormField("api_token") String str,
            @FormField("_method") String str2,
            @FormField("title") String str3,
            @FormField("body") String str4,
            @FormField("image") String str5);

    /**
     * Paths have no leading slash, so they are resolved against the client's base address.
     */
    @FormEncoded @HttpPost("api/v1/login")
    ApiCall<Object> login(@FormField("phone") String phone);

    @FormEncoded @HttpPost("api/v1/register")
    ApiCall<Object> register(
            @FormField("phone") String str,
            @FormField("name") String str2,
            @FormField("email") String str3,
            @FormField("promotion_code") String str4);

    @FormEncoded @HttpPost("api/v1/authentication")
    ApiCall<AuthenticationResponse> authenticate(
            @FormField("phone") String str,
            @FormField("code") String str2,
            @FormField("fcm_token") String str3);

    /**
     * Both tokens are sent as form fields.
     */
    @FormEncoded @HttpPost("api/v1/token/refresh")
    ApiCall<Object> refreshToken(
            @FormField("fcm_token") String fcm_token,
            @FormField("api_token") String apiToken);

    /**
     * A GET, so the api_token goes in the query string, not the body.
     */
    @HttpGet("api/v1/logout")
    ApiCall<Object> logout(@QueryParam("api_token") String apiToken);

    /**
     * updateItem and deleteItem have the same signature. They differ only in the url and the
     * _method value the caller passes.
     */
    @FormEncoded @HttpPost
    ApiCall<Object> updateItem(@ParamMarker String url, @FormField("api_token") String str, @FormField("_method") String str2);

    @FormEncoded @HttpPost
    ApiCall<Object> deleteItem(@ParamMarker String url, @FormField("api_token") String str, @FormField("_method") String str2);

    /**
     * Unlike the other form posts, the token comes last here.
     */
    @FormEncoded @HttpPost("api/v1/user/info")
    ApiCall<Object> updateUserInfo(@FormField("name") String str, @FormField("email") String str2, @FormField("birthday") String str3, @FormField("_method") String str4, @FormField("api_token") String str5);

    /**
     * All purchase values go as strings, including purchaseState and purchaseTime.
     */
    @FormEncoded @HttpPost("api/v1/user/order/add")
    ApiCall<OrderResponse> addOrder(
            @FormField("api_token") String str,
            @FormField("orderId") String str2,
            @FormField("purchaseToken") String str3,
            @FormField("developerPayload") String str4,
            @FormField("packageName") String str5,
            @FormField("purchaseState") String str6,
            @FormField("purchaseTime") String str7,
            @FormField("productId") String str8,
            @FormField("hash") String str9);

    /**
     * The only call here that sends no token.
     */
    @HttpGet("api/v1/product/list")
    ApiCall<PlannerDetailResponse> fetchProducts();

    /**
     * Page is an int, so it is always sent and cannot be left out.
     */
    @HttpGet("api/v1/message")
    ApiCall<MessageResponse> fetchMessages(
            @QueryParam("page") int page,
            @QueryParam("api_token") String apiToken);

    @FormEncoded @HttpPost("api/v1/feedback")
    ApiCall<Object> sendFeedback(
            @FormField("api_token") String str,
            @FormField("text") String str2);

    @HttpGet("api/v1/mono/list/help")
    ApiCall<HelpResponse> fetchHelp(@QueryParam("api_token") String apiToken);

    @HttpGet("api/v1/user/access/date")
    ApiCall<AccessDateResponse> fetchAccessDate(@QueryParam("api_token") String apiToken);

    /**
     * Has the same fields as submitDailyJournal but a fixed path and no _method.
     */
    @FormEncoded @HttpPost("api/v1/article/planner")
    ApiCall<String> createPlanner(
            @FormField("thanksGiving") String str,
            @FormField("planToday") String str2,
            @FormField("affirmativeSentence") String str3,
            @FormField("dailyExpenses") String str4,
            @FormField("goodThing") String str5,
            @FormField("workTomorrow") String str6,
            @FormField("image") String str7,
            @FormField("slogan") String str8,
            @FormField("api_token") String str9);

    @FormEncoded @HttpPost("api/v1/article/vision-board")
    ApiCall<String> createVisionBoard(
            @FormField("title") String str,
            @FormField("body") String str2,
            @FormField("image") String str3,
            @FormField("api_token") String str4);

    @HttpGet("api/v1/article/list/planner")
    ApiCall<PlannerResponse> fetchPlanners(
            @QueryParam("page") int page,
            @QueryParam("api_token") String apiToken);

    /**
     * The search calls take a token and a query string but no page.
     */
    @HttpGet("api/v1/article/search/planner")
    ApiCall<PlannerResponse> searchPlanners(
            @QueryParam("api_token") String apiToken,
            @QueryParam("q") String query);

    @HttpGet("api/v1/article/list/motivational")
    ApiCall<MotivationalResponse> fetchMotivationals(
            @QueryParam("page") int page,
            @QueryParam("api_token") String apiToken);

    @HttpGet("api/v1/article/search/motivational")
    ApiCall<MotivationalResponse> searchMotivationals(
            @QueryParam("api_token") String apiToken,
            @QueryParam("q") String query);

    @HttpGet("api/v1/article/list/challenge")
    ApiCall<ChallengeResponse> fetchChallenges(
            @QueryParam("page") int page,
            @QueryParam("api_token") String apiToken);

    @HttpGet("api/v1/article/search/challenge")
    ApiCall<ChallengeResponse> searchChallenges(
            @QueryParam("api_token") String apiToken,
            @QueryParam("q") String query);

    /**
     * Unlike the other list calls, this one takes no page.
     */
    @HttpGet("api/v1/article/list/meditation")
    ApiCall<MeditationResponse> fetchMeditations(
            @QueryParam("api_token") String apiToken);

    @HttpGet("api/v1/article/search/meditation")
    ApiCall<MeditationResponse> searchMeditations(
            @QueryParam("api_token") String apiToken,
            @QueryParam("q") String query);

    @HttpGet("api/v1/article/list/vision-board")
    ApiCall<VisionBoardListResponse> fetchVisionBoardList(
            @QueryParam("page") int page,
            @QueryParam("api_token") String apiToken);

    @HttpGet("api/v1/article/search/vision-board")
    ApiCall<VisionBoardListResponse> searchVisionBoards(
            @QueryParam("api_token") String apiToken,
            @QueryParam("q") String query);
}
