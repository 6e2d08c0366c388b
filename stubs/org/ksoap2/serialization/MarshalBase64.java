// Stand-in for ksoap2's MarshalBase64 (ksoap2 is not served here), written from the app's callers:
// registering it on an envelope lets byte[] properties go out as base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
