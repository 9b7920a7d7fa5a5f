package com.lordevo.router.database.beans;

import android.content.Context;

import com.lordevo.router.database.NotaryUserDAO;
import com.lordevo.router.utilities.BaseLogger;

/**
 * The notary user logged in on this device (a row of NotaryUser).
 */
public class NotaryUserBean {

	private static final String TAG = NotaryUserBean.class.getSimpleName();

	private final Context context;

	private int key = -1;
	private String userName;
	private String phoneNumber;
	private String userGuid;

	public NotaryUserBean(Context context) {
		this.context = context;
	}

	/**
	 * Stores the bean: inserted when it has no key yet, else updated.
	 *
	 * @return true when the row was written
	 */
	public boolean isSaved() {
		NotaryUserDAO dao = (NotaryUserDAO) NotaryUserDAO.getInstance();
		try {
			if (key <= 0) {
				dao.create(this, context);
				return key > 0;
			}
			return dao.update(this, context);
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "isSaved - Exception saving notary user " + key + ": " + e.toString());
			return false;
		}
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
}
