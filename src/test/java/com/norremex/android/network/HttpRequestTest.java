/*
 * Robolectric tests send real requests through HttpRequest to the test API server and check both
 * sides: the parameters, host and method the server recorded, and which of the handler's two
 * callbacks got the answer. A recorder handler stores the response or the message in fields, and
 * each test waits until one of them is set.
 */
package com.norremex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norremex.android.TestSupport;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.standin.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private ApiServer server;
    /**
     * Set by the recorder's callbacks; a test waits until either is non-null.
     */
    private String success;
    private String error;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Each callback stores what it receives, so the test can assert afterwards which path ran.
     */
    private HttpResponseHandler recorder() {
        return new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                success = response;
            }

            @Override
            public void onError(String message) {
                error = message;
            }
        };
    }

    @Test
    public void postParametersReachTheServerAndTheAnswerReachesTheHandler() throws Exception {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.addParam("tokenId", "push-token-1");
        request.addParam("uno", "1001");
        request.addParam("notificationYn", "Y");
        request.addParam("marketingYn", "N");
        request.start("https://api.app.example/api/v1/push/on", HttpRequest.RequestMethod.SEND_POST, recorder());
        // Polls until either callback has fired.
        TestSupport.waitFor("answer", () -> success != null || error != null);

        assertNull(error);
        // The body must parse as a BaseResponse whose result checks as success.
        assertEquals(true, VGsonParser.checkResult(VGsonParser.parse(success, BaseResponse.class)));
        ApiServer.Request received = server.last("/api/v1/push/on");
        // The server also records the host the request was addressed to.
        assertEquals("api.app.example", received.host);
        assertEquals("POST", received.method);
        assertEquals("1001", received.param("uno"));
        // The push table is keyed by token id, and the stored marketing flag must be the N that
        // was sent.
        assertEquals("N", server.db.getAsJsonObject("push").getAsJsonObject("push-token-1").get("marketingYn").getAsString());
    }

    @Test
    public void getSendsItsParametersInTheQuery() throws Exception {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.addParam("page", "1");
        request.start("https://api.shortclip.example/api/v2/main", HttpRequest.RequestMethod.SEND_GET, recorder());
        TestSupport.waitFor("answer", () -> success != null || error != null);

        assertEquals("GET", server.last("/api/v2/main").method);
        assertEquals("1", server.last("/api/v2/main").param("page"));
    }

    @Test
    public void anAnswerOtherThan200ReachesOnError() throws Exception {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.start("https://api.app.example/api/v1/no/such/endpoint", HttpRequest.RequestMethod.SEND_POST, recorder());
        TestSupport.waitFor("answer", () -> success != null || error != null);

        assertNull(success);
        // An unknown endpoint answers with a status other than 200, and the handler receives the
        // app's network-error string, not the body.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.norremex.android.R.string.network_error_request_signal), error);
    }
}
