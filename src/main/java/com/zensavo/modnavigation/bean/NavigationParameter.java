/*
 * Holds one named extra, boolean or string, and writes it into an intent through the putExtra
 * overload of its type.
 */
package com.zensavo.modnavigation.bean;

import android.content.Intent;

/**
 * An extra handed to the screen navigated to.
 */
public class NavigationParameter {

    private final String key;
    private final Object value;

    public NavigationParameter(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    public NavigationParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void putIn(Intent intent) {
        // Only the two constructors set value, so anything that is not a Boolean is a String.
        if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else {
            intent.putExtra(key, (String) value);
        }
    }
}
