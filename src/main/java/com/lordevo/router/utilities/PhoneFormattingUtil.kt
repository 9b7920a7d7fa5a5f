/*
 * Strips dashes and spaces, turns each +44, +(44) or (44) into 0, and drops any other brackets and
 * plus signs. The leading digits then decide the final form.
 */
package com.lordevo.router.utilities

object PhoneFormattingUtil {
        private const val NUMBER_TO_CHANGE = "44"
        private const val CHANGED_NUMBER = "0"
        private const val USA_NUMBER_FORMAT = "00"
        private const val EMPTY_VALUE = ""
        fun formatCurrentPhone(phone : String) : String{
            return phone.replace("-", EMPTY_VALUE)
                .replace(" ", EMPTY_VALUE)
                .replace("+44", CHANGED_NUMBER)
                .replace("+(44)", CHANGED_NUMBER)
                .replace("(44)", CHANGED_NUMBER)
                .replace("(", EMPTY_VALUE)
                .replace(")", EMPTY_VALUE)
                .replace("+", EMPTY_VALUE)
                .apply {
                    // These returns leave formatCurrentPhone itself because apply is inline. A
                    // leading "00" loses one zero, a leading "0" or "1" is kept, and anything
                    // else, such as "7700", becomes "17700".
                    when {
                        this.startsWith(USA_NUMBER_FORMAT) -> return this.substring(1)
                        this.startsWith("0") || this.startsWith("1") -> return this
                        else -> return "1$this"
                    }
                }
        }
}
