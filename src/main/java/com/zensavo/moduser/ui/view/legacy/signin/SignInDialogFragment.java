/*
 * Shows the sign-in form inside a dialog: each created view gets a container, the form as a child
 * fragment and a new presenter, and, as the form's callback, the dialog dismisses itself on
 * onSignInSucceed.
 */
package com.zensavo.moduser.ui.view.legacy.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.moduser.ui.R;
import com.zensavo.moduser.ui.view.legacy.base.BaseDialogFragment;

/**
 * The sign-in form in a dialog; closes once signed in.
 */
public class SignInDialogFragment extends BaseDialogFragment implements SignInFragment.SignInEventCallback {

    public static final String FRAGMENT_TAG = SignInDialogFragment.class.getSimpleName();

    private FragmentManager mFragmentManager;

    /**
     * Reuses a dialog already added under FRAGMENT_TAG, so a second call does not build a second
     * instance; the manager is stored for show.
     */
    public static SignInDialogFragment create(FragmentManager fragmentManager) {
        SignInDialogFragment dialog = (SignInDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (dialog == null) {
            dialog = new SignInDialogFragment();
        }
        // show needs create to have run on this instance, since only create sets the manager.
        dialog.mFragmentManager = fragmentManager;
        return dialog;
    }

    public void show() {
        show(mFragmentManager, FRAGMENT_TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(R.id.fl_container);
        // After a recreation the child manager already holds the form, so it is looked up first
        // and added only when absent, which avoids a second copy.
        SignInFragment signInFragment = (SignInFragment) getChildFragmentManager().findFragmentById(R.id.fl_container);
        if (signInFragment == null) {
            signInFragment = SignInFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fl_container, signInFragment).commit();
        }
        new SignInPresenter(signInFragment, GSUserManager.getInstance());
        return view;
    }

    @Override
    public void onSignInSucceed() {
        dismiss();
    }
}
