package nz.co.zenteto.data_and_sync.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0, Paths.get("stubs/server/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void postedFormIsAnsweredWithTheBodyOf200() throws Exception {
        HttpRequest request = new HttpRequest("test-agent");
        request.setUrl(server.baseUrl() + "/api-v1/user/register");
        HttpURLConnection connection = request.post(Arrays.asList(
                new RequestParam("secure_key", "key"), new RequestParam("language", "en-NZ")));

        JSONObject body = new JSONObject(HttpRequest.readResponse(connection));

        assertTrue(body.getLong("user_id") > 0);
        assertEquals(server.sessionKey(body.getLong("user_id")), body.getString("session_key"));
    }

    @Test
    public void otherStatusRaisesHttpExceptionWithTheErrorBody() throws Exception {
        HttpRequest request = new HttpRequest("test-agent");
        request.setUrl(server.baseUrl() + "/api-v1/user/register");
        HttpURLConnection connection = request.post(Arrays.asList(new RequestParam("language", "en-NZ")));

        HTTPException error = assertThrows(HTTPException.class, () -> HttpRequest.readResponse(connection));

        assertEquals(403, error.getStatusCode());
        assertTrue(error.getBody().contains("INVALID_KEY"));
    }
}
