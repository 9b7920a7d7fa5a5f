package com.lordevo.router.ui.fragments.home.models

/**
 * Event is used to update the count
 */
class UpdateFormsCountEvent
