/*
 * Runs the sign-up form: it checks the e-mail and password locally, hands valid input to the
 * presenter, and forwards success, an existing account or a terms-of-use request to the fragment
 * or activity holding it. setPresenter must be called before submit is pressed, and the callback
 * is set in onAttach and cleared in onDetach.
 */
package com.zensavo.moduser.ui.view.legacy.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.zensavo.mod.user.helpers.FormUtils;
import com.zensavo.moduser.ui.R;
import com.zensavo.moduser.ui.view.WidgetUtils;

/**
 * The sign-up form: first and last name, e-mail, password, and the terms of use to read.
 */
public class SignUpFragment extends Fragment implements SignUpContract.View {

    private SignUpContract.Presenter mPresenter;
    private SignUpEventCallback mSignUpEventCallback;
    private View mRootView;
    private EditText mEtFirstName;
    private EditText mEtLastName;
    private EditText mEtEmail;
    private EditText mEtPassword;
    private Button mBtnSubmit;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    public void setPresenter(SignUpContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is tried before the activity, so a dialog holding the form gets its
        // events even when its activity also implements the callback; with neither, attaching
        // fails at once.
        if (getParentFragment() instanceof SignUpEventCallback) {
            mSignUpEventCallback = (SignUpEventCallback) getParentFragment();
        } else if (context instanceof SignUpEventCallback) {
            mSignUpEventCallback = (SignUpEventCallback) context;
        } else {
            throw new ClassCastException("SignUpFragment must be used in a activity or fragment that implements SignUpEventCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached form keeps no reference to its host.
        mSignUpEventCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.user_fragment_sign_up, container, false);
        mEtFirstName = mRootView.findViewById(R.id.user_et_sign_up_first_name);
        mEtLastName = mRootView.findViewById(R.id.user_et_sign_up_last_name);
        mEtEmail = mRootView.findViewById(R.id.user_et_sign_up_email);
        mEtPassword = mRootView.findViewById(R.id.user_et_sign_up_password);
        mBtnSubmit = mRootView.findViewById(R.id.user_bt_sign_up_submit);
        mBtnSubmit.setOnClickListener(view -> {
            String email = mEtEmail.getText().toString();
            String password = mEtPassword.getText().toString();
            // An invalid e-mail puts an error on its field and stops there; a valid one goes on
            // only when the password passes the mandatory-fields check, and otherwise this
            // listener does nothing.
            if (!FormUtils.isValidEmail(email)) {
                mEtEmail.setError(getString(R.string.user_login_email_error));
            } else if (FormUtils.isMandatoryFieldsCompleted(true, password)) {
                // The names go as typed, with no check or trimming here.
                mPresenter.signUp(mEtFirstName.getText().toString(), mEtLastName.getText().toString(), email, password);
            }
        });
        mRootView.findViewById(R.id.user_bt_sign_up_terms_of_use).setOnClickListener(view -> mSignUpEventCallback.onTermsOfUseRequested());
        return mRootView;
    }

    @Override
    public void showLoadingIndicator(boolean active) {
        // The submit button stays disabled while a request runs, which keeps a double tap from
        // sending a second sign-up.
        mBtnSubmit.setEnabled(!active);
    }

    @Override
    public void showSignUpSuccess() {
        mSignUpEventCallback.onSignUpSucceed();
    }

    @Override
    public void showUserAlreadyExists() {
        mSignUpEventCallback.onUserAlreadyExistsError();
    }

    @Override
    public void showUnexpectedError(int code) {
        // The HTTP code fills the generic error text, shown briefly on the form's root view.
        WidgetUtils.createSnackbar(mRootView, getString(R.string.user_error_generic, code), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public boolean isActive() {
        // isAdded turns false once the fragment leaves its host, and the presenter checks this
        // before touching the view.
        return isAdded();
    }

    /**
     * What the form tells the screen holding it.
     */
    public interface SignUpEventCallback {
        void onSignUpSucceed();

        void onUserAlreadyExistsError();

        void onTermsOfUseRequested();
    }
}
