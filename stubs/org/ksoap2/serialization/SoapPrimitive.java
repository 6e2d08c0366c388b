// Stand-in for ksoap2's SoapPrimitive (ksoap2 is not served here), written from the app's callers:
// a reply element's text, which is what toString() gives.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String text;

	SoapPrimitive(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
