/* Stand-in for ksoap2's HttpResponseException: an HTTP status other than 200 that is not a SOAP Fault. */
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {

	public HttpResponseException(int statusCode) {
		super("HTTP request failed, HTTP status: " + statusCode);
	}
}
