// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served here), written from the
// app's callers: holds the request object, writes it as a SOAP 1.1 envelope and reads the reply
// body into bodyIn (elements with elements -> SoapObject "anyType", text -> SoapPrimitive,
// empty -> empty SoapObject "anyType").
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request as XML text (used by the transport). */
	public String writeRequest() throws IOException {
		SoapObject o = (SoapObject) bodyOut;
		String p = dotNet ? "" : "n0:";
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(ENV)
				.append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"")
				.append(XSD).append("\"><soap:Body><").append(p).append(o.name)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(esc(o.namespace)).append("\">");
		for (int i = 0; i < o.names.size(); i++) {
			String n = o.names.get(i);
			Object v = o.values.get(i);
			if (v == null) {
				s.append('<').append(n).append(" />");
				continue;
			}
			String text;
			if (v instanceof byte[]) {
				if (!base64) throw new IOException("Cannot serialize byte[] property " + n + " (MarshalBase64 not registered)");
				text = Base64.getEncoder().encodeToString((byte[]) v);
			} else {
				text = esc(String.valueOf(v));
			}
			s.append('<').append(n).append('>').append(text).append("</").append(n).append('>');
		}
		return s.append("</").append(p).append(o.name).append("></soap:Body></soap:Envelope>").toString();
	}

	/** Reads an HTTP reply into bodyIn; a Fault, unreadable XML or an HTTP error throws. */
	public void readResponse(InputStream in, int status) throws IOException {
		Element first = null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = child(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
			first = body == null ? null : child(body, null);
		} catch (Exception e) {
			if (status < 400) throw new IOException("Unreadable SOAP reply: " + e, e);
		}
		if (first != null && ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
			Element fs = child(first, "faultstring");
			throw new IOException("SOAP Fault: " + (fs == null ? first.getTextContent() : fs.getTextContent()));
		}
		if (status >= 400) throw new IOException("HTTP error " + status);
		if (first == null) throw new IOException("SOAP reply without a Body element");
		SoapObject o = new SoapObject(first.getNamespaceURI(), first.getLocalName());
		fill(o, first);
		bodyIn = o;
	}

	private static void fill(SoapObject o, Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element c = (Element) n;
			Object v;
			if (child(c, null) != null) {
				SoapObject so = new SoapObject(XSD, "anyType");
				fill(so, c);
				v = so;
			} else if (c.getTextContent().length() > 0) {
				v = new SoapPrimitive(c.getTextContent());
			} else {
				v = new SoapObject(XSD, "anyType");
			}
			o.addProperty(c.getLocalName(), v);
		}
	}

	/** First child element, with that local name when name is not null. */
	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) return (Element) n;
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
