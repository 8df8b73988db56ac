/*
 * Holds the fixed string labels for account-area analytics: the section name, an event
 * destination, element type tags for each account screen, a button-touch action and two error
 * categories.
 */
package com.zensavo.mod.user.analytics

internal object AnalyticsConstants {
    const val SECTION_LABEL = "ACCOUNT"

    const val EVENT_DESTINATION_SEBANA = "DATATRACKING_SEBANALYTICS"

    const val ELEMENT_TYPE_ACCOUNT_HOME = "Account_Home"

    const val ELEMENT_TYPE_ACCOUNT_SIGN_IN = "Account_Form"
    const val ELEMENT_TYPE_ACCOUNT_SIGN_UP = "Account_New_Form_Account"
    const val ELEMENT_TYPE_ACCOUNT_LOGIN_INCITEMENT = "Login_Incitement"
    const val ELEMENT_TYPE_ACCOUNT_SIGN_IN_SIGN_UP = "Account_Sign_in_sign_up"

    const val ELEMENT_TYPE_ACCOUNT_PERSONAL_INFORMATION = "Account_Personal_Information"
    const val ELEMENT_TYPE_ACCOUNT_NEWSLETTERS = "Account_Newsletters"
    /**
     * The connection identifiers screen reports under the My_account label.
     */
    const val ELEMENT_TYPE_ACCOUNT_CONNECTION_IDENTIFIERS = "Account_My_account"

    const val BUTTON_TOUCHED_INSIDE = "BUTTON_TOUCHED_INSIDE"

    const val NETWORK_ERROR = "NETWORK_ERROR"
    const val SERVER_ERROR = "SERVER_ERROR"
}
