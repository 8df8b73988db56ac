/*
 * Opens the user module's screens by turning each request into a route tag plus
 * NavigationParameter extras for NavigationManager. initNavigator must run first: it sets the
 * scheme and host and registers the dictionary that resolves those tags. The RCU sign-in calls can
 * stop early when there is no network, and they read the API key, language and market from the
 * lazily created user manager. The success and fail calls instead read the GSUserManager
 * singleton's configuration and just finish the activity when no redirection path is set. Each RCU
 * screen it opens gets EXTRA_DISABLE_KEYBOARD_CUSTOMIZATION set to true.
 */
package com.zensavo.moduser.ui.navigation

import android.app.Activity
import android.content.Context
import com.zensavo.mod.user.api.GSUserManager
import com.zensavo.mod.user.network.helper.NetworkHelper
import com.zensavo.mod.user.network.interfaces.NetworkAvailabilityListener
import com.zensavo.modcore.extension.toCountryFormat
import com.zensavo.modnavigation.bean.NavigationParameter
import com.zensavo.modnavigation.service.NavigationManager
import com.zensavo.moduser.ui.R

/**
 * Because userManager is Lazy, GSUserManager is created only when an RCU sign-in actually gets
 * past the network check.
 */
abstract class AbsUserNavigator(
        private val navigationManager: NavigationManager,
        private val userManager: Lazy<GSUserManager>
) : UserNavigator {

    override fun initNavigator(context: Context) {
        // Scheme and host come from string resources and are set globally on NavigationManager
        // before the dictionary is added.
        NavigationManager.init(context.getString(R.string.app_scheme), context.getString(R.string.app_host))
        navigationManager.addNavigationDictionary(UserNavigationDictionary(context))
    }

    override fun startSignInActivity(activity: Activity) {
        // Plain sign-in and sign-up pass no extras.
        navigationManager.goTo(activity, UserNavigationDictionary.SignInPath.TAG)
    }

    override fun startSignUpActivity(activity: Activity) {
        navigationManager.goTo(activity, UserNavigationDictionary.SignUpPath.TAG)
    }

    override fun startRcuSignInActivity(activity: Activity, withPseudo: Boolean, title: String, networkAvailabilityListener: NetworkAvailabilityListener?) {
        // The network check runs only when a listener is given. With a null listener, navigation
        // goes ahead even offline. When offline with a listener, only the callback fires and
        // nothing is opened.
        if (networkAvailabilityListener != null && !NetworkHelper.isNetworkAvailable(activity)) {
            networkAvailabilityListener.onNetworkNotAvailable()
            return
        }
        val apiKey: String = userManager.value.getApiKey()
        val lang: String = userManager.value.getLang()
        val market: String = userManager.value.market.toCountryFormat()

        val extras = buildSignInParameters(apiKey, lang, market, withPseudo, title)
        navigationManager.goTo(activity,
                UserNavigationDictionary.RcuSignInPath.TAG,
                *extras)
    }

    /**
     * This matches startRcuSignInActivity except that requestCode goes to goToForResult, so a
     * change to either method usually belongs in both.
     */
    override fun startRcuSignInActivityForResult(activity: Activity, withPseudo: Boolean, title: String, requestCode: Int, networkAvailabilityListener: NetworkAvailabilityListener?) {
        if (networkAvailabilityListener != null && !NetworkHelper.isNetworkAvailable(activity)) {
            networkAvailabilityListener.onNetworkNotAvailable()
            return
        }
        val apiKey: String = userManager.value.getApiKey()
        val lang: String = userManager.value.getLang()
        val market: String = userManager.value.market.toCountryFormat()

        val extras = buildSignInParameters(apiKey, lang, market, withPseudo, title)
        navigationManager.goToForResult(activity,
                UserNavigationDictionary.RcuSignInPath.TAG,
                requestCode,
                *extras)
    }

    override fun startRcuSignInSuccessActivity(activity: Activity) {
        // This reads the singleton rather than the injected userManager. Only whether the
        // configured path is null matters; the route tag opened is fixed.
        val gsUserManager = GSUserManager.getInstance()
        val moduleConfiguration = gsUserManager.moduleConfiguration
        if (moduleConfiguration.successfulRegistrationRedirectionPath == null) {
            activity.finish()
        } else {
            navigationManager.goTo(activity,
                    UserNavigationDictionary.RcuAuthenticationSuccessPath.TAG,
                    NavigationParameter("EXTRA_DISABLE_KEYBOARD_CUSTOMIZATION", true))
        }
    }

    override fun startRcuSignInFailActivity(activity: Activity, errorCode: String) {
        val gsUserManager = GSUserManager.getInstance()
        val moduleConfiguration = gsUserManager.moduleConfiguration
        // errorCode is forwarded only when a fail path is configured; otherwise it is dropped and
        // the activity finishes.
        if (moduleConfiguration.failRegistrationRedirectionPath == null) {
            activity.finish()
        } else {
            navigationManager.goTo(activity,
                    UserNavigationDictionary.RcuAuthenticationFailPath.TAG,
                    NavigationParameter("EXTRA_ERROR_CODE", errorCode),
                    NavigationParameter("EXTRA_DISABLE_KEYBOARD_CUSTOMIZATION", true))
        }
    }

    override fun startRcuConnectionIdentifiers(activity: Activity) {
        // The three account screens build the same two extras and differ only in the title
        // resource and the route tag.
        val extras = ArrayList<NavigationParameter>()
        extras.add(NavigationParameter("EXTRA_TITLE", activity.getString(R.string.user_identifiers_title_android)))
        extras.add(NavigationParameter("EXTRA_DISABLE_KEYBOARD_CUSTOMIZATION", true))
        navigationManager.goTo(activity,
                UserNavigationDictionary.RcuConnectionIdentifiersPath.TAG,
                *extras.toTypedArray())
    }

    override fun startRcuPersonalInformation(activity: Activity) {
        val extras = ArrayList<NavigationParameter>()
        extras.add(NavigationParameter("EXTRA_TITLE", activity.getString(R.string.user_personal_info_title_android)))
        extras.add(NavigationParameter("EXTRA_DISABLE_KEYBOARD_CUSTOMIZATION", true))
        navigationManager.goTo(activity,
                UserNavigationDictionary.RcuPersonalInformationPath.TAG,
                *extras.toTypedArray())
    }

    override fun startRcuNewsletters(activity: Activity) {
        val extras = ArrayList<NavigationParameter>()
        extras.add(NavigationParameter("EXTRA_TITLE", activity.getString(R.string.user_newsletters_title_android)))
        extras.add(NavigationParameter("EXTRA_DISABLE_KEYBOARD_CUSTOMIZATION", true))
        navigationManager.goTo(activity,
                UserNavigationDictionary.RcuNewslettersPath.TAG,
                *extras.toTypedArray())
    }

    /**
     * The country is joined to the language for EXTRA_ACCEPT_LANGUAGE, so lang "fr" with country
     * "FR" gives "fr-FR".
     */
    private fun buildSignInParameters(apiKey: String, lang: String, country: String, withPseudo: Boolean, title: String): Array<NavigationParameter> {
        val extras = arrayOf<NavigationParameter>(NavigationParameter("EXTRA_DISABLE_KEYBOARD_CUSTOMIZATION", true),
                NavigationParameter("EXTRA_API_KEY", apiKey),
                NavigationParameter("EXTRA_ACCEPT_LANGUAGE", "$lang-$country"),
                NavigationParameter("EXTRA_WITH_PSEUDO", withPseudo),
                NavigationParameter("EXTRA_TITLE", title))
        return extras
    }
}
