/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves and which drives a
 * Bluetooth pen: PenCtrl with the members the app calls. It plays the one pen set with setPen(...)
 * (StandInPen): connect/disconnect by address, the password prompt, status and settings answers,
 * setting changes and the offline notes with their strokes. Messages and strokes reach the
 * listeners on the main thread, in the order the pen sends them.
 */
package kr.neolab.sdk.pen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.Stroke;
import kr.neolab.sdk.pen.bluetooth.lib.ByteConverter;
import kr.neolab.sdk.pen.penmsg.IOfflineDataListener;
import kr.neolab.sdk.pen.penmsg.IPenDotListener;
import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.PenMsg;
import kr.neolab.sdk.pen.penmsg.PenMsgType;

public class PenCtrl {

    /** The password a pen without one takes as its current password. */
    private static final String NO_PASSWORD = "0000";

    private static PenCtrl instance;

    private StandInPen pen;
    private Context context;
    private Handler handler;
    private IPenMsgListener listener;
    private IPenDotListener dotListener;
    private IOfflineDataListener offlineDataListener;
    private String offlineDataLocation;
    private boolean usingAllNotes;
    private boolean btDuplicateRegistered;

    private String connectedAddress;
    private boolean authorized;
    private int retryCount;

    public static synchronized PenCtrl getInstance() {
        if (instance == null) {
            instance = new PenCtrl();
        }
        return instance;
    }

