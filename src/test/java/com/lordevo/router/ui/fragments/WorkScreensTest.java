/*
 * Exercises MainActivity's home, history, form-details and notary-details screens from a real
 * start. The tests feed these screens pen transactions that are either saved straight through
 * PenTransactionBean or encoded as pen files in the incoming folder for the app's pipeline to pick
 * up. forgetEarlierTests clears two static fields by reflection before each test. Tests that need
 * the server create their own StandInServer, and stopServer stops one only if it was made. start
 * launches the app and joins any TransactionLocator threads; the tests then navigate by clicking
 * views, poll with until, and use shown to check which fragment fills the main container.
 */
package com.lordevo.router.ui.fragments;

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
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.AppRun;
import com.lordevo.router.StandInServer;
import com.lordevo.router.connect.apicallers.async.LoginAsyncCaller;
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback;
import com.lordevo.router.connect.models.ErrorModel;
import com.lordevo.router.connect.models.LoginModel;
import com.lordevo.router.connect.soap.SecurityModule.GetMobileVerificationUpdatesAsync;
import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.core.TransactionLocator;
import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.beans.NotaryUserBean;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.service.UploadingService;
import com.lordevo.router.ui.activity.about.AboutActivity;
import com.lordevo.router.ui.activity.destiny.MainActivity;
import com.lordevo.router.ui.dialogs.NotaryFormTypeDialog;
import com.lordevo.router.ui.fragments.form_details.FormDetailsFragment;
import com.lordevo.router.ui.fragments.history.HistoryFragment;
import com.lordevo.router.ui.fragments.home.HomeFragment;
import com.lordevo.router.ui.fragments.notary.NotaryDetailsFragment;
import com.lordevo.router.ui.fragments.portal.FragmentWebPortal;
import com.lordevo.router.utilities.FileSystemAPI;
import com.milador.infra.core.protocol.ProtocolPageImpl;
import com.milador.infra.core.protocol.ProtocolStrokeImpl;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.RequestEncoder;
import com.milador.infra.core.protocol.ValueFactory;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.PidgetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Home, history, form details and notary details, from the app's start, with transactions the pipeline made. */
@RunWith(RobolectricTestRunner.class)
public class WorkScreensTest {
	/**
	 * The notary's phone; notaryLoggedIn stores the notary record under it, so forms from this
	 * phone go the notary route.
	 */
	private static final String NORA_PHONE = "07700900456";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final AppRun run = new AppRun();
	private final SavedSettingsDAO settings = new SavedSettingsDAO();
	/**
	 * The DAO singleton used to read transactions back by key and to count them.
	 */
	private final PenTransactionDAO penDao = (PenTransactionDAO) PenTransactionDAO.getInstance();
	/**
	 * Stays null in tests that run without a server, which is why stopServer checks it.
	 */
	private StandInServer server;
	/**
	 * Set by start and read by every view helper, so no helper may run before start.
	 */
	private AppCompatActivity main;

