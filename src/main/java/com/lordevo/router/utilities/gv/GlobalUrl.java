package com.lordevo.router.utilities.gv;

import java.util.ArrayList;

/**
 * The server addresses in use, one per pen maker (restored from the preferences in MainActivity,
 * edited in the settings).
 */
public class GlobalUrl {

	private static GlobalUrl instance;

	private ArrayList<CustomUrl> url = new ArrayList<>();

	public static synchronized GlobalUrl getInstance() {
		if (instance == null) {
			instance = new GlobalUrl();
		}
		return instance;
	}

	public ArrayList<CustomUrl> getUrl() {
		return url;
	}

	public void setUrl(ArrayList<CustomUrl> url) {
		this.url = url;
	}
}
