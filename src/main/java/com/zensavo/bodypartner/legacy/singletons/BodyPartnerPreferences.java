package com.zensavo.bodypartner.legacy.singletons;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.dashboard.DashboardOrderUtils;
import com.zensavo.mod.user.api.GSUserManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Singleton class handling the app {@link SharedPreferences}.
 *
 * This is an encapsulation class so that when a preference is fetched or changed there
 * is no need to instantiate {@link SharedPreferences} and {@link android.content.SharedPreferences.Editor}.
 */
public class BodyPartnerPreferences {

    /**
     * Name of the preferences file on the device; changing it starts from an empty file and every
     * stored value falls back to its default.
     */
    private static final String PREFERENCE_FILE_KEY = "com.zensavo.silhouette.silhouette_preferences";

    private static BodyPartnerPreferences sInstance;
    /**
     * Despite the "s" prefix these are instance fields, set once in the constructor and used by
     * every getter and setter.
     */
    private SharedPreferences sSharedPref;
    private SharedPreferences.Editor sEditor;
    /**
     * Joins the dashboard tile values into a single string; a tile string value must never contain
     * this character, or reading the order back splits it wrongly.
     */
    private static final char SEPARATOR = ',';

    /**
     * No parameter constructor <i>(in order to prevent direct instantiation)</i>.
     */
    private BodyPartnerPreferences() {
        // Get access to the application context global declared in BodyPartnerApp
        sSharedPref = BodyPartnerApp.bodyPartnerAppContext.
                getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        // One Editor is kept for the whole instance and every setter calls commit() on it, so each
        // commit also writes any edit left pending on this editor by another method. Each commit
        // runs synchronously on the calling thread.
        sEditor = sSharedPref.edit();
    }

    // --------------------------------------------------------------------------------------------
    // Singleton stuffs

    public static BodyPartnerPreferences getInstance() {
        // The instance is built on the first call in the process, so the reset below runs at most
        // once per process, and after 255 is stored it never runs again unless the stored version
        // code is cleared or changed.
        if (sInstance == null) {
            sInstance = new BodyPartnerPreferences();

            // Reset the upgrade flags once when the stored version code differs from 255
            if (sInstance.getLastVersionCode() != 255) {
                // Both flags are reset before the version code is written, so if the process stops
                // between these commits the check still sees a code other than 255 next time and
                // runs the reset again.
                sInstance.setSettingsShouldUpgrade(false);
                sInstance.setSettingsMustUpgrade(false);
                // Set the version code so we know that we already done this reset
                sInstance.setLastVersionCode(255);
            }
        }
        return sInstance;
    }

    // --------------------------------------------------------------------------------------------

    public static final int NO_ACCOUNT_LOGGED = -1;

    /**
     * These key strings are the names already stored on devices; renaming one makes its stored
     * value read as the default.
     */
    private static final String KEY_FIRST_LAUNCH = "is_first_launch";
    private static final String KEY_LAST_VERSION_CODE = "last_version_code";
    private static final String KEY_EMAIL_LIST = "email_list";
    private static final String KEY_LAST_ACCOUNT_ID_LOGGED = "last_account_id_logged";
    private static final String KEY_LAST_DCP_HTML_CONTENT_SYNC_TIMESTAMP = "last_dcp_html_content_sync_timestamp";
    private static final String KEY_USER_ID_BOUND_WITH_GOOGLE_FIT = "functional_user_id_bound_with_google_fit";
    /**
     * Older key that held the id as an int; it is read as a fallback and removed on reset, never written.
     */
    private static final String KEY_OLD_USER_ID_BOUND_WITH_GOOGLE_FIT = "user_id_bound_with_google_fit";
    private static final String KEY_DASHBOARD_FRAGMENTS_ORDER = "dashboard_fragments_order";

    private static final String KEY_SETTINGS_FEEDBACK_EMAIL = "feedback_email";
    private static final String KEY_SETTINGS_SHOULD_UPGRADE = "settings_should_upgrade";
    private static final String KEY_SETTINGS_MUST_UPGRADE = "settings_must_upgrade";
    private static final String KEY_SETTINGS_MARKET_NAME = "settings_market_name";
    private static final String KEY_SETTINGS_LANG = "settings_lang";
    private static final String KEY_SETTINGS_CLIENT_ID = "settings_client_id";
    private static final String KEY_SETTINGS_MEASURING_HELP_WAITING_TIME =
            "settings_measuring_help_waiting_time";
    private static final String KEY_SETTINGS_ON_BOARDING_MEASURING_HELP_SLIDESHOW_TIME_FRAME =
            "settings_on_boarding_measuring_help_slideshow_time_frame";
    private static final String KEY_SETTINGS_PAIRING_VALIDATION_DISPLAY_TIME =
            "settings_pairing_validation_display_time";
    private static final String KEY_SETTINGS_BLE_TIMEOUT = "settings_ble_timeout";
    private static final String KEY_SETTINGS_PAIRING_SCAN_MAX_TIME = "settings_pairing_scan_max_time";
    private static final String KEY_SETTINGS_BLE_SCAN_INTERVAL = "settings_ble_scan_interval";
    private static final String KEY_SETTINGS_SPLASH_SCREEN_DISPLAY_TIME =
            "settings_splash_screen_display_time";
    private static final String KEY_SETTINGS_DEFAULT_USER_SIZE = "settings_default_user_size";
    private static final String KEY_SETTINGS_DEFAULT_HEIGHT_UNIT = "settings_default_height_unit";
    private static final String KEY_SETTINGS_DEFAULT_WEIGHT_UNIT = "settings_default_weight_unit";
    private static final String KEY_SETTINGS_AUTO_SELECTION_PROFILE_TIME =
            "profile_auto_selection_time";
    private static final String KEY_SETTINGS_SNACK_BAR_DISPLAY_TIME = "snack_bar_display_time";

    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_DISCOVER = "youtube_video_id_discover";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_PAIRING_BFA =
            "youtube_video_id_pairing_BFA";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_PAIRING_DTM =
            "youtube_video_id_pairing_DTM";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_WEIGHT =
            "youtube_video_id_help_weight";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_ARM = "youtube_video_id_help_arm";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_CALF = "youtube_video_id_help_calf";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_CHEST =
            "youtube_video_id_help_chest";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_HIP = "youtube_video_id_help_hip";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_THIGH =
            "youtube_video_id_help_thigh";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_WAIST =
            "youtube_video_id_help_waist";
    private static final String KEY_SETTINGS_YOUTUBE_VIDEO_ID_GOOGLE_FIT =
            "youtube_video_id_google_fit";

