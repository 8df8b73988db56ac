package com.zensavo.moduser.ui.view.legacy.account;

import android.os.Bundle;

import com.google.android.material.snackbar.Snackbar;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.moduser.ui.R;
import com.zensavo.moduser.ui.view.WidgetUtils;
import com.zensavo.moduser.ui.view.legacy.base.BaseActivity;

/**
 * The account screens the app opens from its settings (identifiers, personal information,
 * newsletters): each shows the authenticated profile of the user API, and those that edit it send
 * it back, closing once the server has it.
 */
public abstract class AccountActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    protected abstract int getLayoutId();

    protected abstract void showProfile(Profile profile);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar(findViewById(R.id.tb_account));
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                showProfile(profile);
            }

            @Override
            public void onProfileLoadedError(UserError error, int httpCode) {
                showError(httpCode);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    protected void saveProfile(Profile profile) {
        GSUserManager.getInstance().updateProfile(profile, new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                finish();
            }

            @Override
            public void onProfileLoadedError(UserError error, int httpCode) {
                // The edits made to the cached profile are dropped: it is read again next time.
                GSUserManager.getInstance().invalidateProfileCache();
                showError(httpCode);
            }
        });
    }

    private void showError(int httpCode) {
        WidgetUtils.createSnackbar(findViewById(android.R.id.content), getString(R.string.user_error_generic, httpCode), Snackbar.LENGTH_LONG)
                .show();
    }
}
