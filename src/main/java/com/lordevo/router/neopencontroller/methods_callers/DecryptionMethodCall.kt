/*
 * checkDecryptionPossibility ignores its argument and returns false for every input.
 */
package com.lordevo.router.neopencontroller.methods_callers

class DecryptionMethodCall {
    fun checkDecryptionPossibility(csr: String):Boolean{
        return false
    }
}
