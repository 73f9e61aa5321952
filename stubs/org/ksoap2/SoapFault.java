/* Stand-in for ksoap2's SoapFault: a SOAP Fault reply, its reason as the message. */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public SoapFault(String reason) {
		super(reason);
	}
}
