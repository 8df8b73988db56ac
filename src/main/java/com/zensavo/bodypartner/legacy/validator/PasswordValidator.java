/*
 * Tests a password in two separate steps: one against a length minimum of eight, and one against a
 * pattern that allows only letters, digits and @#$% with at least eight characters.
 */
package com.zensavo.bodypartner.legacy.validator;

import java.util.regex.Pattern;

public class PasswordValidator {
    private static final int PASSWORD_LENGTH_MINIMUM = 8;
    private static final String PASSWORD_PATTERN = "[a-zA-Z0-9@#$%]{8,}";
    private Pattern pattern;

    public PasswordValidator() {
        pattern = Pattern.compile(PASSWORD_PATTERN);
    }

    public boolean checkFormat(final String password) {

        // matches() needs the whole string to fit the pattern, so a single space anywhere fails.
        return pattern.matcher(password).matches();

    }

    public boolean checkLength(String password) {
        return password.length() >= PASSWORD_LENGTH_MINIMUM;
    }

}
