// Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served here), written from the app's callers:
// the SOAP 1.1 version constant, the XSD namespace and the envelope's body fields.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The reply body (a SoapObject) after a call. */
	public Object bodyIn;
	/** The request body (a SoapObject). */
	public Object bodyOut;
	public String encodingStyle;
}
