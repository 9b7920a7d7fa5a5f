package com.lordevo.router.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.connect.soap.SecurityModule.Encryption;
import com.lordevo.router.database.beans.ParkedFieldBean;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.DestinyConstants;

import java.util.Vector;

/**
 * Data Access Object for the verified field values of the transactions. Values are stored
 * encrypted, marked with the {ENC} prefix; a value without it is read as plain text.
 */
public class ParkedFieldsDAO extends DAOBase {

	private static final String TAG = ParkedFieldsDAO.class.getSimpleName();
	private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
	private static final String COLUMN_KEY = "parkedfield_key";
	private static final String COLUMN_FIELD_NAME = "fieldname";
	private static final String COLUMN_FIELD_VALUE = "fieldvalue";
	private static final String COLUMN_TRANSACTION_FKEY = "transactionfkey";
	private static final String COLUMN_FORM_NUMBER = "formnumber";
	static final String TABLE_NAME = "ParkedFields";
	static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
			+ COLUMN_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_FIELD_NAME + " VARCHAR(255), "
			+ COLUMN_FIELD_VALUE + " TEXT, " + COLUMN_TRANSACTION_FKEY + " varchar(255), "
			+ COLUMN_FORM_NUMBER + " integer)";

	static DAOBase instance;

	public static DAOBase getInstance() {

		if (instance == null) {
			instance = new ParkedFieldsDAO();
		}

		return instance;
	}

	/**
	 * The parked fields of a transaction, by form number and then in the order they were stored
	 *
	 * @return the fields, null when they could not be read
	 */
	public Vector<ParkedFieldBean> getParkedFieldsForTransactionKey(Context context, int transactionKey) {

		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = openForReading(context);
			c = db.query(TABLE_NAME, null, COLUMN_TRANSACTION_FKEY + " = ?",
					new String[] { String.valueOf(transactionKey) }, null, null,
					COLUMN_FORM_NUMBER + " asc, " + COLUMN_KEY + " asc");
			Vector<ParkedFieldBean> parkedFields = new Vector<ParkedFieldBean>();
			while (c.moveToNext()) {
				parkedFields.add(getParkedFieldBean(context, c));
			}
			return parkedFields;
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "getParkedFieldsForTransactionKey - Exception: " + e.toString());
			return null;
		} finally {
			close(db, c);
		}
	}

	public void create(ParkedFieldBean parkedField, Context context) {

		SQLiteDatabase db = null;

		try {
			ContentValues initialValues = getContentValues(parkedField);
			db = openForWriting(context);
			long key = db.insert(TABLE_NAME, null, initialValues);
			parkedField.setKey((int) key);
		} finally {
			close(db, null);
		}
	}

	/**
	 * @return true if the row was updated
	 */
	public boolean update(ParkedFieldBean parkedField, Context context) {

		SQLiteDatabase db = null;

		try {
			ContentValues updateValues = getContentValues(parkedField);
			db = openForWriting(context);
			int rows = db.update(TABLE_NAME, updateValues, COLUMN_KEY + " = ?",
					new String[] { String.valueOf(parkedField.getKey()) });
			return rows > 0;
		} finally {
			close(db, null);
		}
	}

	/**
	 * The values of a parked field, its value encrypted and marked with the {ENC} prefix
	 */
	ContentValues getContentValues(ParkedFieldBean parkedField) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_FIELD_NAME, parkedField.getFieldName());
		String encryptedValue = Encryption.convertData(parkedField.getFieldValue(), ENCRYPTION_KEY, 1, true);
		values.put(COLUMN_FIELD_VALUE, encryptedValue == null ? null : DestinyConstants.ENCRYPTION_SIGINIFIER + encryptedValue);
		values.put(COLUMN_TRANSACTION_FKEY, parkedField.getTransactionKey());
		values.put(COLUMN_FORM_NUMBER, parkedField.getFormNumber());

		return values;
	}

	/**
	 * Reads the parked field at the cursor, decrypting a value that has the {ENC} prefix
	 */
	ParkedFieldBean getParkedFieldBean(Context context, Cursor cursor) {

		ParkedFieldBean parkedField = new ParkedFieldBean(context);
		parkedField.setKey(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_KEY)));
		parkedField.setFieldName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FIELD_NAME)));
		String value = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FIELD_VALUE));
		if (value != null && value.startsWith(DestinyConstants.ENCRYPTION_SIGINIFIER)) {
			value = Encryption.convertData(value.substring(DestinyConstants.ENCRYPTION_SIGINIFIER.length()), ENCRYPTION_KEY, 2, true);
		}
		parkedField.setFieldValue(value);
		int formNumberIndex = cursor.getColumnIndex(COLUMN_FORM_NUMBER);
		if (formNumberIndex != -1) {
			parkedField.setFormNumber(cursor.getInt(formNumberIndex));
		}
		int transactionKeyIndex = cursor.getColumnIndex(COLUMN_TRANSACTION_FKEY);
		if (transactionKeyIndex != -1) {
			parkedField.setTransactionKey(cursor.getInt(transactionKeyIndex));
		}

		return parkedField;
	}
}
