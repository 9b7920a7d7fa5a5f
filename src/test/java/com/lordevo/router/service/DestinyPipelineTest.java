/*
 * Runs DestinyService and the background work it starts against Robolectric's Android, using the
 * local FormServiceServer for uploads. Pen files dropped in the incoming folder become
 * transactions and files through TransactionLocator threads. UploadingService sends pending
 * transactions, a GPS fix is stamped on transactions that await one, old transactions are archived
 * and later deleted, and the service starts again until its stop action. Because the locator and
 * uploader run on other threads, tests join every live TransactionLocator or poll transaction 1
 * until a condition holds. Static state that would outlive a test is cleared in @Before and
 * restored in @After.
 */
package com.lordevo.router.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.lordevo.R;
import com.lordevo.router.NotificationReceiver;
import com.lordevo.router.connect.api_methods.StartSendFilePacket;
import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.core.TransactionLocator;
import com.lordevo.router.database.Async.ClearOldTransactionsAsync;
import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.TransactionFilesDAO;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.database.beans.TransactionFileBean;
import com.lordevo.router.milador.miladorSDK.StartSDK;
import com.lordevo.router.neopencontroller.NeoPenController;
import com.lordevo.router.ui.activity.login.LoginActivity;
import com.lordevo.router.utilities.DestinyConstants;
import com.lordevo.router.utilities.FileSystemAPI;
import com.lordevo.router.utilities.gv.CustomUrl;
import com.lordevo.router.utilities.gv.GlobalUrl;
import com.milador.infra.core.protocol.ProtocolPageImpl;
import com.milador.infra.core.protocol.ProtocolStrokeImpl;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.RequestEncoder;
import com.milador.infra.core.protocol.ValueFactory;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.PidgetAddress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.Stroke;
import stubs.server.FormServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

