package com.lordevo.router.database.beans;

import android.content.Context;

import com.lordevo.router.database.TransactionFilesDAO;
import com.lordevo.router.utilities.BaseLogger;

import java.sql.Timestamp;

/**
 * One file of a pen transaction (a row of TransactionFiles): the pen file ("pgc", upload order 0)
 * or an attached photo ("jpg", "jpg2", upload order 2).
 */
public class TransactionFileBean {

	private static final String TAG = TransactionFileBean.class.getSimpleName();

	private final Context context;

	private int key = -1;
	private String fileName;
	private String filePath;
	private String fileType;
	private Timestamp sendTime;
	private int sent;
	private int transaction_fkey;
	private int uploadOrder;

	public TransactionFileBean(Context context) {
		this.context = context;
	}

	/**
	 * Stores the bean: inserted when it has no key yet, else updated.
	 *
	 * @return true when the row was written
	 */
	public boolean isSaved() {
		TransactionFilesDAO dao = (TransactionFilesDAO) TransactionFilesDAO.getInstance();
		try {
			if (key <= 0) {
				dao.create(this, context);
				return key > 0;
			}
			return dao.update(this, context);
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "isSaved - Exception saving transaction file " + key + ": " + e.toString());
			return false;
		}
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Timestamp getSendTime() {
		return sendTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public int getTransaction_fkey() {
		return transaction_fkey;
	}

	public void setTransaction_fkey(int transaction_fkey) {
		this.transaction_fkey = transaction_fkey;
	}

	public int getUploadOrder() {
		return uploadOrder;
	}

	public void setUploadOrder(int uploadOrder) {
		this.uploadOrder = uploadOrder;
	}
}
