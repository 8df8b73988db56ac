package com.zensavo.moduser.ui.view.legacy.signin

import android.app.Application
import org.robolectric.annotation.Config
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.zensavo.bodypartner.R
import com.zensavo.mod.user.api.Builder
import com.zensavo.mod.user.api.GSUserManager
import com.zensavo.mod.user.wrapper.UserTermsOfUseWrapper
import com.zensavo.modnavigation.bean.NavigationPath
import com.zensavo.modnavigation.service.NavigationManager
import com.zensavo.moduser.ui.navigation.AbsUserNavigator
import com.zensavo.moduser.ui.navigation.UserNavigationDictionary
import com.zensavo.moduser.ui.navigation.UserNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * The RCU sign-in screen as the app opens it (UserNavigator.startRcuSignInActivity) and as the app
 * configures the module (BodyConfigurationManager.initUserModule).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInActivityTest {

    private lateinit var navigator: UserNavigator

    @Before
    fun setUp() {
        StandInServer.start().reset()
        val context = RuntimeEnvironment.getApplication()
        navigator = object : AbsUserNavigator(NavigationManager.getInstance(), lazy { GSUserManager.getInstance() }) {
            override fun getTermsOfUseWrapper(): UserTermsOfUseWrapper? = null
        }
        startKoin { modules(module { single { navigator } }) }
        val builder = Builder(context, StandInServer.URL, "GS_FR", "fr", "DCP_API_KEY_PLACEHOLDER", "PRO", "test")
                .setActivityTheme(R.style.GSBodyPartnerTheme)
                .setSFBaseUrl(StandInServer.URL)
                .setClientId("client")
                .setSuccessfulRegistrationRedirectionPath(context.getString(R.string.authentication_result_success_path))
                .setFailRegistrationRedirectionPath(context.getString(R.string.authentication_result_fail_path))
        navigator.initNavigator(context)
        for ((tag, path) in listOf(UserNavigationDictionary.RcuAuthenticationSuccessPath.TAG to builder.successfulRegistrationRedirectionPath,
                UserNavigationDictionary.RcuAuthenticationFailPath.TAG to builder.failRegistrationRedirectionPath)) {
            NavigationManager.getInstance().replaceNavigationPath(tag, NavigationPath.Builder(tag, path).build())
        }
        builder.build().logout()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun signingInSendsTheSuccessRedirect() {
        val screen = openRcuSignIn()
        submit(screen, "Secret-123")
        awaitFinishing(screen)

        assertEquals(redirect(R.string.authentication_result_success_path), shadowOf(screen).nextStartedActivity.data)
        assertEquals(true, GSUserManager.getInstance().isUserAuthenticated)
    }

    @Test
    fun aWrongPasswordKeepsTheScreenAndLeavingItSendsTheFailRedirect() {
        val screen = openRcuSignIn()
        submit(screen, "wrong")
        val server = StandInServer.start()
        while (server.received().none { it.path.endsWith("/signin") }) {
            Thread.sleep(5)
        }
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertFalse(screen.isFinishing)
        assertFalse(GSUserManager.getInstance().isUserAuthenticated)

        screen.onBackPressed()
        val redirect = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, redirect.action)
        assertEquals(redirect(R.string.authentication_result_fail_path), redirect.data)
    }

    private fun openRcuSignIn(): SignInActivity {
        val discover = Robolectric.buildActivity(Activity::class.java).setup().get()
        navigator.startRcuSignInActivity(discover, false, "Sign in", null)
        val intent = shadowOf(discover).nextStartedActivity
        // The navigation's VIEW intent reaches this screen through the manifest.
        assertEquals(SignInActivity::class.java.name, discover.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
    }

    private fun submit(screen: SignInActivity, password: String) {
        screen.findViewById<EditText>(com.zensavo.moduser.ui.R.id.et_email).setText("test.user@example.com")
        screen.findViewById<EditText>(com.zensavo.moduser.ui.R.id.et_password).setText(password)
        screen.findViewById<Button>(com.zensavo.moduser.ui.R.id.bt_sign_in_submit).performClick()
    }

    private fun awaitFinishing(screen: Activity) {
        val end = System.currentTimeMillis() + 10_000
        while (!screen.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun redirect(path: Int): Uri {
        val context = RuntimeEnvironment.getApplication()
        return Uri.parse(context.getString(R.string.app_scheme) + "://" + context.getString(R.string.app_host) + context.getString(path))
    }
}
