package com.lordevo.router.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordevo.router.database.beans.FormPhotoBean;
import com.lordevo.router.utilities.BaseLogger;

import java.util.ArrayList;

/**
 * Data Access Object for Form Based Photos
 */
public class FormPhotoDAO extends DAOBase {

	private static final String TAG = FormPhotoDAO.class.getSimpleName();
	private static final String COLUMN_KEY = "formPhotoKey";
	private static final String COLUMN_FORM_KEY = "formKey";
	private static final String COLUMN_PHOTO_PATH = "photoPath";
	static final String TABLE_NAME = "FormPhoto";
	static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS "
			+ "FormPhoto( formPhotoKey INTEGER PRIMARY KEY "
			+ "AUTOINCREMENT, formKey INTEGER, photoPath VARCHAR(255))";
	/**
	 * This static field hides the one in DAOBase, so this class keeps its own instance. Callers
	 * receive it typed as DAOBase.
	 */
	static DAOBase instance;

	/**
	 * Retrieves an instance of the DAO
	 *
	 * @return DAOBase FormPhotoDAO instance
	 */
	public static DAOBase getInstance() {

		if (instance == null) {
			instance = new FormPhotoDAO();
		}

		return instance;
	}

	/**
	 * Retrieves the db record and converts it into a Form Photo  Bean
	 *
	 * @param cursor
	 * 		  database bookmark
	 * @param context
	 * 		  android context
	 * @return FormPhotoBean representation of the database record
	 */
	FormPhotoBean getFormPhotoBean(Cursor cursor, Context context) {

		int keyIndex = cursor.getColumnIndex(COLUMN_KEY);
		int formKeyIndex = cursor.getColumnIndex(COLUMN_FORM_KEY);
		int photoPathIndex = cursor.getColumnIndex(COLUMN_PHOTO_PATH);

		FormPhotoBean formPhoto = new FormPhotoBean(context);

		// Columns missing from the cursor leave the bean's defaults in place.
		if (keyIndex != -1)
			formPhoto.setKey(cursor.getInt(keyIndex));

		if (formKeyIndex != -1)
			formPhoto.setFormKey(cursor.getInt(formKeyIndex));

		if (photoPathIndex != -1) {
			// A null or empty path leaves the bean's photo path unset.
			if (cursor.getString(photoPathIndex) != null && !(cursor.getString(photoPathIndex).equals("")))
				formPhoto.setPhotoPath(cursor.getString(photoPathIndex));
		}

		return formPhoto;

	}

	/**
	 * Returns all Form Photo bean objects
	 * under a given form key
	 *
	 * @param formKey
	 * 		  key of the form to return
	 * @param context
	 * 		  android context
	 * @return ArrayList<FormPhotoBean>
	 */
	public ArrayList<FormPhotoBean> getFormPhotoBeans(int formKey, Context context) {

		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<FormPhotoBean> formPhotos =  new ArrayList<FormPhotoBean>();

		try {

			// A null database makes the query throw. No catch exists here, so the exception
			// reaches the caller after close runs.
			db = openForReading(context);

			c = (Cursor) db.query(TABLE_NAME, null, COLUMN_FORM_KEY + " = " + formKey, null, null, null, null);

			if (c.moveToFirst()) {
				do {
					FormPhotoBean formPhoto = getFormPhotoBean(c, context);
					formPhotos.add(formPhoto);
				} while (c.moveToNext());
			}
			
		} finally {
			close(db, c);
		}

		return formPhotos;

	}

	/**
	 * Inserts the form photo into the database
	 *
	 * @param formPhoto
	 * 		  FormPhotoBean
	 * @param context
	 * 		  android context
	 */
	public void create(FormPhotoBean formPhoto, Context context) {

		SQLiteDatabase db = null;

		try {

			ContentValues initialValues = getContentValues(formPhoto);
			
			db = openForWriting(context);

			// insert returns -1 on failure, and that becomes the bean's key. Row ids are also
			// narrowed to int.
			long id = db.insert(TABLE_NAME, null, initialValues);
			formPhoto.setKey((int) id);
			
		} finally {
			close(db, null);
		}

	}

	/**
	 * Builds the content values of a form photo
	 * @param formPhoto
	 * 				FormPhotoBean
	 * @return	ContentValues
	 */
	private ContentValues getContentValues(FormPhotoBean formPhoto) {
		
		ContentValues initialValues = new ContentValues();
		// The key is not included, so AUTOINCREMENT assigns it on insert and an update never
		// changes it.
		initialValues.put(COLUMN_FORM_KEY, formPhoto.getFormKey());
		initialValues.put(COLUMN_PHOTO_PATH, formPhoto.getPhotoPath());
		
		return initialValues;

	}

	/**
	 * Updates the form photo into the database
	 *
	 * @param formPhoto
	 * 		  FormPhotoBean
	 * @param context
	 * 		  android context
	 * @return boolean
	 * 			update successful
	 * 			
	 */
	public boolean update(FormPhotoBean formPhoto, Context context) {

		SQLiteDatabase db = null;

		try {
			ContentValues initialValues = getContentValues(formPhoto);
			
			db = openForWriting(context);

			int rc = 0;
			rc = db.update(TABLE_NAME, initialValues, COLUMN_KEY + " = " + formPhoto.getKey(), null);
			
			// Only exactly one updated row is logged, but any positive count returns true.
			if (rc == 1) {
				BaseLogger.INSTANCE.logDebugMessage(TAG, " Form Photo update was SUCCESSFUL" + " of key: " + formPhoto.getKey());
			}
			
			return (rc > 0);

		} finally {
			close(db, null);
		}

	}

	/**
	 * Deletes the form photo from the database
	 *
	 * @param context
	 * 		  android context
	 * @param appKey
	 * 		  key of the form photo
	 */
	public void delete(Context context, int appKey) {

		SQLiteDatabase db = null;

		try {

			db = openForWriting(context);

			// Deleting a key that does not exist only logs a debug message.
			int rows = db.delete(TABLE_NAME, COLUMN_KEY + " = " + appKey, null);

			if (rows == 0) {
				BaseLogger.INSTANCE.logDebugMessage(TAG, "appKey: " + appKey + ", not in databse");
			}
		} finally {
			close(db, null);
		}

	}

	
}
