/*
 * Callback the hosting activity gets when the native YouTube player fails to initialize.
 */
package com.zensavo.bodypartner.legacy.fragments.youtube;

public interface OnNativeYoutubePlayerFail {

    void onYoutubePlayerInitializationFail();
}
