/*
 * Shows a sign-in form whose email and password live in a parcelable request object that survives
 * recreation through saved state, and hands login and password reset to a presenter supplied from
 * outside. Text watchers copy each edit into the request, then refresh the email error and which
 * buttons are enabled; onResume writes the request back into the fields. The presenter's calls
 * back into this view show a non-cancelable progress dialog or snackbars, or pass success on to
 * the callback found in onAttach. setPresenter must run before the user can submit, since
 * mPresenter is used without a null check.
 */
package com.zensavo.moduser.ui.view.legacy.signin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.helpers.FormUtils;
import com.zensavo.mod.user.helpers.InputMethodUtils;
import com.zensavo.modeventcollector.GSEventCollector;
import com.zensavo.modeventcollector.events.GSPageLoadEvent;
import com.zensavo.modeventcollector.ui.GSTrackablePageLoadFragment;
import com.zensavo.moduser.ui.R;
import com.zensavo.moduser.ui.view.WidgetUtils;

public class SignInFragment extends GSTrackablePageLoadFragment implements SignInContract.View {

    public static final String FRAGMENT_TAG = SignInFragment.class.getSimpleName();

    /**
     * Bundle key under which the current request is saved and restored.
     */
    private static final String CURRENT_SIGN_IN_REQUEST_KEY = "SIGN_IN_REQUEST_KEY";
    private TextInputLayout mTilEmail;
    private EditText mEtEmail;
    private TextInputLayout mTilPassword;
    private EditText mEtPassword;
    private Button mBtnSignInSubmit;
    private Button mBtnResetPassword;
    private View mRootView;
    private SignInEventCallback mSignInEventCallback;
    private ProgressDialog mProgressDialogLogIn;
    private SignInContract.Presenter mPresenter;
    /**
     * Holds the form values: the watchers write into it, onResume reads it back into the fields,
     * and the presenter receives it, so the values outlive view recreation.
     */
    private SignInRequest mSignInRequest;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public GSPageLoadEvent createPageLoadEvent() {
        return new GSPageLoadEvent("ACCOUNT", "Account_Form");
    }

    @Override
    public GSEventCollector getEventCollector() {
        return GSUserManager.getInstance().getEventCollector();
    }

    /**
     * The context is checked first, so an activity that implements the callback wins over a parent
     * fragment that also does; if neither does, attaching fails with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check if the context or parentFragment implements SignInEvent callback
        if (context instanceof SignInEventCallback) {
            mSignInEventCallback = (SignInEventCallback) context;
        } else if (getParentFragment() != null && (getParentFragment() instanceof SignInEventCallback)) {
            mSignInEventCallback = (SignInEventCallback) getParentFragment();
        } else {
            throw new ClassCastException("SignInFragment must be used in a activity or fragment that implements SignInEventCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the request comes from the saved bundle; a first start, or a bundle
        // without the key, falls back to a request with null email and password.
        if (savedInstanceState != null) {
            mSignInRequest = savedInstanceState.getParcelable(CURRENT_SIGN_IN_REQUEST_KEY);
        }
        if (mSignInRequest == null) {
            mSignInRequest = new SignInRequest(null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        mTilEmail = (TextInputLayout) mRootView.findViewById(R.id.til_email);
        mEtEmail = (EditText) mRootView.findViewById(R.id.et_email);
        mEtEmail.addTextChangedListener(new GenericTextWatcher(mEtEmail));

        mTilPassword = (TextInputLayout) mRootView.findViewById(R.id.til_password);
        mEtPassword = (EditText) mRootView.findViewById(R.id.et_password);
        mEtPassword.addTextChangedListener(new GenericTextWatcher(mEtPassword));
        // The keyboard's Done action on the password field runs the same login path as the button;
        // returning true consumes it, while any other action returns false so the default handling
        // still runs.
        mEtPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login();
                return true;
            }
            return false;
        });
        mBtnSignInSubmit = (Button) mRootView.findViewById(R.id.bt_sign_in_submit);
        mBtnSignInSubmit.setOnClickListener(view -> login());

        mBtnResetPassword = (Button) mRootView.findViewById(R.id.bt_reset_password);
        // Password reset needs only a valid email; an invalid one shows the field error and sends
        // nothing.
        mBtnResetPassword.setOnClickListener(v -> {
            if (!FormUtils.isValidEmail(mSignInRequest.getEmail())) {
                setEmailError();
                return;
            }

            InputMethodUtils.hideSoftKeyboard(this);
            mPresenter.resetPassword(mSignInRequest.getEmail());
        });
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the request before calling super so it is in the bundle that onCreate reads back.
        outState.putParcelable(CURRENT_SIGN_IN_REQUEST_KEY, mSignInRequest);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the view's lifetime: dismissing it here keeps its window from
        // outliving the view, and nulling it makes the next showLoadingIndicator build a fresh
        // dialog.
        if (mProgressDialogLogIn != null) {
            mProgressDialogLogIn.dismiss();
            mProgressDialogLogIn = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSignInEventCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setText on the fields fires the watchers, which copy the text back into the request; a
        // null email or password therefore becomes an empty string here.
        updateFieldsUI();
        updateSignInButtonUI();
        updateResetPasswordButtonUI();
    }

    /**
     * Returns early when an error is already enabled, so each invalid keystroke does not set the
     * same message again.
     */
    private void setEmailError() {
        if (mTilEmail.isErrorEnabled()) {
            return;
        }

        setTextInputLayoutError(mTilEmail, getString(R.string.user_login_email_error));
    }

