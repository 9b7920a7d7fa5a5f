/*
 * Stand-in for the app's form server (the SOAP 1.2 service DestFormServiceSec.svc, which can't be
 * had here), as its own program on 127.0.0.1 only:
 *
 *   java -cp <classes> stubs.server.FormServiceServer <port> <data folder> [<store folder>]
 *
 * POST <any path ending in .svc>: a SOAP 1.2 envelope whose body element DestInputMsg holds Date
 * ("ddMMyyyy hhmmss") and Data (the request XML, encrypted by the app's Encryption with the key
 * Date[9..] + "ENCRYPTION_KEY_PLACEHOLDER" + Date[0..8]). The reply body element DestOutputMsg
 * holds Date (the reply's own id, same format) and Data (the <response> XML encrypted with the key
 * built the same way from that id). A request that can't be read or decrypted gets a SOAP fault.
 * GET on such a path answers 200 (the Settings screen's connection test). FormService does the
 * work of each function.
 */
package stubs.server;

import com.lordevo.router.connect.soap.SecurityModule.Encryption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class FormServiceServer {

    private static final String NAMESPACE = "http://soap-service.example/";
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String WSA = "http://www.w3.org/2005/08/addressing";
    private static final String ACTION = NAMESPACE + "IDestFormServiceSec/SendData";
    private static final String KEY_TEXT = "ENCRYPTION_KEY_PLACEHOLDER";
    private static final String ID_FORMAT = "ddMMyyyy hhmmss";

    private final HttpServer server;
    private final FormService service;

    /**
     * @param port       port on 127.0.0.1 (0 picks a free one)
     * @param dataDir    folder with accounts.properties and verification/
     * @param storeDir   folder the uploads and pens.properties are written to
     */
    public FormServiceServer(int port, File dataDir, File storeDir) throws IOException {
        service = new FormService(dataDir, storeDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
        FormService.log("listening on http://127.0.0.1:" + getPort() + "/XPLSWCF_Service/service/DestFormServiceSec.svc");
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: FormServiceServer <port> <data folder> [<store folder>]");
            System.exit(2);
        }
        File dataDir = new File(args[1]);
        File storeDir = args.length > 2 ? new File(args[2]) : dataDir;
        new FormServiceServer(Integer.parseInt(args[0]), dataDir, storeDir).start();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith(".svc")) {
                send(exchange, 404, "text/plain", "Not found: " + path);
            } else if (exchange.getRequestMethod().equals("GET")) {
                send(exchange, 200, "text/plain", "DestFormServiceSec: POST SOAP 1.2 SendData requests here.");
            } else if (exchange.getRequestMethod().equals("POST")) {
                soapCall(exchange);
            } else {
                send(exchange, 405, "text/plain", "Method not allowed");
            }
        } finally {
            exchange.close();
        }
    }

    private void soapCall(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Element message;
        try {
            Document envelope = parse(new InputSource(new ByteArrayInputStream(body)));
            Element soapBody = child(envelope.getDocumentElement(), SOAP12, "Body");
            Element header = child(envelope.getDocumentElement(), SOAP12, "Header");
            Element action = header == null ? null : child(header, WSA, "Action");
            if (action != null && !action.getTextContent().trim().equals(ACTION)) {
                fault(exchange, "Sender", "Unknown action: " + action.getTextContent().trim());
                return;
            }
            message = soapBody == null ? null : child(soapBody, NAMESPACE, "DestInputMsg");
        } catch (Exception e) {
            fault(exchange, "Sender", "Not a SOAP 1.2 envelope: " + e.getMessage());
            return;
        }
        Element date = message == null ? null : child(message, null, "Date");
        Element data = message == null ? null : child(message, null, "Data");
        if (date == null || data == null || date.getTextContent().trim().length() < 9) {
            fault(exchange, "Sender", "DestInputMsg with Date and Data expected");
            return;
        }
        String plain = Encryption.convertData(data.getTextContent(), key(date.getTextContent().trim()), 2, false);
        Document request;
        try {
            request = plain == null ? null : parse(new InputSource(new StringReader(plain)));
        } catch (Exception e) {
            request = null;
        }
        if (request == null || !request.getDocumentElement().getTagName().equals("data")) {
            fault(exchange, "Sender", "Data could not be decrypted");
            return;
        }

        String response = service.handle(request);
        String id = new SimpleDateFormat(ID_FORMAT, Locale.US).format(new Date());
        String encrypted = Encryption.convertData(response, key(id), 1, false);
        send(exchange, 200, "application/soap+xml; charset=utf-8",
                "<s:Envelope xmlns:s=\"" + SOAP12 + "\" xmlns:a=\"" + WSA + "\">"
                        + "<s:Header><a:Action>" + ACTION + "Response</a:Action></s:Header>"
                        + "<s:Body><DestOutputMsg xmlns=\"" + NAMESPACE + "\">"
                        + "<Date>" + id + "</Date><Data>" + encrypted + "</Data>"
                        + "</DestOutputMsg></s:Body></s:Envelope>");
    }

    /** The channel key: the part after index 9 (time), the fixed text, the first 8 characters (date). */
    private static String key(String id) {
        return id.substring(9) + KEY_TEXT + id.substring(0, 8);
    }

    private static void fault(HttpExchange exchange, String code, String reason) throws IOException {
        FormService.log("SOAP fault: " + reason);
        send(exchange, 500, "application/soap+xml; charset=utf-8",
                "<s:Envelope xmlns:s=\"" + SOAP12 + "\"><s:Body><s:Fault>"
                        + "<s:Code><s:Value>s:" + code + "</s:Value></s:Code>"
                        + "<s:Reason><s:Text xml:lang=\"en\">" + FormService.escape(reason) + "</s:Text></s:Reason>"
                        + "</s:Fault></s:Body></s:Envelope>");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Document parse(InputSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        return builder.parse(source);
    }

    /** The first child element with that local name and namespace (any namespace for null), or null. */
    private static Element child(Element parent, String namespace, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getLocalName())
                    && (namespace == null || namespace.equals(node.getNamespaceURI()))) {
                return (Element) node;
            }
        }
        return null;
    }
}
