/*
 * Runs on its own thread to scan the device for pen transaction files and hand each one to
 * TransactionFileHandler for storage in the database, posting a notification for each file. run
 * takes a class-wide lock and calls locate. locate reads the photo, GPS, barcode and fingerprint
 * flags once, then processes PGC files, then STF2 files, then Neo files, with those same flags.
 * Before building each notification, the locator looks up the notification ringtone titled
 * "Knock".
 */
package com.lordevo.router.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lordevo.R;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.ui.activity.destiny.MainActivity;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.DestinyConstants;
import com.lordevo.router.utilities.FileTools;

import java.io.File;
import java.util.List;

/**
 * Scans the device looking for pen files and processes them
 * into the database.
 */

public class TransactionLocator extends Thread {

	private static final String TAG = TransactionLocator.class.getSimpleName();
	/**
	 * The builder and the channel registered on Android O and later use this same id, and they
	 * must match for the notification to show.
	 */
	private static final String FILE_CHANNEL_ID = "FileReceive";
	private Context context = null;
	private Uri sendSoundUri = null;

	/**
	 * Constructor
	 *
	 * @param context
	 * 		  android context
	 */
	public TransactionLocator(Context context) {
		this.context = context;
	}

	/**
	 * One scan at a time: locators started together would otherwise take the same pen file.
	 */
	@Override
	public void run() {
		// Locking on the class object rather than on this covers every instance, because each
		// locator is a separate Thread object.
		synchronized (TransactionLocator.class) {
			locate();
		}
	}

	/**
	 * Locates pen files on the device
	 */
	private void locate() {

        BaseLogger.INSTANCE.logDebugMessage(TAG, "transaction locator run");
        // Any nonzero verification status from DestinyService skips the whole scan before any file
        // is touched.
        if (DestinyService.getUpdateVerificationStatus() != 0) {
			return;
		}

		try {

			TransactionFileHandler tfh = TransactionFileHandler.getInstance();
			PenFiles penFiles = FileTools.getPenFiles(this.context);

			SavedSettingsDAO ssd = new SavedSettingsDAO();
			// If this lookup returns null, the equals call below throws, and the outer catch logs
			// the error and ends the scan.
			String attachPhotoSetting = ssd.getSettingCheck(this.context, "ATTACH_PHOTO");
			ssd.getSettingCheck(this.context, "PHOTO_QUALITY");

			// Attach Photo Flag
			boolean attachPhoto = false;
			// Photos are attached for any setting except "Never"; the flag after this one is true
			// only for "Always".
			if (!attachPhotoSetting.equals("Never")) {
				attachPhoto = true;
			}

			// Always Attach Photo Flag
			boolean photoQuality = attachPhotoSetting.equals("Always") ? true : false;


		    // Location Flag
			Location currentLocation = null;
			boolean attachLocation = tfh.isGPSEnabled();
			if (attachLocation) {
				// Location stays null when GPS is off, when no fix is held, or when the fix comes
				// from "dummyprovider"; otherwise the shared Location object itself is passed on.
				if (DestinyConstants.CurrentLocation != null && !DestinyConstants.CurrentLocation.getProvider()
						.equals("dummyprovider")) {
					currentLocation = DestinyConstants.CurrentLocation;
					currentLocation.setLatitude(DestinyConstants.CurrentLocation
							.getLatitude());
					currentLocation.setLongitude(DestinyConstants.CurrentLocation
							.getLongitude());
				}
			}

			// Barcode Flag
			boolean isBarcodeEnabled = tfh.isBarcodeEnabled();

			// Fingerprint Flag
			boolean isFingerPrintEnabled = tfh.isFingerPrintEnabled();

            // PGC Files First

			List<File> pgcList = penFiles.getPgcFiles();
			boolean close = true;

			// A null or empty list only logs a message, and the STF2 and Neo passes still run.
			if (pgcList != null && pgcList.size() > 0) {
				for (File pgcFile : pgcList) {
					miladorNotification(pgcFile);
					if (tfh.processPenTransactionFileIntoDB(pgcFile,
							attachPhoto, photoQuality, isBarcodeEnabled, isFingerPrintEnabled,
							attachLocation, currentLocation, close)) {
						// A true result ends locate entirely, so the remaining PGC files and every
						// STF2 and Neo file wait for a later run.
						return;
					}
				}
			} else {
				BaseLogger.INSTANCE.logDebugMessage(TAG, " Transaction Locator didn't find any PGC files to upload...");
			}

			// STF2 Files 

			List<File> stf2List =  penFiles.getStf2Files();  
			// STF2 files are the only kind passed close = false, and their results are ignored, so
			// every STF2 file is attempted.
			close = false;

			if (stf2List != null && stf2List.size() > 0) {
				for (File f : stf2List) {
					miladorNotification(f);
					BaseLogger.INSTANCE.logDebugMessage(TAG, "Going to process :" + f.getName());
					tfh.processPenTransactionFileIntoDB(f, attachPhoto,
							photoQuality, isBarcodeEnabled, isFingerPrintEnabled, attachLocation,
							currentLocation, close);
				}
			} else {
				BaseLogger.INSTANCE.logDebugMessage(TAG, "Transaction Locator didn't find any STF2 files to upload...");
			}

			// Neo Files 

			List<File> neoList =  penFiles.getNeoFiles();  
			// Neo files go back to close = true, but unlike PGC files, a true result does not stop
			// the loop.
			close = true;

			if (neoList != null && neoList.size() > 0) {
				for (File f : neoList) {
					miladorNotification(f);
					BaseLogger.INSTANCE.logDebugMessage(TAG, "Going to process :" + f.getName());
					tfh.processPenTransactionFileIntoDB(f, attachPhoto,
							photoQuality, isBarcodeEnabled, isFingerPrintEnabled, attachLocation,
							currentLocation, close);
				}
			} else {
				BaseLogger.INSTANCE.logDebugMessage(TAG, "Transaction Locator didn't find any Neo files to upload...");
			}


		} catch(Exception e) {
			// Only the message is logged, and an exception on one file abandons every file after
			// it in this run.
			BaseLogger.INSTANCE.logError(TAG, e.getMessage());
		}

	}


