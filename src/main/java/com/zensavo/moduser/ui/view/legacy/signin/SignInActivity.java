package com.zensavo.moduser.ui.view.legacy.signin;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.moduser.ui.R;
import com.zensavo.moduser.ui.navigation.UserNavigator;
import com.zensavo.moduser.ui.view.legacy.base.BaseActivity;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * The sign-in screen (e-mail, password) opened by the sign-in and the RCU sign-in paths. Opened as
 * RCU sign-in (with an API key extra), it ends by sending the app the success redirect once signed
 * in, or the fail redirect when the user leaves without signing in.
 */
public class SignInActivity extends BaseActivity implements SignInFragment.SignInEventCallback {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_API_KEY = "EXTRA_API_KEY";
    public static final String ERROR_USER_CANCELED = "USER_CANCELED";

    private final Lazy<UserNavigator> mUserNavigator = KoinJavaComponent.inject(UserNavigator.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_fragment_container);
        setContentView(container);
        if (getIntent().hasExtra(EXTRA_TITLE)) {
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }

        SignInFragment signInFragment = (SignInFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        if (signInFragment == null) {
            signInFragment = SignInFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, signInFragment).commit();
        }
        new SignInPresenter(signInFragment, GSUserManager.getInstance());
    }

    private boolean isRcuSignIn() {
        return getIntent().hasExtra(EXTRA_API_KEY);
    }

    @Override
    public void onSignInSucceed() {
        if (isRcuSignIn()) {
            mUserNavigator.getValue().startRcuSignInSuccessActivity(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isRcuSignIn()) {
            mUserNavigator.getValue().startRcuSignInFailActivity(this, ERROR_USER_CANCELED);
        }
        super.onBackPressed();
    }
}
