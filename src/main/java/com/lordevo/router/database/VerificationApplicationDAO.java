/*
 * Stores page address ranges of verification applications in the VerificationApplication table and
 * finds the range that a page address falls in. PageRangeBean.isSaved calls create or update,
 * getAppKeyFromPageAddress maps a pen page address to its range, and clearAllRecords empties the
 * table. Ranges are kept as integer columns and read back as long, because 12-digit addresses do
 * not fit in an int.
 */
package com.lordevo.router.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.database.beans.PageRangeBean;
import com.lordevo.router.utilities.BaseLogger;

/**
 * Data Access Object for the page ranges of the verification applications
 */
public class VerificationApplicationDAO extends DAOBase {

	private static final String TAG = VerificationApplicationDAO.class.getSimpleName();
	private static final String COLUMN_KEY = "verificationapp_key";
	private static final String COLUMN_APP_KEY = "appkey";
	private static final String COLUMN_PAGE_RANGE_START = "pagerangestart";
	private static final String COLUMN_PAGE_RANGE_END = "pagerangeend";
	static final String TABLE_NAME = "VerificationApplication";
	static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
			+ COLUMN_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_APP_KEY + " INTEGER, "
			+ COLUMN_PAGE_RANGE_START + " INTEGER, " + COLUMN_PAGE_RANGE_END + " INTEGER)";

	static DAOBase instance;

	public static DAOBase getInstance() {

		if (instance == null) {
			instance = new VerificationApplicationDAO();
		}

		return instance;
	}

	public void clearAllRecords(Context context) {

		SQLiteDatabase db = null;

		try {
			db = openForWriting(context);
			// A null where clause deletes every row, and delete then returns how many were
			// removed.
			int rows = db.delete(TABLE_NAME, null, null);
			BaseLogger.INSTANCE.logDebugMessage(TAG, "clearAllRecords - rows deleted: " + rows);
		} finally {
			close(db, null);
		}
	}

	/**
	 * The page range holding a page address
	 *
	 * @param pageAddress
	 * 		  12 digits, as TransactionFileHandler.formatPageAddress gives
	 * @return the range, or a bean with app key -1 when no application holds the page
	 */
	public PageRangeBean getAppKeyFromPageAddress(Context context, String pageAddress) {

		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = openForReading(context);
			// SQLite applies the columns' integer affinity to the bound text, so the test is
			// numeric. With a range of 100000000000 to 100000000099, the address "100000000050"
			// matches. When ranges overlap, key asc with limit 1 returns the range inserted first.
			c = db.query(TABLE_NAME, null,
					COLUMN_PAGE_RANGE_START + " <= ? and " + COLUMN_PAGE_RANGE_END + " >= ?",
					new String[] { pageAddress, pageAddress }, null, null, COLUMN_KEY + " asc", "1");
			if (c.moveToFirst()) {
				return getPageRangeBean(c, context);
			}
		} finally {
			close(db, c);
		}

		// If no range matches, a fresh bean is returned whose app key, start and end are all -1.
		return new PageRangeBean(context);
	}

	public void create(PageRangeBean pageRange, Context context) {

		SQLiteDatabase db = null;

		try {
			ContentValues initialValues = getContentValues(pageRange);
			db = openForWriting(context);
			// A failed insert returns -1, which becomes the key, so PageRangeBean.isSaved reports
			// false.
			long key = db.insert(TABLE_NAME, null, initialValues);
			pageRange.setKey((int) key);
		} finally {
			close(db, null);
		}
	}

	/**
	 * @return true if the row was updated
	 */
	public boolean update(PageRangeBean pageRange, Context context) {

		SQLiteDatabase db = null;

		try {
			ContentValues updateValues = getContentValues(pageRange);
			db = openForWriting(context);
			int rows = db.update(TABLE_NAME, updateValues, COLUMN_KEY + " = ?",
					new String[] { String.valueOf(pageRange.getKey()) });
			// Returns false when no row has this key.
			return rows > 0;
		} finally {
			close(db, null);
		}
	}

	private ContentValues getContentValues(PageRangeBean pageRange) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_APP_KEY, pageRange.getAppKey());
		values.put(COLUMN_PAGE_RANGE_START, pageRange.getPageRangeStart());
		values.put(COLUMN_PAGE_RANGE_END, pageRange.getPageRangeEnd());

		return values;
	}

	private PageRangeBean getPageRangeBean(Cursor cursor, Context context) {

		PageRangeBean pageRange = new PageRangeBean(context);
		pageRange.setKey(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_KEY)));
		pageRange.setAppKey(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APP_KEY)));
		// Read as long: a 12-digit address such as 100000000050 is above the int maximum of
		// 2147483647.
		pageRange.setPageRangeStart(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_PAGE_RANGE_START)));
		pageRange.setPageRangeEnd(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_PAGE_RANGE_END)));

		return pageRange;
	}
}
