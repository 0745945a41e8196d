package nz.co.zenteto.data_and_sync.net;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * This utility class provides an abstraction layer for sending multipart HTTP
 * POST requests to a web server.
 *
 */
public class MultipartRequest {
    private final String boundary;
    private final String LINE_FEED = "\r\n";
    private HttpURLConnection connection;
    private PrintWriter writer;
    private OutputStream outputStream;
    private String charset;

    /**
     * This constructor initializes a new HTTP POST request with content type
     * is set to multipart/form-data
     */
    public MultipartRequest(String requestURL, String charset, String userAgent) throws IOException {
        this.charset = charset;

        // creates a unique boundary based on time stamp
        boundary = "===" + System.currentTimeMillis() + "===";
        URL url = new URL(requestURL);

        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setUseCaches(false);
        connection.setDoOutput(true); // indicates POST method
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");


        // This connects, so all request properties must be set above this line.
        outputStream = connection.getOutputStream();
        // Autoflush applies only to println and format, so each append below is followed by an
        // explicit flush.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);

    }

    /**
     * Adds a form field to the request
     *
     * @param name
     *            field name
     * @param value
     *            field value
     */
    public void addField(String name, String value) {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append(LINE_FEED);
        writer.append("Content-Type: multipart/form-data; charset=" + charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName
     *            name attribute in <input type="file" name="..." />
     * @param uploadFile
     *            a File to be uploaded
     */
    public void addFile(String fieldName, File uploadFile)
            throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append(
                "Content-Disposition: form-data; name=\"" + fieldName
                        + "\"; filename=\"" + fileName + "\"")
                .append(LINE_FEED);
        writer.append(
                "Content-Type: "
                        + "application/octet-stream")
                .append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The header text must reach outputStream before the raw file bytes are written to it
        // directly, or the two would interleave out of order.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            // Copies the file in chunks of up to 4096 bytes.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // The CRLF ends the file data before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Finishes the request and returns the server response as a single string.
     * @return
     *            String as a response in format according to content type.
     */
    public String finish() throws IOException {
        String response = null;
        writer.append(LINE_FEED).flush();
        writer.append("--" + boundary).append(LINE_FEED);
        writer.close();

        // checks server's status code first
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            // The body is always read as gzip; an uncompressed reply fails here with an
            // IOException.
            GZIPInputStream gzip =  new GZIPInputStream(connection.getInputStream());
            InputStreamReader in = new InputStreamReader(gzip);
            BufferedReader reader = new BufferedReader(in);

            String line = null;
            StringBuilder jsonBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line);
                // Each line gets "\n", so a non-empty response ends with a newline.
                jsonBuilder.append("\n");
            }
            reader.close();
            connection.disconnect();

            response = jsonBuilder.toString();
            jsonBuilder.setLength(0);
        } else {
            throw new IOException("Server returned non-OK status: " + status);
        }

        return response;
    }
}
