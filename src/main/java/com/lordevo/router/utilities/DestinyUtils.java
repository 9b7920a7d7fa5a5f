package com.lordevo.router.utilities;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Small helpers around the device's settings.
 */
public class DestinyUtils {

	private static final String TAG = "DestinyUtils";

	/**
	 * @return the URI of the notification sound with this title, else of the default notification
	 * sound
	 */
	public static String getNotificationSoundUri(Context context, String title) {
		try {
			RingtoneManager manager = new RingtoneManager(context);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = manager.getCursor();
			while (cursor != null && cursor.moveToNext()) {
				if (title.equals(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX))) {
					Uri uri = manager.getRingtoneUri(cursor.getPosition());
					if (uri != null) {
						return uri.toString();
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "getNotificationSoundUri - Exception: " + e.toString());
		}
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
	}
}
