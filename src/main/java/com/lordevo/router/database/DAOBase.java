package com.lordevo.router.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.utilities.BaseLogger;

/**
 * Base class for Data Access Objects
 */

public class DAOBase {

	private static final String TAG = DAOBase.class.getSimpleName();

	private static DAOBase instance;
	
	/**
	 * The instance is created lazily on the first call, with no locking.
	 */
	public static DAOBase getInstance() {
		if (instance == null) {
			instance = new DAOBase();
		}
		return instance;
	}
		
	/**
	 * Opens the database for writing
	 *
	 * @param context
	 * 		  android context
	 * @return SQLiteDatabase a connection to the database
	 */
	SQLiteDatabase openForWriting(Context context) {

		SQLiteDatabase db = null;

		try {
			// Each call builds a new DatabaseFactory helper.
			db = DatabaseFactory.getInstanace(context).getWritableDatabase();
			int i = 0;
			// wait while the database is locked, up to six times
            while ((db.isDbLockedByCurrentThread() || db.isDbLockedByOtherThreads()) && (i + 1) != 7) {
				Thread.sleep(500);
				i = i + 1;
			}
		
		} catch(Exception e) {
			BaseLogger.INSTANCE.logError(TAG,"Exception occurred while opening connection: " + e.toString());
			// Callers receive null on failure. openForReading likewise returns null when opening
			// fails.
			return null;
		}

		return db;
		
	}
	
	/**
	 * Opens the database for reading
	 *
	 * @param context
	 * 		  android context
	 * @return SQLiteDatabase a connection to the database
	 */
	SQLiteDatabase openForReading(Context context) {
		
		SQLiteDatabase db = null;

		try {
			DatabaseFactory dbFactory = DatabaseFactory.getInstanace(context);
			db = dbFactory.getReadableDatabase();
		} catch(Exception e) {
			BaseLogger.INSTANCE.logError(TAG,"Exception occurred while opening connection: " + e.toString());
		}

		return db;
		
	}
	
	/**
	 * Closes a database connection
	 *
	 * @param db
	 * 		  DB connection
	 * @param cursor
	 * 		  Cursor to db
	 */
	void close(SQLiteDatabase db, Cursor cursor) {
		
		// Each close is in its own try, so a failure closing the database does not prevent the
		// cursor from being closed.
		try {
			if (db != null)
				db.close();
		} catch (Exception e1) {
			BaseLogger.INSTANCE.logError(TAG,"Exception occurred while closing  SQLiteDatabase connection: "
					+ e1.toString());
		}

		try {
			if (cursor != null)
				cursor.close();
		} catch (Exception e2) {
			BaseLogger.INSTANCE.logError(TAG,"Exception occurred while closing Cursor connection: " + e2.toString());
		}
		
	}
	
}
