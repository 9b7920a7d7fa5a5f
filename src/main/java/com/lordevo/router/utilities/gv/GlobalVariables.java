package com.lordevo.router.utilities.gv;

import java.util.ArrayList;

/**
 * Values shared between screens while the app runs.
 */
public class GlobalVariables {

	private static GlobalVariables instance;

	/** Scanned barcodes, each "<code> <transaction key>". */
	private final ArrayList<String> barcodes = new ArrayList<>();

	public static synchronized GlobalVariables getInstance() {
		if (instance == null) {
			instance = new GlobalVariables();
		}
		return instance;
	}

	public ArrayList<String> getBarcodes() {
		return barcodes;
	}
}
