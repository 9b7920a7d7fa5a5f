/*
 * Adds no fields, so its XML is SecureObject's header and closer only.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context

class CheckConnection(context: Context?) : SecureObject(context, "checkconnection")
