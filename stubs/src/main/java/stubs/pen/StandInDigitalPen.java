package stubs.pen;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.bluetooth.BluetoothDevice;

import com.milador.live.driver.di.IBluetoothAdapter;
import com.milador.live.driver.di.IObjectCreator;
import com.milador.live.driver.engine.protocol.ape.Commands;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for a digital pen and the phone's Bluetooth link to it (a device is not rebuilt). It is
 * the Bluetooth adapter the pen SDK gets from DependencyInjector, with one bonded pen whose
 * connection is a pair of piped streams. On its own thread the pen hands over one file: a LivePen 2
 * over APE (answers the handshake and the gets of info.json, status.json and strokes.stf2, tells
 * the SDK it has data, and forgets it when the SDK deletes it), or a DP-201 over OBEX (connects,
 * puts the file in packets no larger than the SDK allows, disconnects and hangs up).
 */
public class StandInDigitalPen implements IObjectCreator, IBluetoothAdapter, IBluetoothAdapter.IBluetoothServerSocket {
	public final BluetoothDevice device;
	private final PipedInputStream sdkIn = new PipedInputStream(1 << 16), penIn = new PipedInputStream(1 << 16);
	/** What the pen writes to the SDK. */
	protected final OutputStream penOut;
	private final OutputStream sdkOut;
	/** What the SDK writes to the pen. */
	protected final DataInputStream in = new DataInputStream(penIn);
	private final CountDownLatch closed = new CountDownLatch(1), handedOver = new CountDownLatch(1);
	private volatile Exception failure;
	private boolean accepted;
	private byte[] strokes;

	/** device: the pen as the phone has it bonded (its name tells the SDK which pen it is). */
	public StandInDigitalPen(BluetoothDevice device) throws IOException {
		this.device = device;
		penOut = new PipedOutputStream(sdkIn);
		sdkOut = new PipedOutputStream(penIn);
	}

	// The adapter, its server socket and the pen's connection.
	public IBluetoothAdapter getAdapter() {return this;}
	public IBluetoothServerSocket listen(UUID aUUID, String aServiceName) throws IOException {return this;}
	public boolean isEnabled() {return true;}
	public boolean enable() {return true;}
	public Set<BluetoothDevice> getBondedDevices() {return Collections.singleton(device);}
	public boolean startDiscovery() {return false;}

	/** The first call gives the pen's connection; later ones wait until the server socket is closed. */
	public IBluetoothSocket accept() throws IOException {
		if (accepted) {
			try {closed.await();} catch (InterruptedException e) {}
			throw new IOException("closed");
		}
		accepted = true;
		return new IBluetoothSocket() {
			public BluetoothDevice getRemoteDevice() {return device;}
			public InputStream getInputStream() {return sdkIn;}
			public OutputStream getOutputStream() {return sdkOut;}
			public void close() {}
		};
	}

	public void close() {closed.countDown();}

	/** As a LivePen 2: serves the SDK over APE, holding these strokes until the SDK deletes them. */
	public void handOverApe(byte[] strokes) {
		this.strokes = strokes;
		run(this::ape);
	}

	/** As a DP-201: puts the file over OBEX once the SDK listens, then disconnects. */
	public void handOverObex(String name, byte[] data) {
		run(() -> obexPut(name, data));
	}

	/** Waits until the SDK has taken the file and deleted it on the pen; throws what went wrong. */
	public void await(long seconds) throws Exception {
		if (!handedOver.await(seconds, TimeUnit.SECONDS))
			throw new TimeoutException("the pen still holds its file");
		if (failure != null)
			throw failure;
	}

	private interface Session {
		void run() throws Exception;
	}

	private void run(Session session) {
		Thread pen = new Thread(() -> {
			try {
				session.run();
			} catch (Exception e) {
				if (handedOver.getCount() > 0)
					failure = e;
			}
			handedOver.countDown();
		}, "stand-in pen");
		pen.setDaemon(true);
		pen.start();
	}

