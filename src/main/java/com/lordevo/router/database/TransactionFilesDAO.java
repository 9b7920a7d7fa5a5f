/*
 * Maps rows of the TransactionFiles table, the files attached to pen transactions, to and from
 * TransactionFileBean. Queries build beans through getTransactionFileBean and writes build
 * ContentValues through getContentValues, so both must stay in step with the column names and
 * CREATE_TABLE_QUERY. Every method that opens the database closes it in a finally block and has no
 * catch, so database errors reach the caller instead of being logged here. Rows are tied to a
 * transaction through the transaction key column, and the upload order column decides which of a
 * transaction's files come first.
 */
package com.lordevo.router.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.database.beans.TransactionFileBean;
import com.lordevo.router.utilities.BaseLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Data Access Object for the files of the pen transactions
 */
public class TransactionFilesDAO extends DAOBase {

	private static final String TAG = TransactionFilesDAO.class.getSimpleName();
	private static final String COLUMN_KEY = "transactionfile_key";
	private static final String COLUMN_FILE_NAME = "filename";
	private static final String COLUMN_FILE_PATH = "filepath";
	private static final String COLUMN_FILE_TYPE = "filetype";
	private static final String COLUMN_SENDTIME = "sendtime";
	private static final String COLUMN_SENT = "sent";
	private static final String COLUMN_TRANSACTION_FKEY = "transaction_fkey";
	private static final String COLUMN_UPLOAD_ORDER = "uploadorder";
	static final String TABLE_NAME = "TransactionFiles";
	/**
	 * sendtime holds the text that getContentValues writes from Timestamp.toString(); sent and
	 * uploadorder default to 0, but getContentValues always puts both.
	 */
	static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
			+ COLUMN_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_FILE_NAME + " VARCHAR(255), " + COLUMN_FILE_PATH + " VARCHAR(255), "
			+ COLUMN_FILE_TYPE + " VARCHAR(10), " + COLUMN_SENDTIME + " TIMESTAMP, "
			+ COLUMN_SENT + " NUMERIC DEFAULT 0, " + COLUMN_TRANSACTION_FKEY + " INTEGER, "
			+ COLUMN_UPLOAD_ORDER + " INTEGER DEFAULT 0)";
	/**
	 * Attachments (upload order 2) come before the pen file (upload order 0); files of one order
	 * come in the order they were added.
	 */
	private static final String FILE_ORDER = COLUMN_UPLOAD_ORDER + " desc, " + COLUMN_KEY + " asc";

	/**
	 * Created on the first getInstance call and reused afterwards; getInstance returns it as
	 * DAOBase.
	 */
	static DAOBase instance;

	public static DAOBase getInstance() {

		if (instance == null) {
			instance = new TransactionFilesDAO();
		}

		return instance;
	}

	/**
	 * All files of a transaction, attachments first and the pen file last
	 */
	public Vector<TransactionFileBean> getTransactionFiles(int transactionKey, Context context) {

		SQLiteDatabase db = null;
		Cursor c = null;
		Vector<TransactionFileBean> files = new Vector<TransactionFileBean>();

		try {
			db = openForReading(context);
			// FILE_ORDER puts the higher upload order first, then the lower key: a pen file with
			// key 5 and order 0, plus photos with keys 6 and 7 and order 2, come back as 6, 7, 5.
			c = db.query(TABLE_NAME, null, COLUMN_TRANSACTION_FKEY + " = ?",
					new String[] { String.valueOf(transactionKey) }, null, null, FILE_ORDER);
			// An unknown transaction key gives an empty vector, never null.
			while (c.moveToNext()) {
				files.add(getTransactionFileBean(c, context));
			}
		} finally {
			close(db, c);
		}

		return files;
	}

	/**
	 * @return the file with this key, null when there is none
	 */
	public TransactionFileBean getTransactionFile(int fileKey, Context context) {

		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = openForReading(context);
			c = db.query(TABLE_NAME, null, COLUMN_KEY + " = ?",
					new String[] { String.valueOf(fileKey) }, null, null, null);
			// The key is the primary key, so at most one row matches; the bean is built before
			// finally closes the cursor.
			if (c.moveToFirst()) {
				return getTransactionFileBean(c, context);
			}
		} finally {
			close(db, c);
		}

