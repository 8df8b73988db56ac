/*
 * Turns on the form's loading state and calls the user manager's signUp with the four fields.
 * While the fragment is still added, it then turns loading off and reports success, an existing
 * account or the HTTP code.
 */
package com.zensavo.moduser.ui.view.legacy.signup;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.data.error.UserError;

/**
 * Creates the account through the user module, which signs it in, and tells the form how it went.
 */
public class SignUpPresenter implements SignUpContract.Presenter {

    private final SignUpFragment view;
    private final GSUserManager userManager;

    public SignUpPresenter(SignUpFragment view, GSUserManager userManager) {
        this.view = view;
        this.userManager = userManager;
    }

    @Override
    public void signUp(String firstName, String lastName, String email, String password) {
        view.showLoadingIndicator(true);
        // The manager takes the e-mail and password first and the names after, unlike the order in
        // which signUp receives them.
        userManager.signUp(email, password, firstName, lastName, new GSUserManager.UserCallback() {
            @Override
            public void onSuccess() {
                if (view.isActive()) {
                    view.showLoadingIndicator(false);
                    view.showSignUpSuccess();
                }
            }

            @Override
            public void onError(UserError error, int httpCode) {
                if (!view.isActive()) {
                    return;
                }
                view.showLoadingIndicator(false);
                // Only USER_ALREADY_EXISTS gets its own message; every other error falls back to
                // the generic one with its code.
                if (error == UserError.USER_ALREADY_EXISTS) {
                    view.showUserAlreadyExists();
                } else {
                    view.showUnexpectedError(httpCode);
                }
            }
        });
    }
}
