/*
 * Drives the login screen, automatic sign-in and log-out end to end under Robolectric, with a new
 * StandInServer rooted in a temporary folder for each test and stopped after it. Each test seeds
 * the app's saved state through lastUser or a NotaryUserBean, starts the app to its home screen
 * with AppRun, and then polls with await. await idles the main looper until a background call
 * yields a non-null value. Outcomes are read back from SavedSettingsDAO, SharedPrefsUtils, the
 * next started intent and the latest alert dialog. connectionCheck asks the server directly for
 * its answer code, so a test can see whether the device's session is still open.
 */
package com.lordevo.router.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.lordevo.R;
import com.lordevo.router.AppRun;
import com.lordevo.router.StandInServer;
import com.lordevo.router.connect.api_methods.CheckConnection;
import com.lordevo.router.connect.api_methods.SecureResponse;
import com.lordevo.router.connect.api_methods.ValidateUserOnDevice;
import com.lordevo.router.connect.soap.SecurityModule.SendData;
import com.lordevo.router.database.NotaryUserDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.beans.NotaryUserBean;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.ui.activity.destiny.MainActivity;
import com.lordevo.router.utilities.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.Supplier;

/** Log in, automatic sign-in, the home screen's connection check and log out, against the form server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The phone typed or saved in the notary tests; the first test also uses it as the key for the
	 * NotaryUserDAO lookup.
	 */
	private static final String NORA_PHONE = "07700900456";
	/**
	 * Gives each test its own directory, so each test's server starts from its own files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final AppRun run = new AppRun();
	private final SavedSettingsDAO settings = new SavedSettingsDAO();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Runs before every test; refusedLoginsShowTheirMessage also stops this server partway
		// through to get the offline case.
		server = new StandInServer(run.app, tmp.newFolder());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void notaryLogsInAndGoesOnToTheMainScreen() {
		// Reaching the login screen by logging out from Settings means the screen opens with
		// whatever state the log-out leaves behind.
		Activity login = loginScreenFromSettings();
		type(login, "nora", "nora-pass", NORA_PHONE);

		// The login call runs in the background, so the next started activity stays null until the
		// app moves on; await keeps polling until then.
		Intent main = await(() -> shadowOf(run.app).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());
		String guid = settings.getSettingCheck(run.app, "USER_GUID");
		// 36 is the length of a canonical UUID string: 32 hex digits plus 4 hyphens.
		assertEquals(36, guid.length());
		// The GUID saved in settings must also be stored on the notary record for this phone, so
		// both places agree after login.
		assertEquals(guid, new NotaryUserDAO().getNotaryUser(NORA_PHONE, run.app).getUserGuid());
		assertEquals("nora", settings.getSettingCheck(run.app, "USER_LOGIN"));
		// A successful login turns auto sign-in on; the automatic sign-in tests set the same
		// preference themselves through lastUser.
		assertTrue(SharedPrefsUtils.INSTANCE.getBooleanPreference(run.app, "autoSignInEnabled", false));
	}

	@Test
	public void refusedLoginsShowTheirMessage() {
		Activity login = loginScreenFromSettings();
		// Ten digits, one fewer than the eleven used elsewhere, is refused before any call, so the
		// dialog is read at once with dialogMessage instead of awaitDialog.
		type(login, "alice", "alice-pass", "0770090012");
		assertEquals(login.getString(R.string.login_enter_length_validation), dialogMessage());
		type(login, "alice", "wrong", "07700900123");
		// This message text comes from the server's reply and is compared literally.
		assertEquals("Invalid login or password", awaitDialog());
		type(login, "bob", "bob-pass", "07700900789");
		assertEquals(login.getString(R.string.login_account_locked), awaitDialog());
		// With the server gone, the next attempt fails to connect and the app shows its offline
		// message.
		server.stop();
		type(login, "alice", "alice-pass", "07700900123");
		assertEquals(login.getString(R.string.login_offline_error), awaitDialog());
		// None of the four refusals may finish the screen or leave a GUID in settings.
		assertFalse(login.isFinishing());
		assertEquals("", settings.getSettingCheck(run.app, "USER_GUID"));
	}

	@Test
	public void lastUserIsSignedInAutomaticallyWhenEnabled() {
		// Seeds saved credentials with auto sign-in on, so opening the login screen should sign in
		// without typing.
		lastUser("alice", "alice-pass", "07700900123");
		run.startToHome();
		// the login screen as the Settings screen opens it (there after turning auto sign-in off)
		run.show(Robolectric.buildActivity(LoginActivity.class, new Intent(run.app, LoginActivity.class)));

		Intent main = await(() -> shadowOf(run.app).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Only the length is checked, because the GUID comes from the server.
		assertEquals(36, settings.getSettingCheck(run.app, "USER_GUID").length());
	}

	@Test
	public void lastUserIsSignedInOnStartWithWifiOn() {
		// isUserAuthorized is static, so without this reset a value left by an earlier test in the
		// same JVM would still be set.
		DestinyService.isUserAuthorized.setValue(null); // a new process: nobody signed in yet
		lastUser("alice", "alice-pass", "07700900123");
		// A sticky broadcast is delivered to a receiver as soon as it registers, so the app sees
		// Wi-Fi enabled when it starts listening.
		run.app.sendStickyBroadcast(wifiState(WifiManager.WIFI_STATE_ENABLED)); // the state Android repeats on registering
		run.startToHome();

		// await needs a non-null result, so the lambda maps a 36-character GUID to 36 and any
		// other value to null.
		assertEquals(36, await(() -> settings.getSettingCheck(run.app, "USER_GUID").length() == 36 ? 36 : null).intValue());
		// The server's answer code for this device is 0 right after the automatic sign-in.
		assertEquals(0, connectionCheck());
	}

	@Test
	public void lastUserIsSignedInWhenWifiComesBack() {
		DestinyService.isUserAuthorized.setValue(null);
		lastUser("alice", "alice-pass", "07700900123");
		ConnectivityManager network = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With every network removed, the app's connectivity queries find no connection.
		shadowOf(network).clearAllNetworks();
		run.app.sendStickyBroadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
		run.startToHome();
		// Four seconds of looper time lets any sign-in attempt run before the test asserts that
		// none happened.
		run.idle(Duration.ofSeconds(4));
		assertEquals("", settings.getSettingCheck(run.app, "USER_GUID")); // Wi-Fi off: no sign-in

		// Adds a connected network of type TYPE_WIFI, so connectivity queries now report Wi-Fi.
		shadowOf(network).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// CONNECTIVITY_ACTION tells registered receivers that the network changed; the test then
		// waits for the GUID to appear.
		run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(36, await(() -> settings.getSettingCheck(run.app, "USER_GUID").length() == 36 ? 36 : null).intValue());
	}

	@Test
	public void homeCheckOfANotaryWhoseGuidTheServerForgotOpensTheLoginScreen() {
		// Seeds the credentials; the notary record below is then stored with a GUID that this
		// test's new server never issued.
		lastUser("nora", "nora-pass", NORA_PHONE);
		NotaryUserBean nora = new NotaryUserBean(run.app);
		nora.setPhoneNumber(NORA_PHONE);
		nora.setUserName("nora");
		nora.setUserGuid("6f1c2a9e-0000-4000-8000-000000000000"); // of a session before the server restarted
		assertTrue(nora.isSaved());
		run.startToHome();

		Intent login = await(() -> shadowOf(run.app).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The app reopens the login screen with tokenExpired set to true.
		assertTrue(login.getBooleanExtra("tokenExpired", false));
		// The stale session clears the saved login and GUID. Reading the preference with a default
		// of true proves it was written as false, not merely left unset.
		assertEquals("", settings.getSettingCheck(run.app, "USER_LOGIN"));
		assertEquals("", settings.getSettingCheck(run.app, "USER_GUID"));
		assertFalse(SharedPrefsUtils.INSTANCE.getBooleanPreference(run.app, "autoSignInEnabled", true));
		Activity screen = run.show(Robolectric.buildActivity(LoginActivity.class, login));
		// The login screen built from that intent fills in the notary's phone number.
		assertEquals(NORA_PHONE, ((EditText) screen.findViewById(R.id.number)).getText().toString());
	}

	@Test
	public void logOutEndsTheSessionOnTheServer() {
		lastUser("alice", "alice-pass", "07700900123");
		// Opens a session by calling ValidateUserOnDevice through SendData directly, without the
		// UI, and checks that a 36-character GUID came back.
		assertEquals(36, new SecureResponse(new SendData().sendDataCall(
				new ValidateUserOnDevice(run.app, "alice", "alice-pass").buildXml(""), false, false)).getUserGuid().length());
		// While that session is open, the check answers 0.
		assertEquals(0, connectionCheck());

		loginScreenFromSettings();
		// Logging out from Settings changes the server's answer to 101; the lambda returns
		// non-null only once it does, so await keeps polling until then.
		assertEquals(101, (int) await(() -> connectionCheck() == 101 ? 101 : null));
		assertEquals("", settings.getSettingCheck(run.app, "USER_LOGIN"));
	}

	/** What a login leaves for the next start: the user, the phone and auto sign-in. */
	private void lastUser(String user, String password, String phone) {
		// Writes the phone, login, password and auto sign-in flag that the app reads on its next
		// start.
		DestinyService.setNewPhoneNumber(run.app, phone);
		settings.saveSetting(run.app, "USER_LOGIN", user);
		settings.saveSetting(run.app, "USER_PASSWORD", password);
		SharedPrefsUtils.INSTANCE.setBooleanPreference(run.app, "autoSignInEnabled", true);
	}

	private static Intent wifiState(int state) {
		// Builds the Wi-Fi state broadcast; the tests send it as a sticky broadcast.
		return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
	}

	/** The server's answer code to the app's connection check for this device. */
	private int connectionCheck() {
		// Builds the CheckConnection request, sends it with SendData and reads the error code from
		// the SecureResponse wrapper.
		return new SecureResponse(new SendData().sendDataCall(new CheckConnection(run.app).buildXml(""), false, false)).getErrorCode();
	}

	/** Home, the Router Settings tab, Log out and yes: the login screen. */
	private LoginActivity loginScreenFromSettings() {
		Activity main = run.startToHome();
		((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
		// Idling runs the posted tab switch, so the tab's view, including logoutButton, exists
		// before the lookup.
		run.idle(Duration.ZERO);
		main.findViewById(R.id.logoutButton).performClick();
		// Confirms the log-out question; only then does the app start the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle(Duration.ZERO);
		// Shows the activity the log-out started and casts it, which fails here if it is not the
		// login screen.
		return (LoginActivity) run.show(run.next());
	}

	private void type(Activity login, String user, String password, String phone) {
		// Clears earlier dialogs, so the latest dialog can only be the one this attempt raises.
		ShadowAlertDialog.reset();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.number)).setText(phone);
		login.findViewById(R.id.loginButton).performClick();
	}

	/** The message of the login error dialog, once the app's call has ended. */
	private String awaitDialog() {
		// Waits for a dialog whose title is login_error; any other dialog is ignored until the
		// call ends.
		String title = run.app.getString(R.string.login_error);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()) ? title : null);
		return dialogMessage();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissing each dialog keeps it from staying over the screen during the next attempt.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Runs the main looper until the app's background calls give a value. */
	private <T> T await(Supplier<T> value) {
		// Each round idles 50 ms of looper time, then sleeps 50 ms of real time so background
		// threads can progress. Rounds continue until 40 seconds of wall-clock time have passed,
		// so a reply that arrives after about 1 s is seen in roughly 10 rounds.
		for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; ) {
			run.idle(Duration.ofMillis(50));
			T result = value.get();
			if (result != null) return result;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interruption is turned into a test failure.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("nothing came");
	}
}
