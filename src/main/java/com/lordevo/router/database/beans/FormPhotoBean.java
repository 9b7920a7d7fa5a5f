package com.lordevo.router.database.beans;

import android.content.Context;

import com.lordevo.router.database.FormPhotoDAO;
import com.lordevo.router.utilities.BaseLogger;

/**
 * A photo taken for a form (a row of FormPhoto).
 */
public class FormPhotoBean {

	private static final String TAG = FormPhotoBean.class.getSimpleName();

	private final Context context;

	private int key = -1;
	private int formKey;
	private String photoPath;

	public FormPhotoBean(Context context) {
		this.context = context;
	}

	/**
	 * Stores the bean: inserted when it has no key yet, else updated.
	 *
	 * @return true when the row was written
	 */
	public boolean isSaved() {
		FormPhotoDAO dao = (FormPhotoDAO) FormPhotoDAO.getInstance();
		try {
			if (key <= 0) {
				dao.create(this, context);
				return key > 0;
			}
			return dao.update(this, context);
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "isSaved - Exception saving form photo " + key + ": " + e.toString());
			return false;
		}
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getFormKey() {
		return formKey;
	}

	public void setFormKey(int formKey) {
		this.formKey = formKey;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
