package com.lordevo.router.utilities.gv;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The fingerprints taken for forms and the fingerprint reader in use. The capture screens save each print as
 * Pictures/.<FormID>/<FormID>_<Finger>.bmp, so the prints are read from there.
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

	/** The reader's product name, or "HF" for the Bluetooth reader; null when none is connected. */
	private String fingerPrintsMaker;

	public static synchronized GlobalFingerPrints getInstance() {
		if (instance == null) {
			instance = new GlobalFingerPrints();
		}
		return instance;
	}

	public ArrayList<FingerPrint> getFingerPrints() {
		ArrayList<FingerPrint> fingerPrints = new ArrayList<>();
		File[] forms = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		for (File form : forms != null ? forms : new File[0]) {
			File[] prints = form.getName().startsWith(".") ? form.listFiles() : null;
			for (File print : prints != null ? prints : new File[0]) {
				if (print.getName().endsWith(".bmp")) {
					fingerPrints.add(new FingerPrint(form.getName().substring(1)));
				}
			}
		}
		return fingerPrints;
	}

	public String getFingerPrintsMaker() {
		return fingerPrintsMaker;
	}

	public void setFingerPrintsMaker(String fingerPrintsMaker) {
		this.fingerPrintsMaker = fingerPrintsMaker;
	}
}