    /**
     * Clears the email error only if one is enabled, mirroring the guard in setEmailError.
     */
    private void resetEmailError() {
        if (!mTilEmail.isErrorEnabled()) {
            return;
        }

        resetTextInputLayoutError(mTilEmail);
    }

    private static void setTextInputLayoutError(TextInputLayout input, String errorMessage) {
        input.setErrorEnabled(true);
        input.setError(errorMessage);
    }

    private static void resetTextInputLayoutError(TextInputLayout input) {
        input.setErrorEnabled(false);
        input.setError(null);
    }

    private void updateSignInButtonUI() {
        boolean isEmailValid = FormUtils.isValidEmail(mSignInRequest.getEmail());
        // The email check is turned into a boolean first, and the helper combines it with the raw
        // password to decide whether the button is enabled.
        mBtnSignInSubmit.setEnabled(FormUtils.isMandatoryFieldsCompleted(isEmailValid, mSignInRequest.getPassword()));
    }

    private void updateResetPasswordButtonUI() {
        boolean isEmailValid = FormUtils.isValidEmail(mSignInRequest.getEmail());
        mBtnResetPassword.setEnabled(isEmailValid);
    }

    private void updateFieldsUI() {
        mEtEmail.setText(mSignInRequest.getEmail());
        mEtPassword.setText(mSignInRequest.getPassword());
    }

    private void login() {
        // The email is validated with its field error; a missing password sends nothing, as the
        // Done action can reach here while the submit button is disabled.
        if (!FormUtils.isValidEmail(mSignInRequest.getEmail())) {
            setEmailError();
            return;
        }

        // Passes true because the email was already validated just above, so only the password
        // decides here.
        if (!FormUtils.isMandatoryFieldsCompleted(true, mSignInRequest.getPassword())) {
            return;
        }

        // The email error is cleared only once both checks have passed, just before the request is
        // sent.
        resetEmailError();

        InputMethodUtils.hideSoftKeyboard(SignInFragment.this);
        mPresenter.logIn(mSignInRequest);
    }

    @Override
    public void showLoadingIndicator(boolean active) {
        if (active) {
            // The dialog is built once and reused for later logins. It cannot be cancelled by back
            // or an outside touch, so it stays up until the presenter hides it or the view is
            // destroyed. Hiding before it was ever created does nothing.
            if (mProgressDialogLogIn == null) {
                mProgressDialogLogIn = new ProgressDialog(getContext());
                mProgressDialogLogIn.setMessage(getString(R.string.user_login_submit_in_progress_android));
                mProgressDialogLogIn.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialogLogIn.setCancelable(false);
                mProgressDialogLogIn.setCanceledOnTouchOutside(false);
            }
            mProgressDialogLogIn.show();
        } else if (mProgressDialogLogIn != null) {
            mProgressDialogLogIn.dismiss();
        }
    }

    @Override
    public void showSignInSuccess() {
        // Forwards success to the host activity or parent fragment chosen in onAttach.
        mSignInEventCallback.onSignInSucceed();
    }

    @Override
    public void showSignInError() {
        // Uses an explicit duration of 5000 milliseconds instead of one of the Snackbar length
        // constants.
        WidgetUtils.createSnackbar(mRootView, R.string.user_login_submit_error, 5000)
                .show();
    }

    @Override
    public void showResetPasswordSuccess() {
        WidgetUtils.createSnackbar(mRootView, R.string.user_login_email_sent, Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void showResetPasswordError() {
        WidgetUtils.createSnackbar(mRootView, R.string.user_login_forgotten_password_error, Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void resetDisplayedError() {
        // Clears the error state on both layouts at once, whether or not each currently shows an
        // error.
        resetTextInputLayoutError(mTilEmail);
        resetTextInputLayoutError(mTilPassword);
    }

    @Override
    public void showUnexpectedError(int code) {
        // The numeric code is formatted into the generic error string so it appears in the
        // message.
        WidgetUtils.createSnackbar(mRootView, getString(R.string.user_error_generic, code), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void setPresenter(SignInContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Returns true only while the fragment is added to its host.
        return isAdded();
    }

    /**
     * One watcher class serves both fields; afterTextChanged tells them apart by the watched
     * view's id.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            String text = s.toString();
            int viewId = view.getId();
            if (viewId == R.id.et_email) {
                mSignInRequest.setEmail(text);
                // A valid email clears the error and a non-empty invalid one sets it; an empty
                // field changes nothing, so deleting all the text leaves whatever error was
                // showing.
                if (FormUtils.isValidEmail(mSignInRequest.getEmail())) {
                    resetEmailError();
                } else if (!TextUtils.isEmpty(mSignInRequest.getEmail())) {
                    setEmailError();
                }
                updateResetPasswordButtonUI();
            } else if (viewId == R.id.et_password) {
                mSignInRequest.setPassword(text);
            }
            // Runs for either field, because the sign-in button depends on both the email and the
            // password.
            updateSignInButtonUI();
        }
    }

    /**
     * Interface to dispatch login event
     */
    public interface SignInEventCallback {
        /**
         * Called once the presenter reports a successful sign-in.
         */
        void onSignInSucceed();
    }
}
