/*
 * Holds a certificate, a certificate request and a serial number, each optional.
 */
package com.lordevo.router.neopencontroller.models

data class EncryptionModel(var certificate: String? = null,
                                    var csr: String? = null,
                                    var serialNumber: String? = null)
