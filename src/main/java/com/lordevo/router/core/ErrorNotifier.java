/*
 * Collects error text in a static buffer, with each message ending in a newline and nothing here
 * clearing it. showErrorMessage shows the buffer as one notification under a fixed ID, so repeated
 * calls replace it. The constructor must run first, since it supplies the static Context used for
 * string resources.
 */
package com.lordevo.router.core;

import android.content.Context;

import com.lordevo.R;
import com.lordevo.router.ui.NotificationHelper;

public class ErrorNotifier {
    private static final String TAG = ErrorNotifier.class.getSimpleName();
    private static int ERROR_NOTIFICATION_ID = -99;
    private static Context superContext;
    private static String message = "";

    public ErrorNotifier(Context superContext) {
        ErrorNotifier.superContext = superContext;
    }

    public static void appendErrorMessage(String messageIn) {
        message = message + messageIn + "\n";
    }

    public static void showErrorMessage() {
        NotificationHelper.getInstance().showNotification(superContext.getString(R.string.confirmDialogTitle, "X-Router"),
                superContext.getString(R.string.confirmation_message),
                message,
                ERROR_NOTIFICATION_ID);
    }

}