	private void ape() throws IOException {
		for (;;) {
			byte[] frame = apeFrame();
			if (frame[0] == Commands.HANDSHAKE_START) {
				send(Commands.HANDSHAKE_END);
				continue;
			}
			String name = frame[0] == Commands.START ? new String(frame, 2, frame.length - 3, UTF_8) : "";
			if (frame[1] == Commands.GET && name.equals("info.json")) {
				give(bytes("{\"id\":8589934597}", 0));
			} else if (frame[1] == Commands.GET && name.equals("status.json")) {
				give(bytes("{\"encrOn\":true}", 0));
				if (strokes != null)
					send(Commands.NOTIFICATION, "{\"getData\":true}", 0);
			} else if (frame[1] == Commands.GET && name.equals(Commands.STROKES_STF2) && strokes != null) {
				give(strokes);
			} else if (frame[1] == Commands.DELETE && name.equals(Commands.STROKES_STF2) && strokes != null) {
				strokes = null;
				send(Commands.CONFIRM, Commands.STATUS_OK);
				handedOver.countDown();
			} else {
				send(Commands.CONFIRM, frame[0] == Commands.START ? Commands.STATUS_OBJECT_NOT_FOUND : Commands.STATUS_UNKNOWN_CMD);
			}
		}
	}

	/** Confirms a get, sends the object in packages the SDK confirms one by one, and ends it. */
	private void give(byte[] object) throws IOException {
		send(Commands.CONFIRM, Commands.STATUS_OK);
		for (int at = 0; at < object.length; at += 4096) {
			write(Commands.createPutDataCmd(object, at, Math.min(object.length - at, 4096)));
			if (!Arrays.equals(apeFrame(), bytes(Commands.DATA_CONFIRM, Commands.STATUS_OK)))
				break; // the SDK aborted
		}
		write(Commands.CMD_COMMAND_END);
	}

	private void obexPut(String name, byte[] data) throws IOException {
		write(obex(0x80, 0x10, 0, 0xff, 0xff)); // connect: version 1.0, no flags, the pen's largest packet
		byte[] reply = expect(0xa0, obexResponse());
		int largest = ((reply[5] & 0xff) << 8) | (reply[6] & 0xff);
		byte[] head = obex(0x01, (name + "\0").getBytes(UTF_16BE));
		for (int at = 0;; head = new byte[0]) {
			int n = Math.min(data.length - at, largest - 6 - head.length);
			boolean last = at + n == data.length;
			write(obex(last ? 0x82 : 0x02, head, obex(last ? 0x49 : 0x48, Arrays.copyOfRange(data, at, at + n))));
			at += n;
			expect(last ? 0xa0 : 0x90, obexResponse()); // the last one succeeds once the phone has deleted the file
			if (last)
				break;
		}
		write(obex(0x81));
		expect(0xa0, obexResponse());
		handedOver.countDown();
		penOut.close();
	}

	private static byte[] expect(int code, byte[] reply) throws IOException {
		if ((reply[0] & 0xff) != code)
			throw new IOException(String.format("OBEX reply %02x, not %02x", reply[0], code));
		return reply;
	}

	/** Ints as one byte each, strings as UTF-8, byte arrays as they are. */
	public static byte[] bytes(Object... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Object p : parts) {
			byte[] a = p instanceof Number ? new byte[] {((Number) p).byteValue()} : p instanceof String ? ((String) p).getBytes(UTF_8) : (byte[]) p;
			b.write(a, 0, a.length);
		}
		return b.toByteArray();
	}

	// APE: a frame is an id byte, a 16-bit payload length and the payload.
	public void send(int id, Object... payload) throws IOException {
		byte[] p = bytes(payload);
		write(bytes(id, p.length >> 8, p.length, p));
	}

	/** The SDK's next APE frame: its id, then its payload. */
	protected byte[] apeFrame() throws IOException {
		int id = in.readUnsignedByte();
		byte[] p = new byte[in.readUnsignedShort()];
		in.readFully(p);
		return bytes(id, p);
	}

	// OBEX: a packet (and a header inside one) is an opcode, a 16-bit length counting these 3 bytes, and the content.
	public static byte[] obex(int op, Object... content) {
		byte[] c = bytes(content);
		return bytes(op, (c.length + 3) >> 8, c.length + 3, c);
	}

	/** The SDK's next OBEX response, whole. */
	protected byte[] obexResponse() throws IOException {
		byte[] b = new byte[3];
		in.readFully(b);
		byte[] rest = new byte[(((b[1] & 0xff) << 8) | (b[2] & 0xff)) - 3];
		in.readFully(rest);
		return bytes(b, rest);
	}

	public void write(byte[] b) throws IOException {
		penOut.write(b);
		penOut.flush();
	}
}
