/* Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.2 envelope over HttpURLConnection and reads the reply. */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Sends envelope.bodyOut and sets envelope.bodyIn to the result or the Fault. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject call = (SoapObject) envelope.bodyOut;
		// Always writes a SOAP 1.2 envelope and ignores envelope.version, unlike ksoap2, which
		// writes the version the envelope asks for.
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
				+ "\"><v:Header/><v:Body><" + call.name + " xmlns=\"" + call.namespace + "\">");
		for (Map.Entry<String, Object> p : call.properties.entrySet()) {
			x.append('<').append(p.getKey()).append('>').append(p.getValue() == null ? "" : escape(p.getValue().toString()))
					.append("</").append(p.getKey()).append('>');
		}
		x.append("</").append(call.name).append("></v:Body></v:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8"
				+ (soapAction == null ? "" : "; action=\"" + soapAction + "\""));
		try (OutputStream out = conn.getOutputStream()) {
			out.write(x.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		byte[] reply = in == null ? new byte[0] : in.readAllBytes();
		conn.disconnect();

		Object body = null;
		try {
			body = parse(reply);
		} catch (Exception e) {
			if (status == 200) {
				throw new XmlPullParserException("unreadable SOAP reply: " + e);
			}
		}
		if (status != 200 && !(body instanceof SoapFault)) {
			throw new HttpResponseException(status);
		}
		envelope.bodyIn = body;
	}

	private static Object parse(byte[] reply) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		DocumentBuilder builder = f.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		Node body = builder.parse(new ByteArrayInputStream(reply)).getElementsByTagNameNS(ENV, "Body").item(0);
		Element answer = firstElement(body);
		if ("Fault".equals(answer.getLocalName())) {
			return new SoapFault(answer.getElementsByTagNameNS(ENV, "Text").item(0).getTextContent());
		}
		Element result = firstElement(answer);
		// The result text becomes bodyIn directly, empty when the answer has no child; in ksoap2,
		// bodyIn is the answer object and getResponse then gives null.
		return new SoapPrimitive(result == null ? "" : result.getTextContent());
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
