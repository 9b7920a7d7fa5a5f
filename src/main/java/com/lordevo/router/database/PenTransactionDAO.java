/*
 * Stores PenTransaction rows in an SQLite table and converts each row to a PenTransactionBean and
 * back. The schema strings create the table on a fresh install, and the migration strings add
 * later columns and turn old combined status codes into separate awaiting flags. Each method opens
 * the database through the DAOBase helpers, runs one query or update, and closes the database and
 * cursor in a finally block. Every write method posts an UpdateFormsCountEvent on the default
 * EventBus so the inbox, outbox and sent counts can be refreshed. Queues that pick one row use the
 * lowest key first; history lists return the newest key first.
 */
package com.lordevo.router.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.ui.fragments.home.models.UpdateFormsCountEvent;
import com.lordevo.router.utilities.BaseLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PenTransactionDAO extends DAOBase
{
	/**
	 * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
	 */
	static long GPS_INTERVAL_THRESHOLD_MILLIS = 3*60*1000;

	/**
	 * Table and key names have package visibility, so other DAOs in this package can use them in
	 * their SQL.
	 */
	static final String COLUMN_KEY = "pentransaction_key";
	static String TABLE_NAME = "PenTransaction";

	private static final String TAG = PenTransactionDAO.class.getSimpleName();

	/**
	 * Holds the one instance that getInstance creates on its first call.
	 */
	private static DAOBase instance = null;

	/**
	 * These names are protected, so subclasses and classes in this package can build queries on
	 * the GPS and status-time columns.
	 */
	protected static final String COLUMN_GPSLONG = "gpslong";
	protected static final String COLUMN_GPSLAT = "gpslat";
	protected static final String COLUMN_GPSALT = "gpsalt";
	protected static final String COLUMN_GPSTIME = "gpstime";
	protected static final String COLUMN_STATUSTIME = "statustime";

	private static final String COLUMN_STATUS = "status";
	private static final String COLUMN_VERIFIED = "verified";
	private static final String COLUMN_ERROR = "error";
	private static final String COLUMN_ERRORMESSAGE = "errormessage";
	private static final String COLUMN_SENDTIME = "sendtime";
	private static final String COLUMN_SENT = "sent";
	private static final String COLUMN_RECVTIME = "recievedtime";

	private static final String COLUMN_NOTARY_FILE_NAME = "notaryFileName";
	private static final String COLUMN_NOTARY_PACK_COMPLETE = "notaryPackComplete";
	private static final String COLUMN_NOTARY_PAGES_AFTER = "notaryPagesAfter";
	private static final String COLUMN_NOTARY_PAGES = "notaryPages";
	private static final String COLUMN_NOTARY_CLIENT = "notaryClient";
	private static final String COLUMN_NOTARY_STATUS = "notaryStatus";
	private static final String COLUMN_NOTARY_PIN = "notaryPin";

	public static final String COLUMN_AWAITING_BARCODE = "awaitingBarcode";
	private static final String COLUMN_AWAITING_FINGER_PRINT = "awaitingFingerPrint";
	public static final String COLUMN_IS_TRANSACTION_WATCHED = "isTransactionWatched";
	private static final String COLUMN_AWAITING_PHOTO = "awaitingPhoto";
	private static final String COLUMN_AWAITING_GPS = "awaitingGps";
	private static final String COLUMN_AWAITING_VERIFICATION = "awaitingVerification";
	private static final String COLUMN_AWAITING_NOTARY = "awaitingNotary";
	private static final String COLUMN_MANDATORY_PHOTO = "mandatoryPhoto";

	/**
	 * Inbox rows have status 99. Outbox rows are unsent and have status 0, 2, 3 or 4. Sent rows
	 * have any nonzero sent value.
	 */
	private static final String INBOX_TRANSACTION_SELECTION = "status = 99";
	private static final String OUTBOX_TRANSACTION_SELECTION =
			"sent = 0 and (status = 4 OR status = 2 OR status = 0 OR status = 3)";
	private static final String SENT_TRANSACTION_SELECTION = "sent != 0";

	/**
	 * Each count selection adds isTransactionWatched = 0, so the counts include only unwatched
	 * rows. The history lists use the plain selections and include watched rows too.
	 */
	private static final String INBOX_TRANSACTIONS_COUNT = INBOX_TRANSACTION_SELECTION+" and "+COLUMN_IS_TRANSACTION_WATCHED+" = 0";
	private static final String OUTBOX_TRANSACTION_COUNT = OUTBOX_TRANSACTION_SELECTION+" and "+COLUMN_IS_TRANSACTION_WATCHED+" = 0";
	private static final String SENT_TRANSACTION_COUNT= SENT_TRANSACTION_SELECTION+" and "+COLUMN_IS_TRANSACTION_WATCHED+" = 0";

	/**
	 * The notaryStatus column defaults to 0, so a new row counts as NOTARY_STATUS_COMPLETE unless
	 * the bean sets another value.
	 */
	public static int NOTARY_STATUS_COMPLETE = 0;
	public static int NOTARY_STATUS_AWAITING_QUESTIONS = 1;
	public static int NOTARY_STATUS_AWAITING_TYPE = 2;

	/**
	 * Must declare the same columns, with the same defaults, that ALTER_TABLE_QUERY adds to an
	 * older table, so fresh and upgraded rows read alike. notaryPackComplete defaults to 1, and
	 * every awaiting, watched and notary flag defaults to 0.
	 */
	static String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + "( " +
			COLUMN_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_RECVTIME + " TIMESTAMP, " + COLUMN_SENDTIME + " TIMESTAMP, " +
			COLUMN_SENT + " NUMERIC, " +
			COLUMN_ERROR + " NUMERIC, " + COLUMN_ERRORMESSAGE + " varchar(255), " +
			COLUMN_STATUS + " INTEGER, " + COLUMN_VERIFIED + " INTEGER, " + COLUMN_STATUSTIME + " TIMESTAMP, " +
			COLUMN_GPSLONG + " DOUBLE, " + COLUMN_GPSLAT + " DOUBLE, " + COLUMN_GPSALT + " DOUBLE, " +
			COLUMN_GPSTIME + " TIMESTAMP, " +
			COLUMN_NOTARY_PIN + " VARCHAR(4) DEFAULT NULL, " +
			COLUMN_NOTARY_STATUS + " INTEGER DEFAULT 0, " +
			COLUMN_NOTARY_CLIENT + " INTEGER DEFAULT 0, " +
			COLUMN_NOTARY_PAGES + " INTEGER DEFAULT 0, " +
			COLUMN_NOTARY_PAGES_AFTER + " INTEGER DEFAULT 0, " +
			COLUMN_NOTARY_FILE_NAME + " VARCHAR(255) DEFAULT NULL," +
			COLUMN_NOTARY_PACK_COMPLETE + " INTEGER DEFAULT 1, " +
			COLUMN_IS_TRANSACTION_WATCHED + " INTEGER DEFAULT 0, " +
			COLUMN_AWAITING_PHOTO + " INTEGER DEFAULT 0, " +
			COLUMN_AWAITING_GPS + " INTEGER DEFAULT 0, " +
			COLUMN_AWAITING_VERIFICATION + " INTEGER DEFAULT 0, " +
			COLUMN_AWAITING_NOTARY + " INTEGER DEFAULT 0, " +
			COLUMN_MANDATORY_PHOTO + " INTEGER DEFAULT 0," +
			COLUMN_AWAITING_BARCODE+" INTEGER DEFAULT 0, " +
			COLUMN_AWAITING_FINGER_PRINT+" INTEGER DEFAULT 0)";

	/**
	 * Adds the fifteen columns that follow gpstime in CREATE_TABLE_QUERY, in one transaction.
	 * Existing rows take each column's default.
	 */
	final static String ALTER_TABLE_QUERY = "BEGIN TRANSACTION; "
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOTARY_PIN + " VARCHAR(4) DEFAULT NULL;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOTARY_STATUS + " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOTARY_CLIENT  + " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOTARY_PAGES + " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOTARY_PAGES_AFTER + " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOTARY_FILE_NAME + " VARCHAR(255) DEFAULT NULL;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOTARY_PACK_COMPLETE + " INTEGER DEFAULT 1;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_TRANSACTION_WATCHED+ " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_AWAITING_PHOTO + " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_AWAITING_GPS + " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_AWAITING_VERIFICATION + " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_AWAITING_NOTARY + " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_MANDATORY_PHOTO+ " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_AWAITING_BARCODE+ " INTEGER DEFAULT 0;"
			+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_AWAITING_FINGER_PRINT+ " INTEGER DEFAULT 0;"
			+ "COMMIT TRANSACTION;";

	/**
	 * Moves old combined status codes into flags. Every flag UPDATE must run before the status
	 * rewrites, because the flags match on the old codes and the later statements overwrite them.
	 * Trace for status 17: photo, GPS, verification and mandatory photo all become 1, then status
	 * becomes 99. Status 5 sets only the GPS flag and then becomes 4. Status 8 sets only the photo
	 * flag and becomes 99.
	 */
	final static String CONVERT_STATUS_QUERY = "BEGIN TRANSACTION; "
			+"UPDATE "+ TABLE_NAME+" SET "+COLUMN_AWAITING_PHOTO+"=1 " +
				"WHERE status=8 OR " +
				"status=9 OR " +
				"status=14 OR " +
				"status=15 OR " +
				"status=12 OR " +
				"status=13 OR " +
						"status=16 OR " +
						"status=17; "
			+"UPDATE "+ TABLE_NAME+" SET "+ COLUMN_AWAITING_GPS +"=1 " +
				"WHERE status=9 OR " +
				"status=5 OR " +
				"status=7 OR " +
						"status=15 OR " +
						"status=13 OR " +
						"status=17; "
			+"UPDATE "+ TABLE_NAME+" SET "+ COLUMN_AWAITING_VERIFICATION +"=1 " +
				"WHERE status=6 OR " +
				"status=7 OR " +
				"status=12 OR " +
						"status=16 OR " +
						"status=13 OR " +
						"status=17; "
			+"UPDATE "+ TABLE_NAME+" SET "+ COLUMN_MANDATORY_PHOTO +"=1 " +
				"WHERE status=14 OR " +
				"status=15 OR " +
						"status=16 OR " +
						"status=17; "
			+"UPDATE "+ TABLE_NAME+" SET "+COLUMN_STATUS+"=99 " +
				"WHERE status=8 OR " +
				"status=14 OR " +
				"status=9 OR " +
				"status=15 OR " +
				"status=6 OR " +
				"status=12 OR " +
						"status=16 OR " +
						"status=13 OR " +
				"status=7 OR " +
						"status=17; "
			+"UPDATE "+ TABLE_NAME+" SET "+COLUMN_STATUS+"=4 " +
				"WHERE status=5; "
			+"COMMIT TRANSACTION;";

	/**
	 * Creates the DAO lazily on the first call and returns that same object on later calls. The
	 * declared type is DAOBase, so callers cast to reach PenTransactionDAO methods.
	 */
	public static DAOBase getInstance()
	{
		if (instance == null)
		{
			instance = new PenTransactionDAO();
		}
		return instance;
	}

	/**
	 * Returns the row with this primary key as a bean, or null when no row has the key. The key is
	 * an int placed straight into the selection. Because keys are unique, the order and the limit
	 * of 1 make no difference.
	 */
	public PenTransactionBean getPenTransactionBean(Context context, int key)
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			cursor = db.query(TABLE_NAME,
					null, //All columns
					COLUMN_KEY+" = "+key, // Nor any args
					null,
					null,
					null,
					COLUMN_KEY+" asc",
					"1");

			// No row has this key
			if(cursor.getCount() == 0)
			{
				return null;
			}
			else
			{
				if(cursor.moveToFirst())
				{
					return getPenTransactionBean(cursor, context);
				}
				else
				{
					return null;
				}
			}

		}
		finally
		{
			// Runs on every return path, so both the database and the cursor are closed even when
			// a bean is returned.
			close(db, cursor);
		}
	}

	/**
	 * Picks the next unsent row with status 0 in two tiers. Rows with at most five errors come
	 * first, by lowest key; only when none exist does it take rows with more than five errors.
	 * Example: key 3 with error 7 and key 9 with error 2 gives key 9.
	 */
	public PenTransactionBean getPendingTransaction(Context context) throws Exception
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			// Retrieve any resubmit candidates
			cursor = db.query(TABLE_NAME,
					null, //All columns
					"sent = 0 and error <= 5 and status = 0",
					null,
					null,
					null,
					COLUMN_KEY+" asc",
					"1");
					BaseLogger.INSTANCE.logDebugMessage(TAG,"Transaction retreived = "+cursor.getCount());

			if(cursor.getCount() == 0)
			{
				// The first cursor is closed before the variable is reused, because the finally
				// block closes only the cursor it still refers to.
				cursor.close();

				// Fall back to an unsent transaction that has failed more than five times
				cursor = db.query(TABLE_NAME,
						null, //All columns
						"sent = 0 and status = 0 and error > 5",  // No args
						null,
						null,
						null,
						COLUMN_KEY+" asc",
						"1");

				if(cursor.moveToFirst())
				{
					return getPenTransactionBean(cursor, context);
				}

				return null;
			}
			else
			{
				if(cursor.moveToFirst())
				{
					return getPenTransactionBean(cursor, context);
				}
				else
				{
					return null;
				}
			}

		}
		finally
		{
			close(db, cursor);
		}
	}

	/**
	 * Returns at most one unsent row that awaits GPS, has at most five errors and was received
	 * long enough ago. julianday differences are in days, and multiplying by 1440 turns them into
	 * minutes, so 0.2 means 12 seconds. Example: received at 10:00:00; at 10:00:10 the result is
	 * about 0.167 and the row is skipped; at 10:00:12 it is 0.2 and the row is taken.
	 */
	public PenTransactionBean getGPSPendingTransaction(Context context) throws Exception
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			Calendar calendar= Calendar.getInstance();
			// now is put into the SQL as Timestamp text, the same text form that getContextValues
			// writes into recievedtime.
			Timestamp now = new Timestamp(calendar.getTimeInMillis());

			BaseLogger.INSTANCE.logDebugMessage(TAG, " GPS Tranasaction will be taken which are later than: " + now);

			// Transactions awaiting GPS that were received at least 0.2 minutes ago
			cursor = db.query(TABLE_NAME,
					null, //All columns
					"sent = 0 and error <= 5 and " + COLUMN_AWAITING_GPS + " = 1" +
							" and (julianday('" + now + "') - julianday(recievedtime)) *1440 >= 0.2",
					null,
					null,
					null,
					COLUMN_KEY+" asc",
					"1");
					BaseLogger.INSTANCE.logDebugMessage(TAG,"GPS Transaction retreived = "+cursor.getCount());


				if(cursor.moveToFirst())
				{
					return getPenTransactionBean(cursor, context);
				}
				else
				{
					return null;
				}

		}
		finally
		{
			close(db, cursor);
		}
	}


	/**
	 * Applies one GPS fix to every row that awaits GPS, then releases inbox rows that no longer
	 * wait for anything. The values are written as quoted text; the DOUBLE column's numeric
	 * affinity stores them as numbers.
	 */
	public void updateGpsTransactions(Context context,double lon, double lat, double alt, Timestamp time)
	{
		SQLiteDatabase db = openForReading(context);

		try
		{
			String query = "UPDATE " + TABLE_NAME + " SET " + COLUMN_AWAITING_GPS + "=0" +
					", " + COLUMN_GPSLONG + " = '" + lon + "'" +
					", " + COLUMN_GPSLAT + " = '" + lat + "'" +
					", " + COLUMN_GPSALT  + " = '" + alt + "'" +
					", " + COLUMN_GPSTIME + " = '" + time + "' " +
					"WHERE " + COLUMN_AWAITING_GPS + "=1;";
			db.execSQL(query);

			// Must run after the GPS update. A status-99 row whose only open flag was GPS then
			// moves to status 0 in this same call, which makes it a candidate for
			// getPendingTransaction.
			query = "UPDATE "+ TABLE_NAME+" SET "+ COLUMN_STATUS +"=0 " +
					"WHERE "+ COLUMN_AWAITING_PHOTO+"=0 AND "
					+COLUMN_AWAITING_GPS+"=0 AND "
					+ COLUMN_AWAITING_VERIFICATION+"=0 AND "
					+ COLUMN_AWAITING_NOTARY+"=0 AND status=99;";
			db.execSQL(query);


		}
        finally
		{
			close(db, null);
			// Posted in the finally block, so listeners are told to recount even when an UPDATE
			// throws.
			EventBus.getDefault().post(new UpdateFormsCountEvent());
		}
	}


	/**
	 * Returns all rows with status 4, oldest key first. When there are none it returns null, not
	 * an empty list, so callers must check for null.
	 */
	public List<PenTransactionBean> getParkedTransactions(Context context) throws Exception
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			cursor = db.query(TABLE_NAME,
					null, //All columns
					COLUMN_STATUS+" = 4",  // No args
					null,
					null,
					null,
					COLUMN_KEY+" asc");

			if(!cursor.moveToFirst())
			{
				return null;
			}
			else
			{
				List<PenTransactionBean> outboxTransactions = new ArrayList<PenTransactionBean>();
				// A do-while, because moveToFirst has already placed the cursor on the first row;
				// a plain while loop would skip it.
				do
				{
					PenTransactionBean penTransactionBean = getPenTransactionBean(cursor, context);
					outboxTransactions.add(penTransactionBean);
				}while (cursor.moveToNext());

				return outboxTransactions;
			}

		}
		finally
		{
			close(db, cursor);
		}
	}

	/**
	 * Returns every row with the verification flag set, newest key first, or null when none match.
	 */
	public List<PenTransactionBean> getVerifiableTransactions(Context context) throws Exception
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			cursor = db.query(TABLE_NAME,
					null, //All columns
					COLUMN_AWAITING_VERIFICATION+" = 1",  // No args
					null,
					null,
					null,
					COLUMN_KEY+" desc");

			if(!cursor.moveToFirst())
			{
				return null;
			}
			else
			{
				List<PenTransactionBean> verifiableTransactions = new ArrayList<PenTransactionBean>();
				verifiableTransactions.add(getPenTransactionBean(cursor, context));

				while (cursor.moveToNext())
				{
					verifiableTransactions.add(getPenTransactionBean(cursor, context));
				}

				return verifiableTransactions;
			}
		}
		finally
		{
			close(db, cursor);
		}
	}

	/**
	 * Counts unwatched inbox rows (status 99).
	 */
	public int getCountOfIndexTransactions(Context context)
	{
		return getCountOfTransactions(context,INBOX_TRANSACTIONS_COUNT);
	}

	public int getCountOfOutboxTransactions(Context context)
	{
		return getCountOfTransactions(context,OUTBOX_TRANSACTION_COUNT);
	}

	public int getCountOfSentTransaction(Context context)
	{
		return getCountOfTransactions(context,SENT_TRANSACTION_COUNT);
	}

	/**
	 * Counts rows by loading the matching cursor and reading getCount; the projection and order do
	 * not change the number. Any exception is logged and the method returns 0, so callers cannot
	 * tell a failure from an empty result.
	 */
	private int getCountOfTransactions(Context context, String condition)
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			cursor = db.query(TABLE_NAME,
					null, //All columns
					condition,  // No args
					null,
					null,
					null,
					COLUMN_KEY+" desc");

			return cursor.getCount();
		}
		catch(Exception exception)
		{
			BaseLogger.INSTANCE.logError(TAG, exception);
		}
		finally
		{
			close(db, cursor);
		}

		return 0;
	}

	/**
	 * Returns inbox rows, newest first, or null when there are none.
	 */
	public List<PenTransactionBean> getHistoryInboxTransactions(Context context) throws Exception
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			cursor = db.query(TABLE_NAME,
					null, //All columns
					INBOX_TRANSACTION_SELECTION,  // No args
					null,
					null,
					null,
					COLUMN_KEY+" desc");

			if(!cursor.moveToFirst())
			{
				return null;
			}
			else
			{
				List<PenTransactionBean> verifiableTransactions = new ArrayList<PenTransactionBean>();
				verifiableTransactions.add(getPenTransactionBean(cursor, context));

				while (cursor.moveToNext())
				{
					verifiableTransactions.add(getPenTransactionBean(cursor, context));
				}

				return verifiableTransactions;
			}
		}
		finally
		{
			close(db, cursor);
		}
	}

	/**
	 * Returns outbox rows (unsent, status 0, 2, 3 or 4), newest first, or null when there are
	 * none.
	 */
	public List<PenTransactionBean> getHistoryOutboxTransactions(Context context) throws Exception
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			cursor = db.query(TABLE_NAME,
					null, //All columns
					OUTBOX_TRANSACTION_SELECTION,  // No args
					null,
					null,
					null,
					COLUMN_KEY+" desc");

			if(!cursor.moveToFirst())
			{
				return null;
			}
			else
			{
				List<PenTransactionBean> verifiableTransactions = new ArrayList<PenTransactionBean>();
				verifiableTransactions.add(getPenTransactionBean(cursor, context));

				while (cursor.moveToNext())
				{
					verifiableTransactions.add(getPenTransactionBean(cursor, context));
				}

				return verifiableTransactions;
			}
		}
		finally
		{
			close(db, cursor);
		}
	}

	/**
	 * Returns sent rows, newest first, or null when there are none.
	 */
	public List<PenTransactionBean> getHistorySentTransactions(Context context) throws Exception
	{
		SQLiteDatabase db = openForReading(context);

		Cursor cursor = null;
		try
		{
			cursor = db.query(TABLE_NAME,
					null, //All columns
					SENT_TRANSACTION_SELECTION,  // No args
					null,
					null,
					null,
					COLUMN_KEY+" desc");

			if(!cursor.moveToFirst())
			{
				return null;
			}
			else
			{
				List<PenTransactionBean> verifiableTransactions = new ArrayList<PenTransactionBean>();
				PenTransactionBean penTransactionBean = getPenTransactionBean(cursor, context);
				// Status 11 is set only on the bean in memory; this method writes nothing. If a
				// caller later passes the bean to update, 11 is stored, and clearOldTransactions
				// looks for that value.
				penTransactionBean.setStatus(11);
				verifiableTransactions.add(penTransactionBean);

				while (cursor.moveToNext())
				{
					penTransactionBean = getPenTransactionBean(cursor, context);
					penTransactionBean.setStatus(11);
					verifiableTransactions.add(penTransactionBean);
				}

				return verifiableTransactions;
			}
		}
		finally
		{
			close(db, cursor);
		}
	}

    /**
     * Moves completed transactions to archived status and deletes the
     * archived ones together with their attachments.
     * @param context
     * @throws Exception
     */
	public void clearOldTransactions(Context context) throws Exception
	{
		// Works in two steps. Step one changes status 11 to 10 for rows older than seven days and
		// sets their statustime to now. Step two deletes status-10 rows whose statustime is still
		// older than seven days. A row changed in step one now has a fresh statustime, so the same
		// call does not delete it; a later call made more than seven days afterwards does.
		// Exceptions are passed on to the caller, but the count event is still posted.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = openForWriting(context);

			Timestamp now = new Timestamp(System.currentTimeMillis());


			String query = "update " + TABLE_NAME + " set " + COLUMN_STATUS + " = '10', " + COLUMN_STATUSTIME + " = '"+ now +"' WHERE " + COLUMN_STATUS + " = '11' and "+ COLUMN_STATUSTIME +" < date('now','-7 day')";
			db.execSQL(query);

			// Selects rows whose statustime text sorts before date('now','-7 day'), a plain
			// string comparison against the stored Timestamp text.
			cursor = db.query(TABLE_NAME,
					null, //All columns
					COLUMN_STATUS + " = '10' and " + COLUMN_STATUSTIME + " < date('now','-7 day')",
					null,
					null,
					null,
					COLUMN_KEY+" desc");

			if (cursor.moveToFirst())
			{
				// Builds a comma-separated key list in cursor order, e.g. "12,9,4", which is used
				// both for the attachment deletion and for the IN clause.
				StringBuilder sb = new StringBuilder();
				sb.append(getPenTransactionBean(cursor, context).getKey());
				while (cursor.moveToNext())
				{
					PenTransactionBean penTransactionBean = getPenTransactionBean(cursor, context);
					sb.append(",").append(penTransactionBean.getKey());
				}

				// Closed before the deletes begin, since all the keys have already been collected.
				cursor.close();
				String transactions = sb.toString();

				TransactionFilesDAO transactionFilesDAO = new TransactionFilesDAO();
				// Attachments are deleted by the same key list before the rows themselves, so the
				// list still names rows that exist.
				transactionFilesDAO.deleteTransactionAttachments(context, transactions);

				db.delete(TABLE_NAME, COLUMN_KEY + " in ("+transactions+")", null);
			}
		}
		finally
		{
			close(db, cursor);
			EventBus.getDefault().post(new UpdateFormsCountEvent());
		}
	}


	/**
	 * Builds a bean from the cursor's current row; the caller must already have positioned the
	 * cursor. Each column is looked up by name. A column missing from the projection gives index
	 * -1, its setter is skipped, and the bean keeps its constructor value, so narrower projections
	 * also work.
	 */
	PenTransactionBean getPenTransactionBean(Cursor cursor, Context context)
	{
		int keyI = cursor.getColumnIndex(COLUMN_KEY);
		int recvtimeI = cursor.getColumnIndex(COLUMN_RECVTIME);
		int sendtimeI = cursor.getColumnIndex(COLUMN_SENDTIME);
		int statustimeI = cursor.getColumnIndex(COLUMN_STATUSTIME);
		int sentI = cursor.getColumnIndex(COLUMN_SENT);
		int errorI = cursor.getColumnIndex(COLUMN_ERROR);
		int errorMessageI = cursor.getColumnIndex(COLUMN_ERRORMESSAGE);
		int statusI = cursor.getColumnIndex(COLUMN_STATUS);
		int verifiedI = cursor.getColumnIndex(COLUMN_VERIFIED);

		int gpslongI = cursor.getColumnIndex(COLUMN_GPSLONG);
		int gpslatI = cursor.getColumnIndex(COLUMN_GPSLAT);
		int gpsaltI = cursor.getColumnIndex(COLUMN_GPSALT);
		int gpstimeI = cursor.getColumnIndex(COLUMN_GPSTIME);

		int notaryPinI = cursor.getColumnIndex(COLUMN_NOTARY_PIN);
		int notaryStatusI = cursor.getColumnIndex(COLUMN_NOTARY_STATUS);
		int notaryClientI = cursor.getColumnIndex(COLUMN_NOTARY_CLIENT);
		int notaryPagesI = cursor.getColumnIndex(COLUMN_NOTARY_PAGES);
		int notaryPagesAfterI = cursor.getColumnIndex(COLUMN_NOTARY_PAGES_AFTER);
		int notaryFileNameI = cursor.getColumnIndex(COLUMN_NOTARY_FILE_NAME);
		int notaryPackCompleteI = cursor.getColumnIndex(COLUMN_NOTARY_PACK_COMPLETE);

		int isTransactionWatchedI = cursor.getColumnIndex(COLUMN_IS_TRANSACTION_WATCHED);

		int awaitingPhotoI = cursor.getColumnIndex(COLUMN_AWAITING_PHOTO);
		int awaitingGpsI = cursor.getColumnIndex(COLUMN_AWAITING_GPS);
		int awaitingVerificationI = cursor.getColumnIndex(COLUMN_AWAITING_VERIFICATION);
		int awaitingNotaryI = cursor.getColumnIndex(COLUMN_AWAITING_NOTARY);
		int mandatoryPhotoI = cursor.getColumnIndex(COLUMN_MANDATORY_PHOTO);
		int awaitingBarcodeI = cursor.getColumnIndex(COLUMN_AWAITING_BARCODE);
		int awaitingFingerPrintI = cursor.getColumnIndex(COLUMN_AWAITING_FINGER_PRINT);

		PenTransactionBean outboxTransactionBean = new PenTransactionBean(context);

		if (keyI != -1)
		{
			outboxTransactionBean.setKey(cursor.getInt(keyI));
		}

		if (recvtimeI != -1)
		{
			// Timestamps are stored as Timestamp.toString text, so Timestamp.valueOf reads them
			// back. A NULL column leaves the field unset.
			String value = cursor.getString(recvtimeI);
			if (value != null)
			{
				outboxTransactionBean.setReceivedTime(Timestamp.valueOf(value));
			}
		}

		if (sendtimeI != -1)
		{
			String value = cursor.getString(sendtimeI);
			if (value != null)
			{
				outboxTransactionBean.setSendTime(Timestamp.valueOf(value));
			}
		}

		if (sentI != -1)
		{
			outboxTransactionBean.setSent(cursor.getInt(sentI));
		}

		if (errorI != -1)
		{
			outboxTransactionBean.setError(cursor.getInt(errorI));
		}

		if (errorMessageI != -1)
		{
			outboxTransactionBean.setErrorMessage(cursor.getString(errorMessageI));
		}

		if (statusI != -1)
		{
			outboxTransactionBean.setStatus(cursor.getInt(statusI));
		}

		if (verifiedI != -1)
		{
			outboxTransactionBean.setVerified(cursor.getInt(verifiedI));
		}

		if (statustimeI != -1)
		{
			String value = cursor.getString(statustimeI);
			if (value != null)
			{
				outboxTransactionBean.setStatusTime(Timestamp.valueOf(value));
			}
		}

		if (gpslongI != -1)
		{
			outboxTransactionBean.setGpsLong(cursor.getDouble(gpslongI));
		}

		if (gpslatI != -1)
		{
			outboxTransactionBean.setGpsLat(cursor.getDouble(gpslatI));
		}

		if (gpsaltI != -1)
		{
			outboxTransactionBean.setGpsAlt(cursor.getDouble(gpsaltI));
		}

		if (gpstimeI != -1)
		{
			String value = cursor.getString(gpstimeI);
			if (value != null)
			{
				outboxTransactionBean.setGpsTime(Timestamp.valueOf(value));
			}
		}

		if (notaryPinI != -1)
		{
			outboxTransactionBean.setNotaryPin(cursor.getString(notaryPinI));
		}

		if (notaryStatusI != -1)
		{
			outboxTransactionBean.setNotaryStatus(cursor.getInt(notaryStatusI));
		}

		if (notaryClientI != -1)
		{
			// Flag columns hold 1 or 0. Only 1 becomes true; any other value becomes false.
			outboxTransactionBean.setNotaryClient(cursor.getInt(notaryClientI) == 1);
		}

		if (notaryPagesI != -1)
		{
			outboxTransactionBean.setNotaryPages(cursor.getInt(notaryPagesI));
		}

		if (notaryPagesAfterI != -1)
		{
			outboxTransactionBean.setNotaryPagesAfter(cursor.getInt(notaryPagesAfterI));
		}

		if (notaryFileNameI != -1)
		{
			outboxTransactionBean.setNotaryFileName(cursor.getString(notaryFileNameI));
		}

		if (notaryPackCompleteI != -1)
		{
			outboxTransactionBean.setNotaryPackComplete(cursor.getInt(notaryPackCompleteI) == 1);
		}

		if (awaitingPhotoI != -1)
		{
			outboxTransactionBean.setAwaitingAttach(cursor.getInt(awaitingPhotoI) == 1, true);
		}

		if (isTransactionWatchedI != -1)
		{
			outboxTransactionBean.setTransactionWatched(cursor.getInt(isTransactionWatchedI) == 1);
		}

		if (awaitingGpsI != -1)
		{
			outboxTransactionBean.setAwaitingGps(cursor.getInt(awaitingGpsI) == 1, true);
		}

		if (awaitingVerificationI != -1)
		{
			outboxTransactionBean.setAwaitingVerification(cursor.getInt(awaitingVerificationI) == 1, true);
		}

		if (awaitingNotaryI != -1)
		{
			outboxTransactionBean.setAwaitingNotary(cursor.getInt(awaitingNotaryI) == 1, true);
		}

		if (mandatoryPhotoI != -1)
		{
			outboxTransactionBean.setMandatoryPhoto(cursor.getInt(mandatoryPhotoI) == 1);
		}

		if (awaitingBarcodeI != -1)
		{
			outboxTransactionBean.setAwaitingBarcode(cursor.getInt(awaitingBarcodeI) == 1, true);
		}

		if (awaitingFingerPrintI != -1)
		{
			outboxTransactionBean.setAwaitingFingerPrint(cursor.getInt(awaitingFingerPrintI) == 1);
		}

		return outboxTransactionBean;
	}

	/**
	 * Converts a bean into values for every column except the key. insert then lets AUTOINCREMENT
	 * assign the key, and update never changes it. Timestamps become their toString text, or NULL
	 * when unset, and booleans become 1 or 0, which matches what getPenTransactionBean reads back.
	 */
	private ContentValues getContextValues(PenTransactionBean outboxTransactionBean)
	{
		ContentValues contentValues = new ContentValues();

		Timestamp recvtime = outboxTransactionBean.getReceivedTime();
		contentValues.put(COLUMN_RECVTIME, recvtime == null ? null : recvtime.toString());

		Timestamp sendtime = outboxTransactionBean.getSendTime();
		contentValues.put(COLUMN_SENDTIME, sendtime == null ? null : sendtime.toString());
		contentValues.put(COLUMN_SENT, outboxTransactionBean.getSent());
		contentValues.put(COLUMN_ERROR, outboxTransactionBean.getError());
		contentValues.put(COLUMN_ERRORMESSAGE, outboxTransactionBean.getErrorMessage());
		contentValues.put(COLUMN_STATUS, outboxTransactionBean.getStatus());
		contentValues.put(COLUMN_VERIFIED,outboxTransactionBean.getVerified());
		Timestamp statustime = outboxTransactionBean.getStatusTime();
		contentValues.put(COLUMN_STATUSTIME, statustime == null ? null : statustime.toString());
		contentValues.put(COLUMN_GPSLONG, outboxTransactionBean.getGpsLong());
		contentValues.put(COLUMN_GPSLAT, outboxTransactionBean.getGpsLat());
		contentValues.put(COLUMN_GPSALT, outboxTransactionBean.getGpsAlt());
		Timestamp gpsTime = outboxTransactionBean.getGpsTime();
		contentValues.put(COLUMN_GPSTIME, gpsTime == null ? null : gpsTime.toString());

		contentValues.put(COLUMN_NOTARY_PIN, outboxTransactionBean.getNotaryPin());
		contentValues.put(COLUMN_NOTARY_STATUS, outboxTransactionBean.getNotaryStatus());
		contentValues.put(COLUMN_NOTARY_CLIENT, outboxTransactionBean.isNotaryClient() ? 1 : 0);
		contentValues.put(COLUMN_NOTARY_PAGES, outboxTransactionBean.getNotaryPages());
		contentValues.put(COLUMN_NOTARY_PAGES_AFTER, outboxTransactionBean.getNotaryPagesAfter());
		contentValues.put(COLUMN_NOTARY_FILE_NAME, outboxTransactionBean.getNotaryFileName());
		contentValues.put(COLUMN_NOTARY_PACK_COMPLETE, outboxTransactionBean.isNotaryPackComplete() ? 1 : 0);

		contentValues.put(COLUMN_IS_TRANSACTION_WATCHED, outboxTransactionBean.isTransactionWatched() ? 1 : 0);

		contentValues.put(COLUMN_AWAITING_PHOTO, outboxTransactionBean.isAwaitingAttach() ? 1 : 0);
		contentValues.put(COLUMN_AWAITING_GPS, outboxTransactionBean.isAwaitingGps() ? 1 : 0);
		contentValues.put(COLUMN_AWAITING_VERIFICATION, outboxTransactionBean.isAwaitingVerification() ? 1 : 0);
		contentValues.put(COLUMN_AWAITING_NOTARY, outboxTransactionBean.isAwaitingNotary() ? 1 : 0);
		contentValues.put(COLUMN_MANDATORY_PHOTO, outboxTransactionBean.isMandatoryPhoto() ? 1 : 0);
		contentValues.put(COLUMN_AWAITING_BARCODE, outboxTransactionBean.isAwaitingBarcode() ? 1 : 0);
		contentValues.put(COLUMN_AWAITING_FINGER_PRINT, outboxTransactionBean.isAwaitingFingerPrint() ? 1 : 0);

		return contentValues;
	}

	/**
	 * @param bean
	 * @param context
	 */
	public void create(PenTransactionBean bean, Context context)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues initialValues = getContextValues(bean);
			db = openForWriting(context);
			long key = db.insert(TABLE_NAME, null, initialValues);
			bean.setKey((int) key);
			BaseLogger.INSTANCE.logDebugMessage(TAG," Pen Transaction Created/inserted at key: "+key);
		}
		finally
		{
			BaseLogger.INSTANCE.logDebugMessage("STATUS", "Update form count event");
			close(db, null);
			EventBus.getDefault().post(new UpdateFormsCountEvent());
		}
	}

	/**
	 * Used for updating the existing bean
	 *
	 * @param outboxTransactionBean
	 * @param context
	 * @return true if at least one row was updated
	 */
	public boolean update(PenTransactionBean outboxTransactionBean, Context context)
	{
		// Writes every column of the bean over the row whose key equals bean.getKey(). The count
		// event is posted, and true returned, only when at least one row changed; a bean whose key
		// matches no row gives false.
		SQLiteDatabase db = null;
		int i = 0;
		try
		{
			ContentValues updateValues = getContextValues(outboxTransactionBean);
			db = openForWriting(context);
			i = db.update(TABLE_NAME, updateValues, COLUMN_KEY + " = " + outboxTransactionBean.getKey(), null);
			if (i == 1)
			{
				BaseLogger.INSTANCE.logDebugMessage(TAG, " Pen Transaction was updated SUCCESSFULLY: status "+outboxTransactionBean.getStatus());
			}
			else
			{
				BaseLogger.INSTANCE.logDebugMessage(TAG,"Pen Transaction was NOT Updated Successfully" +
						" No of rows affected: "+i+"  For the key: "+outboxTransactionBean.getKey());
			}
		}
		finally
		{
			close(db, null);
			if (i >0)
			{
				BaseLogger.INSTANCE.logDebugMessage("STATUS", "Update form count event");
				EventBus.getDefault().post(new UpdateFormsCountEvent());
			}
		}
		return i > 0;
	}

	/**
	 * Returns the key and the six core columns joined by " , ", for use as an explicit column list
	 * in SQL.
	 */
	String getAllColumnString()
	{
		return COLUMN_KEY + " , " + COLUMN_RECVTIME  + " , " + COLUMN_SENDTIME  + " , " + COLUMN_SENT + " , " + COLUMN_ERROR + " , " + COLUMN_ERRORMESSAGE + " , " + COLUMN_STATUS;
	}
}
