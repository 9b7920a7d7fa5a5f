/*
 * Drives the attach screen end to end under Robolectric. Each test builds a waiting form with
 * transaction, opens its details and the attach link with attach, and then works through the
 * camera, the barcode reader, the fingerprint readers or the send button. It then checks the
 * database rows, the files and the lists that result. Screens the attach screen starts are shown
 * by open, and their results are handed back by close, which replays the intent recorded in asked.
 * StandInCamera supplies photo bytes and preview frames, and PhoneImages answers the gallery
 * query. Background work is waited on with settle, a fixed short drain, or with until, which polls
 * a condition for up to 30 seconds.
 */
package com.lordevo.router.ui.fragments.attach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lordevo.R;
import com.lordevo.router.AppRun;
import com.lordevo.router.StandInServer;
import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.core.TransactionLocator;
import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.TransactionFilesDAO;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.database.beans.TransactionFileBean;
import com.lordevo.router.enums.HistoryType;
import com.lordevo.router.milador.DigitalPenTest;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.service.UploadingService;
import com.lordevo.router.ui.activity.destiny.MainActivity;
import com.lordevo.router.ui.activity.finger_prints.futrure_tronic.MyBitmapFile;
import com.lordevo.router.ui.activity.finger_prints.futrure_tronic.UsbScanner;
import com.lordevo.router.ui.fragments.attach.image.ImageItem;
import com.lordevo.router.ui.fragments.form_details.FormDetailsFragment;
import com.lordevo.router.utilities.FileSystemAPI;
import com.lordevo.router.utilities.ObjectSerializer;
import com.lordevo.router.utilities.gv.GlobalFingerPrints;
import com.lordevo.router.utilities.gv.GlobalVariables;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Photos, barcodes and fingerprints attached to a form from its details screen, and sent with it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttachTest.StandInCamera.class)
public class AttachTest {
	/**
	 * Holds the gallery image and the pen files that transaction writes; JUnit deletes the folder
	 * after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * run starts the app and drives its looper; app is its Application, taken once when the test
	 * object is built.
	 */
	private final AppRun run = new AppRun();
	private final Application app = run.app;
	/**
	 * Read through stored, so assertions see what the app saved rather than the test's own bean.
	 */
	private final PenTransactionDAO transactions = (PenTransactionDAO) PenTransactionDAO.getInstance();
	private MainActivity main;
	private Fragment screen;
	/**
	 * The intent the attach screen last started, kept so close can deliver the started screen's
	 * result to main as the reply to it.
	 */
	private Intent asked;

	/**
	 * The two static fields are reset before the app is started, so nothing this test starts sees
	 * an earlier test's values.
	 */
	@Before
	public void startApp() throws Exception {
		// Process-wide: the first test's service and folder would be kept.
		for (Field field : new Field[]{TransactionFileHandler.class.getDeclaredField("tHandler"),
				FileSystemAPI.class.getDeclaredField("destinyDirPath")}) {
			field.setAccessible(true);
			field.set(null, null);
		}
		// Barcodes live in a global list; without clearing it, entries from an earlier test would
		// show up in this test's list and upload.
		GlobalVariables.getInstance().getBarcodes().clear();
		main = (MainActivity) run.startToHome();
	}

