/*
 * Stand-in for the app's form server (the SOAP service DestFormServiceSec, method SendData, which
 * can't be had here): the nine functions of its plain request XML and the state behind them.
 * FormServiceServer carries it over HTTP; this class gets the decrypted <data> request and gives
 * back the <response> text.
 *
 * State: user accounts from <data folder>/accounts.properties (read again on every request),
 * login sessions by guid (in memory), upload transfers by guid (in memory), pen PIN codes
 * (<store folder>/pens.properties), uploaded files and transaction XML
 * (<store folder>/uploads/<deviceid>/), pen encryption certificates (<data folder>/<file> named
 * by the account), verification definitions served from
 * <data folder>/verification/ (verification.properties, desc/<appkey>_<userwait>.xml,
 * lookup/<key>.xml).
 *
 * Error codes: 101 unknown guid, 110 client locked, 120 account locked, 140 bad user name or
 * password, 155 device not assigned to the user, 170 guid expired, 180 notary details or a notary
 * login needed for the document, 190 wrong notary PIN, 300 malformed request (the app shows its
 * message).
 */
package stubs.server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class FormService {

    static final int OK = 0;
    static final int INCORRECT_USER_GUID = 101;
    static final int CLIENT_LOCKED = 110;
    static final int USER_ACCOUNT_LOCKED = 120;
    static final int INVALID_LOGIN_OR_PASSWORD = 140;
    static final int DEVICE_NOT_ASSIGNED = 155;
    static final int USER_GUID_EXPIRED = 170;
    static final int NOTARY_DETAILS_REQUIRED = 180;
    static final int INVALID_NOTARY_PIN = 190;
    static final int BAD_REQUEST = 300;

    private static final long DEFAULT_SESSION_SECONDS = 1800;
    private static final String PEN_PIN_OFF = "0000";

    private final File dataDir;
    private final File storeDir;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    /** A logged-in user on one device. */
    private static class Session {
        final String user;
        final String deviceId;
        long lastUsed;

        Session(String user, String deviceId, long lastUsed) {
            this.user = user;
            this.deviceId = deviceId;
            this.lastUsed = lastUsed;
        }
    }

    /** The transfer of a device's files, opened by startsendfilepacket, closed by the transaction XML. */
    private static class Upload {
        final String deviceId;
        final File dir;
        final Map<String, UploadFile> files = new HashMap<>();
        UploadFile current;

        Upload(String deviceId, File dir) {
            this.deviceId = deviceId;
            this.dir = dir;
        }
    }

    /** One file being assembled from its packets. */
    private static class UploadFile {
        final String name;
        final int maxPackets;
        final int blockSize;
        final long fileSize;
        final BitSet received = new BitSet();
        final File part;
        boolean finished;

        UploadFile(String name, int maxPackets, int blockSize, long fileSize, File dir) {
            this.name = name;
            this.maxPackets = maxPackets;
            this.blockSize = blockSize;
            this.fileSize = fileSize;
            this.part = new File(dir, name + ".part");
        }

        /** The first packet not yet received, or -1 when all are in. */
        int firstMissing() {
            int missing = received.nextClearBit(0);
            return missing < maxPackets ? missing : -1;
        }
    }

    /** An answer the request can't go past. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public FormService(File dataDir, File storeDir) {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
    }

    /**
     * Runs one request and returns the plain <response> XML.
     *
     * @param request the decrypted <data> document
     */
    public synchronized String handle(Document request) {
        String function = text(request, "function");
        StringBuilder reply = new StringBuilder();
        try {
            Properties accounts = loadAccounts();
            if ("validateuserondevice".equals(function)) {
                validateUserOnDevice(request, accounts, reply);
            } else if ("checkconnection".equals(function)) {
                checkConnection(request, accounts, reply);
            } else if ("logoutuserfromdevice".equals(function)) {
                logoutUserFromDevice(request, accounts);
            } else if ("updatepenpincode".equals(function)) {
                updatePenPinCode(request, accounts);
            } else if ("getmobileverificationupdates".equals(function)) {
                getMobileVerificationUpdates(request, accounts, reply);
            } else if ("startsendfilepacket".equals(function)) {
                startSendFilePacket(request, accounts, reply);
            } else if ("sendfilepacket".equals(function)) {
                sendFilePacket(request, reply);
            } else if ("finishsendfilepacket".equals(function)) {
                finishSendFilePacket(request);
            } else if ("sendtransactionxmlfile".equals(function)) {
                sendTransactionXmlFile(request);
            } else {
                throw new Refusal(BAD_REQUEST, "Unknown function: " + function);
            }
            return "<response><errorcode>" + OK + "</errorcode><message></message>" + reply + "</response>";
        } catch (Refusal refusal) {
            log(function + " -> " + refusal.code + " " + refusal.getMessage());
            return "<response><errorcode>" + refusal.code + "</errorcode><message>" + escape(refusal.getMessage())
                    + "</message></response>";
        } catch (IOException e) {
            log(function + " -> " + e);
            return "<response><errorcode>" + BAD_REQUEST + "</errorcode><message>" + escape("Server storage error: "
                    + e.getMessage()) + "</message></response>";
        }
    }

    // ------------------------------------------------------------------ login, sessions

    private void validateUserOnDevice(Document request, Properties accounts, StringBuilder reply) throws Refusal, IOException {
        String user = text(request, "username");
        String password = accounts.getProperty("user." + user + ".password");
        if (password == null || !password.equals(text(request, "password"))) {
            throw new Refusal(INVALID_LOGIN_OR_PASSWORD, "Invalid login or password");
        }
        checkLocks(accounts, user);
        String deviceId = text(request, "deviceid");
        if (!phones(accounts, user).contains(deviceId)) {
            throw new Refusal(DEVICE_NOT_ASSIGNED, "This device (" + deviceId + ") is not assigned to " + user);
        }
        // One user per device: a new login ends the device's earlier sessions.
        sessions.values().removeIf(s -> s.deviceId.equals(deviceId));
        String guid = UUID.randomUUID().toString();
        sessions.put(guid, new Session(user, deviceId, System.currentTimeMillis()));
        log("login " + user + " on " + deviceId + " -> " + guid);
        reply.append("<userguid>").append(guid).append("</userguid>");
        appendExtraData(reply, "<login><notary>" + isNotary(accounts, user) + "</notary>" + certData(accounts, user) + "</login>");
    }

    /**
     * The account's pen encryption data (user.<name>.pencert: a PEM certificate file in the data
     * folder), in the order the app reads it: the certificate, its public key (Base64) and the
     * serial number with which the pen removes it. Nothing for an account without one.
     */
    private String certData(Properties accounts, String user) throws IOException {
        String name = accounts.getProperty("user." + user + ".pencert", "").trim();
        if (name.isEmpty()) {
            return "";
        }
        File file = new File(dataDir, name);
        try (InputStream in = new FileInputStream(file)) {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            return "<certdata><cert>" + read(file).trim() + "</cert><key>"
                    + Base64.getEncoder().encodeToString(certificate.getPublicKey().getEncoded()) + "</key><remove>"
                    + certificate.getSerialNumber() + "</remove></certdata>";
        } catch (CertificateException e) {
            throw new IOException(name + ": " + e.getMessage());
        }
    }

    private void checkConnection(Document request, Properties accounts, StringBuilder reply) throws Refusal {
        Session session = currentSession(request, accounts);
        checkLocks(accounts, session.user);
        appendExtraData(reply, "<notary>" + isNotary(accounts, session.user) + "</notary>");
    }

    private void logoutUserFromDevice(Document request, Properties accounts) throws Refusal {
        Session session = currentSession(request, accounts);
        sessions.values().remove(session);
        log("logout " + session.user + " from " + session.deviceId);
    }

    /**
     * The session named by <userguid>, or without one the session of the device in <deviceid>.
     */
    private Session currentSession(Document request, Properties accounts) throws Refusal {
        String guid = text(request, "userguid");
        if (guid.isEmpty()) {
            String deviceId = text(request, "deviceid");
            for (Map.Entry<String, Session> entry : sessions.entrySet()) {
                if (entry.getValue().deviceId.equals(deviceId)) {
                    guid = entry.getKey();
                }
            }
        }
        return session(guid, accounts);
    }

    private Session session(String guid, Properties accounts) throws Refusal {
        Session session = sessions.get(guid);
        if (session == null || accounts.getProperty("user." + session.user + ".password") == null) {
            sessions.remove(guid);
            throw new Refusal(INCORRECT_USER_GUID, "Incorrect user guid, please log in");
        }
        long now = System.currentTimeMillis();
        long seconds = Long.parseLong(accounts.getProperty("session.seconds", "" + DEFAULT_SESSION_SECONDS).trim());
        if (now - session.lastUsed > seconds * 1000) {
            sessions.remove(guid);
            throw new Refusal(USER_GUID_EXPIRED, "User guid expired, please log in");
        }
        session.lastUsed = now;
        return session;
    }

    private void checkLocks(Properties accounts, String user) throws Refusal {
        String client = accounts.getProperty("user." + user + ".client", "").trim();
        if (Boolean.parseBoolean(accounts.getProperty("client." + client + ".locked", "false").trim())) {
            throw new Refusal(CLIENT_LOCKED, "The client " + client + " is locked");
        }
        if (Boolean.parseBoolean(accounts.getProperty("user." + user + ".locked", "false").trim())) {
            throw new Refusal(USER_ACCOUNT_LOCKED, "The user account " + user + " is locked");
        }
    }

    // ------------------------------------------------------------------ pen PIN codes

    private void updatePenPinCode(Document request, Properties accounts) throws Refusal, IOException {
        Session session = session(text(request, "userguid"), accounts);
        checkLocks(accounts, session.user);
        String pen = text(request, "deviceid");
        String pin = text(request, "pincode");
        if (pen.isEmpty() || pen.equals("null")) {
            throw new Refusal(BAD_REQUEST, "No pen given");
        }
        if (!pin.matches("\\d{4}")) {
            throw new Refusal(BAD_REQUEST, "A pen PIN code has four digits");
        }
        File file = new File(storeDir, "pens.properties");
        Properties pens = load(file);
        if (pin.equals(PEN_PIN_OFF)) {
            pens.remove(pen + ".pincode");
            pens.remove(pen + ".user");
        } else {
            pens.setProperty(pen + ".pincode", pin);
            pens.setProperty(pen + ".user", session.user);
        }
        storeDir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            pens.store(out, "Pen PIN codes: <pen>.pincode, <pen>.user");
        }
        log("pen " + pen + " PIN " + (pin.equals(PEN_PIN_OFF) ? "off" : "set") + " by " + session.user);
    }

    // ------------------------------------------------------------------ verification updates

    /**
     * Answers in the format GetMobileVerificationUpdatesAsync reads: extradata
     * <verificationupdates appversion=".." printversion=".."> with <app key start end/> for every
     * page range of the applications the phone's client sees (sent when the device's application
     * version is older than verification.properties' appversion), and <descriptor appkey userwait>
     * and <lookup key> holding the files' XML as text (sent when its print version is older than
     * printversion). An up-to-date device gets an empty element.
     */
    private void getMobileVerificationUpdates(Document request, Properties accounts, StringBuilder reply)
            throws Refusal, IOException {
        String client = accounts.getProperty("user." + assignedUser(accounts, text(request, "telephonenumber"))
                + ".client", "").trim();
        long appVersion = longNumber(request, "currentappversion");
        long printVersion = longNumber(request, "currentprintversion");
        File dir = new File(dataDir, "verification");
        Properties definitions = load(new File(dir, "verification.properties"));
        long serverAppVersion = Long.parseLong(definitions.getProperty("appversion", "0").trim());
        long serverPrintVersion = Long.parseLong(definitions.getProperty("printversion", "0").trim());

        // The applications this client sees: app.<key>.ranges, limited by app.<key>.client when set.
        List<Integer> appKeys = new ArrayList<>();
        for (String name : definitions.stringPropertyNames()) {
            if (name.matches("app\\.\\d+\\.ranges")) {
                String key = name.substring(4, name.length() - 7);
                String appClient = definitions.getProperty("app." + key + ".client", "").trim();
                if (appClient.isEmpty() || appClient.equals(client)) {
                    appKeys.add(Integer.parseInt(key));
                }
            }
        }
        Collections.sort(appKeys);

        StringBuilder updates = new StringBuilder("<verificationupdates");
        boolean sendApps = appVersion < serverAppVersion;
        boolean sendLayouts = printVersion < serverPrintVersion;
        if (sendApps) {
            updates.append(" appversion=\"").append(serverAppVersion).append('"');
        }
        if (sendLayouts) {
            updates.append(" printversion=\"").append(serverPrintVersion).append('"');
        }
        updates.append('>');
        if (sendApps) {
            for (int key : appKeys) {
                for (String range : definitions.getProperty("app." + key + ".ranges").split(",")) {
                    String[] ends = range.trim().split("-");
                    if (ends.length != 2) {
                        throw new IOException("verification.properties: bad range \"" + range.trim() + "\" of app " + key);
                    }
                    updates.append("<app key=\"").append(key).append("\" start=\"").append(ends[0].trim())
                            .append("\" end=\"").append(ends[1].trim()).append("\"/>");
                }
            }
        }
        if (sendLayouts) {
            for (int key : appKeys) {
                for (String userWait : new String[]{"true", "false"}) {
                    File descriptor = new File(dir, "desc/" + key + "_" + userWait + ".xml");
                    if (descriptor.isFile()) {
                        updates.append("<descriptor appkey=\"").append(key).append("\" userwait=\"").append(userWait)
                                .append("\">").append(escape(read(descriptor))).append("</descriptor>");
                    }
                }
            }
            File[] lookups = new File(dir, "lookup").listFiles((folder, name) -> name.matches("\\d+\\.xml"));
            if (lookups != null) {
                Arrays.sort(lookups);
                for (File lookup : lookups) {
                    updates.append("<lookup key=\"").append(lookup.getName().replace(".xml", "")).append("\">")
                            .append(escape(read(lookup))).append("</lookup>");
                }
            }
        }
        updates.append("</verificationupdates>");
        appendExtraData(reply, updates.toString());
        log("verification updates for " + text(request, "telephonenumber") + " (" + client + "): "
                + (sendApps ? appKeys.size() + " applications, version " + serverAppVersion : "applications up to date")
                + ", " + (sendLayouts ? "layouts version " + serverPrintVersion : "layouts up to date"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ uploads

    private void startSendFilePacket(Document request, Properties accounts, StringBuilder reply) throws Refusal, IOException {
        String deviceId = text(request, "deviceid");
        String userGuid = text(request, "userguid");
        String user;
        if (!userGuid.isEmpty()) {
            user = session(userGuid, accounts).user;
        } else {
            user = assignedUser(accounts, deviceId);
        }
        checkLocks(accounts, user);

        Element doc = first(request, "doc");
        String type = doc == null ? "" : doc.getAttribute("type");
        boolean notarySession = !userGuid.isEmpty() && isNotary(accounts, user);
        if (type.equals("form")) {
            if (notarySession) {
                throw new Refusal(NOTARY_DETAILS_REQUIRED, "Notary details are required for this document");
            }
        } else if (type.equals("notary") || type.equals("client")) {
            if (!notarySession) {
                throw new Refusal(NOTARY_DETAILS_REQUIRED, "A notary must be logged in for this document");
            }
            String pin = accounts.getProperty("user." + user + ".pin", "").trim();
            if (type.equals("notary") && (pin.isEmpty() || !pin.equals(doc.getAttribute("pincode")))) {
                throw new Refusal(INVALID_NOTARY_PIN, "Invalid notary PIN");
            }
        } else if (!type.equals("image")) {
            throw new Refusal(BAD_REQUEST, "Unknown document type: " + type);
        }

        String name = fileName(request);
        int maxPackets = number(request, "maxpackets");
        int blockSize = number(request, "blocksize");
        long fileSize = longNumber(request, "filesize");
        if (blockSize <= 0 || fileSize < 0 || maxPackets != (fileSize + blockSize - 1) / blockSize) {
            throw new Refusal(BAD_REQUEST, "File size, block size and packet count do not agree");
        }

        // The guid of an open transfer of this device carries on with it; any other opens a new one.
        String guid = text(request, "guid");
        Upload upload = uploads.get(guid);
        if (upload == null || !upload.deviceId.equals(deviceId)) {
            guid = UUID.randomUUID().toString();
            upload = new Upload(deviceId, new File(storeDir, "uploads/" + safeName(deviceId)));
            uploads.put(guid, upload);
        }
        upload.dir.mkdirs();
        UploadFile file = upload.files.get(name);
        if (file == null || file.finished || file.fileSize != fileSize || file.blockSize != blockSize) {
            file = new UploadFile(name, maxPackets, blockSize, fileSize, upload.dir);
            Files.deleteIfExists(file.part.toPath());
            upload.files.put(name, file);
        }
        upload.current = file;
        saveExtras(request, upload.dir, name);
        log("start " + name + " (" + type + ", " + fileSize + " bytes, " + maxPackets + " packets) from "
                + deviceId + " for " + user + " -> " + guid);

        reply.append("<userguid>").append(guid).append("</userguid>");
        reply.append("<nextpacketid>").append(Math.max(0, file.firstMissing())).append("</nextpacketid>");
    }

    /** Barcodes and fingerprint images sent with the start of a file, stored beside it. */
    private void saveExtras(Document request, File dir, String name) throws Refusal, IOException {
        Element barcodes = first(request, "BarcodeData");
        if (barcodes != null) {
            StringBuilder lines = new StringBuilder();
            for (Element barcode : children(barcodes)) {
                lines.append(barcode.getTagName()).append(' ').append(barcode.getTextContent().trim()).append('\n');
            }
            Files.write(new File(dir, name + ".barcodes.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        }
        Element fingers = first(request, "FingerPrintData");
        if (fingers != null) {
            for (Element finger : children(fingers)) {
                byte[] image = decode(finger.getTextContent());
                Files.write(new File(dir, name + ".finger_" + safeName(finger.getAttribute("name"))).toPath(), image);
            }
        }
    }

    private void sendFilePacket(Document request, StringBuilder reply) throws Refusal, IOException {
        Upload upload = upload(request);
        UploadFile file = upload.current;
        if (file == null || file.finished) {
            throw new Refusal(BAD_REQUEST, "No file is being sent");
        }
        int index = number(request, "packetindex");
        if (index < 0 || index >= file.maxPackets) {
            throw new Refusal(BAD_REQUEST, "Packet " + index + " is outside 0.." + (file.maxPackets - 1));
        }
        byte[] data = decode(text(request, "filedata"));
        long expected = index < file.maxPackets - 1 ? file.blockSize
                : file.fileSize - (long) file.blockSize * (file.maxPackets - 1);
        if (data.length != expected) {
            throw new Refusal(BAD_REQUEST, "Packet " + index + " has " + data.length + " bytes, " + expected + " expected");
        }
        try (RandomAccessFile out = new RandomAccessFile(file.part, "rw")) {
            out.seek((long) index * file.blockSize);
            out.write(data);
        }
        file.received.set(index);
        reply.append("<nextpacketid>").append(file.firstMissing()).append("</nextpacketid>");
    }

    private void finishSendFilePacket(Document request) throws Refusal, IOException {
        Upload upload = upload(request);
        String name = fileName(request);
        UploadFile file = upload.files.get(name);
        if (file == null) {
            throw new Refusal(BAD_REQUEST, "The file " + name + " was not started");
        }
        if (number(request, "maxpackets") != file.maxPackets) {
            throw new Refusal(BAD_REQUEST, "The file " + name + " was started with " + file.maxPackets + " packets");
        }
        int missing = file.firstMissing();
        if (missing != -1) {
            throw new Refusal(BAD_REQUEST, "Packet " + missing + " of " + name + " is missing");
        }
        if (!file.finished) {
            if (!file.part.exists()) {
                file.part.createNewFile();
            }
            Files.move(file.part.toPath(), new File(upload.dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            file.finished = true;
        }
        log("received " + name + " in " + upload.dir);
    }

    private void sendTransactionXmlFile(Document request) throws Refusal, IOException {
        String guid = text(request, "guid");
        Upload upload = upload(request);
        String name = fileName(request);
        Element data = first(request, "transactionxmldata");
        List<Element> transactions = data == null ? Collections.<Element>emptyList() : children(data);
        if (!name.toLowerCase().endsWith(".xml") || transactions.size() != 1
                || !transactions.get(0).getTagName().equals("dtran")) {
            throw new Refusal(BAD_REQUEST, "A transaction XML file with one dtran element is expected");
        }
        Element transaction = transactions.get(0);
        // Every file the transaction names must have arrived from this device.
        List<Element> named = new ArrayList<>();
        addAll(named, transaction.getElementsByTagName("pgc"));
        addAll(named, transaction.getElementsByTagName("att"));
        if (transaction.getElementsByTagName("pgc").getLength() == 0) {
            throw new Refusal(BAD_REQUEST, "The transaction names no pen file");
        }
        for (Element element : named) {
            String fileName = element.getAttribute("filename");
            if (!safeName(fileName).equals(fileName) || !new File(upload.dir, fileName).isFile()) {
                throw new Refusal(BAD_REQUEST, "The file " + fileName + " has not been received");
            }
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(transaction), new StreamResult(xml));
            Files.write(new File(upload.dir, name).toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        } catch (javax.xml.transform.TransformerException e) {
            throw new IOException(e.getMessage());
        }
        uploads.remove(guid);
        log("transaction " + name + " stored in " + upload.dir);
    }

    /** The open transfer named by the device block's <guid>, which must belong to that device. */
    private Upload upload(Document request) throws Refusal {
        Upload upload = uploads.get(text(request, "guid"));
        if (upload == null || !upload.deviceId.equals(text(request, "deviceid"))) {
            throw new Refusal(INCORRECT_USER_GUID, "Incorrect upload guid");
        }
        return upload;
    }

    // ------------------------------------------------------------------ accounts

    private Properties loadAccounts() throws IOException {
        return load(new File(dataDir, "accounts.properties"));
    }

    private static boolean isNotary(Properties accounts, String user) {
        return Boolean.parseBoolean(accounts.getProperty("user." + user + ".notary", "false").trim());
    }

    private static List<String> phones(Properties accounts, String user) {
        List<String> phones = new ArrayList<>();
        for (String phone : accounts.getProperty("user." + user + ".phones", "").split("[,\\s]+")) {
            if (!phone.isEmpty()) {
                phones.add(phone);
            }
        }
        return phones;
    }

    /** The user whose phone list holds the device (the first by name when several do). */
    private static String assignedUser(Properties accounts, String deviceId) throws Refusal {
        List<String> users = new ArrayList<>();
        for (String key : accounts.stringPropertyNames()) {
            if (key.startsWith("user.") && key.endsWith(".phones")) {
                String user = key.substring(5, key.length() - 7);
                if (phones(accounts, user).contains(deviceId)) {
                    users.add(user);
                }
            }
        }
        if (users.isEmpty()) {
            throw new Refusal(DEVICE_NOT_ASSIGNED, "This device (" + deviceId + ") is not assigned to a user");
        }
        Collections.sort(users);
        return users.get(0);
    }

    // ------------------------------------------------------------------ helpers

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    /** Text of the first element of that name, trimmed; "" when there is none. */
    static String text(Document request, String tag) {
        Element element = first(request, tag);
        return element == null ? "" : element.getTextContent().trim();
    }

    static Element first(Document request, String tag) {
        NodeList list = request.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static void addAll(List<Element> elements, NodeList list) {
        for (int i = 0; i < list.getLength(); i++) {
            elements.add((Element) list.item(i));
        }
    }

    private static int number(Document request, String tag) throws Refusal {
        long number = longNumber(request, tag);
        if (number != (int) number) {
            throw new Refusal(BAD_REQUEST, "<" + tag + "> is too large");
        }
        return (int) number;
    }

    private static long longNumber(Document request, String tag) throws Refusal {
        try {
            return Long.parseLong(text(request, tag));
        } catch (NumberFormatException e) {
            throw new Refusal(BAD_REQUEST, "<" + tag + "> must be a number");
        }
    }

    private static String fileName(Document request) throws Refusal {
        String name = text(request, "filename");
        if (name.isEmpty() || !safeName(name).equals(name)) {
            throw new Refusal(BAD_REQUEST, "Invalid file name: " + name);
        }
        return name;
    }

    /** The name with every character outside letters, digits, '.', '_' and '-' made '_'; never "." or "..". */
    private static String safeName(String name) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return safe.replace(".", "").isEmpty() ? "_" + safe : safe;
    }

    /** Base64 as the app's android.util.Base64 DEFAULT writes it (with line breaks). */
    private static byte[] decode(String base64) throws Refusal {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refusal(BAD_REQUEST, "Invalid Base64 data");
        }
    }

    /** extradata is read by the app from its text, so the XML inside goes escaped. */
    private static void appendExtraData(StringBuilder reply, String xml) {
        reply.append("<extradata>").append(escape(xml)).append("</extradata>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void log(String line) {
        System.out.println("[form server] " + line);
    }
}
