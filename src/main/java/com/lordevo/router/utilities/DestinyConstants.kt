package com.lordevo.router.utilities

import android.location.Location
import com.lordevo.router.enums.Server

object DestinyConstants {
	/**
	 * Read once from the build config when this object is first accessed.
	 */
	val server: Server = LordevoBuildConfig.SERVER
	const val PEN_VERSION_lIVE_PEN_1 = "LivePen1"
	const val PEN_VERSION_lIVE_PEN_2 = "LivePen2"
	/** Indicates if should use new or old way of following verification stage */
	@JvmField
	var neoVerification = true
	/**
	 * These share numbers with other groups: 1 is both sent-successful and verified, and 0 is both
	 * unverified and UPLOAD_STATUS_PEN_TRANSACTION, so compare a value only with constants of its
	 * own group.
	 */
	const val GPS_STATUS_PEN_TRANSACTION = 3
	const val HOLD_STATUS_PEN_TRANSACTION = 2
	const val STATUS_PENSTANSACTION_SENT_SUCCESSFUL = 1
	const val UNVERIFIED_PEN_TRANSACTION = 0
	const val VERIFIED_PEN_TRANSACTION = 1
	const val SKIP_BACKSTACK = "skipBackstack"
	const val FRAGMENT_ACTIVITY_DATA = "fragmentActivityData"
	const val FRAGMENT_ACTIVITY_BUNDLE = "fragmentActivityBundle"
	const val PASSWORD_CHANGE_RESULT = "passwordChangeResult"
	/** Encrypted value start with characters */
	const val ENCRYPTION_SIGINIFIER = "{ENC}"
	const val RETRY_COUNT = "retryCount"
	const val RESET_COUNT = "resetCount"
	/** Default number of retries */
	const val RETRY_PREIOD_DEFAULT = 15
	/**
	 * Status 2 is not assigned in this group.
	 */
	const val SET_VERIFICATION_STATUS_UPDATED = 0
	const val SET_VERIFICATION_STATUS_DOWNLOADING = 1
	const val SET_VERIFICATION_STATUS_RESETING = 3
	/** Application wide location */
	lateinit var CurrentLocation : Location
	/** Phone number which indicates it as an empty value */
	const val PHONE_NO_DEFAULT = ""
    // Field Types
    const val FIELD_TYPE_NUMBERS = "numbers"
    const val FIELD_TYPE_DECIMAL = "decimal"
    const val FIELD_TYPE_DIGIT = "digit"
    const val FIELD_TYPE_UPPERCASE = "uppercase"
  	const val FIELD_TYPE_UPPERCASE_NUM_SYM = "upper+num+sym"
    const val FIELD_TYPE_ALPHA = "alpha"
    const val FIELD_TYPE_UPPERCASE_DIDGIT = "upper+digit"
    const val FIELD_TYPE_UPPERCASE_SYMBOL = "upper+symbol"
    const val FIELD_TYPE_ALPHA_DIDGIT = "alpha+digit"
    const val FIELD_TYPE_ALPHA_SYMBOL = "alpha+symbol"
    const val FIELD_TYPE_ALPHA_SYMBOL_DIGIT = "alpha+symbol+digit"
    const val FIELD_TYPE_TIME = "time"
    const val FIELD_TYPE_DATE = "date"
    const val FIELD_TYPE_CURSIVE = "cursive"
    const val FIELD_TYPE_TICK_BOX = "tickbox"
    const val FIELD_TYPE_ATTACH_PHOTO_TICK_BOX = "photo"

    // Date Types
    const val FIELD_FORMAT_MMYY = "mmyy"
    const val FIELD_FORMAT_YYMM = "yymm"
    const val FIELD_FORMAT_DDMMYY = "ddmmyy"
    const val FIELD_FORMAT_YYMMDD = "yymmdd"

    /** Constants for Filters */
    const val FIELD_FILTER_DIGIT = "0123456789 "
    /**
     * Like the digit filter, every filter string ends with a space, so a space is allowed under
     * each character class.
     */
    const val FIELD_FILTER_UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ "
    const val FIELD_FILTER_LOWERCASE = "abcdefghijklmnopqrstuvwxyz "
    /**
     * Here \\ is one backslash, \" is a quote, and \$ is a literal dollar sign rather than a
     * string template.
     */
    const val FIELD_FILTER_SYMBOL = "+=-_@:;#?/|\\!\"£\$%^&*() "

