/*
 * Creates and upgrades the SQLite database behind the DAOs. onCreate builds all seven tables from
 * each DAO's CREATE_TABLE_QUERY. onUpgrade applies cumulative steps keyed on the old version, each
 * guarded by oldVersion < N and run in ascending order, so an old database passes through every
 * later step in turn.
 */
package com.lordevo.router.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordevo.router.database.beans.ParkedFieldBean;
import com.lordevo.router.utilities.BaseLogger;

/**
 * Database table manager.
 */
public class DatabaseFactory extends SQLiteOpenHelper {

	private static final String TAG = DatabaseFactory.class.getSimpleName();
	private static final String DATABASE_NAME = "destinyDB";
	/**
	 * Raising this number triggers onUpgrade; since steps exist only below 15, databases at
	 * versions 15 through 22 upgrade with no statements run.
	 */
	private static final int DATABASE_VERSION = 23;

	static DatabaseFactory getInstanace(Context context) {
		// Each call builds a new helper rather than returning a cached one, so every DAO open gets
		// its own helper instance.
		return new DatabaseFactory(context);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 * 		  Android context
	 */
	public DatabaseFactory(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called to create a new database
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		
		database.execSQL(PenTransactionDAO.CREATE_TABLE_QUERY);

		database.execSQL(TransactionFilesDAO.CREATE_TABLE_QUERY);

		database.execSQL(VerificationApplicationDAO.CREATE_TABLE_QUERY);

		database.execSQL(ParkedFieldsDAO.CREATE_TABLE_QUERY);

		database.execSQL(FormPhotoDAO.CREATE_TABLE_QUERY);

		database.execSQL(NotaryUserDAO.CREATE_TABLE_QUERY);

		database.execSQL(SavedSettingsDAO.CREATE_TABLE_QUERY);

	}

	/**
	 * Handles upgrading database tables
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		// Below version 7, both tables are dropped and rebuilt, and their existing rows are lost.
		if (oldVersion < 7) {
			database.execSQL("Drop table " + PenTransactionDAO.TABLE_NAME);
			database.execSQL(PenTransactionDAO.CREATE_TABLE_QUERY);

			database.execSQL("Drop table TransactionFiles");
			database.execSQL(TransactionFilesDAO.CREATE_TABLE_QUERY);
			
		}
		
		if (oldVersion < 8) {
			database.execSQL(VerificationApplicationDAO.CREATE_TABLE_QUERY);
		}
		
		if (oldVersion < 9) {
			database.execSQL(ParkedFieldsDAO.CREATE_TABLE_QUERY);
		}

		if (oldVersion < 10) {

			// At version 9 both blocks run; at 8 only the second runs, because ParkedFields was
			// just created by the step above; below 7 neither runs, because the transactions table
			// was rebuilt in the first step.
			if (oldVersion == 9) {
				database.execSQL("alter table ParkedFields add column transactionfkey varchar(255);");
				database.execSQL("alter table ParkedFields add column formnumber integer;");
			}
			
			if (oldVersion > 6) {
				database.execSQL("alter table " + PenTransactionDAO.TABLE_NAME + " add column statustime timestamp;");
				database.execSQL("alter table " + PenTransactionDAO.TABLE_NAME + " add column gpslong double;");
				database.execSQL("alter table " + PenTransactionDAO.TABLE_NAME + " add column gpslat double;");
				database.execSQL("alter table " + PenTransactionDAO.TABLE_NAME + " add column gpsalt double;");
				database.execSQL("alter table " + PenTransactionDAO.TABLE_NAME + " add column gpstime timestamp;");
			}

		}

		if (oldVersion < 11) {

			Cursor c = null;
			try {

				// This step uses the database handed to onUpgrade, because reopening through the
				// helper during an upgrade would throw.
				c = (Cursor) database.query("ParkedFields", null,
						"fieldvalue not like '{ENC}%'", null, null, null, null);

				if (c.moveToFirst()) {
					do {
						// re-save unencrypted parked fields through the DAO so they are stored encrypted
						ParkedFieldsDAO pfd = new ParkedFieldsDAO();
						ParkedFieldBean parkedField = pfd.getParkedFieldBean(null, c);

						ContentValues initialValues = pfd.getContentValues(parkedField);
						database.update("ParkedFields", initialValues,
								"parkedfield_key = " + parkedField.getKey(), null);
					} while (c.moveToNext());
				}

			} catch (Exception si) {
				// A failure is logged and the cursor is closed, but the later steps still run and
				// the version is still raised.
				BaseLogger.INSTANCE.logError(TAG, "onUpgrade - Exception encrypting userApplicationTable: " + si.toString());
			} finally {
				if (c != null)
					c.close();
			}
			
		}

		if (oldVersion < 12) {
			database.execSQL(PenTransactionDAO.ALTER_TABLE_QUERY);
			database.execSQL(PenTransactionDAO.CONVERT_STATUS_QUERY);
		}

		if (oldVersion < 13) {
			database.execSQL(FormPhotoDAO.CREATE_TABLE_QUERY);
			database.execSQL(NotaryUserDAO.CREATE_TABLE_QUERY);
		}

		if (oldVersion < 14) {
			database.execSQL(SavedSettingsDAO.CREATE_TABLE_QUERY);
		}
		
		if (oldVersion < 15) {
			database.execSQL("alter table " + PenTransactionDAO.TABLE_NAME + " add column isTransactionWatched integer;");
		}
	}
}
