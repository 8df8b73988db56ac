package com.zensavo.mod.user.wrapper;

import androidx.fragment.app.Fragment;

/**
 * The app's terms of use, shown from the sign-up form.
 */
public interface UserTermsOfUseWrapper {
    Fragment getTermsOfUseFragment();

    int getFragmentTitleId();
}