	/**
	 * Creates an Android Notification
	 *
	 * @param file
	 * 		  received file
	 */
	private void miladorNotification(File file) {

		// Any failure here, including one in the ringtone lookup, is swallowed, so a notification
		// problem does not stop file processing.
		try {

			getSendSound();

			// Every file's notification uses the one channel.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), FILE_CHANNEL_ID);

			final Intent notificationIntent = new Intent(context.getApplicationContext(),
					MainActivity.class);

			// Request code 0 and flags 0 with the same intent give every notification the same
			// PendingIntent, which opens MainActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
			bigStyle.bigText(file.getName());
			bigStyle.setBigContentTitle("");

			mBuilder.setContentIntent(contentIntent);
			mBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground);

			mBuilder.setContentTitle("File Receive");

			mBuilder.setContentText("");

			mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

			mBuilder.setAutoCancel(true);
			mBuilder.setStyle(bigStyle);
			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				int importance = NotificationManager.IMPORTANCE_DEFAULT;

				NotificationChannel mChannel = new NotificationChannel(
						FILE_CHANNEL_ID, "Channel human readable title", importance);
				if(mNotifyMgr!=null) {
					mNotifyMgr.createNotificationChannel(mChannel);
				}
				// mId allows you to update the notification later on.
				if(mNotifyMgr!=null) {
					// Id 0 is used for every file, so each notification replaces the previous one
					// and only the latest file name stays visible.
					mNotifyMgr.notify(0, mBuilder.build());
				}
			}else{
				// mId allows you to update the notification later on.
				mNotifyMgr.notify(0, mBuilder.build());
			}

		} catch (Exception e) {
			// notification failures are ignored
		}

	}

	/**
	 * Looks up the "Knock" notification sound
	 */
	private void getSendSound() {

		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = manager.getCursor();
		// On an empty cursor, moveToFirst leaves the position after the last row, so the loop
		// below does not run.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			String sdName = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);

			// A null title throws here, and the catch in miladorNotification absorbs it.
			if (sdName.equals("Knock")) {
				Uri sendSoundsUri = Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getInt(RingtoneManager.ID_COLUMN_INDEX));
				this.sendSoundUri = sendSoundsUri;
				break;
			}
			cursor.moveToNext();
		}

	}

}
