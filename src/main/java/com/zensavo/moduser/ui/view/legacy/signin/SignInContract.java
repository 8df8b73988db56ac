/*
 * Defines the view the presenter drives (loading, success and error displays) and the presenter
 * the view calls; the view reports isActive so that late results can be dropped.
 */
package com.zensavo.moduser.ui.view.legacy.signin;

/**
 * Sign-in with e-mail and password, and the request of a new password.
 */
public interface SignInContract {

    interface View {
        void showLoadingIndicator(boolean active);

        void showSignInSuccess();

        void showSignInError();

        void showResetPasswordSuccess();

        void showResetPasswordError();

        void resetDisplayedError();

        void showUnexpectedError(int code);

        void setPresenter(Presenter presenter);

        boolean isActive();
    }

    interface Presenter {
        void logIn(SignInRequest signInRequest);

        void resetPassword(String email);
    }
}