	@Before
	public void forgetEarlierTests() throws Exception {
		// Process-wide: the first service and the first test's folder would be kept.
		for (Field field : new Field[]{TransactionFileHandler.class.getDeclaredField("tHandler"),
				FileSystemAPI.class.getDeclaredField("destinyDirPath")}) {
			// setAccessible lets the test write the fields whatever their declared access; null is
			// written to a static field with a null target.
			field.setAccessible(true);
			field.set(null, null);
		}
		// With auto-verify off, verifiable forms stay awaiting verification until a test verifies
		// them, as the history test's Verify All expects.
		settings.saveSetting(run.app, "AUTO_VERIFY", "false");
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	@Test
	public void homeShowsTheCountsTheStatusAndTheTabs() throws Exception {
		settings.saveSetting(run.app, "ATTACH_PHOTO", "Optional"); // the pen file awaits a photo: inbox
		// One pen file and two saved transactions; once processed, each of the three counters
		// should read 1.
		penFile("form.pgc", "1.2.3.4");
		transaction(2, 0); // on hold: outbox
		transaction(11, 1);
		start();
		until(() -> "1".equals(count(R.id.buttonInbox)) && "1".equals(count(R.id.buttonOutbox)) && "1".equals(count(R.id.buttonSent)));

		transaction(99, 0); // the DAO posts UpdateFormsCountEvent
		// The counter rises to 2, so the new transaction saved with status 99 is counted with the
		// inbox.
		until(() -> "2".equals(count(R.id.buttonInbox)));

		TextView status = main.findViewById(R.id.statusMessage);
		assertEquals(main.getString(R.string.pen_not_connected), status.getText().toString());
		main.findViewById(R.id.getFormsButton).performClick(); // the Neo pen's forms: messages queued for the status line
		until(() -> !status.getText().toString().equals(main.getString(R.string.pen_not_connected)));
		// Prints the status line to the test output.
		System.out.println("Status: " + status.getText());

		TabLayout tabs = main.findViewById(R.id.tabLayout);
		// Before any pen version is recorded, home shows three tabs.
		assertEquals(3, tabs.getTabCount());
		assertEquals("Pen Settings", tabs.getTabAt(2).getText());
		// Writing the pen version file and then leaving and returning to home makes the app drop
		// the third tab and hide getFormsButton.
		FileSystemAPI.getInstance().writeInternalFileData(run.app, FileSystemAPI.INTERNAL_PEN_VERSION_FILENAME, "DP201/io2 Pen");
		tabs.getTabAt(1).select();
		// Runs the tab switch, so home is rebuilt when tab 0 is selected again.
		run.idle(Duration.ZERO);
		tabs.getTabAt(0).select();
		assertEquals(2, tabs.getTabCount());
		assertEquals(View.GONE, main.findViewById(R.id.getFormsButton).getVisibility());

		main.findViewById(R.id.buttonAbout).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.buttonXPortal).performClick();
		assertEquals(FragmentWebPortal.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.buttonHelp).performClick();
		Intent help = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// Help with no network: the contact details instead of the web page.
		shadowOf((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.buttonHelp).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Email:"));
		// No activity is started in the no-network case.
		assertEquals(null, shadowOf(run.app).getNextStartedActivity());
	}

	@Test
	public void historyListsOneKindMarksItWatchedAndVerifiesAll() throws Exception {
		server = new StandInServer(run.app, tmp.newFolder());
		DestinyService.setNewPhoneNumber(run.app, "07700900123");
		// Fetches the form definitions from the server synchronously; without them the pen files
		// below would not count as verifiable.
		assertTrue(new GetMobileVerificationUpdatesAsync(run.app).runFromCallerThread(false)); // the forms' definitions
		settings.saveSetting(run.app, "ATTACH_PHOTO", "Never");
		penFile("a.pgc", "1.10.100.0"); // verifiable forms, left awaiting verification: inbox
		penFile("b.pgc", "1.10.100.1");
		transaction(11, 1);
		start();
		until(() -> "2".equals(count(R.id.buttonInbox)));

		main.findViewById(R.id.buttonInbox).performClick();
		HistoryFragment history = shown(HistoryFragment.class);
		RecyclerView list = main.findViewById(R.id.historylist);
		// Only the two pen-file forms belong in the inbox; the sent transaction does not.
		until(() -> list.getChildCount() == 2);
		assertEquals(main.getString(R.string.menu_inbox), ((TextView) main.findViewById(R.id.titleHistory)).getText().toString());
		List<PenTransactionBean> inbox = penDao.getHistoryInboxTransactions(run.app);
		for (int i = 0; i < 2; i++) {
			TextView date = list.getChildAt(i).findViewById(R.id.textDateReceived);
			// The date must contain two digits, any character and two more digits, as in "12:34"
			// or "12/05".
			assertTrue(date.getText().toString(), date.getText().toString().matches(".*\\d{2}.\\d{2}.*"));
			assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.textFileName)).getText().toString().endsWith(".pgc"));
			// The test assumes the DAO lists inbox forms in the same order as the list rows.
			assertTrue(inbox.get(i).isAwaitingVerification());
		}
		until(() -> penDao.getCountOfIndexTransactions(run.app) == 0); // watched: no longer counted

		main.findViewById(R.id.buttonVerifyAll).performClick();
		// Done once every inbox form has stopped awaiting verification and its stored status is no
		// longer 99.
		until(() -> {
			try {
				for (PenTransactionBean t : inbox) {
					PenTransactionBean now = penDao.getPenTransactionBean(run.app, t.getKey());
					if (now.isAwaitingVerification() || now.getStatus() == 99) return false;
				}
				return true;
			} catch (Exception e) {
				// Any failure while reading the beans becomes a test failure.
				throw new AssertionError(e);
			}
		});

		main.onBackPressed();
		shown(HomeFragment.class);
		// Back on home, the inbox counter becomes empty text, not "0".
		until(() -> "".equals(count(R.id.buttonInbox)));
		main.findViewById(R.id.buttonSent).performClick();
		shown(HistoryFragment.class);
		until(() -> ((RecyclerView) main.findViewById(R.id.historylist)).getChildCount() > 0);
		assertEquals(main.getString(R.string.menu_sent), ((TextView) main.findViewById(R.id.titleHistory)).getText().toString());
		// Verify All is hidden on the Sent list.
		assertEquals(View.GONE, main.findViewById(R.id.buttonVerifyAll).getVisibility());
	}

	@Test
	public void formDetailsShowTheTransactionAndDiscardIt() throws Exception {
		settings.saveSetting(run.app, "ATTACH_PHOTO", "Optional");
		penFile("form.pgc", "1.2.3.4");
		start();
		FormDetailsFragment details = openInboxForm();
		// The transaction key is read from the fragment's bean so the stored record can be checked
		// after each button press.
		int key = details.penTransactionBean.getKey();
		until(() -> text(R.id.formIdValue).endsWith(".pgc"));
		// The file name shown is the form ID without its .pgc extension.
		assertEquals(text(R.id.formIdValue).replace(".pgc", ""), text(R.id.fileNameValue));
		assertEquals(main.getString(R.string.form_details_upload_attach), text(R.id.statusValue));
		assertFalse(text(R.id.receivedDateValue).isEmpty());
		// These texts are hardcoded in the app rather than resource strings, so they are compared
		// literally.
		assertEquals("No Attached Barcode", text(R.id.attachBarcodeCountValue));
		assertEquals("No Attached Finger Print", text(R.id.attachCountFingerPrintsValue));
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonAttach).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.buttonVerify).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.buttonNotary).getVisibility());

		main.findViewById(R.id.buttonResend).performClick(); // resend: asked, not wanted
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		main.findViewById(R.id.buttonDiscard).performClick(); // discard: cancelled first
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling the discard leaves the stored status at 99.
		assertEquals(99, penDao.getPenTransactionBean(run.app, key).getStatus());
		main.findViewById(R.id.buttonDiscard).performClick();
		// The discard is confirmed with the neutral button, not the positive one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The form ID is read before the screen changes, because the toast text ends with it.
		String formId = text(R.id.formIdValue);
		// A discarded transaction is stored with status 10.
		until(() -> penDao.getPenTransactionBean(run.app, key).getStatus() == 10);
		// Half a second of looper time lets the toast appear before it is read.
		run.idle(Duration.ofMillis(500));
		assertEquals(main.getString(R.string.formDeletedConfirmation) + formId, ShadowToast.getTextOfLatestToast());
		// After discarding, the app returns to the history list.
		shown(HistoryFragment.class);
	}

	@Test
	public void formAwaitingVerificationAndAPhotoShowsBothSteps() throws Exception {
		server = new StandInServer(run.app, tmp.newFolder());
		DestinyService.setNewPhoneNumber(run.app, "07700900123");
		assertTrue(new GetMobileVerificationUpdatesAsync(run.app).runFromCallerThread(false));
		settings.saveSetting(run.app, "ATTACH_PHOTO", "Optional");
		penFile("form.pgc", "1.10.100.0"); // a verifiable form
		start();
		openInboxForm();
		until(() -> text(R.id.statusValue).startsWith(main.getString(R.string.form_details_verifiable)));
		// Both steps appear in one status text: the verifiable prefix followed by the attach
		// prefix.
		assertEquals(main.getString(R.string.form_details_verifiable) + main.getString(R.string.form_details_upload_attach_prefix), text(R.id.statusValue));
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonVerify).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonAttach).getVisibility());
	}

	@Test
	public void notaryDetailsAreCheckedKeptAsDraftSavedAndUploaded() throws Exception {
		// Kept so that files the server received can be counted at the end.
		File store = tmp.newFolder();
		server = new StandInServer(run.app, store);
		DestinyService.setNewPhoneNumber(run.app, NORA_PHONE);
		notaryLoggedIn();
		settings.saveSetting(run.app, "ATTACH_PHOTO", "Never");
		// The form is built from a non-verifiable page, so only the notary step remains for it.
		penFile("deed.pgc", "1.2.3.4"); // the phone's user is a notary: the form awaits the notary's type
		start();
		int key = openNotaryDetails();
		// The default file name is eight digits, a space and six digits.
		assertTrue(text(R.id.notaryFileName).matches("\\d{8} \\d{6}"));

		// Each failing case is tried through validation(), which presses Save and reads the
		// message.
		type("12", "2", "1", "Deed 1"); // a short PIN
		assertEquals(main.getString(R.string.notary_details_validation_pincode), validation());
		type("2468", "2", "1", "Deed/1"); // a bad file name
		// The message lists the characters a file name may not contain.
		assertTrue(validation().contains("<>:\"/\\|?*"));

		type("2468", "2", "1", "Deed 1");
		// Idling lets the draft be written before it is read back.
		main.onBackPressed(); // back: the draft is kept
		run.idle(Duration.ZERO);
		PenTransactionBean draft = penDao.getPenTransactionBean(run.app, key);
		assertEquals("2468", draft.getNotaryPin());
		assertEquals("Deed 1", draft.getNotaryFileName());
		// The pages field typed as "2" is stored as the number 2.
		assertEquals(2, draft.getNotaryPages());
		assertTrue(draft.isAwaitingNotary());

		main.findViewById(R.id.buttonNotary).performClick(); // the type is known: straight to the details
		run.idle(Duration.ZERO);
		shown(NotaryDetailsFragment.class);
		assertEquals("Deed 1", text(R.id.notaryFileName));
		((Switch) main.findViewById(R.id.notaryComplete)).setChecked(true);
		main.findViewById(R.id.saveButton).performClick();
		// Confirms the save question; the app then returns to home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle(Duration.ZERO);
		shown(HomeFragment.class);
		until(() -> { // each wake-up stands for a retry period passing
			// Wakes the upload service on each poll, so it retries without waiting out its sleep.
			UploadingService.getInstance().interruptSleeping();
			return penDao.getPenTransactionBean(run.app, key).getSent() == 1;
		});
		// accepted as a notary document with her PIN (a wrong one is refused with 190)
		assertEquals(1, new File(store, "uploads/" + NORA_PHONE).list((dir, name) -> name.endsWith(".pgc")).length);
	}

	@Test
	public void aTurnedScreenIsMadeAgainFromItsSavedForm() throws Exception {
		server = new StandInServer(run.app, tmp.newFolder());
		DestinyService.setNewPhoneNumber(run.app, NORA_PHONE);
		notaryLoggedIn();
		settings.saveSetting(run.app, "ATTACH_PHOTO", "Never");
		penFile("deed.pgc", "1.2.3.4");
		start();
		openNotaryDetails();
		// Android keeps the screens' state and makes notary details, form details and history again from it.
		Bundle state = new Bundle();
		// performSaveInstanceState is called by reflection to fill the bundle the way Android
		// would before recreating the activity.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performSaveInstanceState", ClassParameter.from(Bundle.class, state));
		// Building a new MainActivity from that bundle re-creates the saved fragments; the test
		// passes if this completes without an exception.
		Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state);
	}

	private void start() throws Exception {
		// Starting the app launches its pipeline, which processes the files in incomingpgc.
		main = (AppCompatActivity) run.startToHome();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Joins each TransactionLocator thread for up to 20 seconds, so pen files are
			// processed before any check runs.
			if (thread instanceof TransactionLocator) thread.join(20000);
		}
		// Runs the main-thread work those threads posted, such as updating the counters.
		run.idle(Duration.ZERO);
	}

	/** Home, Inbox, its first form. */
	private FormDetailsFragment openInboxForm() {
		// Waits until the inbox counter shows any value, since the list is empty before that.
		until(() -> !"".equals(count(R.id.buttonInbox)));
		main.findViewById(R.id.buttonInbox).performClick();
		shown(HistoryFragment.class);
		RecyclerView list = main.findViewById(R.id.historylist);
		until(() -> list.getChildCount() > 0);
		// Opening the first row shows its form details; shown confirms the switch and returns that
		// fragment.
		list.getChildAt(0).performClick();
		return shown(FormDetailsFragment.class);
	}

	/** The inbox's form awaiting the notary, its type chosen: its notary details; returns its key. */
	private int openNotaryDetails() {
		FormDetailsFragment details = openInboxForm();
		int key = details.penTransactionBean.getKey();
		// The notary button appears only once the fragment has loaded the transaction.
		until(() -> main.findViewById(R.id.buttonNotary).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.buttonNotary).performClick();
		run.idle(Duration.ZERO);
		// The type choice is a dialog fragment found by its tag "notarytypes"; picking
		// notaryNotary opens the details.
		NotaryFormTypeDialog types = (NotaryFormTypeDialog) main.getSupportFragmentManager().findFragmentByTag("notarytypes");
		types.getView().findViewById(R.id.notaryNotary).performClick();
		run.idle(Duration.ZERO);
		shown(NotaryDetailsFragment.class);
		return key;
	}

	/** Nora logs in on the server and the app keeps her as the phone's notary. */
	private void notaryLoggedIn() {
		// A one-element array carries the reply out of the callback, because a local captured in
		// an inner class must be effectively final.
		LoginModel[] reply = new LoginModel[1];
		new LoginAsyncCaller(new WeakReference<>(run.app), new BaseAPIModelResultCallback<LoginModel>() {
			@Override public void onApiCallSuccess(LoginModel model) { reply[0] = model; }
			// A refused login fails the test at once, instead of letting until time out.
			@Override public void onApiCallError(ErrorModel error) { throw new AssertionError(error.getMessage()); }
		}, "nora", "nora-pass").execute();
		until(() -> reply[0] != null);
		NotaryUserBean notary = new NotaryUserBean(run.app);
		notary.setPhoneNumber(NORA_PHONE);
		notary.setUserName("nora");
		notary.setUserGuid(reply[0].getUserGuid());
		// The notary record is keyed by the phone and holds the GUID from the server's reply.
		assertTrue(notary.isSaved());
	}

	private void type(String pin, String pages, String pagesAfter, String fileName) {
		((EditText) main.findViewById(R.id.pinCode)).setText(pin);
		((EditText) main.findViewById(R.id.notaryPages)).setText(pages);
		((EditText) main.findViewById(R.id.notaryPagesAfter)).setText(pagesAfter);
		((EditText) main.findViewById(R.id.notaryFileName)).setText(fileName);
	}

	/**
	 * Reset first, so the latest dialog is the one this Save press raised.
	 */
	private String validation() {
		ShadowAlertDialog.reset();
		main.findViewById(R.id.saveButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the validation dialog has this title; any other dialog fails here.
		assertEquals(main.getString(R.string.notary_details_validation_title), shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T shown(Class<T> type) {
		// Idling first lets a pending fragment transaction finish before the container is read.
		run.idle(Duration.ZERO);
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
		// Prints the current screen to the test output.
		System.out.println("Screen: " + fragment.getClass().getSimpleName());
		assertTrue(fragment.getClass().getSimpleName(), type.isInstance(fragment));
		return (T) fragment;
	}

	private String count(int row) {
		// The row's second child holds its count text; an empty string means no count is shown.
		return ((TextView) ((ViewGroup) main.findViewById(row)).getChildAt(1)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** A transaction made through the app's bean. */
	private void transaction(int status, int sent) {
		// The received time is the current time, and the DAO's counts and lists use the status and
		// sent flag given.
		PenTransactionBean transaction = new PenTransactionBean(run.app);
		transaction.setReceivedTime(new Timestamp(System.currentTimeMillis()));
		transaction.setStatus(status);
		transaction.setSent(sent);
		// isSaved is asserted, so a record that fails to save fails the test.
		assertTrue(transaction.isSaved());
	}

	/** A pen file in incomingpgc, made to the pen-data format (FORMAT.md), triggered on this page. */
	private void penFile(String name, String page) throws Exception {
		RequestEncoder encoder = new RequestEncoder();
		// The trigger pidget is placed on the given page, so the page chosen decides how the app
		// treats the form.
		encoder.setTriggerPidgetAddress(new PidgetAddress(new PageAddress(page), (short) 7));
		// (1L << 32) + 2 is 4294967298; it needs a long shift, because an int shifted by 32 would
		// give 1.
		encoder.addProperty(RequestDecoder.PEN_ID, ValueFactory.create((1L << 32) + 2));
		ProtocolPageImpl pageData = new ProtocolPageImpl(new PageAddress(page));
		// One stroke with a single sample at (80, 160) gives the page some ink.
		ProtocolStrokeImpl stroke = new ProtocolStrokeImpl(1000);
		stroke.addSample(80, 160, (byte) 1, 1000);
		pageData.addStroke(stroke);
		encoder.addPage(pageData);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The version header is written before the encoded request, in the order the bytes go into
		// the file.
		new ProtocolVersion(1, 0).write(out);
		out.write(encoder.encode());
		// The folder is resolved here, after the setup reset, so the file lands in this test's
		// incoming directory.
		Files.write(new File(FileSystemAPI.getInstance().getIncomingPGCDirectory(run.app), name).toPath(), out.toByteArray());
	}

	/** Runs the main looper until the app's background work meets the condition. */
	private void until(BooleanSupplier condition) {
		// Each round idles 100 ms of looper time and sleeps 50 ms of real time. Rounds continue
		// until 30 seconds of wall-clock time have passed.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			run.idle(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interruption is turned into a test failure.
				throw new AssertionError(e);
			}
		}
		// Reached only when the condition never held within 30 seconds.
		throw new AssertionError("not reached");
	}
}
