package com.zensavo.bodypartner.base;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BasePresenter {

    /**
     * Called by the view to begin the presenter's work; the Discover presenter's version does
     * nothing.
     */
    void start();

}
