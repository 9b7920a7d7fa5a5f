package com.milador.live.penaccess.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.milador.live.driver.di.DependencyInjector;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.pen.StandInDigitalPen;

/**
 * Test side of a pen link: the stand-in pen's adapter and streams, with the test speaking APE or
 * OBEX frame by frame on the pen's end. It also records every call the SDK makes on the listeners
 * it hands out.
 */
class FakePen extends StandInDigitalPen implements InvocationHandler {
	final PenManager manager = new PenManager();
	final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();

	FakePen() throws IOException {
		super(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:07:CF:12:34:56"));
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

	/** The pen hangs up; the SDK ends the session. */
	void hangUp() throws Exception {
		penOut.close();
		assertEquals(device, expect("handleDisconnected"));
		manager.stop();
	}

	/** The SDK's next APE frame: the id, a space, then the payload with bytes outside ASCII text as <xx>. */
	String ape() throws Exception {
		awaitSdk();
		byte[] f = apeFrame();
		StringBuilder s = new StringBuilder((f[0] & 0xff) + " ");
		for (int i = 1; i < f.length; i++)
			s.append(f[i] >= 32 && f[i] < 127 ? String.valueOf((char) f[i]) : String.format("<%02x>", f[i]));
		return s.toString();
	}

	/** Waits up to 5 s for the SDK to write a frame's first 3 bytes to the pen. */
	private void awaitSdk() throws Exception {
		for (int i = 0; in.available() < 3; ++i) {
			assertTrue("the pen heard nothing", i < 100);
			Thread.sleep(50);
		}
	}

	/** Answers a GET: confirm, the JSON with its closing zero byte in one package, end. */
	void answer(String json) throws Exception {
		send(3, 0);
		send(5, json, 0);
		assertEquals("6 <00>", ape());
		send(4, 0);
	}

	/** Takes the SDK's APE session once the SDK reports the connection. */
	void apeSession() throws Exception {
		assertEquals(device, expect("handleConnected"));
		assertEquals("0 <fa>WZ<ab>", ape());
		send(1);
		assertEquals("2 <00>info.json<00>", ape());
		answer("{\"id\":8589934597}");
		assertEquals("2 <00>status.json<00>", ape());
		answer("{\"encrOn\":true}");
	}

	/** The SDK's next OBEX response in hex. */
	String obexReply() throws Exception {
		awaitSdk();
		StringBuilder s = new StringBuilder();
		for (byte x : obexResponse())
			s.append(String.format("%02x ", x));
		return s.toString().trim();
	}

	static String read(IPenData data) throws IOException {
		byte[] b = new byte[data.getData().available()];
		data.getData().read(b);
		return new String(b, UTF_8);
	}
}
