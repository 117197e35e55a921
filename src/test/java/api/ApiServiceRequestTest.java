/*
 * Checks the Retrofit service built by ApiFactory against a local MockWebServer. Each test queues
 * a canned response, calls one endpoint synchronously, then inspects the recorded request and the
 * parsed or raw body. setUp must point the api.base.url property at the server before calling
 * createRetrofit. tearDown clears the property and stops the server, so no later test reaches a
 * dead address.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.ApiFactory;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceRequestTest {
    private final MockWebServer server = new MockWebServer();
    private ApiService service;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before createRetrofit so the built service targets the mock server; the recorded
        // paths asserted below confirm that the base is used.
        System.setProperty("api.base.url", server.url("/").toString());
        service = ApiFactory.createRetrofit().create(ApiService.class);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("api.base.url");
        server.shutdown();
    }

    @Test
    public void relativeUrlResolvesAgainstTheBaseAndParsesTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"data\":{\"single-planner\":{\"slug\":\"p-1\",\"date\":\"1403-01-02\","
                        + "\"sections\":{\"typeId\":\"4\",\"dailyThanks\":[\"a\",\"b\"]}}}}"));
        // A path without a leading slash resolves under the base, so the query string passes
        // through untouched, and the hyphenated JSON key still maps to getSinglePlanner.
        PlannerResponse body = service.fetchUrl("api/v1/article/p-1?api_token=t").execute().body();
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/api/v1/article/p-1?api_token=t", request.getPath());
        assertEquals("p-1", body.getData().getSinglePlanner().getSlug());
        assertEquals("4", body.getData().getSinglePlanner().getSections().getTypeId());
        assertEquals(2, body.getData().getSinglePlanner().getSections().getDailyThanks().size());
    }

    @Test
    public void formPostsCarryMethodAndTokenAndStringsComeBackRaw() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"vision-board\":{\"slug\":\"v\"}}}"));
        // The arguments become form fields in the order asserted below, and the empty image
        // argument still goes out as an empty image= field.
        String raw = service.updateArticle("api/v1/article/v", "tok", "PATCH", "t", "b", "").execute().body();
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/v1/article/v", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("api_token=tok&_method=PATCH&title=t&body=b&image=", request.getBody().readUtf8());
        // With a String return type, the body comes back as unparsed text.
        assertEquals("{\"data\":{\"vision-board\":{\"slug\":\"v\"}}}", raw);
    }

    @Test
    public void getsSendTheTokenInTheQuery() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"status\":1,\"accessDate\":\"2099-12-31\"}}"));
        AccessDateResponse body = service.fetchAccessDate("tok").execute().body();
        assertEquals("/api/v1/user/access/date?api_token=tok", server.takeRequest().getPath());
        assertEquals(1, body.getData().getStatus());
        assertEquals("2099-12-31", body.getData().getAccessDate());

        // A non-2xx reply still executes without throwing; the error JSON is then read from
        // errorBody rather than body.
        server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"data\":{\"message\":\"no\"}}"));
        retrofit2.Response<PlannerResponse> refused = service.searchPlanners("tok", "1403/01/02").execute();
        // The slashes in the q value are sent percent-encoded as %2F.
        assertEquals("/api/v1/article/search/planner?api_token=tok&q=1403%2F01%2F02",
                server.takeRequest().getPath());
        assertEquals(403, refused.code());
        assertEquals("{\"data\":{\"message\":\"no\"}}", refused.errorBody().string());
    }
}
