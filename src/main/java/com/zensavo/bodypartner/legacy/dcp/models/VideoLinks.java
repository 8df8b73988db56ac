/*
 * Gson-mapped entry that pairs a language code from the lang key with a YoutubeVideoLinks object
 * from youtube_links; Market exposes a list of these through getVideoLinks.
 */
package com.zensavo.bodypartner.legacy.dcp.models;

import com.google.gson.annotations.SerializedName;

public class VideoLinks {

    //===============================================================
    // BEAN VARIABLES
    //===============================================================

    @SerializedName("lang")
    private String mLang;
    /**
     * Stays null when the JSON entry has no youtube_links key, and getYoutubeVideoLinks then
     * returns null.
     */
    @SerializedName("youtube_links")
    private YoutubeVideoLinks mYoutubeVideoLinks;




    //===============================================================
    // GETTERS AND SETTERS
    //===============================================================

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public YoutubeVideoLinks getYoutubeVideoLinks() {
        return mYoutubeVideoLinks;
    }

    public void setYoutubeVideoLinks(YoutubeVideoLinks youtubeVideoLinks) {
        mYoutubeVideoLinks = youtubeVideoLinks;
    }

}
