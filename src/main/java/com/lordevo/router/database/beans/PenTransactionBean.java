/*
 * Holds one pen transaction in memory: its times, sent and error flags, status, GPS fix, notary
 * data, and the awaiting flags for steps still to be done. isSaved hands the bean to
 * PenTransactionDAO, inserting it when the key is not positive and updating it otherwise.
 * statusTime records the latest change the app makes. updateStatus, removeVerificationStatus and
 * the five awaiting setters set it to the current time, while setStatus, setStatusTime and setters
 * called with fromDb true leave it as it is.
 */
package com.lordevo.router.database.beans;

import android.content.Context;

import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.utilities.BaseLogger;

import java.sql.Timestamp;

/**
 * One pen transaction (a row of PenTransaction): the form file received from a pen, its status,
 * pending steps, GPS stamp and notary data.
 */
public class PenTransactionBean {

	private static final String TAG = PenTransactionBean.class.getSimpleName();

	private final Context context;

	/**
	 * Stays -1 until a row is inserted; isSaved treats any key of 0 or less as new.
	 */
	private int key = -1;
	private Timestamp receivedTime;
	private Timestamp sendTime;
	private Timestamp statusTime;
	private Timestamp gpsTime;
	/**
	 * sent and verified are int flags; removeVerificationStatus writes 1 or 0 into verified.
	 */
	private int sent;
	private int error;
	private String errorMessage;
	private int status;
	private int verified;
	private double gpsLong;
	private double gpsLat;
	private double gpsAlt;

	private String notaryPin;
	private int notaryStatus;
	private boolean notaryClient;
	private int notaryPages;
	private int notaryPagesAfter;
	private String notaryFileName;
	/**
	 * Starts true, while the other boolean fields start false.
	 */
	private boolean notaryPackComplete = true;

	private boolean transactionWatched;
	private boolean awaitingAttach;
	private boolean awaitingGps;
	private boolean awaitingVerification;
	private boolean awaitingNotary;
	private boolean awaitingBarcode;
	/** Not stored; known only while the bean is in use. */
	private boolean awaitingFingerPrint;
	/**
	 * Its setter, like setAwaitingFingerPrint, does not touch statusTime.
	 */
	private boolean mandatoryPhoto;

	/** Not stored; filled by AddPgcFileNamesToPenTransactionBeansAsync. */
	private String pgcFileName;

	public PenTransactionBean(Context context) {
		this.context = context;
	}

