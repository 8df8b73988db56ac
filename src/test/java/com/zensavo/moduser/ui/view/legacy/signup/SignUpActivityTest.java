/*
 * Opens the sign-up screen through UserNavigator from a plain activity, fills it in, submits it
 * and checks the result against the test server. A new email creates the account and signs it in;
 * a known email leads on to the sign-in screen. setUp resets the server and waits until the user
 * module has a market before any screen is opened. openSignUp builds the activity from the intent
 * the navigator started, and fill submits only after setting every field.
 */
package com.zensavo.moduser.ui.view.legacy.signup;

import android.app.Activity;
import android.widget.EditText;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.discover.DiscoverActivityTest;
import com.zensavo.bodypartner.legacy.activities.CongratulationActivity;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.moduser.ui.R;
import com.zensavo.moduser.ui.navigation.UserNavigator;
import com.zensavo.moduser.ui.view.legacy.signin.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user module's sign-up and sign-in screens, opened through the app's navigator. */
@RunWith(AppTestRunner.class)
public class SignUpActivityTest {

    private Activity from;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        // A plain activity serves only as the starting point that the navigator launches from.
        from = Robolectric.buildActivity(Activity.class).setup().get();
        // The user module as the start-up leaves it, configured from the server.
        Await.until(() -> GSUserManager.getInstance().getRcuApi().getMarket() != null);
    }

    @Test
    public void signingUpCreatesTheAccountOnTheServerAndSignsItIn() {
        SignUpActivity signUp = openSignUp();
        fill(signUp, "new.user@example.com");
        Await.until(signUp::isFinishing);

        assertTrue(GSUserManager.getInstance().isUserAuthenticated());
        assertTrue(StandInServer.start().received().stream().anyMatch(request -> request.path.endsWith("/signup")));

        // The app's first sync of the new account, from the success redirect, routes on to complete its profile.
        assertEquals(CongratulationActivity.class.getName(), SignedIn.routeFromRedirect().getComponent().getClassName());
    }

    @Test
    public void anEmailAlreadyKnownLeadsToTheSignInScreenWhereTheAccountSignsIn() {
        SignUpActivity signUp = openSignUp();
        // An email the server already knows. Once sign-up finishes, its next started activity is
        // used to build SignInActivity.
        fill(signUp, "test.user@example.com");
        Await.until(signUp::isFinishing);

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                DiscoverActivityTest.resolved(shadowOf(signUp).getNextStartedActivity())).setup().get();
        ((EditText) signIn.findViewById(R.id.et_email)).setText("test.user@example.com");
        ((EditText) signIn.findViewById(R.id.et_password)).setText("Secret-123");
        // Submitting with that email and its password must end the screen with the user signed in.
        signIn.findViewById(R.id.bt_sign_in_submit).performClick();
        Await.until(signIn::isFinishing);
        assertEquals(true, GSUserManager.getInstance().isUserAuthenticated());
    }

    private SignUpActivity openSignUp() {
        // The navigator starts sign-up from the plain activity; that intent is resolved and used
        // to build the real screen.
        KoinJavaComponent.get(UserNavigator.class).startSignUpActivity(from);
        return Robolectric.buildActivity(SignUpActivity.class,
                DiscoverActivityTest.resolved(shadowOf(from).getNextStartedActivity())).setup().get();
    }

    private static void fill(SignUpActivity signUp, String email) {
        ((EditText) signUp.findViewById(R.id.user_et_sign_up_first_name)).setText("Alex");
        ((EditText) signUp.findViewById(R.id.user_et_sign_up_last_name)).setText("Durand");
        ((EditText) signUp.findViewById(R.id.user_et_sign_up_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.user_et_sign_up_password)).setText("Secret-456");
        // The click comes last, so every field is set when the form is submitted.
        signUp.findViewById(R.id.user_bt_sign_up_submit).performClick();
    }
}
