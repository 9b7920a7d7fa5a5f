/*
 * Exercises the database layer on Robolectric's SQLite. Beans save themselves through isSaved: the
 * first save inserts a row and gives the bean a key, and later saves update that same row. DAO
 * singletons then read the rows back. raw() reads stored columns directly, which is how the tests
 * see that parked field values and notary user fields are not stored as plain text. The remaining
 * tests cover the order of a transaction's files, finding an application by page-address range,
 * and setting defaults and overwrites.
 */
package com.lordevo.router.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.core.TransactionFileHandler;
import com.lordevo.router.database.beans.NotaryUserBean;
import com.lordevo.router.database.beans.PageRangeBean;
import com.lordevo.router.database.beans.ParkedFieldBean;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.database.beans.TransactionFileBean;
import com.lordevo.router.utilities.DestinyConstants;

import java.sql.Timestamp;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database layer: beans saved through isSaved and read back through their DAOs. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final PenTransactionDAO penDao = (PenTransactionDAO) PenTransactionDAO.getInstance();

	/**
	 * Opens its own readable database for every call and returns the first column of the first
	 * row, or null when there are no rows. The cursor is closed before the database.
	 */
	private String raw(String sql) {
		SQLiteDatabase db = new DatabaseFactory(context).getReadableDatabase();
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	private TransactionFileBean file(int transactionKey, String type, int uploadOrder) {
		TransactionFileBean file = new TransactionFileBean(context);
		file.setFileName("f" + type);
		file.setFileType(type);
		file.setTransaction_fkey(transactionKey);
		file.setUploadOrder(uploadOrder);
		// Each helper-made file must save, so a failed insert stops the test right here rather
		// than at a later lookup.
		assertTrue(file.isSaved());
		return file;
	}

	@Test
	public void transactionsAndTheirFilesInsertWhenNewAndUpdateAfter() {
		PenTransactionBean bean = new PenTransactionBean(context);
		// The milliseconds (.123) take part in the later equality check, so storage must keep
		// sub-second precision.
		Timestamp received = Timestamp.valueOf("2024-05-01 10:00:00.123");
		bean.setReceivedTime(received);
		bean.setStatus(99);
		bean.setAwaitingGps(true);
		assertTrue(bean.isSaved());
		int key = bean.getKey();
		// A key above 0 appears only after the first save; the second save keeps the same key, and
		// the count of 1 below confirms it updated rather than inserted.
		assertTrue(key > 0);
		bean.setStatus(0);
		bean.setSent(1);
		assertTrue(bean.isSaved());
		assertEquals(key, bean.getKey());

		PenTransactionBean read = penDao.getPenTransactionBean(context, key);
		assertEquals(key, read.getKey());
		assertEquals(0, read.getStatus());
		assertEquals(1, read.getSent());
		assertEquals(received, read.getReceivedTime());
		assertTrue(read.isAwaitingGps());
		// Never set on this bean, so this checks the value read back for a bean saved without it.
		assertTrue(read.isNotaryPackComplete());
		assertEquals("1", raw("select count(*) from PenTransaction"));
		PenTransactionBean failed = new PenTransactionBean(context); // unsent, failed six times
		failed.setError(6);
		assertTrue(failed.isSaved());
		// The key after the last one saved has no row, and the DAO returns null for it rather than
		// an empty bean.
		assertNull(penDao.getPenTransactionBean(context, failed.getKey() + 1)); // no such row

		TransactionFileBean pgc = file(key, "pgc", 0);
		TransactionFileBean photo = file(key, "jpg", 2);
		// A file of another transaction; the size check below fails if getTransactionFiles does
		// not filter by key.
		file(key + 1, "jpg", 2);
		pgc.setSent(1);
		// Saving again updates the sent flag of the existing file row, which is read back as 1.
		assertTrue(pgc.isSaved());
		TransactionFilesDAO filesDao = (TransactionFilesDAO) TransactionFilesDAO.getInstance();
		Vector<TransactionFileBean> files = filesDao.getTransactionFiles(key, context);
		// attachments go up before the pen file
		assertEquals(2, files.size());
		// The photo, with upload order 2, comes first, and the pen file with upload order 0 comes
		// last.
		assertEquals(photo.getKey(), files.get(0).getKey());
		assertEquals(pgc.getKey(), files.get(1).getKey());
		assertEquals(1, files.get(1).getSent());
	}

	@Test
	public void parkedFieldsAndNotaryUsersAreStoredEncrypted() {
		ParkedFieldBean field = new ParkedFieldBean(context);
		field.setFieldName("name");
		field.setFieldValue("John Smith");
		field.setTransactionKey(5);
		assertTrue(field.isSaved());
		field.setFieldValue("Jane Smith");
		// The second save overwrites the same row, so only one ParkedFields row exists until the
		// manual insert below.
		assertTrue(field.isSaved());
		String stored = raw("select fieldvalue from ParkedFields");
		// Values written through the bean start with ENCRYPTION_SIGINIFIER; the DAO can use that
		// prefix to tell encrypted values from older plain ones.
		assertTrue(stored.startsWith(DestinyConstants.ENCRYPTION_SIGINIFIER));
		assertFalse(stored.contains("Smith"));
		// a value stored before encryption came in is read as it is
		SQLiteDatabase db = new DatabaseFactory(context).getWritableDatabase();
		// This row has no signifier prefix, and its transaction key is stored as the text '5'.
		db.execSQL("insert into ParkedFields (fieldname, fieldvalue, transactionfkey, formnumber) values ('old', 'plain', '5', 0)");
		db.close();
		Vector<ParkedFieldBean> fields = ((ParkedFieldsDAO) ParkedFieldsDAO.getInstance())
				.getParkedFieldsForTransactionKey(context, 5);
		// The bean's row comes back first and the manual row second; both match transaction key 5.
		assertEquals(2, fields.size());
		assertEquals("Jane Smith", fields.get(0).getFieldValue());
		assertEquals("plain", fields.get(1).getFieldValue());

		NotaryUserBean user = new NotaryUserBean(context);
		user.setUserName("Ann Lee");
		user.setPhoneNumber("0555123");
		user.setUserGuid("guid-42");
		assertTrue(user.isSaved());
		// The two columns are joined so that one check covers both the name and the GUID.
		assertFalse(raw("select notaryUserName || notaryGuid from NotaryUser").contains("Ann"));
		NotaryUserBean read = ((NotaryUserDAO) NotaryUserDAO.getInstance()).getNotaryUser("0555123", context);
		assertEquals("Ann Lee", read.getUserName());
		assertEquals("guid-42", read.getUserGuid());
	}

	@Test
	public void pageAddressFindsTheApplicationOfItsRange() {
		PageRangeBean range = new PageRangeBean(context);
		range.setAppKey(7);
		// as GetMobileVerificationUpdatesAsync stores them
		range.setPageRangeStart(Long.parseLong(TransactionFileHandler.formatPageAddress("1.2.3.0")));
		range.setPageRangeEnd(Long.parseLong(TransactionFileHandler.formatPageAddress("1.2.3.99")));
		assertTrue(range.isSaved());
		VerificationApplicationDAO dao = (VerificationApplicationDAO) VerificationApplicationDAO.getInstance();
		PageRangeBean found = dao.getAppKeyFromPageAddress(context, TransactionFileHandler.formatPageAddress("1.2.3.4"));
		assertEquals(7, found.getAppKey());
		assertEquals(range.getPageRangeStart(), found.getPageRangeStart());
		// With no matching range, the DAO returns a bean with appKey -1 rather than null.
		assertEquals(-1, dao.getAppKeyFromPageAddress(context, TransactionFileHandler.formatPageAddress("1.2.4.0")).getAppKey());
	}

	@Test
	public void settingsGiveTheDefaultsTheirCallersParseUntilSaved() {
		SavedSettingsDAO dao = new SavedSettingsDAO();
		// Defaults come back as strings, so "15" is parsed here the way its callers parse it.
		assertEquals(15, Integer.parseInt(dao.getSettingCheck(context, "RETRY_PERIOD")));
		assertEquals(DestinyConstants.ATTACH_PHOTO_NEVER, dao.getSettingCheck(context, "ATTACH_PHOTO"));
		assertEquals(DestinyConstants.ATTACH_PHOTO_QUALITYMEDIUM, dao.getSettingCheck(context, "PHOTO_QUALITY"));
		assertEquals("false", dao.getSettingCheck(context, "AUTO_VERIFY"));
		assertEquals("", dao.getSettingCheck(context, "USER_GUID"));
		// Before anything is saved, both verification versions read as -1.
		assertArrayEquals(new long[] { -1, -1 }, dao.getVerificationVersions(context));

		dao.saveSetting(context, "RETRY_PERIOD", "30");
		// Saving the same name twice keeps only the latest value, 45.
		dao.saveSetting(context, "RETRY_PERIOD", "45");
		dao.setVerificationVersions(context, new long[] { 3, 4 });
		assertEquals("45", dao.getSettingCheck(context, "RETRY_PERIOD"));
		assertArrayEquals(new long[] { 3, 4 }, dao.getVerificationVersions(context));
	}
}
