/*
 * Stand-in for daimajia's SwipeLayout (com.daimajia.swipelayout:library, served only against the old support
 * library): what a swipe adapter offers.
 */
package com.daimajia.swipe.interfaces;

public interface SwipeItemMangerInterface {
    void closeAllItems();
}
