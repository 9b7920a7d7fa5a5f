package com.lordevo.router.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.utilities.BaseLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Data Access Object for the app's settings, kept as key/value text
 */
public class SavedSettingsDAO extends DAOBase {

	private static final String TAG = SavedSettingsDAO.class.getSimpleName();
	private static final String COLUMN_KEY = "settingkey";
	private static final String COLUMN_VALUE = "settingvalue";
	static final String TABLE_NAME = "SavedSettings";
	static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
			+ COLUMN_KEY + " VARCHAR(255) PRIMARY KEY, " + COLUMN_VALUE + " TEXT)";

	/** Keys of the two verification definition versions (form and document), -1 when none is loaded. */
	private static final String FORM_VIS_VERSION = "FORM_VIS_VERSION";
	private static final String DOC_VIS_VERSION = "DOC_VIS_VERSION";

	/** Values of the settings that have not been saved yet. Any other key defaults to "". */
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

	static {
		DEFAULTS.put("ATTACH_PHOTO", "Never");
		DEFAULTS.put("PHOTO_QUALITY", "Medium (50% of the original)");
		DEFAULTS.put("ATTACH_GPS", "false");
		DEFAULTS.put("ATTACH_BARCODE", "false");
		DEFAULTS.put("ATTACH_FINGER", "false");
		DEFAULTS.put("AUTO_VERIFY", "false");
		DEFAULTS.put("VERIFY_ALL", "false");
		DEFAULTS.put("RETRY_PERIOD", "15");
		DEFAULTS.put("PEN_VERSION", "Neo Smartpen");
		DEFAULTS.put(FORM_VIS_VERSION, "-1");
		DEFAULTS.put(DOC_VIS_VERSION, "-1");
	}

	static DAOBase instance;

	public static DAOBase getInstance() {

		if (instance == null) {
			instance = new SavedSettingsDAO();
		}

		return instance;
	}

	/**
	 * @return true for "true" in any letter case, false for anything else and null
	 */
	public static boolean getBoolean(String value) {
		return value != null && value.trim().equalsIgnoreCase("true");
	}

	/**
	 * Saves a setting, replacing its earlier value
	 */
	public void saveSetting(Context context, String key, String value) {

		SQLiteDatabase db = null;

		try {
			db = openForWriting(context);
			ContentValues values = new ContentValues();
			values.put(COLUMN_KEY, key);
			values.put(COLUMN_VALUE, value);
			db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "saveSetting - Exception saving " + key + ": " + e.toString());
		} finally {
			close(db, null);
		}
	}

	/**
	 * @return the saved value of the setting, else its default ("" for a key without one); never
	 * null
	 */
	public String getSettingCheck(Context context, String key) {

		SQLiteDatabase db = null;
		Cursor c = null;
		String value = null;

		try {
			db = openForReading(context);
			if (db != null) {
				c = db.query(TABLE_NAME, new String[] { COLUMN_VALUE }, COLUMN_KEY + " = ?",
						new String[] { key }, null, null, null);
				if (c.moveToFirst()) {
					value = c.getString(0);
				}
			}
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "getSettingCheck - Exception reading " + key + ": " + e.toString());
		} finally {
			close(db, c);
		}

		if (value == null) {
			value = DEFAULTS.containsKey(key) ? DEFAULTS.get(key) : "";
		}
		return value;
	}

	/**
	 * @return {form version, document version} of the verification definitions, -1 when none
	 */
	public long[] getVerificationVersions(Context context) {
		return new long[] { parseVersion(getSettingCheck(context, FORM_VIS_VERSION)),
				parseVersion(getSettingCheck(context, DOC_VIS_VERSION)) };
	}

	/**
	 * @param versions
	 * 		  {form version, document version}
	 */
	public void setVerificationVersions(Context context, long[] versions) {
		saveSetting(context, FORM_VIS_VERSION, String.valueOf(versions[0]));
		saveSetting(context, DOC_VIS_VERSION, String.valueOf(versions[1]));
	}

	private static long parseVersion(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
