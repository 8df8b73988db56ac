/*
 * Opens Discover, taps subscribe and builds SignInActivity from the intent Discover then starts,
 * resolved through DiscoverActivityTest. Pressing back without signing in must start a VIEW intent
 * that carries the fail redirect, and that intent must resolve to DiscoverActivity.
 */
package com.zensavo.moduser.ui.view.legacy.signin

import android.content.Intent
import android.view.View
import com.zensavo.bodypartner.AppTestRunner
import com.zensavo.bodypartner.Await
import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.SignedIn
import com.zensavo.bodypartner.discover.DiscoverActivity
import com.zensavo.bodypartner.discover.DiscoverActivityTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * The RCU sign-in screen as Discover opens it, left without signing in.
 */
@RunWith(AppTestRunner::class)
class SignInActivityTest {

    @Test
    fun leavingTheScreenWithoutSigningInSendsTheFailRedirectToDiscover() {
        StandInServer.start().reset()
        val discover = Robolectric.buildActivity(DiscoverActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DiscoverActivity::class.java)).setup().get()
        discover.findViewById<View>(R.id.discover_btn_subscribe).performClick()
        val screen = Robolectric.buildActivity(SignInActivity::class.java,
                DiscoverActivityTest.resolved(Await.until { shadowOf(discover).nextStartedActivity })).setup().get()

        screen.onBackPressed()
        val redirect = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, redirect.action)
        // The redirect's URI must be the one SignedIn builds from the fail path resource.
        assertEquals(SignedIn.redirect(R.string.authentication_result_fail_path), redirect.data)
        assertEquals(DiscoverActivity::class.java.name, DiscoverActivityTest.resolved(redirect).component!!.className)
    }
}
