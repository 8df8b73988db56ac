/*
 * Gives dialogs a toolbar whose navigation button calls onNavigationButtonClick, which dismisses
 * by default, with a close icon first and a back arrow that subclasses can switch to.
 */
package com.zensavo.moduser.ui.view.legacy.base;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

/**
 * The module's dialogs: a toolbar whose button closes the dialog or goes back.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected void setupToolbar(Toolbar toolbar) {
        // Calling through the overridable method lets subclasses change the button's action
        // without setting a new listener.
        toolbar.setNavigationOnClickListener(view -> onNavigationButtonClick());
        setToolbarCloseButton(toolbar);
    }

    protected void setToolbarCloseButton(Toolbar toolbar) {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_clear_material);
    }

    protected void resetToolbarBackButton(Toolbar toolbar) {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    /**
     * Closes the dialog.
     */
    protected void onNavigationButtonClick() {
        dismiss();
    }
}