	/**
	 * Stores the bean: inserted when it has no key yet, else updated.
	 *
	 * @return true when the row was written
	 */
	public boolean isSaved() {
		PenTransactionDAO dao = (PenTransactionDAO) PenTransactionDAO.getInstance();
		try {
			// A new bean is inserted, and success is judged by the key that create leaves on this
			// bean.
			if (key <= 0) {
				dao.create(this, context);
				return key > 0;
			}
			return dao.update(this, context);
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "isSaved - Exception saving pen transaction " + key + ": " + e.toString());
			return false;
		}
	}

	/** Sets the status and stamps the status time. */
	public void updateStatus(int status) {
		this.status = status;
		// Uses the current wall-clock time; setStatus is the variant that leaves statusTime
		// unchanged.
		this.statusTime = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Sets all three coordinates and their time in one call; the time is stored as given rather
	 * than stamped.
	 */
	public void setGps(double gpsLong, double gpsLat, double gpsAlt, Timestamp gpsTime) {
		this.gpsLong = gpsLong;
		this.gpsLat = gpsLat;
		this.gpsAlt = gpsAlt;
		this.gpsTime = gpsTime;
	}

	/** The transaction no longer awaits verification; verified tells whether it was verified. */
	public void removeVerificationStatus(boolean verified) {
		// Goes through the one-argument setter, so statusTime is stamped as well.
		setAwaitingVerification(false);
		this.verified = verified ? 1 : 0;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public Timestamp getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(Timestamp receivedTime) {
		this.receivedTime = receivedTime;
	}

	public Timestamp getSendTime() {
		return sendTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}

	public Timestamp getStatusTime() {
		return statusTime;
	}

	public void setStatusTime(Timestamp statusTime) {
		this.statusTime = statusTime;
	}

	public Timestamp getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(Timestamp gpsTime) {
		this.gpsTime = gpsTime;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Unlike updateStatus, this leaves statusTime unchanged.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getVerified() {
		return verified;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	public double getGpsLong() {
		return gpsLong;
	}

	public void setGpsLong(double gpsLong) {
		this.gpsLong = gpsLong;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(double gpsLat) {
		this.gpsLat = gpsLat;
	}

	public double getGpsAlt() {
		return gpsAlt;
	}

	public void setGpsAlt(double gpsAlt) {
		this.gpsAlt = gpsAlt;
	}

	public String getNotaryPin() {
		return notaryPin;
	}

	public void setNotaryPin(String notaryPin) {
		this.notaryPin = notaryPin;
	}

	public int getNotaryStatus() {
		return notaryStatus;
	}

	public void setNotaryStatus(int notaryStatus) {
		this.notaryStatus = notaryStatus;
	}

	public boolean isNotaryClient() {
		return notaryClient;
	}

	public void setNotaryClient(boolean notaryClient) {
		this.notaryClient = notaryClient;
	}

	public int getNotaryPages() {
		return notaryPages;
	}

	public void setNotaryPages(int notaryPages) {
		this.notaryPages = notaryPages;
	}

	public int getNotaryPagesAfter() {
		return notaryPagesAfter;
	}

	public void setNotaryPagesAfter(int notaryPagesAfter) {
		this.notaryPagesAfter = notaryPagesAfter;
	}

	public String getNotaryFileName() {
		return notaryFileName;
	}

	public void setNotaryFileName(String notaryFileName) {
		this.notaryFileName = notaryFileName;
	}

	public boolean isNotaryPackComplete() {
		return notaryPackComplete;
	}

	public void setNotaryPackComplete(boolean notaryPackComplete) {
		this.notaryPackComplete = notaryPackComplete;
	}

	public boolean isTransactionWatched() {
		return transactionWatched;
	}

	public void setTransactionWatched(boolean transactionWatched) {
		this.transactionWatched = transactionWatched;
	}

	public boolean isAwaitingAttach() {
		return awaitingAttach;
	}

	public void setAwaitingAttach(boolean awaitingAttach) {
		// Passes fromDb as false, so a call from app code stamps statusTime.
		setAwaitingAttach(awaitingAttach, false);
	}

	/**
	 * fromDb: the value is read from the database. A change the app makes (fromDb false) also
	 * stamps the status time; so do the other awaiting setters.
	 */
	public void setAwaitingAttach(boolean awaitingAttach, boolean fromDb) {
		this.awaitingAttach = awaitingAttach;
		stampChange(fromDb);
	}

	public boolean isAwaitingGps() {
		return awaitingGps;
	}

	public void setAwaitingGps(boolean awaitingGps) {
		setAwaitingGps(awaitingGps, false);
	}

	public void setAwaitingGps(boolean awaitingGps, boolean fromDb) {
		this.awaitingGps = awaitingGps;
		stampChange(fromDb);
	}

	public boolean isAwaitingVerification() {
		return awaitingVerification;
	}

	public void setAwaitingVerification(boolean awaitingVerification) {
		setAwaitingVerification(awaitingVerification, false);
	}

	/**
	 * Also reached through removeVerificationStatus, by way of the one-argument setter.
	 */
	public void setAwaitingVerification(boolean awaitingVerification, boolean fromDb) {
		this.awaitingVerification = awaitingVerification;
		stampChange(fromDb);
	}

	public boolean isAwaitingNotary() {
		return awaitingNotary;
	}

	public void setAwaitingNotary(boolean awaitingNotary) {
		setAwaitingNotary(awaitingNotary, false);
	}

	public void setAwaitingNotary(boolean awaitingNotary, boolean fromDb) {
		this.awaitingNotary = awaitingNotary;
		stampChange(fromDb);
	}

	public boolean isAwaitingBarcode() {
		return awaitingBarcode;
	}

	public void setAwaitingBarcode(boolean awaitingBarcode) {
		setAwaitingBarcode(awaitingBarcode, false);
	}

	public void setAwaitingBarcode(boolean awaitingBarcode, boolean fromDb) {
		this.awaitingBarcode = awaitingBarcode;
		stampChange(fromDb);
	}

	public boolean isAwaitingFingerPrint() {
		return awaitingFingerPrint;
	}

	/**
	 * A plain field write; this flag never changes statusTime.
	 */
	public void setAwaitingFingerPrint(boolean awaitingFingerPrint) {
		this.awaitingFingerPrint = awaitingFingerPrint;
	}

	public boolean isMandatoryPhoto() {
		return mandatoryPhoto;
	}

	public void setMandatoryPhoto(boolean mandatoryPhoto) {
		this.mandatoryPhoto = mandatoryPhoto;
	}

	public String getPgcFileName() {
		return pgcFileName;
	}

	public void setPgcFileName(String pgcFileName) {
		this.pgcFileName = pgcFileName;
	}

	/**
	 * If a stored statusTime is set before an awaiting setter runs with fromDb false, that setter
	 * replaces it with the current time, so code that loads a row should pass fromDb true.
	 */
	private void stampChange(boolean fromDb) {
		if (!fromDb) {
			statusTime = new Timestamp(System.currentTimeMillis());
		}
	}
}
