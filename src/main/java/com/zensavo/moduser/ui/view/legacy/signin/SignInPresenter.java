/*
 * Clears the error, shows loading and calls the user manager for each sign-in; the callbacks touch
 * the view only while isActive is true. The constructor hands itself to the view through
 * setPresenter, so building it is all the wiring needed.
 */
package com.zensavo.moduser.ui.view.legacy.signin;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.data.error.UserError;

/**
 * Signs in through the user module and tells the form how it went, while the form is still shown.
 */
public class SignInPresenter implements SignInContract.Presenter {

    private final SignInContract.View view;
    private final GSUserManager userManager;

    public SignInPresenter(SignInContract.View view, GSUserManager userManager) {
        this.view = view;
        this.userManager = userManager;
        view.setPresenter(this);
    }

    @Override
    public void logIn(SignInRequest signInRequest) {
        // Clearing first keeps an old error off the screen while the new attempt runs.
        view.resetDisplayedError();
        view.showLoadingIndicator(true);
        userManager.signIn(signInRequest.getEmail(), signInRequest.getPassword(), new GSUserManager.UserCallback() {
            @Override
            public void onSuccess() {
                if (view.isActive()) {
                    view.showLoadingIndicator(false);
                    view.showSignInSuccess();
                }
            }

            @Override
            public void onError(UserError error, int httpCode) {
                // A view that is no longer active gets nothing, and its loading indicator is left
                // as it was.
                if (!view.isActive()) {
                    return;
                }
                view.showLoadingIndicator(false);
                // Only AUTHENTICATION_ERROR counts as wrong credentials; any other error shows its
                // HTTP code, for example 500, in the generic message.
                if (error == UserError.AUTHENTICATION_ERROR) {
                    view.showSignInError();
                } else {
                    view.showUnexpectedError(httpCode);
                }
            }
        });
    }

    @Override
    public void resetPassword(String email) {
        // Unlike logIn, this sets no loading indicator and resets no error, and every failure
        // shows the same reset error.
        userManager.resetPassword(email, new GSUserManager.UserCallback() {
            @Override
            public void onSuccess() {
                if (view.isActive()) {
                    view.showResetPasswordSuccess();
                }
            }

            @Override
            public void onError(UserError error, int httpCode) {
                if (view.isActive()) {
                    view.showResetPasswordError();
                }
            }
        });
    }
}
