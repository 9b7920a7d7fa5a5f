/*
 * Builds the notary screen's validator from the bound EditTexts, pairing each field with a check
 * and the message shown when it fails. The fields are taken from the binding at construction, so
 * it must be created after the view is inflated. The list order is the order handed to
 * PriorityValidator. The file name field gets two checks: it must not be empty, and it must be
 * free of the disallowed characters.
 */
package com.lordevo.router.ui.fragments.notary

import android.content.Context
import android.widget.EditText

import com.lordevo.R
import com.lordevo.databinding.FragmentNotaryDetailsBinding
import com.lordevo.router.validation.BaseValidationModel
import com.lordevo.router.validation.common.strategy.CharContainsValidationStrategy
import com.lordevo.router.validation.common.strategy.EmptyNumberValidationStrategy
import com.lordevo.router.validation.common.strategy.EmptyTextValidationStrategy
import com.lordevo.router.validation.common.strategy.LengthMinLimitValidator
import com.lordevo.router.validation.validators.DataValidator
import com.lordevo.router.validation.validators.PriorityValidator

class NotaryScreenValidatorCreator(binding: FragmentNotaryDetailsBinding, private var context: Context) {
    companion object {
        /**
         * The pin must have at least this many characters.
         */
        private const val PIN_CODE_LENGTH = 4
        private const val DISSALLOWED_SYMBOLS = "<>:\"/\\|?*" // <>:"/\|?*
    }

    private var pinCode: EditText = binding.pinCode
    private var notaryPages: EditText = binding.notaryPages
    private var notaryPagesAfter: EditText = binding.notaryPagesAfter
    private var notaryFileName: EditText = binding.notaryFileName

    fun createValidatorModel(): DataValidator{
        // The symbols check passes a message formatted with the character list itself, so the user
        // sees which characters are rejected.
        val models = mutableListOf(
                BaseValidationModel(pinCode, LengthMinLimitValidator(PIN_CODE_LENGTH), R.string.notary_details_validation_pincode),
                BaseValidationModel(notaryPages, EmptyNumberValidationStrategy(), R.string.notary_details_validation_pages),
                BaseValidationModel(notaryPagesAfter, EmptyTextValidationStrategy(), R.string.notary_details_validation_pages_after),
                BaseValidationModel(notaryFileName, EmptyTextValidationStrategy(), R.string.notary_details_validation_filename),
                BaseValidationModel(notaryFileName, CharContainsValidationStrategy(DISSALLOWED_SYMBOLS.toCharArray()), R.string.notary_details_validation_symbols, context.getString(R.string.notary_details_validation_symbols, DISSALLOWED_SYMBOLS))
        )

        return PriorityValidator(context, models)
    }
}
