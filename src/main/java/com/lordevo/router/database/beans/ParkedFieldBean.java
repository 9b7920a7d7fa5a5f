package com.lordevo.router.database.beans;

import android.content.Context;

import com.lordevo.router.database.ParkedFieldsDAO;
import com.lordevo.router.utilities.BaseLogger;

/**
 * A verified field value of a transaction's form, kept until the transaction is sent (a row of
 * ParkedFields; the value is stored encrypted).
 */
public class ParkedFieldBean {

	private static final String TAG = ParkedFieldBean.class.getSimpleName();

	private final Context context;

	private int key = -1;
	private String fieldName;
	private String fieldValue;
	private int transactionKey;
	private int formNumber;

	public ParkedFieldBean(Context context) {
		this.context = context;
	}

	/**
	 * Stores the bean: inserted when it has no key yet, else updated.
	 *
	 * @return true when the row was written
	 */
	public boolean isSaved() {
		ParkedFieldsDAO dao = (ParkedFieldsDAO) ParkedFieldsDAO.getInstance();
		try {
			if (key <= 0) {
				dao.create(this, context);
				return key > 0;
			}
			return dao.update(this, context);
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "isSaved - Exception saving parked field " + key + ": " + e.toString());
			return false;
		}
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public int getTransactionKey() {
		return transactionKey;
	}

	public void setTransactionKey(int transactionKey) {
		this.transactionKey = transactionKey;
	}

	public int getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(int formNumber) {
		this.formNumber = formNumber;
	}
}