		return null;
	}

	/**
	 * The photos ("jpg" and "jpg2") attached to a transaction, in the order they were added
	 */
	public ArrayList<TransactionFileBean> getAttachedFormPhotos(int transactionKey, Context context) {

		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<TransactionFileBean> photos = new ArrayList<TransactionFileBean>();

		try {
			db = openForReading(context);
			// Only the types 'jpg' and 'jpg2' match, and SQLite's default comparison is case
			// sensitive, so 'JPG' does not match.
			c = db.query(TABLE_NAME, null,
					COLUMN_TRANSACTION_FKEY + " = ? and (" + COLUMN_FILE_TYPE + " = 'jpg' or " + COLUMN_FILE_TYPE + " = 'jpg2')",
					new String[] { String.valueOf(transactionKey) }, null, null, COLUMN_KEY + " asc");
			while (c.moveToNext()) {
				photos.add(getTransactionFileBean(c, context));
			}
		} finally {
			close(db, c);
		}

		return photos;
	}

	/**
	 * Whether a file with this name is registered for any transaction
	 */
	public boolean isFileRegistered(String fileName, Context context) {

		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = openForReading(context);
			// Only the key column is fetched because just the row count matters; the name is
			// matched exactly, across every transaction.
			c = db.query(TABLE_NAME, new String[] { COLUMN_KEY }, COLUMN_FILE_NAME + " = ?",
					new String[] { fileName }, null, null, null);
			return c.getCount() > 0;
		} finally {
			close(db, c);
		}
	}

	public void deleteAttachment(Context context, int fileKey) {

		SQLiteDatabase db = null;

		try {
			db = openForWriting(context);
			// Removes only this row; the log shows 0 rows when the key does not exist.
			int rows = db.delete(TABLE_NAME, COLUMN_KEY + " = ?", new String[] { String.valueOf(fileKey) });
			BaseLogger.INSTANCE.logDebugMessage(TAG, "deleteAttachment - key " + fileKey + ", rows deleted: " + rows);
		} finally {
			close(db, null);
		}
	}

	/**
	 * Deletes the file rows of the given transactions
	 *
	 * @param transactionKeys
	 * 		  comma separated transaction keys, e.g. "12,7,3"
	 */
	public void deleteTransactionAttachments(Context context, String transactionKeys) {

		// Keys are trimmed and bound as arguments, one ? each: "12, 7,3" gives {"12","7","3"} and
		// "in (?,?,?)". Java's split drops trailing empty strings, so "12,7," gives two keys.
		String[] keys = transactionKeys.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keys[i].trim();
			placeholders.append(i == 0 ? "?" : ",?");
		}

		SQLiteDatabase db = null;

		try {
			db = openForWriting(context);
			// The placeholder count always equals keys.length, which delete needs in order to bind
			// every argument.
			db.delete(TABLE_NAME, COLUMN_TRANSACTION_FKEY + " in (" + placeholders + ")", keys);
		} finally {
			close(db, null);
		}
	}

	public void create(TransactionFileBean transactionFile, Context context) {

		SQLiteDatabase db = null;

		try {
			ContentValues initialValues = getContentValues(transactionFile);
			db = openForWriting(context);
			// insert returns the new row id, or -1 when it fails; the id is narrowed to int and
			// written back, so a failed insert leaves the bean with key -1.
			long key = db.insert(TABLE_NAME, null, initialValues);
			transactionFile.setKey((int) key);
			BaseLogger.INSTANCE.logDebugMessage(TAG, " Transaction file inserted at key: " + key);
		} finally {
			close(db, null);
		}
	}

	/**
	 * @return true if the row was updated
	 */
	public boolean update(TransactionFileBean transactionFile, Context context) {

		SQLiteDatabase db = null;

		try {
			ContentValues updateValues = getContentValues(transactionFile);
			db = openForWriting(context);
			int rows = db.update(TABLE_NAME, updateValues, COLUMN_KEY + " = ?",
					new String[] { String.valueOf(transactionFile.getKey()) });
			// A key that matches no row updates 0 rows and returns false.
			return rows > 0;
		} finally {
			close(db, null);
		}
	}

	/**
	 * The key is not put, so insert takes the AUTOINCREMENT value. Times are stored as
	 * Timestamp.toString() text, as in PenTransactionDAO.
	 */
	private ContentValues getContentValues(TransactionFileBean transactionFile) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_FILE_NAME, transactionFile.getFileName());
		values.put(COLUMN_FILE_PATH, transactionFile.getFilePath());
		values.put(COLUMN_FILE_TYPE, transactionFile.getFileType());
		Timestamp sendTime = transactionFile.getSendTime();
		// A null send time is stored as SQL NULL rather than the text "null", and
		// getTransactionFileBean reads it back as null.
		values.put(COLUMN_SENDTIME, sendTime == null ? null : sendTime.toString());
		values.put(COLUMN_SENT, transactionFile.getSent());
		values.put(COLUMN_TRANSACTION_FKEY, transactionFile.getTransaction_fkey());
		values.put(COLUMN_UPLOAD_ORDER, transactionFile.getUploadOrder());

		return values;
	}

	TransactionFileBean getTransactionFileBean(Cursor cursor, Context context) {

		TransactionFileBean transactionFile = new TransactionFileBean(context);
		transactionFile.setKey(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_KEY)));
		transactionFile.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE_NAME)));
		transactionFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE_PATH)));
		transactionFile.setFileType(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE_TYPE)));
		String sendTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SENDTIME));
		// Timestamp.valueOf parses the text that Timestamp.toString() wrote; text in any other
		// format throws IllegalArgumentException, which reaches the query's caller.
		transactionFile.setSendTime(sendTime == null ? null : Timestamp.valueOf(sendTime));
		transactionFile.setSent(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SENT)));
		transactionFile.setTransaction_fkey(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TRANSACTION_FKEY)));
		transactionFile.setUploadOrder(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_UPLOAD_ORDER)));

		return transactionFile;
	}
}
