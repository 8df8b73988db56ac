package com.zensavo.bodypartner.legacy.listeners;

import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;

/**
 * What the coaching web view asks of the fragment that hosts it.
 */
public interface LightCoachingFragmentInterface {

    CustomDialogFragment showHttpDialog();

    CustomDialogFragment showConnexionDialog();

    void popFragment();
}
