/*
 * Hosts the sign-up form as a full-screen activity, building a new presenter for the form each
 * time the activity is created. When the form asks for terms of use, the terms fragment replaces
 * the form on the back stack. Back-stack changes then switch the toolbar between a back button
 * over the terms and a close button and sign-up title over the form. The back-stack listener is
 * registered only between onResume and onPause. Success finishes the activity; an existing-user
 * error finishes it and opens sign-in.
 */
package com.zensavo.moduser.ui.view.legacy.signup;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.wrapper.UserTermsOfUseWrapper;
import com.zensavo.moduser.ui.R;
import com.zensavo.moduser.ui.navigation.UserNavigator;
import com.zensavo.moduser.ui.view.legacy.base.BaseActivity;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Sign up activity
 */
public class SignUpActivity extends BaseActivity implements SignUpFragment.SignUpEventCallback, FragmentManager.OnBackStackChangedListener {

    private Toolbar mToolbar;
    /**
     * Resolved through Koin on first getValue, so the navigator is looked up only when terms or
     * sign-in are needed.
     */
    private Lazy<UserNavigator> mUserNavigator = KoinJavaComponent.inject(UserNavigator.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        mToolbar = findViewById(R.id.tb_sign_up);
        setupToolbar(mToolbar);

        // On recreation with the terms still on the back stack, popping at once puts the form back
        // in the container, so the cast of findFragmentById below sees a SignUpFragment and not
        // the terms fragment.
        if (isTermsOfUseDisplayed()) {
            getSupportFragmentManager().popBackStackImmediate();
        }

        // Get the Fragment (retained or created) in the activity
        SignUpFragment signUpFragment = (SignUpFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        // A fragment restored by the framework is reused; a new one is added only on a first
        // start, which avoids stacking two forms.
        if (signUpFragment == null) {
            signUpFragment = SignUpFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_fragment_container, signUpFragment)
                    .commit();
        }
        // The presenter is not kept across recreation; a new one is built here and given to
        // whichever fragment is now in the container.
        SignUpContract.Presenter presenter = new SignUpPresenter(signUpFragment, GSUserManager.getInstance());
        signUpFragment.setPresenter(presenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the back handling, so it pops the terms when they are shown
        // and otherwise leaves the activity.
        onBackPressed();
        return true;
    }

    private boolean isTermsOfUseDisplayed() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onSignUpSucceed() {
        finish();
    }

    @Override
    public void onUserAlreadyExistsError() {
        finish();
        // Finishes first, then opens sign-in, so the sign-up screen is not left underneath it.
        mUserNavigator.getValue().startSignInActivity(SignUpActivity.this);
    }

    @Override
    public void onTermsOfUseRequested() {
        UserTermsOfUseWrapper termsOfUseWrapper = mUserNavigator.getValue().getTermsOfUseWrapper();

        // Without a wrapper or a fragment from it, the request is ignored and the form stays in
        // place.
        if (termsOfUseWrapper == null) {
            return;
        }

        Fragment termsOfUseFragment = termsOfUseWrapper.getTermsOfUseFragment();

        if (termsOfUseFragment == null) {
            return;
        }

        // The title is switched before the transaction; the title for the form comes back in
        // onBackStackChanged once the stack is empty.
        mToolbar.setTitle(termsOfUseWrapper.getFragmentTitleId());
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_fragment_container, termsOfUseFragment)
                .commit();
    }

    @Override
    public void onBackStackChanged() {
        // A non-empty back stack means the terms are shown, since that is the only entry this
        // activity pushes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            resetToolbarBackButton();
        } else {
            setToolbarCloseButton();
            mToolbar.setTitle(R.string.user_signup_title);
        }
    }
}