/** The background work DestinyService starts: pen files into the database, up to the form server, GPS, clearing. */
@RunWith(RobolectricTestRunner.class)
public class DestinyPipelineTest {
	/**
	 * The name the locator gives an incoming form.pgc written from pgc(); later asserts expect the
	 * stored pen file, its upload and its photo name to derive from it.
	 */
	private static final String PEN_FILE = "V2_form_AAB-AAA-AAC-D8.pgc";
	/**
	 * A fresh folder for each test, so server stores and photo files never carry over from one
	 * test to the next.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final SavedSettingsDAO settings = new SavedSettingsDAO();
	private final PenTransactionDAO penDao = (PenTransactionDAO) PenTransactionDAO.getInstance();
	private ServiceController<DestinyService> service;
	private FormServiceServer server;

	@Before
	public void forgetEarlierTests() throws Exception {
		// Process-wide: the first service's handler and the first test's folder would be kept.
		joinLocators();
		for (Field field : new Field[]{TransactionFileHandler.class.getDeclaredField("tHandler"),
				FileSystemAPI.class.getDeclaredField("destinyDirPath")}) {
			field.setAccessible(true);
			// Static fields, so null is set on the class itself; the next use builds them again
			// for this test's application.
			field.set(null, null);
		}
		// The pen SDK's service (Bluetooth) is not part of this work.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, StartSDK.class));
	}

	@After
	public void stop() {
		// Destroying the service and stopping the server here covers tests that fail partway,
		// since both fields stay null when unused.
		if (service != null) service.destroy();
		if (server != null) server.stop();
		// The upload test sets this static to false, and it is put back so later tests see the
		// default.
		DestinyConstants.neoVerification = true;
	}

	@Test
	public void penFilesInIncomingBecomeInboxTransactions() throws Exception {
		settings.saveSetting(app, "ATTACH_PHOTO", "Optional"); // awaiting a photo: the inbox
		File incoming = startServiceWithPenFiles("form.pgc");
		// the Neo pen's offline note, saved by the app as .neo, which runs the locator
		String pen = "9C:7B:D2:00:00:01";
		NeoPenController.INSTANCE.bluetoothPenFinder.getConnectedDevices().add(pen);
		NeoPenController.INSTANCE.onReceiveOfflineStrokes(pen, new Stroke[]{new Stroke(12,
				new Dot(10, 20, .5, 1000), new Dot(11, 22, .6, 1010))}, 3, 27, 600);
		// The offline strokes make the app save a .neo file and run the locator, so the join waits
		// for that run as well as the one started with the service.
		joinLocators();

		// The locators move every file out of incoming, so an empty folder means both files were
		// taken.
		assertArrayEquals(new String[0], incoming.list());
		List<String> names = new ArrayList<>();
		for (PenTransactionBean transaction : penDao.getHistoryInboxTransactions(app)) {
			TransactionFileBean file = new TransactionFilesDAO().getTransactionFiles(transaction.getKey(), app).get(0);
			assertTrue(new File(file.getFilePath(), file.getFileName()).isFile());
			names.add(file.getFileName());
		}
		Collections.sort(names);
		assertEquals(2, names.size());
		// The .neo name is built from the pen address with its colons removed, for example
		// "9C:7B:D2:00:00:01" becomes "9C7BD2000001", followed by an eight-digit part and a
		// number.
		assertTrue(names.get(0), names.get(0).matches("V2_9C7BD2000001_\\d{8}_\\d+\\.neo"));
		assertEquals(PEN_FILE, names.get(1));
		// Channels are counted by their name, so a second channel with the same title would raise
		// the count above 1.
		int fileChannels = 0; // both files' notifications share one channel
		for (Object channel : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()) {
			if ("Channel human readable title".contentEquals(((NotificationChannel) channel).getName())) fileChannels++;
		}
		assertEquals(1, fileChannels);
	}

	@Test
	public void pendingTransactionIsUploadedToTheFormServer() throws Exception {
		File store = tmp.newFolder();
		// The data folder is tried relative to the working directory and then one level up, so the
		// test finds it whether it runs from the module or from the project root.
		File data = new File("stubs/server-data").isDirectory() ? new File("stubs/server-data") : new File("../stubs/server-data");
		server = new FormServiceServer(0, data, store);
		server.start();
		String url = "http://127.0.0.1:" + server.getPort() + "/XPLSWCF_Service/service/DestFormServiceSec.svc";
		// A DP201 pen in use; its URL saved in Settings after one for the Neo pen (which would be refused).
		settings.saveSetting(app, "PEN_VERSION", "DP201/io2 Pen");
		// Static, so it is restored to true in @After.
		DestinyConstants.neoVerification = false;
		GlobalUrl.getInstance().setUrl(new ArrayList<>(Arrays.asList(new CustomUrl(url, "DP201/io2 Pen", false),
				new CustomUrl("http://127.0.0.1:1/XPLSWCF_Service64/service/DestFormServiceSec.svc", "Neo Smartpen", true))));

		DestinyService.setNewPhoneNumber(app, "07700900999"); // assigned to no user: code 155
		startServiceWithPenFiles("form.pgc");
		// A fresh database gives the first transaction key 1, which awaitTransaction polls; the
		// first upload is refused, so the error count rises while status and sent stay 0.
		PenTransactionBean refused = awaitTransaction(t -> t.getError() > 0);
		assertEquals(0, refused.getStatus());
		assertEquals(0, refused.getSent());
		assertTrue(refused.getErrorMessage(), refused.getErrorMessage().contains("not assigned"));
		// a photo attached meanwhile, as SelectedPhotosSaver records it
		File photo = tmp.newFile("photo.jpg");
		Files.write(photo.toPath(), new byte[]{9, 8, 7});
		// Derived from the pen file name: ".pgc" becomes "_AttachPhoto1_1.jpg", and the upload
		// below is expected under this exact name.
		String photoName = PEN_FILE.replace(".pgc", "_AttachPhoto1_1.jpg");
		TransactionFileHandler.getInstance().createAndInsertTransactionFileBean(photo.getPath(), photoName, "jpg", 1, 2);

		DestinyService.setNewPhoneNumber(app, "07700900789"); // bob's account is locked: code 120
		// Wakes the uploader from its wait so it retries with the new phone number now rather than
		// after its retry period.
		UploadingService.getInstance().interruptSleeping();
		awaitTransaction(t -> t.getErrorMessage().contains("locked"));
		// A locked account sends the user to LoginActivity with tokenExpired set, so the started
		// activity is checked along with the stored error.
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("tokenExpired", false));

		DestinyService.setNewPhoneNumber(app, "07700900123"); // alice's phone
		UploadingService.getInstance().interruptSleeping();
		// Status 11 comes with sent = 1 and a send time; the clearing test uses the same status
		// for sent transactions.
		PenTransactionBean sent = awaitTransaction(t -> t.getStatus() == 11);
		assertEquals(1, sent.getSent());
		assertNotNull(sent.getSendTime());
		// The server files each upload under uploads/ and the phone number that sent it.
		File uploads = new File(store, "uploads/07700900123");
		// The stored pen file must match pgc() byte for byte, and the XML next to it must name
		// both the pen file and the photo.
		assertArrayEquals(pgc(), Files.readAllBytes(new File(uploads, PEN_FILE).toPath()));
		String xml = new String(Files.readAllBytes(new File(uploads, PEN_FILE.replace(".pgc", ".xml")).toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<pgc filename=\"" + PEN_FILE + "\""));
		assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(uploads, photoName).toPath()));
		assertTrue(xml, xml.contains("<att filename=\"" + photoName + "\""));
	}

	@Test
	public void fingerprintsOfAnStf2FormGoWithItsUpload() throws Exception {
		// The fingerprint image is looked for in the hidden folder ".V2_pen_7" under Pictures,
		// named after the .stf2 base name with the suffix "_thumb.bmp".
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/.V2_pen_7");
		folder.mkdirs();
		Files.write(new File(folder, "V2_pen_7_thumb.bmp").toPath(), new byte[]{1, 2, 3});
		String xml = new StartSendFilePacket(app, "V2_pen_7.stf2", 1, 10, 3, null, "form", 1).buildXml("");
		// The image bytes are embedded as Base64: the bytes 1, 2, 3 encode to "AQID".
		assertTrue(xml, xml.contains("<finger name=\"thumb\">AQID"));
	}

	@Test
	public void gpsFixStampsTransactionsAwaitingIt() throws Exception {
		settings.saveSetting(app, "ATTACH_GPS", "true");
		PenTransactionBean waiting = new PenTransactionBean(app);
		waiting.setReceivedTime(new Timestamp(System.currentTimeMillis() - 60000));
		waiting.setAwaitingGps(true);
		waiting.setAwaitingAttach(true); // still waits for its photo
		// Saved awaiting both GPS and a photo with status 99; the test then checks that stamping
		// GPS leaves that status alone.
		waiting.updateStatus(99);
		assertTrue(waiting.isSaved());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(-1.5);
		fix.setLatitude(52.25);
		fix.setAltitude(80);
		fix.setTime(1700000000000L);
		// Permission, an enabled provider and a last-known fix are all set before the service is
		// created, since the stamp is read back right after create with no idling.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// Only create runs, with no start command, so the stamp has to happen during onCreate.
		service = Robolectric.buildService(DestinyService.class).create();

		PenTransactionBean stamped = penDao.getPenTransactionBean(app, waiting.getKey());
		assertFalse(stamped.isAwaitingGps());
		assertEquals(-1.5, stamped.getGpsLong(), 0);
		assertEquals(52.25, stamped.getGpsLat(), 0);
		assertEquals(80, stamped.getGpsAlt(), 0);
		assertEquals(1700000000000L, stamped.getGpsTime().getTime());
		// It still awaits its photo, so receiving the fix does not move it on from status 99.
		assertEquals(99, stamped.getStatus());
	}

	@Test
	public void oldTransactionsAreArchivedThenDeletedWithTheirAttachments() throws Exception {
		// 8 * 24 * 3600 * 1000 = 691,200,000 ms, which is eight days; the status time of the old
		// transactions is set that far back.
		long days8 = 8 * 24 * 3600 * 1000L;
		// An old sent one (11), an old archived one (10) and a recent sent one (11), each with one
		// pen file.
		int oldSent = transactionWithFile(11, days8), oldArchived = transactionWithFile(10, days8),
				recentSent = transactionWithFile(11, 0);

		// get() blocks until the clearing task has finished, so the asserts below see its result.
		new ClearOldTransactionsAsync(app).execute().get();

		// Old and sent becomes archived (10), old and archived is deleted along with its file
		// rows, and the recent transaction is left as it was.
		assertEquals(10, penDao.getPenTransactionBean(app, oldSent).getStatus());
		assertNull(penDao.getPenTransactionBean(app, oldArchived));
		assertTrue(new TransactionFilesDAO().getTransactionFiles(oldArchived, app).isEmpty());
		assertEquals(11, penDao.getPenTransactionBean(app, recentSent).getStatus());
		assertEquals(1, new TransactionFilesDAO().getTransactionFiles(recentSent, app).size());
	}

	@Test
	public void serviceRunsFromBootTillItsStopActionAndReportsFailuresOnce() throws Exception {
		// The boot broadcast asks for DestinyService to start; the intent it queues is taken and
		// run through the service by hand.
		new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DestinyService.class.getName(), start.getComponent().getClassName());
		service = Robolectric.buildService(DestinyService.class, start).create().startCommand(0, 1);
		joinLocators();

		// The pen data folder can't be made: both pen files fail and stay, one error notification.
		assertTrue(new File(FileSystemAPI.getInstance().getDestinyDirPath(app), "pendata").createNewFile());
		File incoming = new File(FileSystemAPI.getInstance().getIncomingPGCDirectory(app));
		Files.write(new File(incoming, "a.pgc").toPath(), pgc());
		Files.write(new File(incoming, "b.pgc").toPath(), pgc());
		// A locator is started by hand, so it runs with the blocked folder in place.
		new TransactionLocator(app).start();
		joinLocators();
		// Both files fail and stay in incoming, yet the loop below counts only one notification
		// with the error title.
		assertEquals(2, incoming.list().length);
		int errors = 0;
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (app.getString(R.string.confirmDialogTitle, "X-Router").equals(notification.extras.getString(Notification.EXTRA_TITLE))) errors++;
		}
		assertEquals(1, errors);

		// Destroying the service and idling the main looper lets the service queue its own
		// restart, which is then run by hand.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(DestinyService.class.getName(), restart.getComponent().getClassName());
		service = Robolectric.buildService(DestinyService.class, restart).create().startCommand(0, 1);
		joinLocators();

		// The stop action makes the receiver start the service with an intent; handling it as
		// start 2 makes the service stop itself.
		new NotificationReceiver().onReceive(app, new Intent("com.destiny.router.stopservice"));
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		service = null;
		// After that stop, destroy queues no further restart.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Starts the service with these pen files waiting in incomingpgc, and waits for its locator. */
	private File startServiceWithPenFiles(String... names) throws Exception {
		// The files are written before the service is created, so the locator it starts finds them
		// at once.
		File incoming = new File(FileSystemAPI.getInstance().getIncomingPGCDirectory(app));
		for (String name : names) {
			Files.write(new File(incoming, name).toPath(), pgc());
		}
		service = Robolectric.buildService(DestinyService.class).create();
		joinLocators();
		return incoming;
	}

