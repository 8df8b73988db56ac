package com.zensavo.bodypartner.base;

/**
 * Base interface that any class that wants to act as a View in the MVP pattern must implement.
 */

public interface BaseView<T> {

    // Whether or not this view is still interactive
    boolean isActive();

    /**
     * The Discover presenter calls this from its own constructor, so the view holds it before any
     * other presenter call.
     */
    void setPresenter(T presenter);
}
