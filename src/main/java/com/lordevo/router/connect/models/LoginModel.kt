/*
 * Result model for login. ApiCallAsync checks its inherited errorModel before delivering it as a
 * success.
 */
package com.lordevo.router.connect.models

import com.lordevo.router.neopencontroller.models.EncryptionModel

data class LoginModel(var isNotary: Boolean = false , var userGuid: String? = null , var encryptionModel: EncryptionModel? = null) : BaseModel()
