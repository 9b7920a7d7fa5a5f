/*
 * Defines the handler that the notary details layout binds its save button to.
 */
package com.lordevo.router.ui.fragments.notary

import android.view.View

interface NotaryDetailsContract {
    fun onSaveButtonClicked(view: View)
}
