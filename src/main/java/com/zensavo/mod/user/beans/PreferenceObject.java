package com.zensavo.mod.user.beans;

import com.zensavo.mod.user.data.model.Preference;

import java.util.List;

/**
 * Anything that carries DCP preferences (the profile, its DCP form and the household members);
 * PreferenceHelper reads and writes them.
 */
public interface PreferenceObject {
    List<Preference> getPreferences();
}
