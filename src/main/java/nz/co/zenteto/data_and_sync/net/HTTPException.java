/*
 * Checked exception for a non-200 HTTP reply, carrying the status code and the error body that
 * readResponse read.
 */
package nz.co.zenteto.data_and_sync.net;

public class HTTPException extends Exception {

	private int statusCode;
	private String body;
	
	public HTTPException() {
		super();
	}
	
	public String getBody() {
		return body;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public HTTPException(int statusCode, String message, String body) {
		super(message);
		this.statusCode = statusCode;
		this.body = body;
	}
}
