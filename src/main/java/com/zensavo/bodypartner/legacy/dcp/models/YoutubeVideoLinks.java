/*
 * Holds a set of YouTube video ids read from a JSON object by Gson, one string per key named in
 * each @SerializedName annotation, with a plain getter and setter for each. Gson fills the fields
 * directly by reflection, so parsing does not use the setters. A key absent from the JSON leaves
 * its field null.
 */
package com.zensavo.bodypartner.legacy.dcp.models;

import com.google.gson.annotations.SerializedName;

public class YoutubeVideoLinks {

    /**
     * The annotation string, not the field name, is the JSON key matched during parsing. Renaming
     * the field is harmless, but changing the string breaks the mapping to the incoming JSON.
     */
    @SerializedName("youtube_video_id_discover")
    private String mYoutubeVideoIdDiscover;
    /**
     * The BFA and DTM suffixes are part of the JSON keys themselves, so they must match exactly,
     * including case.
     */
    @SerializedName("youtube_video_id_pairing_BFA")
    private String mYoutubeVideoIdPairingBFA;
    @SerializedName("youtube_video_id_pairing_DTM")
    private String mYoutubeVideoIdPairingDTM;
    /**
     * The keys from help_weight through help_waist form a group of help-video ids. Each is
     * independent and may be null on its own.
     */
    @SerializedName("youtube_video_id_help_weight")
    private String  mYoutubeVideoIdHelpWeight;
    @SerializedName("youtube_video_id_help_arm")
    private String mYoutubeVideoIdHelpArm;
    @SerializedName("youtube_video_id_help_calf")
    private String mYoutubeVideoIdHelpCalf;
    @SerializedName("youtube_video_id_help_chest")
    private String mYoutubeVideoIdHelpChest;
    @SerializedName("youtube_video_id_help_hip")
    private String mYoutubeVideoIdHelpHip;
    @SerializedName("youtube_video_id_help_thigh")
    private String mYoutubeVideoIdHelpThigh;
    @SerializedName("youtube_video_id_help_waist")
    private String mYoutubeVideoIdHelpWaist;
    /**
     * Fields carry an m prefix while the accessors drop it. Gson binds by the annotation, so the
     * prefix plays no part in parsing.
     */
    @SerializedName("youtube_video_id_google_fit")
    private String mYoutubeVideoIdGoogleFit;




    /**
     * Getters return the stored value as is, so a key missing from the JSON comes back as null
     * rather than an empty string.
     */
    public String getYoutubeVideoIdDiscover() {
        return mYoutubeVideoIdDiscover;
    }

    /**
     * Setters overwrite the value without checking it, so null or an empty string is accepted.
     */
    public void setYoutubeVideoIdDiscover(String youtubeVideoIdDiscover) {
        this.mYoutubeVideoIdDiscover = youtubeVideoIdDiscover;
    }

    public String getYoutubeVideoIdPairingBFA() {
        return mYoutubeVideoIdPairingBFA;
    }

    public void setYoutubeVideoIdPairingBFA(String youtubeVideoIdPairingBFA) {
        this.mYoutubeVideoIdPairingBFA = youtubeVideoIdPairingBFA;
    }

    public String getYoutubeVideoIdPairingDTM() {
        return mYoutubeVideoIdPairingDTM;
    }

    public void setYoutubeVideoIdPairingDTM(String youtubeVideoIdPairingDTM) {
        this.mYoutubeVideoIdPairingDTM = youtubeVideoIdPairingDTM;
    }

    public String getYoutubeVideoIdHelpWeight() {
        return mYoutubeVideoIdHelpWeight;
    }

    public void setYoutubeVideoIdHelpWeight(String youtubeVideoIdHelpWeight) {
        this.mYoutubeVideoIdHelpWeight = youtubeVideoIdHelpWeight;
    }

    public String getYoutubeVideoIdHelpArm() {
        return mYoutubeVideoIdHelpArm;
    }

    public void setYoutubeVideoIdHelpArm(String youtubeVideoIdHelpArm) {
        this.mYoutubeVideoIdHelpArm = youtubeVideoIdHelpArm;
    }

    public String getYoutubeVideoIdHelpCalf() {
        return mYoutubeVideoIdHelpCalf;
    }

    public void setYoutubeVideoIdHelpCalf(String youtubeVideoIdHelpCalf) {
        this.mYoutubeVideoIdHelpCalf = youtubeVideoIdHelpCalf;
    }

    public String getYoutubeVideoIdHelpChest() {
        return mYoutubeVideoIdHelpChest;
    }

    public void setYoutubeVideoIdHelpChest(String youtubeVideoIdHelpChest) {
        this.mYoutubeVideoIdHelpChest = youtubeVideoIdHelpChest;
    }

    public String getYoutubeVideoIdHelpHip() {
        return mYoutubeVideoIdHelpHip;
    }

    public void setYoutubeVideoIdHelpHip(String youtubeVideoIdHelpHip) {
        this.mYoutubeVideoIdHelpHip = youtubeVideoIdHelpHip;
    }

    public String getYoutubeVideoIdHelpThigh() {
        return mYoutubeVideoIdHelpThigh;
    }

    public void setYoutubeVideoIdHelpThigh(String youtubeVideoIdHelpThigh) {
        this.mYoutubeVideoIdHelpThigh = youtubeVideoIdHelpThigh;
    }

    public String getYoutubeVideoIdHelpWaist() {
        return mYoutubeVideoIdHelpWaist;
    }

    public void setYoutubeVideoIdHelpWaist(String youtubeVideoIdHelpWaist) {
        this.mYoutubeVideoIdHelpWaist = youtubeVideoIdHelpWaist;
    }

    public String getYoutubeVideoIdGoogleFit() {
        return mYoutubeVideoIdGoogleFit;
    }

    public void setYoutubeVideoIdGoogleFit(String youtubeVideoIdGoogleFit) {
        this.mYoutubeVideoIdGoogleFit = youtubeVideoIdGoogleFit;
    }



}
