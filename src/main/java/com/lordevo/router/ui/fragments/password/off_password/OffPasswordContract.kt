package com.lordevo.router.ui.fragments.password.off_password

import android.view.View

/**
 * Class Name: OffPasswordContract
 * Package: com.lordevo.router.ui.fragments.password.off_password
 */
interface OffPasswordContract {
    /**
     * Invoked from the layout, which binds this fragment as its contract.
     */
    fun onOffPasswordClicked(view: View)
}
