package io.github.eltavan.kohttp.ext

import java.io.InputStream
import kotlin.io.use
import okhttp3.Response

/**
 * Return response content as String, null if response has no content.
 *
 * Should be called at most once per request.
 */
fun Response.asString(): String? {
    // use closes the body after reading, so a second call gets nothing.
    return this.body()?.use {
        it.string()
    }
}

/**
 * Return response content as InputStream, null if response has no content.
 *
 * Caller is responsible for closing returned stream.
 */
fun Response.asStream(): InputStream? {
    // The body stays open; nothing here closes it.
    return this.body()?.byteStream()
}
