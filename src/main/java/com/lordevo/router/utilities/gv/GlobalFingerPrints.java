package com.lordevo.router.utilities.gv;

import java.util.ArrayList;

/**
 * Fingerprints taken while the app runs and the fingerprint reader in use.
 */
public class GlobalFingerPrints {

	/** One fingerprint taken for a form. */
	public static class FingerPrint {

		private final String formID;

		public FingerPrint(String formID) {
			this.formID = formID;
		}

		public String getFormID() {
			return formID;
		}
	}

	private static GlobalFingerPrints instance;

	private final ArrayList<FingerPrint> fingerPrints = new ArrayList<>();
	/** The reader's product name, or "HF" for the Bluetooth reader; null when none is connected. */
	private String fingerPrintsMaker;

	public static synchronized GlobalFingerPrints getInstance() {
		if (instance == null) {
			instance = new GlobalFingerPrints();
		}
		return instance;
	}

	public ArrayList<FingerPrint> getFingerPrints() {
		return fingerPrints;
	}

	public String getFingerPrintsMaker() {
		return fingerPrintsMaker;
	}

	public void setFingerPrintsMaker(String fingerPrintsMaker) {
		this.fingerPrintsMaker = fingerPrintsMaker;
	}
}
