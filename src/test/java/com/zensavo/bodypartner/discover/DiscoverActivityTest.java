package com.zensavo.bodypartner.discover;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.CongratulationActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.moduser.ui.view.legacy.signin.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DiscoverActivityTest {

    @Before
    public void setUp() {
        // Resetting before each test keeps one test's server state, such as the requests it
        // recorded, from carrying into the next.
        StandInServer.start().reset();
    }

    /**
     * Discover's "login", the module's sign-in screen, and its success redirect back, delivered as
     * Android does for the manifest's launch mode: a new Discover in the task, or the one already
     * there through onNewIntent.
     */
    public static Activity signInFromDiscover(String password) {
        // setup() runs Discover through create, start and resume, so its subscribe button exists
        // and takes the click.
        ActivityController<DiscoverActivity> discover = Robolectric.buildActivity(DiscoverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)).setup();
        discover.get().findViewById(R.id.discover_btn_subscribe).performClick();
        // Await.until keeps polling until the click's started intent appears. The intent is
        // resolved before building, because Robolectric needs a concrete class.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                resolved(Await.until(() -> shadowOf(discover.get()).getNextStartedActivity()))).setup().get();
        // Discover is paused and stopped as it would be behind the sign-in screen, so a later
        // restart on the redirect path follows a real lifecycle order.
        discover.pause().stop();
        ((EditText) signIn.findViewById(com.zensavo.moduser.ui.R.id.et_email)).setText("test.user@example.com");
        ((EditText) signIn.findViewById(com.zensavo.moduser.ui.R.id.et_password)).setText(password);
        signIn.findViewById(com.zensavo.moduser.ui.R.id.bt_sign_in_submit).performClick();
        // Only "Secret-123" is expected to succeed. Any other password hands back the sign-in
        // screen at once, without waiting for a redirect, so the caller can inspect it.
        if (!password.equals("Secret-123")) {
            return signIn;
        }
        Intent redirect = resolved(Await.until(() -> shadowOf(signIn).getNextStartedActivity()));
        // The redirect's launch mode decides delivery. Any mode other than standard reuses the
        // stopped Discover through onNewIntent, then restart and resume. Standard mode builds a
        // new instance from the redirect.
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0).activityInfo.launchMode
                != ActivityInfo.LAUNCH_MULTIPLE) {
            return discover.newIntent(redirect).restart().resume().get();
        }
        return Robolectric.buildActivity(DiscoverActivity.class, redirect).setup().get();
    }

    /** The activity Android picks for an implicit intent, from the manifest's filters. */
    public static Intent resolved(Intent intent) {
        // With flags 0 this returns the manifest's best match. If nothing matches, info is null
        // and the next line throws, failing the test.
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Copying the intent keeps its action, data and extras while setClassName pins the
        // component.
        return new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test
    public void signingInFromDiscoverSavesTheAccountAndOpensTheProfileToComplete() {
        Activity discover = signInFromDiscover("Secret-123");
        // After a good sign-in, Discover itself must start the next screen.
        Intent next = Await.until(() -> shadowOf(discover).getNextStartedActivity());

        assertEquals(CongratulationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("key_initiation_route", false));
        Account account = new AccountRequest().getCurrentAccount();
        assertNotNull(account);
        BodyPartnerHousehold household = next.getParcelableExtra("current_household");
        // The household passed on must hold the saved account's first profile as its main profile.
        assertEquals(household.getMainProfile().getFunctionalId(), account.getFirstProfileSebUserID());
        assertEquals(account.getId(), BodyPartnerPreferences.getInstance().getLastAccountIdLogged());
    }

    @Test
    public void aWrongPasswordKeepsTheSignInScreenAndSavesNoAccount() {
        Activity signIn = signInFromDiscover("wrong");
        // The test waits until the sign-in request has reached the server, so the checks cannot
        // pass merely because nothing has happened yet.
        Await.until(() -> StandInServer.start().received().stream().anyMatch(r -> r.path.endsWith("/signin")));
        // Extra idling gives the app a chance to react to that request before the assertions.
        Devices.idle(50);
        assertFalse(signIn.isFinishing());
        assertFalse(GSUserManager.getInstance().isUserAuthenticated());
        assertNull(new AccountRequest().getCurrentAccount());
    }
}
