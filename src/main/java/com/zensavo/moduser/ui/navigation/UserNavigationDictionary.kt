/*
 * Lists the user module's screens as tag-to-path pairs for the navigation manager, which stores
 * them by tag and builds each VIEW intent from its own scheme and host plus the path. Callers name
 * a screen only through a TAG constant below.
 */
package com.zensavo.moduser.ui.navigation

import android.content.Context
import com.zensavo.modnavigation.bean.NavigationDictionary
import com.zensavo.modnavigation.bean.NavigationPath

/**
 * The paths of the user module's screens. The app replaces the RCU success and fail paths with its
 * own redirections.
 */
class UserNavigationDictionary(@Suppress("UNUSED_PARAMETER") context: Context) : NavigationDictionary {

    /**
     * Tags are map keys in the manager, so a later dictionary or replacement under the same tag
     * overrides the path given here.
     */
    object SignInPath { const val TAG = "SignInPath" }
    object SignUpPath { const val TAG = "SignUpPath" }
    object RcuSignInPath { const val TAG = "RcuSignInPath" }
    object RcuAuthenticationSuccessPath { const val TAG = "RcuAuthenticationSuccessPath" }
    object RcuAuthenticationFailPath { const val TAG = "RcuAuthenticationFailPath" }
    object RcuConnectionIdentifiersPath { const val TAG = "RcuConnectionIdentifiersPath" }
    object RcuPersonalInformationPath { const val TAG = "RcuPersonalInformationPath" }
    object RcuNewslettersPath { const val TAG = "RcuNewslettersPath" }

    /**
     * Paths start with a slash and hold no scheme or host; a new list is built on each call.
     */
    override fun getNavigationPaths(): List<NavigationPath> = listOf(
            NavigationPath.Builder(SignInPath.TAG, "/user/signin").build(),
            NavigationPath.Builder(SignUpPath.TAG, "/user/signup").build(),
            NavigationPath.Builder(RcuSignInPath.TAG, "/user/rcu/signin").build(),
            NavigationPath.Builder(RcuAuthenticationSuccessPath.TAG, "/user/rcu/success").build(),
            NavigationPath.Builder(RcuAuthenticationFailPath.TAG, "/user/rcu/fail").build(),
            NavigationPath.Builder(RcuConnectionIdentifiersPath.TAG, "/user/rcu/identifiers").build(),
            NavigationPath.Builder(RcuPersonalInformationPath.TAG, "/user/rcu/personal-information").build(),
            NavigationPath.Builder(RcuNewslettersPath.TAG, "/user/rcu/newsletters").build())
}
