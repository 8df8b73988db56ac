/*
 * Shows the sign-up form inside a dialog, keeping the form and the terms-of-use screen in the
 * dialog's child fragment manager. The terms replace the form on the child back stack, and both
 * the back key and the toolbar navigation button pop it before they fall back to their default
 * behaviour. The toolbar icon follows back-stack changes while the listener is registered between
 * onResume and onPause. create reuses a dialog already added under FRAGMENT_TAG and stores the
 * manager that show() uses, so show() with no arguments needs create to have run first.
 */
package com.zensavo.moduser.ui.view.legacy.signup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.wrapper.UserTermsOfUseWrapper;
import com.zensavo.moduser.ui.R;
import com.zensavo.moduser.ui.navigation.UserNavigator;
import com.zensavo.moduser.ui.view.legacy.base.BaseDialogFragment;
import com.zensavo.moduser.ui.view.legacy.signin.SignInDialogFragment;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

public class SignUpDialogFragment extends BaseDialogFragment implements SignUpFragment.SignUpEventCallback, FragmentManager.OnBackStackChangedListener {

    public static final String FRAGMENT_TAG = SignUpDialogFragment.class.getSimpleName();

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Lazy<UserNavigator> mUserNavigator = KoinJavaComponent.inject(UserNavigator.class);

    /**
     * Looks for a dialog already added under the tag so that a second call does not add a
     * duplicate, then stores the manager on whichever instance it returns.
     */
    public static SignUpDialogFragment create(FragmentManager fragmentManager) {
        SignUpDialogFragment dialog = (SignUpDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (dialog == null) {
            dialog = SignUpDialogFragment.newInstance();
        }
        dialog.mFragmentManager = fragmentManager;
        return dialog;
    }

    public static SignUpDialogFragment newInstance() {
        return new SignUpDialogFragment();
    }

    public void show() {
        show(mFragmentManager, FRAGMENT_TAG);
    }

    /**
     * The key listener consumes a back key only when backIfPossible pops the terms; otherwise it
     * returns false and the dialog handles back as usual.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get dialog fragment
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Set cancel behaviour => back button to navigate back
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK && backIfPossible());

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_sign_up, container, false);
        mToolbar = view.findViewById(R.id.tb_sign_up);
        setupToolbar(mToolbar);

        // Pops a restored terms screen so the container holds the form again before the cast
        // below.
        if (isTermsOfUseDisplayed()) {
            getChildFragmentManager().popBackStackImmediate();
        }

        // Get the Fragment (retained or created) in this dialog
        SignUpFragment signUpFragment = (SignUpFragment) getChildFragmentManager().findFragmentById(R.id.fl_container);
        // Creates the form only when the child manager did not restore one.
        if (signUpFragment == null) {
            signUpFragment = SignUpFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_container, signUpFragment)
                    .commit();
        }

        // Create the presenter
        SignUpContract.Presenter presenter = new SignUpPresenter(signUpFragment, GSUserManager.getInstance());
        signUpFragment.setPresenter(presenter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onPause() {
        getChildFragmentManager().removeOnBackStackChangedListener(this);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNavigationButtonClick() {
        // Returns early when the terms were popped; only on the form does the base class handle
        // the navigation button.
        if (backIfPossible()) {
            return;
        }

        super.onNavigationButtonClick();
    }

    /**
     * Resets the title here because onBackStackChanged in this class only swaps the toolbar icon;
     * popBackStack runs asynchronously.
     */
    private void backToSignUp() {
        mToolbar.setTitle(R.string.user_signup_title);
        getChildFragmentManager().popBackStack();
    }

    private boolean isTermsOfUseDisplayed() {
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Returns true when it popped the terms, which lets both back-key and toolbar handling tell
     * whether the event was consumed.
     */
    private boolean backIfPossible() {
        if (isTermsOfUseDisplayed()) {
            backToSignUp();
            return true;
        }
        return false;
    }

    @Override
    public void onSignUpSucceed() {
        dismiss();
    }

    @Override
    public void onUserAlreadyExistsError() {
        dismiss();
        // The sign-in dialog is shown on the activity's fragment manager, not this dialog's child
        // manager, since this dialog has just been dismissed.
        SignInDialogFragment.create(getActivity().getSupportFragmentManager()).show();
    }

    /**
     * Exits silently when the wrapper or its fragment is null.
     */
    @Override
    public void onTermsOfUseRequested() {
        UserTermsOfUseWrapper termsOfUseWrapper = mUserNavigator.getValue().getTermsOfUseWrapper();

        if (termsOfUseWrapper == null) {
            return;
        }

        Fragment termsOfUseFragment = termsOfUseWrapper.getTermsOfUseFragment();

        if (termsOfUseFragment == null) {
            return;
        }

        // Sets the terms title before the replace, and backToSignUp restores the sign-up title.
        mToolbar.setTitle(termsOfUseWrapper.getFragmentTitleId());
        getChildFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.fl_container, termsOfUseFragment)
                .commit();
    }

    @Override
    public void onBackStackChanged() {
        // A non-empty child back stack means the terms are shown, so the toolbar gets a back icon;
        // an empty stack brings back the close icon.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            resetToolbarBackButton(mToolbar);
        } else {
            setToolbarCloseButton(mToolbar);
        }
    }
}
