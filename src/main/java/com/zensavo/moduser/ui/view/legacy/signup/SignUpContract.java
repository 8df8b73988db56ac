package com.zensavo.moduser.ui.view.legacy.signup;

/**
 * Creation of an account with a name, an e-mail and a password.
 */
public interface SignUpContract {

    interface View {
        void showLoadingIndicator(boolean active);

        void showSignUpSuccess();

        void showUserAlreadyExists();

        void showUnexpectedError(int code);

        boolean isActive();
    }

    interface Presenter {
        void signUp(String firstName, String lastName, String email, String password);
    }
}
