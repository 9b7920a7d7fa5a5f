package com.milador.live.penaccess.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.driver.di.IBluetoothAdapter;
import com.milador.live.driver.di.IObjectCreator;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test side of a pen link. It is the Bluetooth adapter the SDK gets from DependencyInjector, with
 * one bonded pen whose connection is a pair of piped streams; the test speaks APE or OBEX on the
 * pen's end. It also records every call the SDK makes on the listeners it hands out. It stands in
 * for the phone's Bluetooth and a LivePen 2 (APE) or DP-201 (OBEX) pen, in the app's tests too.
 */
public class FakePen implements IObjectCreator, IBluetoothAdapter, IBluetoothAdapter.IBluetoothServerSocket, InvocationHandler {
	final PenManager manager = new PenManager();
	final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();
	public final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:07:CF:12:34:56");
	private final PipedInputStream sdkIn = new PipedInputStream(1 << 16), penIn = new PipedInputStream(1 << 16);
	private final OutputStream penOut, sdkOut;
	private final DataInputStream in = new DataInputStream(penIn);
	private final CountDownLatch closed = new CountDownLatch(1);
	private boolean accepted;

	public FakePen() throws IOException {
		penOut = new PipedOutputStream(sdkIn);
		sdkOut = new PipedOutputStream(penIn);
	}

	/** Hands this adapter to the SDK and starts the pen manager with a pen of that name bonded. */
	void start(String name, ISettings settings) {
		shadowOf(device).setName(name);
		DependencyInjector.instance().initialise(this);
		manager.start(RuntimeEnvironment.getApplication(), listener(IPenAccessListener.class), settings);
	}

	@SuppressWarnings("unchecked")
	<T> T listener(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
	}

	public Object invoke(Object proxy, Method m, Object[] args) {
		if (m.getDeclaringClass() == Object.class)
			return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? (Object) 0 : "listener";
		heard.add(new Object[] {m.getName(), args == null ? null : args[0]});
		return null;
	}

	/** Waits for the next listener call of that name, passing over others, and gives its argument. */
	Object expect(String name) throws InterruptedException {
		for (;;) {
			Object[] call = heard.poll(5, TimeUnit.SECONDS);
			assertNotNull("not heard: " + name, call);
			if (call[0].equals(name))
				return call[1];
		}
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

	/** The pen hangs up; the SDK ends the session. */
	void hangUp() throws Exception {
		penOut.close();
		assertEquals(device, expect("handleDisconnected"));
		manager.stop();
	}

	/** Ints as one byte each, strings as UTF-8, byte arrays as they are. */
	static byte[] bytes(Object... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Object p : parts) {
			byte[] a = p instanceof Integer ? new byte[] {(byte) (int) (Integer) p} : p instanceof String ? ((String) p).getBytes(UTF_8) : (byte[]) p;
			b.write(a, 0, a.length);
		}
		return b.toByteArray();
	}

	// APE: a frame is an id byte, a 16-bit payload length and the payload.
	public void send(int id, Object... payload) throws IOException {
		byte[] p = bytes(payload);
		write(bytes(id, p.length >> 8, p.length, p));
	}

	/** The SDK's next APE frame: the id, a space, then the payload with bytes outside ASCII text as <xx>. */
	public String ape() throws Exception {
		awaitSdk();
		int id = in.readUnsignedByte();
		byte[] p = new byte[in.readUnsignedShort()];
		in.readFully(p);
		StringBuilder s = new StringBuilder(id + " ");
		for (byte b : p)
			s.append(b >= 32 && b < 127 ? String.valueOf((char) b) : String.format("<%02x>", b));
		return s.toString();
	}

	/** Waits up to 5 s for the SDK to write a frame's first 3 bytes to the pen. */
	private void awaitSdk() throws Exception {
		for (int i = 0; penIn.available() < 3; ++i) {
			assertTrue("the pen heard nothing", i < 100);
			Thread.sleep(50);
		}
	}

	/** Answers a GET: confirm, the JSON with its closing zero byte in one package, end. */
	public void answer(String json) throws Exception {
		send(3, 0);
		send(5, json, 0);
		assertEquals("6 <00>", ape());
		send(4, 0);
	}

	/** Takes the SDK's APE session once the SDK reports the connection. */
	void apeSession() throws Exception {
		assertEquals(device, expect("handleConnected"));
		apeHandshake();
	}

	/** The APE handshake, then the pen's info and status the SDK asks for first. */
	public void apeHandshake() throws Exception {
		assertEquals("0 <fa>WZ<ab>", ape());
		send(1);
		assertEquals("2 <00>info.json<00>", ape());
		answer("{\"id\":8589934597}");
		assertEquals("2 <00>status.json<00>", ape());
		answer("{\"encrOn\":true}");
	}

	// OBEX: a packet (and a header inside one) is an opcode, a 16-bit length counting these 3 bytes, and the content.
	public static byte[] obex(int op, Object... content) {
		byte[] c = bytes(content);
		return bytes(op, (c.length + 3) >> 8, c.length + 3, c);
	}

	public void write(byte[] b) throws IOException {
		penOut.write(b);
		penOut.flush();
	}

	/** The SDK's next OBEX response in hex. */
	public String obexReply() throws Exception {
		awaitSdk();
		byte[] b = new byte[3];
		in.readFully(b);
		byte[] rest = new byte[(((b[1] & 0xff) << 8) | (b[2] & 0xff)) - 3];
		in.readFully(rest);
		StringBuilder s = new StringBuilder();
		for (byte x : bytes(b, rest))
			s.append(String.format("%02x ", x));
		return s.toString().trim();
	}

	static String read(IPenData data) throws IOException {
		byte[] b = new byte[data.getData().available()];
		data.getData().read(b);
		return new String(b, UTF_8);
	}
}
