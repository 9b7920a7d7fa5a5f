/*
 * Sends a SOAP 1.2 request built by frame() through ksoap2's HttpTransportSE to a JDK HttpServer
 * on a free local port. The server's handler records the request body and Content-Type, then
 * answers with whatever reply and status the test has set. The first test parses what went out
 * with a namespace-aware DOM, checks the addressing headers and message fields, and decrypts the
 * Data it sent and the Data it got back. The second shows that a 500 reply carrying a fault
 * envelope ends up as a SoapFault in bodyIn, while a 404 with a plain body throws an IOException.
 */
package com.lordevo.router.connect.soap.SecurityModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.w3c.dom.Document;

/**
 * The SOAP channel as SendDataFrame builds it and SendData calls it, against a local endpoint.
 */
public class SoapChannelTest {

    private static final String NS = "http://soap-service.example/";
    private static final String ACTION = NS + "IDestFormServiceSec/SendData";
    private static final String WSA = "http://www.w3.org/2005/08/addressing";
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    private HttpServer server;
    private String url;
    /**
     * JUnit makes a new instance for each test, so every test starts at 200; the fault test
     * changes it twice within the same test.
     */
    private int replyStatus = 200;
    /**
     * Read by the handler on each request, so it must be set before call; it is non-null in every
     * test that sends.
     */
    private String reply;
    /**
     * Written on the server's thread and read by the test once call has returned with the
     * response.
     */
    private String received;
    private String receivedContentType;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; it is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/svc", exchange -> {
            // The whole request body is read before any reply is sent, so the handler never
            // answers a request it has only partly read.
            try (InputStream in = exchange.getRequestBody()) {
                received = new String(readAll(in), StandardCharsets.UTF_8);
            }
            receivedContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/soap+xml");
            // A fixed length is sent; in this API a length of 0 would switch to chunked output,
            // and every reply used here is non-empty.
            exchange.sendResponseHeaders(replyStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // frame() copies this url into its To header, so frame must be called only after the
        // server has started.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/svc";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The envelope of SendDataFrame: SOAP 1.2, WS-Addressing Action and To, DestInputMsg(Date, Data). */
    private SoapSerializationEnvelope frame(String date, String data) {
        // Each property carries NS, so Date and Data are written as qualified children; the
        // getElementsByTagNameNS lookups in the first test rely on that.
        SoapObject message = new SoapObject(NS, "DestInputMsg");
        for (String[] property : new String[][]{{"Date", date}, {"Data", data}}) {
            PropertyInfo info = new PropertyInfo();
            info.name = property[0];
            info.type = PropertyInfo.STRING_CLASS;
            info.value = property[1];
            info.namespace = NS;
            message.addProperty(info);
        }
        // VER12 writes the SOAP 1.2 envelope namespace, which is checked against SOAP12 on the
        // parsed request.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(message);
        // WS-Addressing headers: Action repeats the SOAP action passed to call, and To is the
        // endpoint url.
        Element action = new Element().createElement(WSA, "Action");
        action.addChild(Element.TEXT, ACTION);
        Element to = new Element().createElement(WSA, "To");
        to.addChild(Element.TEXT, url);
        envelope.headerOut = new Element[]{action, to};
        envelope.setAddAdornments(false);
        envelope.implicitTypes = false;
        return envelope;
    }

    private HttpTransportSE transport() {
        // The timeout of 1200 * 1000 ms is 1,200,000 ms, which is twenty minutes.
        HttpTransportSE transport = new HttpTransportSE(url, 1200 * 1000);
        // With debug on, the transport keeps requestDump, which is compared with the body the
        // server received.
        transport.debug = true;
        return transport;
    }

    /**
     * Passed to every call; the handler records this Content-Type, and the first test asserts on
     * it.
     */
    private static final List<HeaderProperty> HEADERS = Collections.singletonList(
            new HeaderProperty("Content-Type", "application/soap+xml"));

    @Test
    public void envelopeGoesOutAndReplyComesBack() throws Exception {
        // The key is derived from this date: substring(9) gives "103015" and substring(0, 8) gives
        // "24052024", which yields the same key string EncryptionTest uses.
        String date = "24052024 103015";
        String data = Encryption.convertData("<data messageversion=\"3\"/>",
                date.substring(9) + "ENCRYPTION_KEY_PLACEHOLDER" + date.substring(0, 8), 1, false);
        // The reply's key is derived the same way from the id: "0815" from substring(9) and
        // "25052024" from substring(0, 8), which is the literal used to decrypt the reply.
        String id = "25052024-0815";
        String payload = Encryption.convertData("<response><errorcode>0</errorcode></response>",
                id.substring(9) + "ENCRYPTION_KEY_PLACEHOLDER" + id.substring(0, 8), 1, false);
        // Id comes before Data, so in bodyIn property 0 is the id and property 1 is the encrypted
        // payload.
        reply = "<s:Envelope xmlns:s=\"" + SOAP12 + "\"><s:Header/><s:Body><DestOutputMsg xmlns=\"" + NS
                + "\"><Id>" + id + "</Id><Data>" + payload + "</Data></DestOutputMsg></s:Body></s:Envelope>";
        SoapSerializationEnvelope envelope = frame(date, data);
        HttpTransportSE transport = transport();

        // call posts the envelope and parses the response into envelope.bodyIn.
        transport.call(ACTION, envelope, HEADERS);

        assertEquals("application/soap+xml", receivedContentType);
        // The server received exactly what the transport logged, so nothing changed the body on
        // the way.
        assertEquals(transport.requestDump, received);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document sent = factory.newDocumentBuilder().parse(new ByteArrayInputStream(received.getBytes(StandardCharsets.UTF_8)));
        assertEquals(SOAP12, sent.getDocumentElement().getNamespaceURI());
        assertEquals(ACTION, sent.getElementsByTagNameNS(WSA, "Action").item(0).getTextContent());
        assertEquals(url, sent.getElementsByTagNameNS(WSA, "To").item(0).getTextContent());
        assertEquals(1, sent.getElementsByTagNameNS(NS, "DestInputMsg").getLength());
        assertEquals(date, sent.getElementsByTagNameNS(NS, "Date").item(0).getTextContent());
        String sentData = sent.getElementsByTagNameNS(NS, "Data").item(0).getTextContent();
        assertEquals("<data messageversion=\"3\"/>", Encryption.convertData(sentData,
                date.substring(9) + "ENCRYPTION_KEY_PLACEHOLDER" + date.substring(0, 8), 2, false));

        // A successful reply parses to a SoapObject holding the children of DestOutputMsg.
        SoapObject body = (SoapObject) envelope.bodyIn;
        assertEquals(id, body.getProperty(0).toString());
        assertEquals("<response><errorcode>0</errorcode></response>", Encryption.convertData(
                body.getProperty(1).toString(), "0815ENCRYPTION_KEY_PLACEHOLDER25052024", 2, false));
    }

    @Test
    public void faultComesBackAsSoapFaultAndOtherErrorsThrow() throws Exception {
        // A 500 status carrying a fault envelope is parsed rather than thrown: the fault lands in
        // bodyIn, as the asserts below show.
        replyStatus = 500;
        reply = "<s:Envelope xmlns:s=\"" + SOAP12 + "\"><s:Body><s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code>"
                + "<s:Reason><s:Text xml:lang=\"en\">Service unavailable</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>";
        SoapSerializationEnvelope envelope = frame("24052024 103015", "x");

        transport().call(ACTION, envelope, HEADERS);

        assertTrue(envelope.bodyIn instanceof SoapFault);
        assertEquals("s:Receiver", ((SoapFault) envelope.bodyIn).faultcode);
        assertEquals("Service unavailable", ((SoapFault) envelope.bodyIn).faultstring);

        // A 404 with a body that is not XML cannot be parsed as a fault, so call throws an
        // IOException whose message carries the status code.
        replyStatus = 404;
        reply = "not found";
        try {
            transport().call(ACTION, envelope, HEADERS);
            // This AssertionError is not an IOException, so the catch below lets it through and
            // the test fails if call returns normally.
            throw new AssertionError("no IOException");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop copies 4096-byte chunks until read returns -1 at the end of the stream; an
        // empty body gives an empty array.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
