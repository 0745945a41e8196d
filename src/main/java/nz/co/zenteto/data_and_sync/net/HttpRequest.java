/*
 * Opens HttpURLConnections, wrapped by Firebase Performance instrumentation, for GET or
 * form-encoded POST calls. Callers set the base URL, optionally extend it and add query
 * parameters, then call get or post; the query string is assembled only when the connection opens,
 * so parameters added afterwards are not sent. The static readResponse then turns a 200 reply into
 * text, any other status into HTTPException, and disconnects.
 */
package nz.co.zenteto.data_and_sync.net;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HttpRequest {

	/**
	 * Copied onto each connection after User-Agent and Accept, so a same-named entry replaces
	 * them.
	 */
	private List<Header> headers;
    private String baseUrl;
    /**
     * Query parameters for the URL, separate from the body list passed to post.
     */
    private List<RequestParam> params;
    /**
     * Sent only when non-null; the no-argument constructor leaves it null.
     */
    private String userAgent = null;

    public HttpRequest(String userAgent) {
        headers = new ArrayList<>();
        params = new ArrayList<>();

		this.userAgent = userAgent;
    }

    public HttpRequest() {
		headers = new ArrayList<>();
		params = new ArrayList<>();
    }

    /**
     * Puts '?' before the first parameter and '&' before each later one, encoding values but not
     * names: base 'api/x' with a=1 and b='x y' gives 'api/x?a=1&b=x+y'. With no parameters the
     * base is returned unchanged.
     */
    private String buildUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl);

        try {
            boolean first = true;
            Iterator<RequestParam> iterator = params.iterator();
            while (iterator.hasNext()) {
                RequestParam param = iterator.next();
                if (first) {
                    urlBuilder.append("?");
                    urlBuilder.append(param.getName());
                    urlBuilder.append("=");
                    urlBuilder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    first = false;
                } else {
                    urlBuilder.append("&");
                    urlBuilder.append(param.getName());
                    urlBuilder.append("=");
                    urlBuilder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlBuilder.toString();
    }

    private HttpURLConnection openConnection(String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(buildUrl()).openConnection());
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000); // milliseconds
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Only GET leaves output disabled, so any other method can write a body.
        connection.setDoOutput(!(method.equals("GET")));
        connection.setRequestMethod(method);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Accept", "application/json");

        //add headers if any
        for (int i = 0; i < headers.size(); i++) {
            Header header = headers.get(i);
            connection.setRequestProperty(header.getName(), header.getValue());
        }
        return connection;
    }

    /**
     * Unlike buildUrl, names are encoded too; an empty list gives an empty body.
     */
    private String encodeParams(List<RequestParam> params) throws UnsupportedEncodingException {
        StringBuilder postData = new StringBuilder();
        boolean first = true;
        for (RequestParam p : params) {
            if (first)
                first = false;
            else
                postData.append("&");

            postData.append(URLEncoder.encode(p.getName(), "UTF-8"));
            postData.append("=");
            postData.append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return postData.toString();
    }

    public static String readResponse(HttpURLConnection connection) throws IOException, HTTPException {
        try {
            // Only 200 counts as success, so 201 or 204 also raise HTTPException.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(connection.getInputStream());
            } else {
				Log.v("HTTP ERROR:", connection.getResponseMessage());
				throw new HTTPException(connection.getResponseCode(), connection.getResponseMessage(), readStream(connection.getErrorStream()));
            }

        } finally {
            connection.disconnect();
        }
    }

    /**
     * readLine strips terminators and lines are joined with nothing between, so multi-line replies
     * come back as one line; a null stream, as getErrorStream can return, yields an empty string.
     */
    private static String readStream(InputStream in) throws IOException {
        String reply = "";
        BufferedReader reader = null;
        try {
            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    reply += line;
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return reply;
    }

    // adds a query parameter to the request URL
    public void addHeader(String name, String value) {
        // The pair goes into params and reaches the server only through buildUrl at the next get
        // or post.
        params.add(new RequestParam(name, value));
    }

    public void appendPath(String path) {
        // Call after setUrl; 'v1' on base 'api' gives 'api/v1'.
        baseUrl = baseUrl + "/" + path;
    }

    public HttpURLConnection get() throws IOException {
        return openConnection("GET");
    }

    /**
     * getOutputStream connects, so every header must be set in openConnection first. The writer
     * is flushed before the stream is closed. The response is read only in readResponse.
     */
    public HttpURLConnection post(List<RequestParam> params) throws IOException {
        // This params argument becomes the body, while the params field still fills the URL query
        // string.
        HttpURLConnection connection = openConnection("POST");

        // Send post request
        OutputStream out =null;
        BufferedWriter writer = null;
        try {
            out = connection.getOutputStream();
            writer = new BufferedWriter(
                    new OutputStreamWriter(out, StandardCharsets.UTF_8));
            writer.write(encodeParams(params));
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
            if(out !=null) {
                out.close();
            }
        }

        return connection;
    }

    /**
     * Replaces the base, discarding paths from appendPath; query parameters are kept.
     */
    public void setUrl(String _url) {
        baseUrl = _url;
    }

    private class Header {

		String name;
		String value;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
