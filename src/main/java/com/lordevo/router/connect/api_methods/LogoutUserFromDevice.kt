/*
 * Sends function logoutuserfromdevice with no fields beyond the shared header.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context

class LogoutUserFromDevice(context: Context?) : SecureObject(context, "logoutuserfromdevice")
