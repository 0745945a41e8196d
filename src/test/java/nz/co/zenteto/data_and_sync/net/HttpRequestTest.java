/*
 * Sends real HTTP posts through HttpRequest to the register endpoint of the rule's backend. It
 * checks how readResponse turns the answer into a body string or an HTTPException.
 */
package nz.co.zenteto.data_and_sync.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.host.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void postedFormIsAnsweredWithTheBodyOf200() throws Exception {
        HttpRequest request = new HttpRequest("test-agent");
        request.setUrl(ApiUrls.getBaseUrl() + "/api-v1/user/register");
        HttpURLConnection connection = request.post(Arrays.asList(
                new RequestParam("secure_key", "key"), new RequestParam("language", "en-NZ")));

        // On 200, readResponse returns the body text; the new user id is checked against the
        // session key the server keeps for that user.
        JSONObject body = new JSONObject(HttpRequest.readResponse(connection));

        assertTrue(body.getLong("user_id") > 0);
        assertEquals(backend.server().sessionKey(body.getLong("user_id")), body.getString("session_key"));
    }

    @Test
    public void otherStatusRaisesHttpExceptionWithTheErrorBody() throws Exception {
        HttpRequest request = new HttpRequest("test-agent");
        request.setUrl(ApiUrls.getBaseUrl() + "/api-v1/user/register");
        // Without secure_key the server answers 403, and readResponse throws an HTTPException that
        // holds both the status and the error body, instead of returning the body.
        HttpURLConnection connection = request.post(Arrays.asList(new RequestParam("language", "en-NZ")));

        HTTPException error = assertThrows(HTTPException.class, () -> HttpRequest.readResponse(connection));

        assertEquals(403, error.getStatusCode());
        assertTrue(error.getBody().contains("INVALID_KEY"));
    }
}
