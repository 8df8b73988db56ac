/*
 * Wraps one PreferenceObject and looks up a preference by key, then a parameter by key inside it,
 * taking the first match each time. Reads return null for anything missing. Writes go through
 * obtainParameter, which first adds any missing preference and parameter to the object's own lists
 * and then sets the value, so the object is changed in place.
 */
package com.zensavo.mod.user.helpers.net;

import com.zensavo.mod.user.beans.PreferenceObject;
import com.zensavo.mod.user.data.model.Preference;
import com.zensavo.mod.user.data.model.PreferenceParameter;

/**
 * Reads and writes the parameters of a user's preferences in place. Setting a value creates the
 * preference and the parameter when the user has none yet.
 */
public class PreferenceHelper {

    private final PreferenceObject preferenceObject;

    private PreferenceHelper(PreferenceObject preferenceObject) {
        this.preferenceObject = preferenceObject;
    }

    public static PreferenceHelper load(PreferenceObject preferenceObject) {
        return new PreferenceHelper(preferenceObject);
    }

    /**
     * Null when the user has no such preference or parameter.
     */
    public PreferenceParameter getUserPreferenceParameter(String preferenceKey, String parameterKey) {
        Preference preference = findPreference(preferenceKey);
        return preference != null ? findParameter(preference, parameterKey) : null;
    }

    public void setStringValue(String preferenceKey, String parameterKey, String value) {
        obtainParameter(preferenceKey, parameterKey).setStringValue(value);
    }

    public void setNumericValue(String preferenceKey, String parameterKey, double value) {
        obtainParameter(preferenceKey, parameterKey).setNumericValue(value);
    }

    private Preference findPreference(String preferenceKey) {
        // A null preference list counts as no preferences.
        if (preferenceObject.getPreferences() != null) {
            for (Preference preference : preferenceObject.getPreferences()) {
                if (preferenceKey.equals(preference.getKey())) {
                    return preference;
                }
            }
        }
        return null;
    }

    private static PreferenceParameter findParameter(Preference preference, String parameterKey) {
        // Unlike findPreference, this assumes the preference's parameter list is not null.
        for (PreferenceParameter parameter : preference.getParameters()) {
            if (parameterKey.equals(parameter.getKey())) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * For example, setting ("diet", "type") on an object with no "diet" preference adds a new
     * "diet" preference, then a new "type" parameter inside it, and returns that parameter. A
     * second call finds both and adds nothing.
     */
    private PreferenceParameter obtainParameter(String preferenceKey, String parameterKey) {
        Preference preference = findPreference(preferenceKey);
        if (preference == null) {
            preference = new Preference(preferenceKey);
            preferenceObject.getPreferences().add(preference);
        }
        PreferenceParameter parameter = findParameter(preference, parameterKey);
        if (parameter == null) {
            parameter = new PreferenceParameter(parameterKey);
            preference.getParameters().add(parameter);
        }
        return parameter;
    }
}
