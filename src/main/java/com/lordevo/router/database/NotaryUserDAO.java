package com.lordevo.router.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.connect.soap.SecurityModule.Encryption;
import com.lordevo.router.database.beans.NotaryUserBean;
import com.lordevo.router.utilities.BaseLogger;

/**
 * Data Access Object for Notary User objects
 */
public class NotaryUserDAO extends DAOBase {

	private static final String TAG = NotaryUserDAO.class.getSimpleName();
	private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
	private static final String COLUMN_KEY = "notaryUserKey";
	private static final String COLUMN_USER_NAME = "notaryUserName";
	private static final String COLUMN_PHONE_NUMBER = "notaryPhoneNumber";
	private static final String COLUMN_USER_GUID = "notaryGuid";
	static final String TABLE_NAME = "NotaryUser";
	static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS "
			+ "NotaryUser( notaryUserKey INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "notaryUserName VARCHAR(255), notaryPhoneNumber VARCHAR(255), notaryGuid VARCHAR(255))";
	static DAOBase instance;

	/**
	 * Retrieves an instance of the DAO
	 *
	 * @return DAOBase NotaryUserDAO instance
	 */
	public static DAOBase getInstance() {

		if (instance == null) {
			instance = new NotaryUserDAO();
		}

		return instance;

	}

	/**
	 * Retrieves the db record and converts it into a User object
	 *
	 * @param cursor
	 * 		  database bookmark
	 * @param context
	 * 		  android context
	 * @return NotaryUserBean representation of the database record
	 */
	NotaryUserBean getNotaryUserBean(Cursor cursor, Context context) {

		int keyIndex = cursor.getColumnIndex(COLUMN_KEY);
		int userNameIndex = cursor.getColumnIndex(COLUMN_USER_NAME);
		// emailIndex holds the index of the phone number column.
		int emailIndex = cursor.getColumnIndex(COLUMN_PHONE_NUMBER);
		int guidIndex = cursor.getColumnIndex(COLUMN_USER_GUID);

		NotaryUserBean notaryUser = new NotaryUserBean(context);

		if (keyIndex != -1)
			notaryUser.setKey(cursor.getInt(keyIndex));

		// Name and guid are read back with mode 2. getContentValues writes them with mode 1 and
		// the same key.
		if (userNameIndex != -1)
			notaryUser.setUserName(Encryption.convertData(cursor.getString(userNameIndex), ENCRYPTION_KEY, 2, true));

		if (emailIndex != -1)
			notaryUser.setPhoneNumber(cursor.getString(emailIndex));

		if (guidIndex != -1)
			notaryUser.setUserGuid(Encryption.convertData(cursor.getString(guidIndex), ENCRYPTION_KEY, 2, true));

		return notaryUser;

	}

	/**
	 * Retrieves the notary user with the given phone number
	 *
	 * @param emailAddress
	 * 		  phone number to search with
	 * @param context
	 * 		  android context
	 * @return NotaryUserBean
	 */
	public NotaryUserBean getNotaryUser(String emailAddress, Context context) {

		SQLiteDatabase db = null;
		Cursor c = null;

		// A null context or search value returns null without opening the database.
		if (context == null || emailAddress == null)
			return null;

		try {

			db = openForReading(context);

			// This retries every second with no limit until a readable database opens, blocking
			// the calling thread. An interrupt ends up in the catch and returns null.
			while (db == null) {

				Thread.sleep(1000);
				db = openForReading(context);

			}

			String whereClause = COLUMN_PHONE_NUMBER + " = ?";
			// The phone number is stored as given, not passed through convertData, so an equality
			// match on it works.
			c = (Cursor) db.query(TABLE_NAME, null, whereClause, new String[] { emailAddress }, null, null, null);

			if (c.moveToFirst()) {
				// Only the first matching row is returned. The bean is built before the finally
				// block closes the cursor.
				return getNotaryUserBean(c, context);
			}

		} catch (Exception e) {
			// Any exception returns null, the same result as no match.
			return null;
		} finally {
			close(db, c);
		}

		return null;

	}

	/**
	 * Inserts the notary user into the database
	 *
	 * @param notaryUser
	 * 		  NotaryUserBean
	 * @param context
	 * 		  android context
	 */
	public void create(NotaryUserBean notaryUser, Context context) {

		SQLiteDatabase db = null;

		try {
			ContentValues initialValues = getContentValues(notaryUser);
			
			db = openForWriting(context);

			// A failed insert returns -1, which is stored as the key.
			long rc = db.insert(TABLE_NAME, null, initialValues);
			notaryUser.setKey((int) rc);
			BaseLogger.INSTANCE.logDebugMessage(TAG, " Notary User Created/inserted" + " at key: " + rc);

		} finally {
			close(db, null);
		}

	}

	/**
	 * Builds the content values of a notary user, encrypting name and guid
	 *
	 * @param notaryUser
	 * 		  NotaryUserBean
	 * @return ContentValues
	 */
	private ContentValues getContentValues(NotaryUserBean notaryUser) {
		
		ContentValues initialValues = new ContentValues();

		// Name and guid go through convertData, while the phone number is stored unchanged so it
		// stays searchable.
		String encUserName = Encryption.convertData(notaryUser.getUserName(), ENCRYPTION_KEY,  1, true);
		initialValues.put(COLUMN_USER_NAME, encUserName);

		initialValues.put(COLUMN_PHONE_NUMBER, notaryUser.getPhoneNumber());

		String encGuid = Encryption.convertData(notaryUser.getUserGuid(), ENCRYPTION_KEY, 1, true);
		initialValues.put(COLUMN_USER_GUID, encGuid);
		
		return initialValues;
	}

	/**
	 * Updates a notary user record in the database
	 *
	 * @param notaryUser
	 * 		  NotaryUserBean
	 * @param context
	 * 		  android context
	 * @return boolean
	 * 			record updated successfully
	 */
	public boolean update(NotaryUserBean notaryUser, Context context) {

		SQLiteDatabase db = null;

		try {

			ContentValues initialValues = getContentValues(notaryUser);
			db = openForWriting(context);

			int rc = 0;
			rc = db.update(TABLE_NAME, initialValues, COLUMN_KEY + " = " + notaryUser.getKey(), null);

			return (rc > 0);

		} finally {
			close(db, null);
		}

	}

	/**
	 * Deletes the notary user from the database
	 *
	 * @param context
	 * 		  android context
	 * @param appKey
	 * 		  key of the notary user
	 */
	public void delete(Context context, int appKey) {

		SQLiteDatabase db = null;

		try {

			db = openForWriting(context);
			// The number of rows deleted is ignored, so a missing key passes silently.
			db.delete(TABLE_NAME, COLUMN_KEY + " = " + appKey, null);
			
		} finally {
			close(db, null);
		}

	}

}
