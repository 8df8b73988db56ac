package com.zensavo.moduser.ui.navigation

import android.app.Activity
import android.content.Context
import com.zensavo.mod.user.network.interfaces.NetworkAvailabilityListener
import com.zensavo.mod.user.wrapper.UserTermsOfUseWrapper

/**
 * The user module's screens, as the app opens them.
 */
interface UserNavigator {
    fun initNavigator(context: Context)

    fun startSignInActivity(activity: Activity)

    fun startSignUpActivity(activity: Activity)

    fun startRcuSignInActivity(activity: Activity, withPseudo: Boolean, title: String, networkAvailabilityListener: NetworkAvailabilityListener?)

    fun startRcuSignInActivityForResult(activity: Activity, withPseudo: Boolean, title: String, requestCode: Int, networkAvailabilityListener: NetworkAvailabilityListener?)

    fun startRcuSignInSuccessActivity(activity: Activity)

    fun startRcuSignInFailActivity(activity: Activity, errorCode: String)

    fun startRcuConnectionIdentifiers(activity: Activity)

    fun startRcuPersonalInformation(activity: Activity)

    fun startRcuNewsletters(activity: Activity)

    /**
     * The app's terms of use for the sign-up form; null when the app has none.
     */
    fun getTermsOfUseWrapper(): UserTermsOfUseWrapper?
}
