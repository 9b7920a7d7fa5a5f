package com.lordevo.router.utilities;

import android.content.Context;

/**
 * Whether the device has a connected network (ConnectionDetector).
 */
public class CheckInternetConnection {

	/**
	 * Checked before a request to the server is started.
	 */
	public static boolean checkInternetConnection(Context context) {
		return isInternetOn(context);
	}

	public static boolean isInternetOn(Context context) {
		return new ConnectionDetector(context).isConnectingToInternet();
	}
}
