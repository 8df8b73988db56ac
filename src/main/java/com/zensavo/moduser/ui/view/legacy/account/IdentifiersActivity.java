/*
 * Shows the e-mail of the profile that the base account screen loads, in a plain text view; it
 * offers no save, so it never calls saveProfile.
 */
package com.zensavo.moduser.ui.view.legacy.account;

import android.widget.TextView;

import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.moduser.ui.R;

/**
 * The account's connection identifier: the e-mail it signs in with.
 */
public class IdentifiersActivity extends AccountActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_identifiers;
    }

    @Override
    protected void showProfile(Profile profile) {
        ((TextView) findViewById(R.id.tv_account_email)).setText(profile.getEmail());
    }
}
