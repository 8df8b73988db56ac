package com.zensavo.modnavigation.bean;

import java.util.List;

/**
 * The navigation paths of one module's screens.
 */
public interface NavigationDictionary {

    List<NavigationPath> getNavigationPaths();
}
