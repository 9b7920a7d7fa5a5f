/*
 * Selects which fragment FragmentActivity places in its container.
 */
package com.lordevo.router.ui.base.fragment_activity

enum class FragmentActivityEnum {
    PASSCODE_CHANGE,
    PASSCODE_OFF,
    PASSCODE_INPUT
}