    public static final String NO_USER_ID_BOUND = "-1";

    private static final boolean DEFAULT_VALUE_SHOULD_UPGRADE = false;
    private static final boolean DEFAULT_VALUE_MUST_UPGRADE = false;
    /**
     * Computed once when the class loads from the default locale at that time, so a country of
     * "FR" gives "GS_FR", and a later change of locale does not change this default.
     */
    private static final String DEFAULT_VALUE_MARKET_NAME = "GS_" + Locale.getDefault().getCountry();
    /**
     * Also taken once at class load, so the default language follows the locale of the device when
     * the process started.
     */
    private static final String DEFAULT_VALUE_LANG = Locale.getDefault().getLanguage();
    /**
     * Stored in seconds as a string, the same format setLastDcpHtmlContentSyncTimestamp writes.
     */
    private static final String DEFAULT_VALUE_LAST_DCP_HTML_CONTENT_SYNC_TIMESTAMP = "0";
    private static final int DEFAULT_VALUE_MEASURING_HELP_WAITING_TIME = 2000;
    private static final int DEFAULT_VALUE_ON_BOARDING_MEASURING_HELP_SLIDESHOW_TIME_FRAME = 700;
    private static final int DEFAULT_VALUE_PAIRING_VALIDATION_DISPLAY_TIME = 5000;
    private static final int DEFAULT_VALUE_BLE_TIMEOUT = 5000;
    private static final int DEFAULT_VALUE_PAIRING_SCAN_MAX_TIME = 60000;
    /**
     * 3 * 60 * 1000 = 180000 ms.
     */
    private static final int DEFAULT_VALUE_BLE_SCAN_INTERVAL = 3 * 60 * 1000; // 3min
    private static final int DEFAULT_VALUE_SPLASH_SCREEN_DISPLAY_TIME = 1000;
    private static final int DEFAULT_VALUE_DEFAULT_USER_SIZE = 170;
    /**
     * Unit codes are kept as the strings stored in preferences, and the "ToInt" getters map them
     * to indexes.
     */
    private static final String DEFAULT_VALUE_DEFAULT_HEIGHT_UNIT = "UNIT_57";
    private static final String DEFAULT_VALUE_DEFAULT_WEIGHT_UNIT = "UNIT_56";
    private static final int DEFAULT_VALUE_LAST_VERSION_CODE = 0;
    private static final int DEFAULT_VALUE_AUTO_SELECTION_PROFILE_TIME = 1000;
    private static final int DEFAULT_VALUE_SNACK_BAR_DISPLAY_TIME = 5000;

    /**
     * All YouTube getters return null when no id is stored, so callers must handle null before
     * using the id.
     */
    private static final String DEFAULT_VALUE_YOUTUBE_VIDEO_ID = null;


    /**
     * Remove all the saved preferences.
     *
     * Warning: this method will delete all the saved preferences which means there is a real need
     * to notify all the concerned points of this event and act accordingly otherwise the app is
     * pretty much done (empty variables or fatal crashes).
     * @return {@code true} if the new values were successfully written to persistent storage.
     */
    public boolean clearPrefs() {
        // Clear the data
        sEditor.clear();
        // Then, commit
        return sEditor.commit();
    }

