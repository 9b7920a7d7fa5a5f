package com.lordevo.router.database.beans;

import android.content.Context;

import com.lordevo.router.database.VerificationApplicationDAO;
import com.lordevo.router.utilities.BaseLogger;

/**
 * A range of page addresses that belongs to one verification application (a row of
 * VerificationApplication). appKey -1 means the page belongs to no application.
 */
public class PageRangeBean {

	private static final String TAG = PageRangeBean.class.getSimpleName();

	private final Context context;

	private int key = -1;
	private int appKey = -1;
	private long pageRangeStart = -1;
	private long pageRangeEnd = -1;

	public PageRangeBean(Context context) {
		this.context = context;
	}

	/**
	 * Stores the bean: inserted when it has no key yet, else updated.
	 *
	 * @return true when the row was written
	 */
	public boolean isSaved() {
		VerificationApplicationDAO dao = (VerificationApplicationDAO) VerificationApplicationDAO.getInstance();
		try {
			if (key <= 0) {
				dao.create(this, context);
				return key > 0;
			}
			return dao.update(this, context);
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "isSaved - Exception saving page range " + key + ": " + e.toString());
			return false;
		}
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getAppKey() {
		return appKey;
	}

	public void setAppKey(int appKey) {
		this.appKey = appKey;
	}

	/** The first page address of the range, 12 digits as TransactionFileHandler.formatPageAddress gives. */
	public long getPageRangeStart() {
		return pageRangeStart;
	}

	public void setPageRangeStart(long pageRangeStart) {
		this.pageRangeStart = pageRangeStart;
	}

	public long getPageRangeEnd() {
		return pageRangeEnd;
	}

	public void setPageRangeEnd(long pageRangeEnd) {
		this.pageRangeEnd = pageRangeEnd;
	}
}