	/**
	 * Only TransactionLocator threads alive at this moment are joined, each for up to 20 seconds;
	 * a locator started later is not waited for.
	 */
	private static void joinLocators() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TransactionLocator) thread.join(20000);
		}
	}

	private PenTransactionBean awaitTransaction(Predicate<PenTransactionBean> reached) throws InterruptedException {
		// Polls transaction 1 every 50 ms for up to 30 seconds; it reads null until the locator
		// has inserted that row.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			PenTransactionBean transaction = penDao.getPenTransactionBean(app, 1);
			if (transaction != null && reached.test(transaction)) return transaction;
		}
		throw new AssertionError("transaction 1 not reached");
	}

	private int transactionWithFile(int status, long statusAge) {
		PenTransactionBean transaction = new PenTransactionBean(app);
		transaction.setStatus(status);
		transaction.setSent(1);
		// The status time is set statusAge ms into the past; the clearing task compares it with
		// the current time.
		transaction.setStatusTime(new Timestamp(System.currentTimeMillis() - statusAge));
		assertTrue(transaction.isSaved());
		TransactionFileBean file = new TransactionFileBean(app);
		file.setFileName(PEN_FILE);
		// The file row points at "/pendata/" and is only used to check that rows are deleted, so
		// no file needs to exist there.
		file.setFilePath("/pendata/");
		file.setFileType("pgc");
		file.setTransaction_fkey(transaction.getKey());
		assertTrue(file.isSaved());
		return transaction.getKey();
	}

	/** A pen file made to the pen-data format (FORMAT.md): trigger 1.2.3.4, pen AAB-AAA-AAC-D8, one stroke. */
	private static byte[] pgc() throws Exception {
		RequestEncoder encoder = new RequestEncoder();
		encoder.setTriggerPidgetAddress(new PidgetAddress(new PageAddress("1.2.3.4"), (short) 7));
		encoder.addProperty(RequestDecoder.PEN_ID, ValueFactory.create((1L << 32) + 2));
		ProtocolPageImpl page = new ProtocolPageImpl(new PageAddress("1.2.3.4"));
		ProtocolStrokeImpl stroke = new ProtocolStrokeImpl(1000);
		stroke.addSample(80, 160, (byte) 1, 1000);
		page.addStroke(stroke);
		encoder.addPage(page);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ProtocolVersion(1, 0).write(out);
		out.write(encoder.encode());
		return out.toByteArray();
	}
}
