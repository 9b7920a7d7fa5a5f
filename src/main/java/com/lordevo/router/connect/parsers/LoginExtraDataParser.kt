/*
 * Copies the notary flag that NotaryParser reads from a login response document into the given
 * login model.
 */
package com.lordevo.router.connect.parsers

import com.lordevo.router.connect.models.LoginModel
import org.w3c.dom.Document

object LoginExtraDataParser {

    fun parseResponse(document: Document, model: LoginModel) {
        model.isNotary = NotaryParser.parseResponse(document);
    }
}