    /**
     * Determine whether or not the app is run for the first time.
     *
     * This value is automatically set to {@code true} as long as {@link #setFirstLaunch(boolean)}
     * is not called and set to {@code false}.
     *
     * @return {@code true} if the app is run for the first time, {@code false} otherwise.
     */
    public boolean isFirstLaunch() {
        // Defaults to true when the key is missing, so after clearPrefs() the app reads as first
        // launched again.
        return sSharedPref.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * Set the value to consider or not the app is run for first time.
     *
     * Just call this method with {@code true} or {@code false}.
     *
     * @param firstLaunchFlag Any value by default but indicates to consider the app as launched
     *                        or not yet launched.
     *
     * @return {@code true} if the new flag value was successfully written to persistent storage.
     */
    public boolean setFirstLaunch(boolean firstLaunchFlag) {
        sEditor.putBoolean(KEY_FIRST_LAUNCH, firstLaunchFlag);
        return sEditor.commit();
    }

    /**
     * Get the last launched version code.
     *
     * @return The last launched version code.
     */
    public int getLastVersionCode() {
        // A fresh install or cleared storage gives 0, which differs from 255 and so runs the flag
        // reset in getInstance().
        return sSharedPref.getInt(KEY_LAST_VERSION_CODE, DEFAULT_VALUE_LAST_VERSION_CODE);
    }

    /**
     * Set the last launched version code.
     *
     * @param versionCode Value to set.
     * @return {@code true} if the new last version code value was successfully written to persistent storage.
     */
    public boolean setLastVersionCode(int versionCode) {
        sEditor.putInt(KEY_LAST_VERSION_CODE, versionCode);
        return sEditor.commit();
    }


    /**
     * Return a list of emails registered in persistent storage.
     *
     * @return List of Email address.
     */
    public Set<String> getEmailList() {
        // A missing entry yields a new empty set rather than null, so callers can iterate without
        // a null check. A stored set is returned as it is and must not be changed by the caller.
        Set<String> emailList = sSharedPref.getStringSet(KEY_EMAIL_LIST, null);
        if (emailList != null) {
            return emailList;
        }
        return new HashSet<>();
    }

    /**
     * Save the email list.
     *
     * @param emailList List of email to save
     * @return {@code true} if the new data was successfully written to persistent storage.
     */
    private boolean setEmailList(Set<String> emailList) {
        // The set passed in is handed to the editor as is; callers in this class always pass a new
        // copy.
        sEditor.putStringSet(KEY_EMAIL_LIST, emailList);
        return sEditor.commit();
    }

    /**
     * Add an email address to the list.
     *
     * @param email email to add.
     * @return {@code true} if the new email was successfully added and data was successfully written to persistent storage.
     */
    public boolean addEmailToEmailList(String email) {
        // Null or empty input returns false without touching storage.
        if (email == null || email.isEmpty()) {
            return false;
        }
        // Work on a copy: the set returned by SharedPreferences must not be modified
        Set<String> emailList = new HashSet<>(getEmailList());
        // Adding an email that is already there leaves the set unchanged, but it is still written
        // and the method still returns the commit result.
        emailList.add(email);
        return setEmailList(emailList);
    }

    /**
     * Remove an email address from the list.
     *
     * @param email email to remove.
     * @return {@code true} if the email was successfully removed and data was successfully written to persistent storage.
     */
    public boolean removeEmailFromEmailList(String email) {
        if (email == null || email.isEmpty()) {
            return false;
        }
        Set<String> emailList = new HashSet<>(getEmailList());
        // The && stops at remove(): when the email is not in the set nothing is written and false
        // is returned, so false here means either not present or not written.
        return emailList.remove(email) && setEmailList(emailList);
    }

    /**
     * Get the last logged accound id.
     *
     * @return The last logged account id.
     */
    public int getLastAccountIdLogged() {
        // Returns NO_ACCOUNT_LOGGED (-1) when no account id was ever stored or after the storage
        // is cleared.
        return sSharedPref.getInt(KEY_LAST_ACCOUNT_ID_LOGGED, NO_ACCOUNT_LOGGED);
    }

    /**
     * Set the last logged acount-id.
     *
     * @param accountId Value to set.
     * @return {@code true} if the new Account Id value was successfully written to persistent storage.
     */
    public boolean setLastAccountIdLogged(int accountId) {
        sEditor.putInt(KEY_LAST_ACCOUNT_ID_LOGGED, accountId);
        return sEditor.commit();
    }

    /**
     * Get the last sync DCP HTML content timestamp.
     *
     * @return The last sync DCP HTML content timestamp.
     */
    public String getLastDcpHtmlContentSyncTimestamp() {
        return sSharedPref.getString(KEY_LAST_DCP_HTML_CONTENT_SYNC_TIMESTAMP, DEFAULT_VALUE_LAST_DCP_HTML_CONTENT_SYNC_TIMESTAMP);
    }

    /**
     * Set the timestamp for the last sync DCP HTML content.
     *
     * @param date Value to set.
     * @return {@code true} if the timestamp for the last sync DCP HTML content was successfully written to persistent storage.
     */
    public boolean setLastDcpHtmlContentSyncTimestamp(Date date) {
        // Stored as whole seconds since the epoch as a string, so the milliseconds are cut: a Date
        // at 1234567 ms is stored as "1234". The default "0" reads as no sync done yet in the same
        // format. A null date throws here before anything is written.
        sEditor.putString(KEY_LAST_DCP_HTML_CONTENT_SYNC_TIMESTAMP, String.valueOf(date.getTime() / 1000));
        return sEditor.commit();
    }

    /**
     * Get the user id bound with GoogleFit
     * @return the id of the user bound with GoogleFit
     */
    public String getUserIdBoundWithGoogleFit() {
        // The user id is stored as a String under the new key; the old key held an int
        String storedUserId = sSharedPref.getString(KEY_USER_ID_BOUND_WITH_GOOGLE_FIT, NO_USER_ID_BOUND);
        // Only the sentinel falls back to the old key: a real id under the new key always wins,
        // while a missing entry or a stored "-1" reads the old int key instead. Because
        // resetUserIdBoundWithGoogleFit also removes the old key, this getter returns "-1" after
        // a reset.
        if (NO_USER_ID_BOUND.equals(storedUserId)) {
            // Try to get an "int" that would be stored as an old way
            int oldStoredUserId = sSharedPref.getInt(KEY_OLD_USER_ID_BOUND_WITH_GOOGLE_FIT, Integer.valueOf(NO_USER_ID_BOUND));

            // Integer.valueOf("-1") gives -1 as the default, so with neither key present this
            // returns "-1", which equals NO_USER_ID_BOUND and lets callers use one check for both
            // the old and the new storage.
            return String.valueOf(oldStoredUserId);
        }
        return storedUserId;
    }

    /**
     * Set the user id bound with GoogleFit
     * @param userId the user id to set
     * @return {@code true} if the user id bound with GoogaleFit was successfully written to persistent storage.
     */
    public boolean setUserIdBoundWithGoogleFit(String userId) {
        // Writes only the new String key; the old int key is never cleared here.
        sEditor.putString(KEY_USER_ID_BOUND_WITH_GOOGLE_FIT, userId);
        return sEditor.commit();
    }

    /**
     * Reset the user id bound with GoogleFit
     * @return {@code true} if the user id bound with GoogaleFit was successfully reset to persistent storage.
     */
    public boolean resetUserIdBoundWithGoogleFit() {
        // Writing the sentinel rather than removing the key makes the getter look at the old int
        // key again, so the old key is removed in the same commit.
        sEditor.remove(KEY_OLD_USER_ID_BOUND_WITH_GOOGLE_FIT);
        return setUserIdBoundWithGoogleFit(NO_USER_ID_BOUND);
    }

    /**
     * Get the dashboard fragments order for a specific profile.
     * @param profileId the profile id whose fragments order is saved
     * @return A list of dashboard fragment container saved for the specified profile
     */
    public List<DashboardOrderUtils.DashboardTileType> getDashboardFragmentsOrder(String profileId) {
        // The profile id is appended to the key with no separator, so profile "42" reads
        // "dashboard_fragments_order42", and a null id reads the key ending in "null".
        String dashboardFragmentsOrder = sSharedPref.getString(KEY_DASHBOARD_FRAGMENTS_ORDER + profileId, null);
        if (dashboardFragmentsOrder != null) {
            // Stored values are joined with SEPARATOR, so a string value containing ',' would be
            // split into parts that match no tile. String.split also drops trailing empty strings,
            // so "a,b," reads the same as "a,b".
            String[] split = dashboardFragmentsOrder.split(String.valueOf(SEPARATOR));
            List<DashboardOrderUtils.DashboardTileType> dashboardFragmentsStringOrder = new ArrayList<>();
            for (String dashboardFragment : split) {
                for (DashboardOrderUtils.DashboardTileType orderContainer : DashboardOrderUtils.DashboardTileType.values()) {
                    // A stored value that matches no DashboardTileType string value is skipped, so
                    // values no longer in the enum drop out and the returned list can be shorter
                    // than what was saved.
                    if (orderContainer.getStringValue().equals(dashboardFragment)) {
                        dashboardFragmentsStringOrder.add(DashboardOrderUtils.Companion.getDashboardTileTypeFromString(dashboardFragment));
                    }
                }
            }
            // The list keeps the order of the stored string, so the first saved tile comes first.
            return dashboardFragmentsStringOrder;
        }
        // Null means no order was ever saved for this profile, unlike an empty list, which means a
        // saved order in which no value matched a current tile.
        return null;
    }

    /**
     * Set the dashboard fragments order for a specific profile.
     * @param profileId the profile id whose fragments order is saved
     * @param dashboardContainerList the order of the fragments to save as a list of fragment container
     * @return {@code true} if the dashboard fragments order was successfully written to persistent storage.
     */
    public boolean setDashboardFragmentsOrder(String profileId, List<DashboardOrderUtils.DashboardTileType> dashboardContainerList) {
        // A null or empty list writes nothing and returns false, so the order already stored for
        // this profile stays as it was.
        if (dashboardContainerList == null || dashboardContainerList.isEmpty()) {
            return false;
        }
        String dashboardFragmentsOrder = "";
        for (DashboardOrderUtils.DashboardTileType dashboardFragment : dashboardContainerList) {
            dashboardFragmentsOrder += dashboardFragment.getStringValue() + SEPARATOR;
        }
        // Remove the last Separator.
        dashboardFragmentsOrder = dashboardFragmentsOrder.substring(0, dashboardFragmentsOrder.length() - 1);
        // Replaces any order saved before for the same profile.
        sEditor.putString(KEY_DASHBOARD_FRAGMENTS_ORDER + profileId, dashboardFragmentsOrder);
        return sEditor.commit();
    }

    /**
     * Reset the dashboard fragments order for a specific profile.
     * @param profileId the profile id whose fragments order is reset.
     * @return {@code true} if the dashboard fragments order was successfully reset.
     */
    public boolean resetDashboardFragmentOrder(String profileId) {
        // Removing the key makes getDashboardFragmentsOrder return null for this profile again.
        sEditor.remove(KEY_DASHBOARD_FRAGMENTS_ORDER + profileId);
        return sEditor.commit();
    }

    // --------------------------------------------------------------------------------------------
    // Settings implementation

    /**
     * Get if the app shall propose upgrade at launch time.
     *
     * This value is swappable and set with by {@link #setSettingsShouldUpgrade(boolean)} and set to
     * {@code false} by default (no upgrade proposal).
     * @return {@code true} if the app shall propose upgrade.
     */
    public boolean getSettingsShouldUpgrade() {
        return sSharedPref.getBoolean(KEY_SETTINGS_SHOULD_UPGRADE, DEFAULT_VALUE_SHOULD_UPGRADE);
    }

    /**
     * Set the flag which drives app upgrade proposal.
     *
     * Just call this method with {@code true} or {@code false}.
     *
     * @param newVersionAvailable Any value, {@code false} by default (no upgrade proposal).
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsShouldUpgrade(boolean newVersionAvailable) {
        sEditor.putBoolean(KEY_SETTINGS_SHOULD_UPGRADE, newVersionAvailable);
        return sEditor.commit();
    }

    /**
     * Get if the app must propose upgrade at launch time.
     *
     * This value is swappable and set with by {@link #setSettingsMustUpgrade(boolean)} and set to
     * {@code false} by default (no upgrade proposal).
     * @return {@code true} if the app must propose upgrade.
     */
    public boolean getSettingsMustUpgrade() {
        return sSharedPref.getBoolean(KEY_SETTINGS_MUST_UPGRADE, DEFAULT_VALUE_MUST_UPGRADE);
    }

    /**
     * Set the flag which drives app upgrade proposal.
     *
     * Just call this method with {@code true} or {@code false}.
     *
     * @param newVersionMustBeInstalled Any value, {@code false} by default (no upgrade proposal).
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsMustUpgrade(boolean newVersionMustBeInstalled) {
        sEditor.putBoolean(KEY_SETTINGS_MUST_UPGRADE, newVersionMustBeInstalled);
        return sEditor.commit();
    }

    /**
     * Get the user's market identifier.
     *
     * This value is swappable and set with by {@link #setSettingsMarketName(String)} and set to
     * {@link #DEFAULT_VALUE_MARKET_NAME} by default.
     * @return The user's market identifier.
     */
    //CHECKSTYLE IGNORE DesignForExtension N
    public String getSettingsMarketName() {
        // Getters return the default without storing it, so the value read can change with the
        // locale until a market is set.
        return sSharedPref.getString(KEY_SETTINGS_MARKET_NAME, DEFAULT_VALUE_MARKET_NAME);
    }

    /**
     * Set the user's market identifier.
     *
     * @param marketName Any string value.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsMarketName(String marketName) {
        // Null is refused with false and no write, so the market stored here is never null and
        // reading it always gives a string.
        if (marketName != null) {
            sEditor.putString(KEY_SETTINGS_MARKET_NAME, marketName);
            // The user manager is updated before the commit, so it holds the new market even when
            // the commit returns false.
            GSUserManager.getInstance().setMarket(marketName);
            return sEditor.commit();
        }
        return false;
    }

    /**
     * Get the user's language.
     *
     * This value is swappable and set with by {@link #setSettingsMarketLang(String)} and set to
     * {@link #DEFAULT_VALUE_LANG} by default.
     * @return The user's language.
     */
    //CHECKSTYLE IGNORE DesignForExtension N
    public String getSettingsMarketLang() {
        return sSharedPref.getString(KEY_SETTINGS_LANG, DEFAULT_VALUE_LANG);
    }

    /**
     * Set the user's language.
     *
     * @param lang Any string value.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsMarketLang(String lang) {
        if (lang != null) {
            sEditor.putString(KEY_SETTINGS_LANG, lang);
            return sEditor.commit();
        }
        return false;
    }

    /**
     * Get the RCU client ID.
     *
     * This value is swappable and set with by {@link #setRcuClientID(String)} and set to
     * <b>empty string</b> by default.
     * @return The RCU client ID.
     */
    //CHECKSTYLE IGNORE DesignForExtension N
    public String getRcuClientID() {
        // An empty string means no client id has been set, since the setter refuses null.
        return sSharedPref.getString(KEY_SETTINGS_CLIENT_ID, "");
    }

    /**
     * Set the RCU client ID.
     *
     * @param rcuClientID Any string value.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setRcuClientID(String rcuClientID) {
        if (rcuClientID != null) {
            sEditor.putString(KEY_SETTINGS_CLIENT_ID, rcuClientID);
            return sEditor.commit();
        }
        return false;
    }

    /**
     * Get the waiting time to wait after launching measuring that it is Accepted by the user.
     *
     * This value is swappable and set with by {@link #setSettingsMeasuringHelpWaitingTime(int)} and set to
     * {@link #DEFAULT_VALUE_MEASURING_HELP_WAITING_TIME} by default.
     * @return The waiting time in ms.
     */
    public int getSettingsMeasuringHelpWaitingTime() {
        return sSharedPref.getInt(KEY_SETTINGS_MEASURING_HELP_WAITING_TIME, DEFAULT_VALUE_MEASURING_HELP_WAITING_TIME);
    }

    /**
     * Set the measuring help waiting time.
     *
     * @param waitingTime the waiting time in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsMeasuringHelpWaitingTime(int waitingTime) {
        sEditor.putInt(KEY_SETTINGS_MEASURING_HELP_WAITING_TIME, waitingTime);
        return sEditor.commit();
    }

    /**
     * Get the duration of each image frame in on-boarding's measuring help slide show.
     *
     * This value is swappable and set with by {@link #setSettingsOnBoardingMeasuringHelpSlideshowTimeFrame(int)}
     * and set to {@link #DEFAULT_VALUE_ON_BOARDING_MEASURING_HELP_SLIDESHOW_TIME_FRAME} by default.
     *
     * @return The duration time in ms.
     */
    public int getSettingsOnBoardingMeasuringHelpSlideshowTimeFrame() {
        return sSharedPref.getInt(KEY_SETTINGS_ON_BOARDING_MEASURING_HELP_SLIDESHOW_TIME_FRAME, DEFAULT_VALUE_ON_BOARDING_MEASURING_HELP_SLIDESHOW_TIME_FRAME);
    }

    /**
     * Set the duration of each image frame in on-boarding's measuring help slide show.
     *
     * @param timeFrame the duration time in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsOnBoardingMeasuringHelpSlideshowTimeFrame(int timeFrame) {
        sEditor.putInt(KEY_SETTINGS_ON_BOARDING_MEASURING_HELP_SLIDESHOW_TIME_FRAME, timeFrame);
        return sEditor.commit();
    }

    /**
     * Get the time where the validation of pairing shall be displayed.
     *
     * This value is swappable and set with by {@link #setSettingsPairingValidationDisplayTime(int)}
     * and set to {@link #DEFAULT_VALUE_PAIRING_VALIDATION_DISPLAY_TIME} by default.
     * @return The display time in ms.
     */
    public int getSettingsPairingValidationDisplayTime() {
        return sSharedPref.getInt(KEY_SETTINGS_PAIRING_VALIDATION_DISPLAY_TIME,
                DEFAULT_VALUE_PAIRING_VALIDATION_DISPLAY_TIME);
    }

    /**
     * Set the time where the validation of pairing shall be displayed.
     *
     * @param displayTime the display time in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsPairingValidationDisplayTime(int displayTime) {
        sEditor.putInt(KEY_SETTINGS_PAIRING_VALIDATION_DISPLAY_TIME, displayTime);
        return sEditor.commit();
    }

    /**
     * Get the time of BLE connection timeout.
     *
     * This value is swappable and set with by {@link #setSettingsBleTimeout(int)}
     * and set to {@link #DEFAULT_VALUE_BLE_TIMEOUT} by default.
     * @return The BLE timeout time in ms.
     */
    public int getSettingsBleTimeout() {
        return sSharedPref.getInt(KEY_SETTINGS_BLE_TIMEOUT,
                DEFAULT_VALUE_BLE_TIMEOUT);
    }

    /**
     * Set the BLE connection timeout time.
     *
     * @param bleTimeout the BLE timeout time in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsBleTimeout(int bleTimeout) {
        sEditor.putInt(KEY_SETTINGS_BLE_TIMEOUT, bleTimeout);
        return sEditor.commit();
    }

    /**
     * Get the time of the max time of BLE pairing scan.
     *
     * This value is swappable and set with by {@link #setSettingsPairingScanMaxTime(int)}
     * and set to {@link #DEFAULT_VALUE_PAIRING_SCAN_MAX_TIME} by default.
     * @return The BLE scan max time in ms.
     */
    public int getSettingsPairingScanMaxTime() {
        return sSharedPref.getInt(KEY_SETTINGS_PAIRING_SCAN_MAX_TIME,
                DEFAULT_VALUE_PAIRING_SCAN_MAX_TIME);
    }

    /**
     * Set the BLE connection scan max time.
     *
     * @param scanMaxTime the BLE scan max time in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsPairingScanMaxTime(int scanMaxTime) {
        sEditor.putInt(KEY_SETTINGS_PAIRING_SCAN_MAX_TIME, scanMaxTime);
        return sEditor.commit();
    }

    /**
     * Get the BLE scan interval time.
     *
     * This value is swappable and set with by {@link #setSettingsBleScanInterval(int)}
     * and set to {@link #DEFAULT_VALUE_BLE_SCAN_INTERVAL} by default.
     * @return The BLE scan interval time in ms.
     */
    public int getSettingsBleScanInterval() {
        return sSharedPref.getInt(KEY_SETTINGS_BLE_SCAN_INTERVAL, DEFAULT_VALUE_BLE_SCAN_INTERVAL);
    }

    /**
     * Set the BLE scan interval time.
     *
     * @param scanInterval the BLE scan interval time in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsBleScanInterval(int scanInterval) {
        sEditor.putInt(KEY_SETTINGS_BLE_SCAN_INTERVAL, scanInterval);
        return sEditor.commit();
    }

    /**
     * Get the splash screen display time.
     *
     * This value is swappable and set with by {@link #setSettingsSplashScreenDisplayTime(int)} and set to
     * {@link #DEFAULT_VALUE_SPLASH_SCREEN_DISPLAY_TIME} by default.
     * @return The splash screen display time time in ms.
     */
    public int getSettingsSplashScreenDisplayTime() {
        return sSharedPref.getInt(KEY_SETTINGS_SPLASH_SCREEN_DISPLAY_TIME, DEFAULT_VALUE_SPLASH_SCREEN_DISPLAY_TIME);
    }

    /**
     * Set the splash screen display time.
     *
     * @param displayTime the display time in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsSplashScreenDisplayTime(int displayTime) {
        sEditor.putInt(KEY_SETTINGS_SPLASH_SCREEN_DISPLAY_TIME, displayTime);
        return sEditor.commit();
    }

    /**
     * Get the default user size.
     *
     * This value is swappable and set with by {@link #setSettingsDefaultUserSize(int)} and set to
     * {@link #DEFAULT_VALUE_DEFAULT_USER_SIZE} by default.
     * @return The default user size
     */
    public int getSettingsDefaultUserSize() {
        return sSharedPref.getInt(KEY_SETTINGS_DEFAULT_USER_SIZE, DEFAULT_VALUE_DEFAULT_USER_SIZE);
    }

    /**
     * Set the default user size.
     *
     * @param sizeInCM the user size in cm.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsDefaultUserSize(int sizeInCM) {
        sEditor.putInt(KEY_SETTINGS_DEFAULT_USER_SIZE, sizeInCM);
        return sEditor.commit();
    }

    /**
     * Get the default height unit.
     *
     * This value is swappable and set with by {@link #setSettingsDefaultHeightUnit(String)} and set to
     * {@link #DEFAULT_VALUE_DEFAULT_HEIGHT_UNIT} by default.
     *
     * @return The default height unit.
     */
    public String getSettingsDefaultHeightUnit() {
        return sSharedPref.getString(KEY_SETTINGS_DEFAULT_HEIGHT_UNIT, DEFAULT_VALUE_DEFAULT_HEIGHT_UNIT);
    }

    /**
     * Get the default height unit as an index.
     *
     * @return {@code 1} for "UNIT_113", {@code 0} for any other unit.
     */
    public int getSettingsDefaultHeightUnitToInt() {
        // Any unit other than "UNIT_113", including the default "UNIT_57", maps to 0.
        String defaultHeightUnit = getSettingsDefaultHeightUnit();
        int heightUnit = 0;
        // A switch on a String throws on null. The getter falls back to a non-null default and the
        // setter refuses null, so the value read here is not null when written only through this
        // class.
        switch (defaultHeightUnit) {
            case "UNIT_113":
                heightUnit = 1;
                break;
        }
        return heightUnit;
    }

    /**
     * Set the default height unit.
     *
     * @param heightUnit the height unit.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsDefaultHeightUnit(String heightUnit) {
        if (heightUnit != null) {
            sEditor.putString(KEY_SETTINGS_DEFAULT_HEIGHT_UNIT, heightUnit);
            return sEditor.commit();
        }
        return false;
    }

    /**
     * Get the default weight unit.
     *
     * This value is swappable and set with by {@link #setSettingsDefaultWeightUnit(String)} and set to
     * {@link #DEFAULT_VALUE_DEFAULT_WEIGHT_UNIT} by default.
     * @return The default weight unit.
     */
    public String getSettingsDefaultWeightUnit() {
        return sSharedPref.getString(KEY_SETTINGS_DEFAULT_WEIGHT_UNIT, DEFAULT_VALUE_DEFAULT_WEIGHT_UNIT);
    }

    /**
     * Get the default weight unit as an index.
     *
     * @return {@code 1} for "UNIT_34", {@code 2} for "UNIT_112", {@code 0} for any other unit.
     */
    public int getSettingsDefaultWeightUnitToInt() {
        // Any unit other than "UNIT_34" or "UNIT_112", including the default "UNIT_56", maps to 0.
        String defaultWeightUnit = getSettingsDefaultWeightUnit();
        int weightUnit = 0;
        switch (defaultWeightUnit) {
            case "UNIT_34":
                weightUnit = 1;
                break;
            case "UNIT_112":
                weightUnit = 2;
                break;
        }
        return weightUnit;
    }

    /**
     * Set the default weight unit.
     *
     * @param weightUnit the weight unit.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsDefaultWeightUnit(String weightUnit) {
        if (weightUnit != null) {
            sEditor.putString(KEY_SETTINGS_DEFAULT_WEIGHT_UNIT, weightUnit);
            return sEditor.commit();
        }
        return false;
    }

    /**
     * Get time of auto profile selection.
     *
     * This value is swappable and set with by {@link #setSettingsAutoSelectionProfileTime(int)} and set to
     * {@link #DEFAULT_VALUE_AUTO_SELECTION_PROFILE_TIME} by default.
     * @return The auto selection profile time in ms.
     */
    public int getSettingsAutoSelectionProfileTime() {
        return sSharedPref.getInt(KEY_SETTINGS_AUTO_SELECTION_PROFILE_TIME,
                DEFAULT_VALUE_AUTO_SELECTION_PROFILE_TIME);
    }

    /**
     * Set the profile auto selection time.
     *
     * @param autoSelectionProfileTime the profile auto selection in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSettingsAutoSelectionProfileTime(int autoSelectionProfileTime) {
        sEditor.putInt(KEY_SETTINGS_AUTO_SELECTION_PROFILE_TIME, autoSelectionProfileTime);
        return sEditor.commit();
    }

    /**
     * Get time of SnackBar display.
     *
     * This value is set by {@link #setSnackBarDisplayTime(int)} and set to
     * {@link #DEFAULT_VALUE_SNACK_BAR_DISPLAY_TIME} by default.
     * @return The SnackBar display time in ms.
     */
    public int getSnackBarDisplayTime() {
        return sSharedPref.getInt(KEY_SETTINGS_SNACK_BAR_DISPLAY_TIME,
                DEFAULT_VALUE_SNACK_BAR_DISPLAY_TIME);
    }

    /**
     * Set the SnackBar display time.
     *
     * @param displayTime the display time in ms.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setSnackBarDisplayTime(int displayTime) {
        sEditor.putInt(KEY_SETTINGS_SNACK_BAR_DISPLAY_TIME, displayTime);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the discover content.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdDiscover(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the discover YouTube video ID.
     */
    public String getYoutubeVideoIdDiscover() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_DISCOVER, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the discover content.
     *
     * @param videoId the discover YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdDiscover(String videoId) {
        // The video id setters accept null, and a null value passed to putString removes the key,
        // so the getter then returns the null default again.
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_DISCOVER, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the BFA pairing method.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdPairingBFA(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the BFA pairing YouTube video ID.
     */
    public String getYoutubeVideoIdPairingBFA() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_PAIRING_BFA, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the BFA pairing method.
     *
     * @param videoId the BFA pairing YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdPairingBFA(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_PAIRING_BFA, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the DTM pairing method.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdPairingDTM(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the DTM pairing YouTube video ID.
     */
    public String getYoutubeVideoIdPairingDTM() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_PAIRING_DTM, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the DTM pairing method.
     *
     * @param videoId the DTM pairing YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdPairingDTM(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_PAIRING_DTM, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the way you shall proceed to weighing.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdHelpWeight(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the way you shall proceed to weighing YouTube video ID.
     */
    public String getYoutubeVideoIdHelpWeight() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_WEIGHT, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the way you shall proceed to weighing.
     *
     * @param videoId the weighing help YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdHelpWeight(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_WEIGHT, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the way you shall proceed to arm's measurement.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdHelpArm(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the way you shall proceed to arm's measurement YouTube video ID.
     */
    public String getYoutubeVideoIdHelpArm() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_ARM, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the way you shall proceed to arm's measurement.
     *
     * @param videoId the arm's measurement help YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdHelpArm(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_ARM, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the way you shall proceed to calf's measurement.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdHelpCalf(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the way you shall proceed to calf's measurement YouTube video ID.
     */
    public String getYoutubeVideoIdHelpCalf() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_CALF, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the way you shall proceed to calf's measurement.
     *
     * @param videoId the calf's measurement help YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdHelpCalf(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_CALF, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the way you shall proceed to chest's measurement.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdHelpChest(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the way you shall proceed to chest's measurement YouTube video ID.
     */
    public String getYoutubeVideoIdHelpChest() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_CHEST, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the way you shall proceed to chest's measurement.
     *
     * @param videoId the chest's measurement help YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdHelpChest(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_CHEST, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the way you shall proceed to hip's measurement.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdHelpHip(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the way you shall proceed to hip's measurement YouTube video ID.
     */
    public String getYoutubeVideoIdHelpHip() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_HIP, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the way you shall proceed to hip's measurement.
     *
     * @param videoId the hip's measurement help YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdHelpHip(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_HIP, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the way you shall proceed to thigh's measurement.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdHelpThigh(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the way you shall proceed to thigh's measurement YouTube video ID.
     */
    public String getYoutubeVideoIdHelpThigh() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_THIGH, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the way you shall proceed to thigh's measurement.
     *
     * @param videoId the thigh's measurement help YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdHelpThigh(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_THIGH, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for the way you shall proceed to waist's measurement.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdHelpWaist(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the way you shall proceed to waist's measurement YouTube video ID.
     */
    public String getYoutubeVideoIdHelpWaist() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_WAIST, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for the way you shall proceed to waist's measurement.
     *
     * @param videoId the waist's measurement help YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdHelpWaist(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_HELP_WAIST, videoId);
        return sEditor.commit();
    }

    /**
     * Get the Youtube Video Id for Google Fit.
     *
     * This value is swappable and set with by {@link #setYoutubeVideoIdGoogleFit(String)} and set to
     * {@link #DEFAULT_VALUE_YOUTUBE_VIDEO_ID} by default.
     * @return the Google Fit YouTube video ID.
     */
    public String getYoutubeVideoIdGoogleFit() {
        return sSharedPref.getString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_GOOGLE_FIT, DEFAULT_VALUE_YOUTUBE_VIDEO_ID);
    }

    /**
     * Set the Youtube Video Id for Google Fit.
     *
     * @param videoId the Google Fit YouTube video ID.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setYoutubeVideoIdGoogleFit(String videoId) {
        sEditor.putString(KEY_SETTINGS_YOUTUBE_VIDEO_ID_GOOGLE_FIT, videoId);
        return sEditor.commit();
    }

    /**
     * Get the feedback email address.
     *
     * This value is swappable and set with by {@link #setFeedbackEmail(String)} and it is
     * empty by default.
     *
     * @return the feedback email address.
     */
    public String getFeedbackEmail() {
        // An empty string rather than null is returned when nothing is stored, so callers check
        // for emptiness, not for null.
        return sSharedPref.getString(KEY_SETTINGS_FEEDBACK_EMAIL, "");
    }

    /**
     * Set the feedback email address.
     *
     * @param feedbackEmail The email address.
     *
     * @return {@code true} if the new value was successfully written to persistent storage.
     */
    public boolean setFeedbackEmail(String feedbackEmail) {
        // Null is not refused here; it removes the entry, and the getter then returns "" again.
        sEditor.putString(KEY_SETTINGS_FEEDBACK_EMAIL, feedbackEmail);
        return sEditor.commit();
    }

}
