/*
 * Runs PenManager under Robolectric against a FakePen, which plays the pen's end of the Bluetooth
 * link and records every listener call in one queue. The tests cover a data file handed over by
 * APE with progress, delete and cancel, a DP-201 file sent by OBEX PUT, queries and setter PUTs
 * over APE, Bluetooth enabling, discovery and bonding driven by broadcasts, and a failed listen.
 * Each test alternates frames the pen sends with checks of the SDK's next frame and expect calls,
 * which skip unrelated callbacks.
 */
package com.milador.live.penaccess.client;

import static com.milador.live.penaccess.client.FakePen.obex;
import static com.milador.live.penaccess.client.FakePen.read;
import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.milador.live.driver.engine.DefaultSettings;
import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Settings;
import com.milador.live.penaccess.responseobjects.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PenManagerTest {
	@Test
	public void penHandsOverDataFileOverApe() throws Exception {
		FakePen pen = new FakePen();
		// apeSession takes the handshake and the info.json and status.json GETs; the pen id
		// reported later comes from that info.json.
		pen.start(null, new DefaultSettings());
		pen.apeSession();
		// Frame 9 with getData makes the SDK GET strokes.stf2; frame 3 with 0 confirms it and the
		// SDK hands over the IPenData.
		pen.send(9, "{\"getData\":true}", 0); // the pen has data
		assertEquals("2 <00>strokes.stf2<00>", pen.ape());
		pen.send(3, 0);
		IPenData data = (IPenData) pen.expect("handleData");
		// The data listener proxy reports into the same queue and is added before the size hint,
		// so handleSizeHint is heard.
		data.addDataListener(pen.listener(IPenData.IPenDataListener.class));
		pen.send(7, 0, 0, 0, 8);
		assertEquals(8L, pen.expect("handleSizeHint"));
		pen.send(5, "ABCD");
		assertEquals("6 <00>", pen.ape());
		// Progress is bytes received over the hinted size: 4 of 8 gives 50, 8 of 8 gives 100.
		assertEquals(50, pen.expect("handleProgressChange"));
		pen.send(5, "EFGH");
		assertEquals("6 <00>", pen.ape());
		assertEquals(100, pen.expect("handleProgressChange"));
		pen.send(4, 0);
		pen.expect("handleDataRetrieved");
		assertEquals("ABCDEFGH", read(data));
		assertEquals(8589934597L, data.getPenId());
		data.deleteData();
		assertEquals("2 <02>strokes.stf2<00>", pen.ape());
		pen.send(3, 0);
		pen.expect("handleDataDeleted");

		pen.send(9, "{\"getData\":true}", 0);
		assertEquals("2 <00>strokes.stf2<00>", pen.ape());
		pen.send(3, 0);
		data = (IPenData) pen.expect("handleData");
		data.addDataListener(pen.listener(IPenData.IPenDataListener.class));
		pen.send(5, "ABCD");
		assertEquals("6 <00>", pen.ape());
		// After cancel, the next package is answered with <01> instead of <00>, and the pen's end
		// frame with status 1 makes the SDK report the cancellation.
		data.cancelDataRetrieval();
		pen.send(5, "EFGH");
		assertEquals("6 <01>", pen.ape()); // abort
		pen.send(4, 1); // ended: user aborted
		pen.expect("handleDataRetrievalCancelled");
		pen.hangUp();
	}

	@Test
	public void penPutsFileOverObex() throws Exception {
		FakePen pen = new FakePen();
		pen.start("DP-201 1234", new DefaultSettings() {
			public boolean enableDP201() {return true;}
		});
		// With a DP-201 name and enableDP201, handleData comes before any OBEX bytes, so the
		// listener is in place for the whole transfer.
		assertEquals(pen.device, pen.expect("handleConnected"));
		IPenData data = (IPenData) pen.expect("handleData");
		data.addDataListener(pen.listener(IPenData.IPenDataListener.class));
		pen.write(obex(0x80, 0x10, 0, 1, 0)); // connect: version, flags, max packet 256
		// 0xA0 is OBEX Success, then total length 7, version 0x10, flags 0 and maximum packet
		// length 0x0100, the values the request sent.
		assertEquals("a0 00 07 10 00 01 00", pen.obexReply());
		pen.write(obex(0x85, "abc")); // an opcode the SDK does not know is skipped
		// A non-final PUT (0x02) with a Name header (0x01) in null-terminated UTF-16BE, a Length
		// header (0xC3) of 8 and a Body header (0x48); the SDK answers Continue (0x90).
		pen.write(obex(0x02, obex(0x01, "notes.pgc\0".getBytes(UTF_16BE)), 0xC3, 0, 0, 0, 8, obex(0x48, "ABCD"))); // with a 4-byte length header
		assertEquals("90 00 03", pen.obexReply());
		// The final PUT (0x82) carries the End-of-Body header (0x49) with the last 4 bytes.
		pen.write(obex(0x82, obex(0x49, "EFGH")));
		pen.expect("handleDataRetrieved");
		assertEquals("notes.pgc", data.getName());
		assertEquals("ABCDEFGH", read(data));
		data.deleteData();
		assertEquals("a0 00 03", pen.obexReply()); // success only once deleted
		pen.write(obex(0x81));
		assertEquals("a0 00 03", pen.obexReply());
		pen.hangUp();
	}

	@Test
	public void penAnswersQueriesOverApe() throws Exception {
		FakePen pen = new FakePen();
		pen.start(null, new DefaultSettings());
		pen.apeSession();
		pen.manager.getSettings();
		assertEquals("2 <00>settings.json<00>", pen.ape());
		pen.answer("{\"time\":1000,\"disconnectTime\":60,\"notifyMemThrshld\":80}");
		Settings settings = (Settings) pen.expect("handleSettings");
		assertEquals(60, settings.getDisconnectTime());
		// The settings JSON has no id; the pen id comes from the info.json read in apeSession.
		assertEquals(8589934597L, settings.getPenId());
		pen.manager.getStatus();
		assertEquals("2 <00>status.json<00>", pen.ape());
		pen.answer("{\"encrOn\":false}");
		assertFalse(((Status) pen.expect("handleStatus")).getEncrOn());
		pen.manager.getInfo();
		assertEquals("2 <00>info.json<00>", pen.ape());
		pen.answer("{\"id\":8589934598}");
		assertEquals(8589934598L, ((Info) pen.expect("handleInfo")).getID());

		// Each setter takes its own listener proxy and sends a PUT of settings.json carrying only
		// that field.
		pen.manager.setPenTime(1000, pen.listener(SetPenTimeListener.class));
		put(pen, "{\"time\":1000}");
		pen.expect("setPenTimeCompleted");
		pen.manager.setPenDisconnectTime(60, pen.listener(SetPenDisconnectTimeListener.class));
		put(pen, "{\"disconnectTime\":60}");
		pen.expect("setPenDisconnectTimeCompleted");
		pen.manager.setPenNotifyMemThrshld(80, pen.listener(SetPenNotifyMemThrshldListener.class));
		put(pen, "{\"notifyMemThrshld\":80}");
		pen.expect("setPenNotifyMemThrshldCompleted");

		pen.manager.setPenTime(2000, pen.listener(SetPenTimeListener.class));
		assertEquals("2 <01>settings.json<00>", pen.ape());
		// Here the pen answers the PUT's opening frame with status 8, and the SDK reports
		// setPenTimeFailed with an error whose text is Not permitted.
		pen.send(3, 8);
		assertEquals("Not permitted", pen.expect("setPenTimeFailed").toString());
		pen.hangUp();
	}

	/** The pen takes a PUT of settings.json. */
	private static void put(FakePen pen, String json) throws Exception {
		// The SDK opens the PUT with <01>, the pen confirms, the SDK sends the JSON with its
		// closing zero in frame 5, the pen acknowledges with 6, the SDK ends with 8 and the pen
		// closes with 4.
		assertEquals("2 <01>settings.json<00>", pen.ape());
		pen.send(3, 0);
		assertEquals("5 " + json + "<00>", pen.ape());
		pen.send(6, 0);
		assertEquals("8 <00>", pen.ape());
		pen.send(4, 0);
	}

	@Test
	public void startEnablesBluetoothFindsPenAndWaitsForIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowBluetoothAdapter bt = shadowOf(BluetoothAdapter.getDefaultAdapter());
		// Bluetooth starts disabled, so the manager must ask for it to be enabled and wait for the
		// state broadcast.
		bt.setEnabled(false);
		FakePen rec = new FakePen();
		BluetoothDevice pen = rec.device;
		shadowOf(pen).setCreatedBond(true);
		rec.manager.start(app, rec.listener(IPenAccessListener.class), new DefaultSettings() {
			public boolean autoDiscover() {return true;}
		});
		rec.expect("handleEnablingBluetooth");
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertEquals(true, rec.expect("handleBluetoothEnabled"));
		// The paired-device search ends with false, and discovery follows under autoDiscover.
		assertEquals(false, rec.expect("handleDiscoverPairedEnded"));
		rec.expect("handleDiscoveryStarted");
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pen));
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertEquals(true, rec.expect("handleDiscoveryEnded"));
		BluetoothDeviceList found = (BluetoothDeviceList) rec.expect("handleChooseDevice");
		assertEquals(Collections.singletonList(pen), found.getDevices());

		found.chooseDevice(pen);
		// Polls up to 100 x 50 ms = 5 s for chooseDevice to move the device to BOND_BONDED.
		for (int i = 0; i < 100 && pen.getBondState() != BluetoothDevice.BOND_BONDED; ++i)
			Thread.sleep(50);
		// The adapter's bonded set is updated before the bond broadcast, so the paired list the
		// SDK reports holds the pen.
		bt.setBondedDevices(Collections.singleton(pen));
		broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		assertEquals(Collections.singletonList(pen), ((BluetoothPairedDeviceList) rec.expect("handlePairedDevices")).getDevices());
		rec.expect("handleWaitingForConnect");
		rec.manager.stop();
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper runs the registered receivers before the test goes on, so expect
		// sees their callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void failedListenStopsTheServer() throws Exception {
		FakePen pen = new FakePen() {
			public IBluetoothServerSocket listen(UUID aUUID, String aServiceName) throws IOException {
				throw new IOException("in use");
			}
		};
		pen.start(null, new DefaultSettings());
		assertEquals("Unable to listen: java.io.IOException: in use", pen.expect("log"));
		// After the failed listen, nothing else may reach the listeners within 200 ms.
		assertNull(pen.heard.poll(200, TimeUnit.MILLISECONDS));
		pen.manager.stop();
	}
}