	@Test
	public void photosTakenAndPickedAreSavedAtThePhotoQualityOnceEnoughAreChosen() throws Exception {
		// The quality setting applies to both photos: each side is scaled to a quarter, as the
		// final pixel counts show.
		new SavedSettingsDAO().saveSetting(app, "PHOTO_QUALITY", "Small (25% of the original)");
		File phoneImage = tmp.newFile("phone.jpg");
		Files.write(phoneImage.toPath(), jpeg(400, 200));
		PhoneImages.path = phoneImage.getPath();
		// The provider is registered under the MediaStore authority, so the attach screen's image
		// query gets PhoneImages' single row pointing at this file.
		Robolectric.buildContentProvider(PhoneImages.class).create(MediaStore.AUTHORITY);
		// Only a photo is asked for, and it is mandatory.
		PenTransactionBean form = transaction(true, false, false);
		screen = attach(form, R.id.buttonAttach);

		view(R.id.ViewAttachSend).performClick(); // the form needs a photo, none is chosen
		until(() -> app.getString(R.string.toastAttachMandatory).equals(ShadowToast.getTextOfLatestToast()));
		// 99 is the status transaction stored; the refused send leaves it unchanged.
		assertEquals(99, stored(form).getStatus());

		// The camera shadow hands these bytes to the jpeg callback when a picture is taken.
		StandInCamera.photo = jpeg(640, 480);
		view(R.id.buttonTakePhoto).performClick();
		// Peeked before run.next builds the camera screen, so its result can later be matched to
		// this request.
		asked = shadowOf(app).peekNextStartedActivity();
		ActivityController<? extends Activity> cameraScreen = run.next();
		Activity camera = run.show(cameraScreen);
		// The Camera the screen opened; its shadow reports whether it was released.
		Camera held = ReflectionHelpers.getField(camera, "mobileCamera");
		cameraScreen.pause(); // another app in front: the camera is let go, and taken again on return
		assertTrue(shadowOf(held).isReleased());
		cameraScreen.resume();
		camera.findViewById(R.id.ibTakePhoto).performClick();
		// Two seconds of looper time let the picture callback save the photo before the screen is
		// left.
		run.idle(Duration.ofSeconds(2));
		camera.findViewById(R.id.ibBackButton).performClick();
		close(camera);
		ListView photos = (ListView) view(R.id.listViewAttach);
		assertEquals(2, photos.getAdapter().getCount()); // the photo taken, the phone's image
		// A row's box is clicked only when its item is not yet selected, so a click never unticks
		// a photo.
		for (int i = 0; i < 2; i++) {
			View row = photos.getAdapter().getView(i, null, photos);
			if (!((ImageItem) photos.getAdapter().getItem(i)).isSelected()) row.findViewById(R.id.apCheckBox).performClick();
		}
		view(R.id.ViewAttachSend).performClick();
		// The status is read back from the database on each poll, because saving finishes after
		// the click returns.
		until(() -> stored(form).getStatus() == 0);

		assertFalse(stored(form).isAwaitingAttach());
		List<String> saved = new ArrayList<>();
		// Only jpg rows are checked, which skips the pgc row that transaction added.
		for (TransactionFileBean file : new TransactionFilesDAO().getTransactionFiles(form.getKey(), app)) {
			if (!file.getFileType().equals("jpg")) continue;
			BitmapFactory.Options size = new BitmapFactory.Options();
			// A bounds-only decode fills in the width and height without loading the pixels.
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getFilePath(), size);
			saved.add(file.getFileName() + " " + size.outWidth * size.outHeight);
		}
		// Sorting makes the comparison independent of the order in which the rows come back.
		Collections.sort(saved);
		String name = "form" + form.getKey() + "_AttachPhoto";
		// Worked numbers: 640x480 at a quarter per side is 160x120, or 19200 pixels, and 400x200
		// becomes 100x50, or 5000.
		assertEquals(Arrays.asList(name + "1_1.jpg 19200", name + "2_1.jpg 5000"), saved); // 640x480 and 400x200 at 25%
	}

	@Test
	public void scannedBarcodesListUnderTheFormAndATapDeletesOne() throws Exception {
		PenTransactionBean form = transaction(false, true, false);
		screen = attach(form, R.id.buttonAttachBarcode);

		// The reader activity starts a preview, and its callback is recorded by StandInCamera so
		// that frame can feed it.
		Activity reader = open(R.id.buttonAttachBarcode);
		StandInCamera.frame(BarcodeFormat.CODE_128, "LOT-4711");
		StandInCamera.frame(BarcodeFormat.QR_CODE, "PARCEL 9");
		// The same code fed twice is listed once, as the expected list of two shows.
		StandInCamera.frame(BarcodeFormat.QR_CODE, "PARCEL 9");
		reader.findViewById(R.id.barcodeDone).performClick();
		close(reader);
		ListView codes = (ListView) view(R.id.listViewBarcodeAttach);
		assertEquals(Arrays.asList("LOT-4711", "PARCEL 9"), items(codes));

		// Tapping the first row brings up a confirmation dialog.
		codes.performItemClick(null, 0, 0);
		// In this dialog the confirm action sits on the negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "YES"
		settle();
		assertEquals(Collections.singletonList("PARCEL 9"), items(codes));
		// Each stored entry is the code, a space, then the form's key, which ties the code to its
		// form.
		List<String> kept = Collections.singletonList("PARCEL 9 " + form.getKey());
		assertEquals(kept, GlobalVariables.getInstance().getBarcodes());
		// The list is also persisted, serialized under LIST in MyPrefsFile, so the deletion has to
		// reach both copies.
		assertEquals(kept, ObjectSerializer.deserialize(app.getSharedPreferences("MyPrefsFile", 0).getString("LIST", null)));
	}

	@Test
	public void fingersFromTheUsbAndBluetoothReadersListUnderTheFormAndATapDeletesOne() throws Exception {
		PenTransactionBean made = transaction(false, false, true);
		PenTransactionBean form = stored(made); // read back, as the Inbox reads it
		// The pgc name is copied from the made bean onto the read-back one before the screen
		// receives it.
		form.setPgcFileName(made.getPgcFileName());
		String id = "form" + form.getKey();
		// This form's fingerprint bitmaps go into a dot-prefixed folder named after the form,
		// under the public Pictures directory.
		File prints = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "." + id);
		screen = attach(form, R.id.linkAttachFingerPrints);

		// The maker name chooses the USB reader path here; "HF" below chooses the Bluetooth one.
		GlobalFingerPrints.getInstance().setFingerPrintsMaker("Futronic Fingerprint Scanner 2.0");
		// A 320x480 frame of 153600 bytes: the first 1000 are 90, the rest 0, queued on the USB
		// scanner.
		byte[] finger = new byte[320 * 480];
		Arrays.fill(finger, 0, 1000, (byte) 90);
		UsbScanner.putFinger(320, 480, finger);
		Activity usb = open(R.id.buttonScanFingerPrints);
		usb.findViewById(R.id.imageLeftThumb).performClick();
		Thread.sleep(500); // the scanner's frames
		// Then up to seven seconds of looper time, for the capture to finish and the file to be
		// written.
		run.idle(Duration.ofSeconds(7));
		File thumb = new File(prints, id + "_LeftThumb.bmp");
		// The saved file must match, byte for byte, the bitmap MyBitmapFile builds from the same
		// size and pixels.
		assertArrayEquals(new MyBitmapFile(320, 480, finger).toBytes(), Files.readAllBytes(thumb.toPath()));
		usb.findViewById(R.id.fingerBackButton).performClick();
		close(usb);

		GlobalFingerPrints.getInstance().setFingerPrintsMaker("HF");
		// The permissions are granted so the reader screen can list and connect to the bonded
		// device.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothDevice hf = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(hf).setName("HF-7000");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(hf));
		// Creating the socket here gives the test its shadow, so it can read what the app writes
		// and feed the reader's reply.
		ShadowBluetoothSocket socket = shadowOf(hf.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
		Activity bluetooth = open(R.id.buttonScanFingerPrints);
		// The toast naming the device confirms the connection before a finger is tapped.
		until(() -> ShadowToast.showedToast("Connected to HF-7000"));
		bluetooth.findViewById(R.id.imageRightIndex).performClick();
		byte[] command = new byte[9];
		// readFully blocks until the app has written all nine bytes of the command.
		new DataInputStream(socket.getOutputStreamSink()).readFully(command);
		assertArrayEquals(new byte[]{0x46, 0x54, 0, 0, 0x30, 0, 0, (byte) 0xCA, 0}, command); // get image
		// 256x360 pixels packed two to a byte make 46080 bytes, and only the first byte is set.
		byte[] packed = new byte[256 * 360 / 2]; // two 4-bit pixels a byte
		packed[0] = (byte) 0xAB;
		socket.getInputStreamFeeder().write(packed);
		File index = new File(prints, id + "_RightIndex.bmp");
		// The file is complete at 1078 leading bytes plus one byte per pixel, 92160, making 93238
		// in all.
		until(() -> index.length() == 1078 + 256 * 360);
		byte[] bmp = Files.readAllBytes(index.toPath());
		// The first packed byte 0xAB unpacks high nibble first, each nibble moved to the top of
		// its pixel: 0xA0, then 0xB0.
		assertArrayEquals(new byte[]{(byte) 0xA0, (byte) 0xB0}, Arrays.copyOfRange(bmp, 1078, 1080));
		bluetooth.findViewById(R.id.fingerBackButton).performClick();
		close(bluetooth);

		ListView list = (ListView) view(R.id.listViewFingerPrintAttach);
		List<String> fingers = items(list);
		// The list order is not relied on, so the names are compared sorted.
		assertEquals(Arrays.asList("LeftThumb", "RightIndex"), sorted(fingers));
		// Every row is built once, as a shown list would be, before one is tapped.
		for (int i = 0; i < fingers.size(); i++) list.getAdapter().getView(i, null, list);
		list.performItemClick(null, fingers.indexOf("LeftThumb"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "YES"
		settle();
		// Deleting the thumb removes its file and leaves the index file in place.
		assertFalse(thumb.exists());
		assertTrue(index.exists());
		assertEquals(Collections.singletonList("RightIndex"), items(list));
	}

	@Test
	public void attachmentsGoWithTheFormToTheServerAndAResendSendsAtOnce() throws Exception {
		File store = tmp.newFolder();
		StandInServer server = new StandInServer(app, store);
		try {
			DestinyService.setNewPhoneNumber(app, "07700900999"); // assigned to no account: refused
			PenTransactionBean form = transaction(false, true, true);
			String id = "form" + form.getKey();
			// The entry takes the form the attach screen uses: the code, a space, then the form
			// key.
			GlobalVariables.getInstance().getBarcodes().add("PARCEL-9 " + form.getKey());
			File prints = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "." + id);
			// mkdirs returns false for a folder that already exists, so this also fails on one
			// left over from before.
			assertTrue(prints.mkdirs());
			// A 4x2 bitmap built from eight pixel bytes, expected unchanged on the server later.
			byte[] finger = new MyBitmapFile(4, 2, new byte[]{1, 2, 3, 4, 5, 6, 7, 8}).toBytes();
			Files.write(new File(prints, id + "_LeftThumb.bmp").toPath(), finger);
			screen = attach(form, R.id.buttonAttachBarcode);
			view(R.id.ViewAttachSend).performClick(); // on to the fingerprint step
			view(R.id.ViewAttachSend).performClick();
			// Waits for the error flag that the refused upload stores.
			until(() -> stored(form).getError() == 1);
			assertEquals(0, stored(form).getStatus());
			assertFalse(stored(form).isAwaitingBarcode() || stored(form).isAwaitingFingerPrint());

			DestinyService.setNewPhoneNumber(app, "07700900123"); // alice's phone
			PenTransactionBean refused = stored(form);
			// The read-back bean lacks the pgc name, so it is copied over before the details
			// screen gets it.
			refused.setPgcFileName(form.getPgcFileName());
			main.clearBackStack(); // back home: a revisited attach screen would send its own copy again
			settle();
			// The outbox variant of the details screen offers Resend.
			main.navigateTo(FormDetailsFragment.Companion.newInstance(refused, HistoryType.OUTBOX), false, null);
			settle();
			shown().getView().findViewById(R.id.buttonResend).performClick();
			// The positive button confirms the resend.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
			until(() -> { // the retry period is minutes: each wake-up stands for one passing
				UploadingService.getInstance().interruptSleeping();
				return stored(form).getStatus() == 11;
			});

			// Uploads are filed in a folder named after the sending phone number.
			File uploads = new File(store, "uploads/07700900123");
			// The barcodes go up as a text file beside the pgc, and each fingerprint as finger_
			// plus the finger name, holding the bitmap bytes.
			String barcodes = new String(Files.readAllBytes(new File(uploads, id + ".pgc.barcodes.txt").toPath()), "UTF-8");
			assertTrue(barcodes, barcodes.contains("PARCEL-9"));
			assertArrayEquals(finger, Files.readAllBytes(new File(uploads, id + ".pgc.finger_LeftThumb").toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withAutoVerifyAFormAskingForABarcodeOpensTheAttachScreenByItself() throws Exception {
		SavedSettingsDAO settings = new SavedSettingsDAO();
		settings.saveSetting(app, "AUTO_VERIFY", "true");
		// Both settings are needed: auto-verify makes the locator act, and the barcode setting
		// makes the form ask for a barcode.
		settings.saveSetting(app, "ATTACH_BARCODE", "true");
		File incoming = new File(FileSystemAPI.getInstance().getIncomingPGCDirectory(app));
		Files.write(new File(incoming, "notes.pgc").toPath(), DigitalPenTest.penFile("1.2.3.4")); // a page in no verification range
		TransactionLocator locator = new TransactionLocator(app); // as the service runs it once a pen's files are in
		locator.start();
		// The locator runs on its own thread and is joined for up to 20 seconds before the screen
		// is checked.
		locator.join(20000);
		settle();
		assertTrue(shown() instanceof AttachFragment);
		screen = shown();
		assertEquals(View.VISIBLE, view(R.id.buttonAttachBarcode).getVisibility());
		// Reads the form at key 1, which the locator's run is expected to have created.
		assertTrue(transactions.getPenTransactionBean(app, 1).isAwaitingBarcode());
	}

	/** A form received from the pen, waiting for what is asked. */
	private PenTransactionBean transaction(boolean photo, boolean barcode, boolean finger) throws Exception {
		PenTransactionBean form = new PenTransactionBean(app);
		form.setReceivedTime(new Timestamp(System.currentTimeMillis()));
		form.setAwaitingAttach(photo);
		form.setMandatoryPhoto(photo);
		form.setAwaitingBarcode(barcode);
		form.setAwaitingFingerPrint(finger);
		// Saving here gives the form its key, which the file row and the file names below depend
		// on.
		form.updateStatus(99);
		assertTrue(form.isSaved());
		TransactionFileBean pen = new TransactionFileBean(app);
		pen.setFileName("form" + form.getKey() + ".pgc");
		pen.setFilePath(tmp.getRoot().getPath() + "/");
		pen.setFileType("pgc");
		// The file row is tied to the form by the form's key.
		pen.setTransaction_fkey(form.getKey());
		assertTrue(pen.isSaved());
		// The pen file holds three bytes and sits in the temp folder under the name stored in the
		// row.
		Files.write(new File(tmp.getRoot(), pen.getFileName()).toPath(), new byte[]{1, 2, 3});
		form.setPgcFileName(pen.getFileName());
		return form;
	}

	/** The form's details, then the link to attach. */
	private Fragment attach(PenTransactionBean form, int link) throws InterruptedException {
		main.navigateTo(FormDetailsFragment.Companion.newInstance(form, HistoryType.INBOX), false, null);
		settle();
		// The link is found on the details view, which settle has given time to commit.
		shown().getView().findViewById(link).performClick();
		settle();
		assertTrue(shown() instanceof AttachFragment);
		return shown();
	}

	private Fragment shown() {
		// Whichever fragment currently fills the main container.
		return main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
	}

	private View view(int id) {
		// Looks up inside screen, so attach must have set screen first.
		return screen.getView().findViewById(id);
	}

	/** A button of the attach screen that starts a screen, which is shown. */
	private Activity open(int button) {
		view(button).performClick();
		// The intent is peeked, not taken off the queue, and kept for close; run.next then builds
		// the started activity.
		asked = shadowOf(app).peekNextStartedActivity();
		return run.show(run.next());
	}

	/** That screen closed: its result back to the attach screen. */
	private void close(Activity started) throws InterruptedException {
		// The started screen must have finished itself, or there is no result to deliver.
		assertTrue(started.isFinishing());
		// The result goes to main as the reply to asked, as the platform would deliver it after
		// the screen closes.
		shadowOf(main).receiveResult(asked, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		settle();
	}

	private PenTransactionBean stored(PenTransactionBean form) {
		return transactions.getPenTransactionBean(app, form.getKey());
	}

	private void settle() throws InterruptedException {
		// Five rounds of a 50 ms sleep and a looper drain, about 250 ms, let background threads
		// post back and the main looper run what they posted.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			run.idle(Duration.ZERO);
		}
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// Checks the condition, then drains the looper and sleeps 50 ms between checks, failing
		// once 30 seconds pass without it holding.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("not reached in 30 s", System.currentTimeMillis() < end);
			run.idle(Duration.ZERO);
		}
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<>();
		// The string form of each adapter item, in adapter order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(String.valueOf(list.getAdapter().getItem(i)));
		return items;
	}

	private static List<String> sorted(List<String> items) {
		// Sorts a copy, leaving the list as it was read.
		List<String> copy = new ArrayList<>(items);
		Collections.sort(copy);
		return copy;
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image is all black; ImageIO encodes it to JPEG on the JVM.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Robolectric's camera with a 640x480 photo (its own has no bytes) and preview frames handed to it. */
	@Implements(Camera.class)
	public static class StandInCamera extends ShadowCamera {
		/**
		 * The camera that last registered a preview callback; frame feeds it.
		 */
		private static StandInCamera previewing;
		/**
		 * The bytes returned as the JPEG. The field is static, so it keeps its value from one test
		 * to the next until it is set again.
		 */
		private static byte[] photo;

		@Implementation
		protected void setPreviewCallback(Camera.PreviewCallback callback) {
			// Calls super so the callback is still stored for invokePreviewCallback, then
			// remembers this camera.
			super.setPreviewCallback(callback);
			previewing = this;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the jpeg callback runs, at once and with the set bytes; the shutter and raw
			// callbacks are never called, and the Camera argument is null.
			jpeg.onPictureTaken(photo, null);
		}

		/** A preview frame (its luminance plane) showing the code. */
		static void frame(BarcodeFormat format, String text) throws Exception {
			// Frames use the preview size from the camera parameters, so frame only works after a
			// preview has registered its callback.
			Camera.Size size = previewing.getParameters().getPreviewSize();
			BitMatrix code = new MultiFormatWriter().encode(text, format, size.width, size.height);
			// Width times height bytes of luminance, plus half as much again for chroma, which
			// stays zero; a 640x480 preview would give 460800 bytes.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			for (int y = 0; y < size.height; y++) {
				// Dark modules become 0 and light ones 255 in the luminance plane.
				for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
			previewing.invokePreviewCallback(frame);
		}
	}

	/** The phone's gallery as MediaStore gives it: one image. */
	public static class PhoneImages extends ContentProvider {
		/**
		 * Static, because Robolectric builds the provider itself; the test sets it before
		 * building.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		/**
		 * Every query returns the same single row, whatever its uri, selection or order.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
			// Row id 7, with the file path in the data column.
			images.addRow(new Object[]{7, path});
			return images;
		}
		/**
		 * The remaining operations do nothing and return null or 0.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
