/*
 * Plugs this app into the shared user navigator by handing the navigation manager and the lazily
 * resolved user manager to the parent, and always returns null for the terms-of-use wrapper.
 */
package com.zensavo.bodypartner.application.navigators;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.wrapper.UserTermsOfUseWrapper;
import com.zensavo.modnavigation.service.NavigationManager;
import com.zensavo.moduser.ui.navigation.AbsUserNavigator;

import kotlin.Lazy;

public class BodyAppUserNavigator extends AbsUserNavigator {
    public BodyAppUserNavigator(NavigationManager navigationManager, Lazy<GSUserManager> gsUserManagerLazy) {
        super(navigationManager, gsUserManagerLazy);
    }

    @Override
    public UserTermsOfUseWrapper getTermsOfUseWrapper() {
        return null;
    }
}
