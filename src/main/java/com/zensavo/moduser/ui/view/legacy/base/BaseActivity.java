/*
 * Applies the theme from the user module's configuration before the activity is created, and gives
 * subclasses a toolbar set as action bar whose up button starts as a close icon and can switch to
 * the default back arrow.
 */
package com.zensavo.moduser.ui.view.legacy.base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zensavo.mod.user.api.GSUserManager;

/**
 * The module's screens: in the theme the app gives the module, with a toolbar whose button closes
 * the screen or goes back.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate inflates any view; a theme id of 0, or a
        // user manager that is not initialized, leaves the theme declared in the manifest.
        if (GSUserManager.isInitialized() && GSUserManager.getInstance().getModuleConfiguration().getActivityTheme() != 0) {
            setTheme(GSUserManager.getInstance().getModuleConfiguration().getActivityTheme());
        }
        super.onCreate(savedInstanceState);
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setToolbarCloseButton();
    }

    protected void setToolbarCloseButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(androidx.appcompat.R.drawable.abc_ic_clear_material);
        }
    }

    protected void resetToolbarBackButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Passing null restores the theme's default up indicator.
            actionBar.setHomeAsUpIndicator(null);
        }
    }
}
