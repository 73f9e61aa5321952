/* Stand-in for ksoap2's SoapEnvelope: the SOAP version and the bodies sent and received. */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER12 = 120;

	public int version;
	/** the call to send (a SoapObject) */
	public Object bodyOut;
	/** what the reply held: a SoapPrimitive, a SoapFault, or null when no reply was read */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