	/** IME number value */
	var STRING_IME_NUMBER: String? = null
	/** Used when there is no pages available for transaction */
	const val NO_PAGE_COUNT = -2
	const val STRING_TRUE = "true"
	const val STRING_FALSE = "false"

	// Used to check first code returned by the server
	const val ERRORCODE_SUCCESSFUL = "0"

	// Notification related codes
	const val ALERT_ID_INTERNET = 98

	/** Used in avoid Zip compression the file */
	const val ANTI_COMPRESSION_CONSTANT = ".aac"

	/** Constants for categories */
	const val CURSIVE_TYPE = 4
	const val TICK_BOX_TYPE = 5
	const val TICK_BOX_GROUP_TYPE = 6

	/** Used to retrieve the attached photos */
	const val INTENT_EXTRA_RETURNATTACHMENT = "INTENT_EXTRA_RETURNATTACHMENT"
	/** Constants for attached photo options */
	const val ATTACH_PHOTO_ALWAYS = "Always"
	const val ATTACH_PHOTO_DEFAULT = "default"
	/**
	 * Continues the category numbers 4 to 6 above.
	 */
	const val ATTACH_PHOTO_TICK_BOX_TYPE = 7
	const val ATTACH_PHOTO_QUALITYFULL = "Full"
	const val ATTACH_PHOTO_FIELD = "field"
	const val ATTACH_PHOTO_DEFAULT_MAX = 5
	const val ATTACH_PHOTO_FILE_NAME_POSTFIX = "AttachPhoto"
	/**
	 * These are full display labels, so a stored quality value must match the whole text.
	 */
	const val ATTACH_PHOTO_QUALITYLARGE = "Large (75% of the original)"
	const val ATTACH_PHOTO_NEVER = "Never"
	const val ATTACH_PHOTO_OPTIONAL = "Optional"
	const val ATTACH_PHOTO_QUALITYMEDIUM = "Medium (50% of the original)"
	const val ATTACH_PHOTO_QUALITYSMALL = "Small (25% of the original)"

	/** Constants for photo from the form */
	const val FORM_PHOTO_FILE_NAME_POSTFIX = "FormPhoto"

	// Iso Codes
	const val ISO_ALPHA_TYPE = 1
	/**
	 * The ISO code types run from 1 to 3.
	 */
	const val ISO_NUM_TYPE = 2
	const val ISO_ALPHA_NUM_TYPE = 3


    /** Constants used to pass fileNotFound */
    const val FILE_NOT_FOUND_ON_DEVICE = "fileNotFoundOnDevice"

    /**
     * Each AND_GPS status is its base status plus one: 4/5, 6/7, 8/9, 12/13, 14/15, 16/17. Deleted
     * is 10, sent is 11 and awaiting is 99.
     */
    const val UPLOAD_STATUS_PEN_TRANSACTION = 0
    const val STATUS_PARKED = 4
    const val STATUS_PARKED_GPS = 5
    const val STATUS_PENTRANSACTION_AWAITING_VERIFICATION = 6
    const val STATUS_PENTRANSACTION_AWAITING_VERIFICATION_AND_GPS = 7
    const val STATUS_PENTRANSACTION_AWAITING_ATTACH = 8
    const val STATUS_PENTRANSACTION_AWAITING_ATTACH_AND_GPS = 9
    const val STATUS_PENTRANSACTION_AWAITING_ATTACH_MANDATORY = 14
    const val STATUS_PENTRANSACTION_AWAITING_ATTACH_MANDATORY_AND_GPS = 15
    const val STATUS_PENTRANSACTION_AWAITING_VERIFICATION_ATTACH = 12
    const val STATUS_PENTRANSACTION_AWAITING_VERIFICATION_ATTACH_AND_GPS = 13
    const val STATUS_PENTRANSACTION_AWAITING_VERIFICATION_ATTACH_MANDATORY = 16
    const val STATUS_PENTRANSACTION_AWAITING_VERIFICATION_ATTACH_MANDATORY_AND_GPS = 17
    const val STATUS_PENTRANSACTION_DELETED = 10
    const val STATUS_PENTRANSACTION_SENT = 11
    const val STATUS_PENTRANSACTION_AWAITING = 99

    // Upload type
    const val UPLOAD_ORDER_JPG = 2
    const val UPLOAD_ORDER_PGC = 0

}
