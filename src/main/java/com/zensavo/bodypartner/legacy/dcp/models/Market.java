/*
 * Holds one market's configuration as mapped from JSON by Gson, with each field bound to the
 * snake_case key in its SerializedName annotation. It carries languages, display and Bluetooth
 * timing values, upgrade flags, default user size and units, video links per language and a
 * feedback address. The class only stores and returns values; Setting holds a list of these under
 * the markets key.
 */
package com.zensavo.bodypartner.legacy.dcp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only the implicit no-argument constructor, so Gson creates instances through it and the
 * field initialisers run.
 */
public class Market {

    //===============================================================
    // BEAN VARIABLES
    //===============================================================

    @SerializedName("name")
    private String name;
    /**
     * Stays null when the JSON has no available_lang key, since Gson leaves absent fields at their
     * initial value.
     */
    @SerializedName("available_lang")
    private List<String> availableLang = null;
    @SerializedName("default_lang")
    private String defaultLang;
    /**
     * Gson leaves int fields absent from the JSON at 0 and boolean fields at false, so a missing
     * timing key reads as 0 here and in the similar fields below.
     */
    @SerializedName("measuring_help_waiting_time")
    private int measuringHelpWaitingTime;
    @SerializedName("on_boarding_measuring_help_slideshow_time_frame")
    private int onBoardingMeasuringHelpSlideshowTimeFrame;
    @SerializedName("pairing_validation_display_time")
    private int pairingValidationDisplayTime;
    @SerializedName("ble_timeout")
    private int bleTimeout;
    @SerializedName("pairing_scan_max_time")
    private int pairingScanMaxTime;
    @SerializedName("ble_scan_interval")
    private int bleScanInterval;
    /**
     * The field name differs from its key: JSON splash_screen_display_time fills
     * splashScreenDuration, and the accessors follow the field name.
     */
    @SerializedName("splash_screen_display_time")
    private int splashScreenDuration;
    /**
     * Both upgrade flags are read separately and default to false when absent; nothing in this
     * class relates one to the other.
     */
    @SerializedName("should_upgrade")
    private boolean shouldUpgrade;
    @SerializedName("must_upgrade")
    private boolean mustUpgrade;
    @SerializedName("default_user_size")
    private int defaultUserSize;
    @SerializedName("default_height_unit")
    private String defaultHeightUnit;
    @SerializedName("default_weight_unit")
    private String defaultWeightUnit;
    /**
     * Another renamed field: profile_auto_selection_time fills autoSelectionProfileTime.
     */
    @SerializedName("profile_auto_selection_time")
    private int autoSelectionProfileTime;
    @SerializedName("snack_bar_display_time")
    private int snackBarDisplayTime;
    /**
     * Filled from the videos_links array, with each element mapped to a VideoLinks object.
     */
    @SerializedName("videos_links")
    private List<VideoLinks> mVideoLinks;
    @SerializedName("feedback_email")
    private String feedbackEmail;


    //===============================================================
    // GETTERS AND SETTERS
    //===============================================================

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShouldUpgrade() {
        return shouldUpgrade;
    }

    public void setShouldUpgrade(boolean shouldUpgrade) {
        this.shouldUpgrade = shouldUpgrade;
    }

    public boolean isMustUpgrade() {
        return mustUpgrade;
    }

    public void setMustUpgrade(boolean mustUpgrade) {
        this.mustUpgrade = mustUpgrade;
    }


    /**
     * Unlike getVideoLinks, this returns null when the key was absent.
     */
    public List<String> getAvailableLang() {
        return availableLang;
    }

    public void setAvailableLang(List<String> availableLang) {
        this.availableLang = availableLang;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        this.defaultLang = defaultLang;
    }

    public int getMeasuringHelpWaitingTime() {
        return measuringHelpWaitingTime;
    }

    public void setMeasuringHelpWaitingTime(int measuringHelpWaitingTime) {
        this.measuringHelpWaitingTime = measuringHelpWaitingTime;
    }

    public int getOnBoardingMeasuringHelpSlideshowTimeFrame() {
        return onBoardingMeasuringHelpSlideshowTimeFrame;
    }

    public void setOnBoardingMeasuringHelpSlideshowTimeFrame(int onBoardingMeasuringHelpSlideshowTimeFrame) {
        this.onBoardingMeasuringHelpSlideshowTimeFrame = onBoardingMeasuringHelpSlideshowTimeFrame;
    }

    public int getPairingValidationDisplayTime() {
        return pairingValidationDisplayTime;
    }

    public void setPairingValidationDisplayTime(int pairingValidationDisplayTime) {
        this.pairingValidationDisplayTime = pairingValidationDisplayTime;
    }

    public int getBleTimeout() {
        return bleTimeout;
    }

    public void setBleTimeout(int bleTimeout) {
        this.bleTimeout = bleTimeout;
    }

    public int getPairingScanMaxTime() {
        return pairingScanMaxTime;
    }

    public void setPairingScanMaxTime(int pairingScanMaxTime) {
        this.pairingScanMaxTime = pairingScanMaxTime;
    }

    public int getBleScanInterval() {
        return bleScanInterval;
    }

    public void setBleScanInterval(int bleScanInterval) {
        this.bleScanInterval = bleScanInterval;
    }

    public int getSplashScreenDuration() {
        return splashScreenDuration;
    }

    public void setSplashScreenDuration(int splashScreenDuration) {
        this.splashScreenDuration = splashScreenDuration;
    }

    public int getDefaultUserSize() {
        return defaultUserSize;
    }

    public void setDefaultUserSize(int defaultUserSize) {
        this.defaultUserSize = defaultUserSize;
    }

    public String getDefaultHeightUnit() {
        return defaultHeightUnit;
    }

    public void setDefaultHeightUnit(String defaultHeightUnit) {
        this.defaultHeightUnit = defaultHeightUnit;
    }

    /**
     * Unit strings are stored as given; no check against a fixed set happens here.
     */
    public String getDefaultWeightUnit() {
        return defaultWeightUnit;
    }

    public void setDefaultWeightUnit(String defaultWeightUnit) {
        this.defaultWeightUnit = defaultWeightUnit;
    }

    public int getAutoSelectionProfileTime() {
        return autoSelectionProfileTime;
    }

    public void setAutoSelectionProfileTime(int autoSelectionProfileTime) {
        this.autoSelectionProfileTime = autoSelectionProfileTime;
    }

    public int getSnackBarDisplayTime() {
        return snackBarDisplayTime;
    }

    public void setSnackBarDisplayTime(int snackBarDisplayTime) {
        this.snackBarDisplayTime = snackBarDisplayTime;
    }

    public List<VideoLinks> getVideoLinks() {
        // Never returns null. An absent list yields a fresh empty list, so items added to that
        // returned list are not kept in the market.
        return mVideoLinks == null ? new ArrayList<>() : mVideoLinks;
    }

    /**
     * Accepts null, which getVideoLinks then turns into an empty list.
     */
    public void setVideoLinks(List<VideoLinks> videoLinks) {
        mVideoLinks = videoLinks;
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

}
