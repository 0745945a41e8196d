/*
 * Name and value pair that HttpRequest encodes into URL query strings and POST form bodies.
 */
package nz.co.zenteto.data_and_sync.net;

public class RequestParam {
	private String name;
	private String value;

	public RequestParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
}
