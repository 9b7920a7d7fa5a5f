/*
 * Tests the Router Settings tab of the home screen. Each test opens it through openSettings, acts
 * on its switches, spinners, text fields and buttons, and checks the saved setting, the global
 * state it changes and what the app shows. Tests that talk to the server start a StandInServer,
 * and stopServer stops it after each test. Asynchronous outcomes are waited on with await, which
 * drains the looper and polls for up to 30 seconds. select and testConnection wrap the spinner
 * choice and the connection check with their own assertions.
 */
package com.lordevo.router.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.AppRun;
import com.lordevo.router.StandInServer;
import com.lordevo.router.connect.GPSCommunication;
import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.VerificationApplicationDAO;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.ui.activity.finger_prints.details.BluetoothReaderDetails;
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationFragment;
import com.lordevo.router.utilities.DestinyConstants;
import com.lordevo.router.utilities.FileTools;
import com.lordevo.router.utilities.ObjectSerializer;
import com.lordevo.router.utilities.gv.GlobalFingerPrints;
import com.lordevo.router.utilities.gv.GlobalUrl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The Router Settings tab of the home screen, from the app's start, against the form server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final AppRun run = new AppRun();
	/**
	 * Settings are read back through the DAO to see what the screen saved.
	 */
	private final SavedSettingsDAO settings = new SavedSettingsDAO();
	private AppCompatActivity main;
	/**
	 * Set only by tests that need the server and null otherwise, which stopServer allows for.
	 */
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	@Test
	public void switchesAndSpinnersAreSavedAndTakeEffect() {
		openSettings();
		// Each switch starts off, so one click is expected to turn its setting to true.
		for (int id : new int[]{R.id.settingsAutoverify, R.id.settingsGps, R.id.settingsBarcode, R.id.settingsFingerPrints}) {
			main.findViewById(id).performClick();
		}
		for (String key : new String[]{"AUTO_VERIFY", "ATTACH_GPS", "ATTACH_BARCODE", "ATTACH_FINGER"}) {
			assertEquals(key, "true", settings.getSettingCheck(run.app, key));
		}
		LocationManager locations = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
		// Turning GPS on registers the GPS singleton for location updates, and a second click
		// takes it off again.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(GPSCommunication.getInstance()));
		main.findViewById(R.id.settingsGps).performClick();
		assertEquals("false", settings.getSettingCheck(run.app, "ATTACH_GPS"));
		assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(GPSCommunication.getInstance()));

		select(R.id.settingsAttach, "Always");
		select(R.id.settingsAttachPhotoQuality, "Full");
		assertEquals("Always", settings.getSettingCheck(run.app, "ATTACH_PHOTO"));
		assertEquals("Full", FileTools.getPhotoQualityFileValue(run.app));
		TabLayout tabs = main.findViewById(R.id.tabLayout);
		// Three tabs with the starting pen; choosing DP201/io2 drops to two, and choosing Neo
		// brings the pen tab back.
		assertEquals(3, tabs.getTabCount());
		select(R.id.settingsPenVersion, "DP201/io2 Pen"); // the digital pen: no pen tab
		assertEquals("DP201/io2 Pen", FileTools.getPenVersionFileValue(run.app));
		assertFalse(DestinyConstants.neoVerification);
		assertEquals(2, tabs.getTabCount());
		select(R.id.settingsPenVersion, "Neo Smartpen");
		assertEquals("Neo Smartpen", settings.getSettingCheck(run.app, "PEN_VERSION"));
		assertTrue(DestinyConstants.neoVerification);
		assertEquals(3, tabs.getTabCount());
	}

	@Test
	public void phoneNumberIsVerifiedTheUserLogsInFromItAndRetryPeriodSaved() throws Exception {
		server = new StandInServer(run.app, tmp.newFolder());
		settings.saveSetting(run.app, "PHONE_NUMBER", "07700900123"); // alice's phone
		settings.saveSetting(run.app, "USER_LOGIN", "alice");
		settings.saveSetting(run.app, "USER_PASSWORD", "alice-pass");
		openSettings();
		main.findViewById(R.id.settingsRefresh).performClick();
		await(() -> appOf("1.10.102.5") == 43);

		EditText phone = main.findViewById(R.id.settingsPhone);
		phone.setText("0770090012"); // too short: refused
		phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Checked at once, because the length check shows its toast without a server call.
		assertEquals(main.getString(R.string.login_enter_length_validation), ShadowToast.getTextOfLatestToast());
		phone.setText("07700900999"); // a phone the server assigns to no one: the definitions reset, none given
		phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("07700900999", settings.getSettingCheck(run.app, "PHONE_NUMBER"));
		await(() -> DestinyService.getUpdateVerificationStatus() == 0);
		// After the reset no application holds the page, so appOf returns -1.
		assertEquals(-1, appOf("1.10.102.5"));
		phone.setText("07700900124"); // alice's second phone: she is logged in again from it
		phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Login is detected by a 36-character GUID being stored, the length of a hyphenated UUID
		// string.
		await(() -> settings.getSettingCheck(run.app, "USER_GUID").length() == 36);

		EditText retry = main.findViewById(R.id.settingsRetry);
		retry.setText("30");
		retry.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The retry period is saved as soon as Done is pressed.
		assertEquals("30", settings.getSettingCheck(run.app, "RETRY_PERIOD"));
	}

	@Test
	public void serviceUrlIsSavedOnlyWhenItAnswers() throws Exception {
		server = new StandInServer(run.app, tmp.newFolder());
		// The first configured URL is kept aside, then the list and its stored copy are cleared,
		// so only saves made here appear.
		String url = GlobalUrl.getInstance().getUrl().get(0).getUrl();
		GlobalUrl.getInstance().getUrl().clear();
		run.app.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE).edit().clear().commit();
		ConnectivityManager network = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// The active network is given the internet capability, so the check goes on to contact the
		// URL.
		shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
		openSettings();
		EditText field = main.findViewById(R.id.settingsServerUrl);
		field.setText("http://127.0.0.1:1/XPLSWCF_Service/service/DestFormServiceSec.svc"); // nothing there
		main.findViewById(R.id.btnTestConnection).performClick();
		// An unreachable host is reported as this toast rather than as a dialog.
		await(() -> "hasInternetConnected: false".equals(ShadowToast.getTextOfLatestToast()));
		field.setText(url.replace(".svc", ".html")); // no service there: 404
		testConnection("Service URL invalid");
		main.findViewById(R.id.btnSaveUrl).performClick();
		// A failed check leaves nothing saved under urls.
		assertFalse(run.app.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE).contains("urls"));

		field.setText(url);
		testConnection("service URL accepted, please save");
		main.findViewById(R.id.btnSaveUrl).performClick();
		assertEquals("Service saved successfully", ShadowToast.getTextOfLatestToast());
		// The saved URL lands in the Neo Smartpen entry of the global list.
		assertEquals(url, GlobalUrl.getInstance().getUrl().stream().filter(u -> u.getPenMaker().equals("Neo Smartpen")).findFirst().get().getUrl());
		// The whole list is stored serialized under urls, so the stored copy must equal the live
		// list.
		assertEquals(ObjectSerializer.serialize(GlobalUrl.getInstance().getUrl()),
				run.app.getSharedPreferences("PREFERENCE_NAME", Context.MODE_PRIVATE).getString("urls", null));
		// X-Portal shows the host of the pen in use, the Neo pen's saved one
		TabLayout tabs = main.findViewById(R.id.tabLayout);
		tabs.getTabAt(0).select();
		main.findViewById(R.id.buttonXPortal).performClick();
		WebView portal = run.show(run.next()).findViewById(R.id.webPortal);
		// The portal address is the URL up to /XPLSWCF, followed by a slash.
		assertEquals(url.substring(0, url.indexOf("/XPLSWCF")) + "/", shadowOf(portal).getLastLoadedUrl());

		// LivePen 2 keeps its URL in the digital pens' entry, where uploads read it
		tabs.getTabAt(1).select();
		// The looper is drained so the tab switch completes before the spinner is used.
		run.idle(Duration.ZERO);
		select(R.id.settingsPenVersion, "LivePen 2/AP-701");
		field = main.findViewById(R.id.settingsServerUrl);
		field.setText(url);
		testConnection("service URL accepted, please save");
		main.findViewById(R.id.btnSaveUrl).performClick();
		// Here the URL is found in the entry named DP201/io2 Pen.
		assertEquals(url, GlobalUrl.getInstance().getUrl().stream().filter(u -> u.getPenMaker().equals("DP201/io2 Pen")).findFirst().get().getUrl());
	}

	@Test
	public void fingerprintScannerIsDetectedAndItsDetailsShown() throws Exception {
		UsbDevice usb = Shadow.newInstanceOf(UsbDevice.class);
		// The shadow UsbDevice is filled in by reflection; the serial is served by a proxy of the
		// reader interface that returns the same string for any call.
		ReflectionHelpers.setField(usb, "mName", "/dev/bus/usb/001/002");
		ReflectionHelpers.setField(usb, "mProductName", "Futronic Fingerprint Scanner 2.0");
		ReflectionHelpers.setField(usb, "mVersion", "1.10");
		ReflectionHelpers.setField(usb, "mSerialNumberReader", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{Class.forName("android.hardware.usb.IUsbSerialReader")}, (proxy, method, args) -> "FS80-0042"));
		// The device is added with permission granted.
		shadowOf((UsbManager) run.app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
		openSettings();
		main.findViewById(R.id.settings_finger_prints_scanner_details).performClick();
		// The details appear in a dialog whose message must contain the name, the serial and the
		// version.
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.contains("Futronic Fingerprint Scanner 2.0") && details.contains("FS80-0042") && details.contains("1.10"));

		// With the USB device gone, a bonded Bluetooth device named HF-7000 is the only reader.
		shadowOf((UsbManager) run.app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(usb);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(reader).setName("HF-7000");
		shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
		TabLayout tabs = main.findViewById(R.id.tabLayout);
		tabs.getTabAt(0).select();
		// Switching away and back makes the tab look at the devices again.
		tabs.getTabAt(1).select();
		run.idle(Duration.ZERO);
		View detailsButton = main.findViewById(R.id.settings_finger_prints_scanner_details);
		// Detection finishes asynchronously, so the test waits for the button to become visible.
		await(() -> detailsButton.getVisibility() == View.VISIBLE);
		assertEquals("HF", GlobalFingerPrints.getInstance().getFingerPrintsMaker());
		assertTrue(((CompoundButton) main.findViewById(R.id.settingsFingerPrints)).isEnabled());
		detailsButton.performClick();
		// For the Bluetooth reader the details button starts BluetoothReaderDetails instead of
		// opening a dialog.
		assertEquals(BluetoothReaderDetails.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void penConfigurationLinkOpensItsScreen() {
		openSettings();
		// The back button's label names the app's home.
		assertEquals("< X-Router", ((TextView) main.findViewById(R.id.settingsBackButton)).getText().toString());
		main.findViewById(R.id.penConfigurationLayout).performClick();
		run.idle(Duration.ZERO);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer) instanceof PenConfigurationFragment);
	}

	/** The application whose verification definitions hold the page. */
	private int appOf(String page) {
		// The page string is formatted the way the handler formats page addresses, then looked up.
		return ((VerificationApplicationDAO) VerificationApplicationDAO.getInstance())
				.getAppKeyFromPageAddress(run.app, TransactionFileHandler.formatPageAddress(page)).getAppKey();
	}

	/** Home, then the Router Settings tab. */
	private void openSettings() {
		// Starts the app to its home screen, then selects the second tab, Router Settings.
		main = (AppCompatActivity) run.startToHome();
		((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
		run.idle(Duration.ZERO);
	}

	private void select(int spinner, String value) {
		Spinner view = main.findViewById(spinner);
		// Selects by label; if no item matches, the assertion below fails.
		for (int i = 0; i < view.getCount(); i++) {
			if (view.getItemAtPosition(i).equals(value)) view.setSelection(i);
		}
		run.idle(Duration.ZERO);
		assertEquals(value, view.getSelectedItem());
	}

	/** Presses Test connection and waits for the worker's answer. */
	private void testConnection(String answer) {
		// Resetting first ensures the dialog awaited is the one this click produces.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.btnTestConnection).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(answer, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private void await(BooleanSupplier done) {
		// Each round gives 50 ms of looper time and then 50 ms of real sleep, until the condition
		// holds or 30 seconds pass.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			run.idle(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interruption fails the test as an assertion error, because the helper
				// declares no checked exception.
				throw new AssertionError(e);
			}
		}
	}
}