    /** Sets the pen this stand-in plays (null: no pen in reach); drops any connection. */
    public synchronized void setPen(StandInPen pen) {
        this.pen = pen;
        connectedAddress = null;
        authorized = false;
        retryCount = 0;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    /** Watches for a second Bluetooth connection to the same pen; the stand-in has none. */
    public synchronized void registerBroadcastBTDuplicate() {
        btDuplicateRegistered = true;
    }

    public synchronized void unregisterBroadcastBTDuplicate() {
        btDuplicateRegistered = false;
    }

    /** Makes the pen report the notes of every note type; without it the note list is empty. */
    public synchronized void reqAddUsingNoteAll() {
        usingAllNotes = true;
    }

    public synchronized void setListener(IPenMsgListener listener) {
        this.listener = listener;
    }

    public synchronized void setDotListener(IPenDotListener dotListener) {
        this.dotListener = dotListener;
    }

    public synchronized void setOffLineDataListener(IOfflineDataListener offlineDataListener) {
        this.offlineDataListener = offlineDataListener;
    }

    /** Folder the offline note files go to (StandInPen.offlineAsFiles). */
    public synchronized void setOfflineDataLocation(String offlineDataLocation) {
        this.offlineDataLocation = offlineDataLocation;
    }

    /**
     * Connects to the pen with this address: 2 (connected), 16 (firmware), then 81 (password
     * required) or 5 (authorized). 3 when no pen with this address is in reach or a pen is already
     * connected.
     */
    public synchronized void connect(String address) {
        if (pen == null || address == null || !pen.address.equalsIgnoreCase(address) || connectedAddress != null) {
            send(address, PenMsgType.PEN_CONNECTION_FAILURE, new JSONObject());
            return;
        }
        connectedAddress = pen.address;
        authorized = false;
        retryCount = 0;
        send(connectedAddress, PenMsgType.PEN_CONNECTION_SUCCESS, new JSONObject());
        send(connectedAddress, PenMsgType.PEN_FW_VERSION, json("pen_fw_version", pen.firmware));
        if (pen.password == null) {
            authorize();
        } else {
            sendPasswordRequest();
        }
    }

    public synchronized void disconnect() {
        if (connectedAddress == null) {
            return;
        }
        String address = connectedAddress;
        connectedAddress = null;
        authorized = false;
        send(address, PenMsgType.PEN_DISCONNECTED, new JSONObject());
    }

    /** The connected pen's address, null when none is connected. */
    public synchronized String getConnectedDevice() {
        return connectedAddress;
    }

    /** Answers a password request: 5 when right; 81 again when wrong, or a disconnect at the reset count. */
    public synchronized void inputPassword(String password) {
        if (connectedAddress == null || authorized) {
            return;
        }
        if (pen.password == null || pen.password.equals(password)) {
            authorize();
            return;
        }
        retryCount++;
        if (retryCount >= pen.resetCount) {
            disconnect();
        } else {
            sendPasswordRequest();
        }
    }

    /** 82 when old is the current password (NO_PASSWORD for a pen without one), else 83. */
    public synchronized void reqSetupPassword(String oldPassword, String newPassword) {
        if (!authorized) {
            return;
        }
        if (currentPassword().equals(oldPassword) && newPassword != null) {
            pen.password = newPassword;
            send(connectedAddress, PenMsgType.PASSWORD_SETUP_SUCCESS, new JSONObject());
        } else {
            send(connectedAddress, PenMsgType.PASSWORD_SETUP_FAILURE, new JSONObject());
        }
    }

    /** Removes the password: 82 when old is the current password, else 83. */
    public synchronized void reqSetUpPasswordOff(String oldPassword) {
        if (!authorized) {
            return;
        }
        if (currentPassword().equals(oldPassword)) {
            pen.password = null;
            send(connectedAddress, PenMsgType.PASSWORD_SETUP_SUCCESS, new JSONObject());
        } else {
            send(connectedAddress, PenMsgType.PASSWORD_SETUP_FAILURE, new JSONObject());
        }
    }

    public synchronized void reqPenStatus() {
        if (!authorized) {
            return;
        }
        JSONObject status = new JSONObject();
        try {
            status.put("battery", pen.battery);
            status.put("used_memory", pen.usedMemory);
            status.put("auto_power_off_time", pen.autoPowerOffTime);
            status.put("auto_power_onoff", pen.autoPowerOn);
            status.put("beep", pen.beep);
            status.put("timetick", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(connectedAddress, PenMsgType.PEN_STATUS, status);
    }

    public synchronized void reqSetupAutoPowerOnOff(boolean on) {
        if (authorized) {
            pen.autoPowerOn = on;
            send(connectedAddress, PenMsgType.PEN_SETUP_AUTO_POWER_ON_RESULT, json("result", true));
        }
    }

    public synchronized void reqSetupPenBeepOnOff(boolean on) {
        if (authorized) {
            pen.beep = on;
            send(connectedAddress, PenMsgType.PEN_SETUP_BEEP_RESULT, json("result", true));
        }
    }

    /** Minutes before the pen switches itself off. */
    public synchronized void reqSetupAutoShutdownTime(short minutes) {
        if (authorized) {
            pen.autoPowerOffTime = minutes;
            send(connectedAddress, PenMsgType.PEN_SETUP_AUTO_SHUTDOWN_RESULT, json("auto_power_off_time", (int) minutes));
        }
    }

    public synchronized void reqSetupPenSensitivity(short level) {
        if (authorized) {
            pen.sensitivity = level;
            send(connectedAddress, PenMsgType.PEN_SETUP_SENSITIVITY_RESULT, json("sensitivity", (int) level));
        }
    }

    /** The pen this stand-in plays makes no encryption key, so there is nothing to answer with. */
    public synchronized void reqEncryptionKey() {
    }

    /** The pen keeps the certificate and turns itself off: 100, then 4. */
    public synchronized void reqCertificationAdd(byte[] certificate) {
        if (authorized) {
            pen.certificate = certificate.clone();
            powerOff();
        }
    }

    /**
     * The pen (which holds at most one certificate) drops its certificate when it has that serial
     * number (8 bytes, ByteConverter's order) and turns itself off: 100, then 4. Nothing happens
     * otherwise.
     */
    public synchronized void reqCertificationDelete(byte[] serialNumber) {
        if (authorized && pen.certificate != null && Arrays.equals(serialNumber, ByteConverter.longTobyte(serialOf(pen.certificate)))) {
            pen.certificate = null;
            powerOff();
        }
    }

    /** The serial number of an X.509 certificate (PEM or DER), -1 for bytes that are none. */
    private static long serialOf(byte[] certificate) {
        try {
            return ((X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate))).getSerialNumber().longValue();
        } catch (CertificateException e) {
            return -1;
        }
    }

    private void powerOff() {
        send(connectedAddress, PenMsgType.EVENT_POWER_OFF, new JSONObject());
        disconnect();
    }

    /** 48 with the notes still in the pen: [{owner_id, section_id, note_id}]. */
    public synchronized void reqOfflineDataList() {
        if (!authorized) {
            return;
        }
        JSONArray list = new JSONArray();
        if (usingAllNotes) {
            try {
                for (StandInPen.Note note : pen.notes) {
                    JSONObject item = new JSONObject();
                    item.put("owner_id", note.ownerId);
                    item.put("section_id", note.sectionId);
                    item.put("note_id", note.noteId);
                    list.put(item);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        send(connectedAddress, PenMsgType.OFFLINE_DATA_NOTE_LIST, list.toString());
    }

    /**
     * Transfers one note and removes it from the pen: its strokes go to the offline data listener,
     * or (offlineAsFiles) into a file announced with 53 and 51. 52 when the pen has no such note or
     * the file cannot be written.
     */
    public synchronized void reqOfflineData(int sectionId, int ownerId, int noteId) {
        if (!authorized) {
            return;
        }
        StandInPen.Note found = null;
        for (StandInPen.Note note : pen.notes) {
            if (note.sectionId == sectionId && note.ownerId == ownerId && note.noteId == noteId) {
                found = note;
                break;
            }
        }
        if (found == null) {
            send(connectedAddress, PenMsgType.OFFLINE_DATA_SEND_FAILURE, new JSONObject());
            return;
        }
        final String address = connectedAddress;
        final StandInPen.Note note = found;
        if (!pen.offlineAsFiles) {
            pen.notes.remove(note);
            post(() -> {
                IOfflineDataListener target;
                synchronized (PenCtrl.this) {
                    target = offlineDataListener;
                }
                if (target != null) {
                    target.onReceiveOfflineStrokes(address, note.strokes, note.sectionId, note.ownerId, note.noteId);
                }
            });
            return;
        }
        File file = new File(offlineDataLocation == null ? "." : offlineDataLocation,
                sectionId + "_" + ownerId + "_" + noteId + "_" + System.currentTimeMillis() + ".data");
        try {
            writeNoteFile(file, note.strokes);
        } catch (IOException e) {
            send(address, PenMsgType.OFFLINE_DATA_SEND_FAILURE, new JSONObject());
            return;
        }
        pen.notes.remove(note);
        JSONObject created = new JSONObject();
        try {
            created.put("section_id", sectionId);
            created.put("owner_id", ownerId);
            created.put("note_id", noteId);
            created.put("file_path", file.getAbsolutePath());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(address, PenMsgType.OFFLINE_DATA_FILE_CREATED, created);
        send(address, PenMsgType.OFFLINE_DATA_SEND_SUCCESS, new JSONObject());
    }

    private String currentPassword() {
        return pen.password == null ? NO_PASSWORD : pen.password;
    }

    private void authorize() {
        authorized = true;
        retryCount = 0;
        send(connectedAddress, PenMsgType.PEN_AUTHORIZED, new JSONObject());
    }

    private void sendPasswordRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("retry_count", retryCount);
            request.put("reset_count", pen.resetCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(connectedAddress, PenMsgType.PASSWORD_REQUEST, request);
    }

    /** The file format OfflineFileParser reads. */
    private static void writeNoteFile(File file, Stroke[] strokes) throws IOException {
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Stroke stroke : strokes) {
                writer.write("stroke " + stroke.getPageId() + "\n");
                for (Dot dot : stroke.getDots()) {
                    writer.write("dot " + dot.x + " " + dot.y + " " + dot.pressure + " " + dot.timestamp + "\n");
                }
            }
        }
    }

    private static JSONObject json(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(String address, int type, Object content) {
        final PenMsg message = new PenMsg(type, content.toString());
        post(() -> {
            IPenMsgListener target;
            synchronized (PenCtrl.this) {
                target = listener;
            }
            if (target != null) {
                target.onReceiveMessage(address, message);
            }
        });
    }

    private void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
