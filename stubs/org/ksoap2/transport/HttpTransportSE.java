// Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served here), written from the app's
// callers: POSTs the envelope as SOAP 1.1 and reads the reply into envelope.bodyIn. The system
// property soap.url, when set, is where every call goes instead of the URL given. Like a socket on
// Android, it first reports the network use to the thread's StrictMode policy.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		dalvik.system.BlockGuard.getThreadPolicy().onNetwork();
		byte[] data = envelope.writeRequest().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("soap.url", url)).openConnection();
		try {
			c.setConnectTimeout(20000);
			c.setReadTimeout(20000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			c.setFixedLengthStreamingMode(data.length);
			try (OutputStream out = c.getOutputStream()) {
				out.write(data);
			}
			int status = c.getResponseCode();
			try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
				envelope.readResponse(in, status);
			}
		} finally {
			c.disconnect();
		}
	}
}
