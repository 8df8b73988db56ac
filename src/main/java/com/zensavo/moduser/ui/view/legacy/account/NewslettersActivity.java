/*
 * Shows and edits the newsletter switch of the loaded profile, stored as a string preference
 * parameter under the newsletters preference, then sends the profile back through the base
 * screen's save.
 */
package com.zensavo.moduser.ui.view.legacy.account;

import android.widget.CompoundButton;

import com.zensavo.mod.user.data.model.PreferenceParameter;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.helpers.net.PreferenceHelper;
import com.zensavo.moduser.ui.R;

/**
 * The account's newsletter subscription, kept as a preference of the profile and saved on the
 * server.
 */
public class NewslettersActivity extends AccountActivity {

    public static final String PREFERENCE_NEWSLETTERS = "NEWSLETTERS";
    public static final String PARAMETER_SUBSCRIBED = "NL_SUBSCRIBED";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_newsletters;
    }

    @Override
    protected void showProfile(Profile profile) {
        CompoundButton subscribed = findViewById(R.id.sw_account_newsletters);
        PreferenceParameter parameter = PreferenceHelper.load(profile).getUserPreferenceParameter(PREFERENCE_NEWSLETTERS, PARAMETER_SUBSCRIBED);
        // A missing parameter shows as unsubscribed, and parseBoolean turns any text other than
        // "true" (case aside) into false.
        subscribed.setChecked(parameter != null && Boolean.parseBoolean(parameter.getStringValue()));
        findViewById(R.id.bt_account_save).setOnClickListener(v -> {
            // The value is written as "true" or "false" into the same profile object the screen
            // was given, before saveProfile sends it.
            PreferenceHelper.load(profile).setStringValue(PREFERENCE_NEWSLETTERS, PARAMETER_SUBSCRIBED, String.valueOf(subscribed.isChecked()));
            saveProfile(profile);
        });
    }
}
