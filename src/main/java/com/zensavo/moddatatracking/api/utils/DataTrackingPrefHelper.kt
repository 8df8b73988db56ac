package com.zensavo.moddatatracking.api.utils

import android.content.Context
import android.content.SharedPreferences
import com.orhanobut.hawk.Hawk

/**
 * All the data to be saved in shared preferences for Event Tracking
 *
 * @param context Application context
 *
 */
class DataTrackingPrefHelper(context: Context) {

    /**
     * Hawk is built at most once per process and later instances reuse it; it must exist before
     * the migration flag is read below.
     */
    init {
        if (Hawk.isBuilt().not()) {
            Hawk.init(context).build()
        }

        // The flag is written only when the migration finishes, so if an exception interrupts it,
        // the copy runs again on the next construction.
        if (!hasMigrationBeenDone()) {
            migrationFromSharedPrefToHawks(context)
        }
    }

    /**
     * Save the anonymous id to shared preferences
     *
     * @param id Anonymous id
     */
    var anonymousId: String?
        get() = Hawk.get(KEY_ANONYMOUS_ID)
        set(id) { Hawk.put(KEY_ANONYMOUS_ID, id) }

    /**
     * Save the event tracking user id to shared preferences
     *
     * @param id User id
     */
    var userId: String?
        get() = Hawk.get(KEY_USER_ID)
        set(id) { Hawk.put(KEY_USER_ID, id) }

    /**
     * Save the RCU id to shared preferences
     *
     * @param id User id
     */
    var rcuId: String?
        get() = Hawk.get(KEY_RCU_ID)
        set(id) { Hawk.put(KEY_RCU_ID, id) }

    /**
     * Get the chuck interceptor enabled value from Hawk
     *
     * @return True if enabled else false
     */
    val isChuckInterceptorEnabled: Boolean
        get() = Hawk.get(KEY_CHUCK_PREFENCES_ENABLED, false)


    /**
     * Get the debug mode enabled value from Hawk
     *
     * @return True if enabled else false
     */
    val isDebugEnabled: Boolean
        get() = Hawk.get(KEY_USER_TRACKING_IS_MODE_TEST, false)


    /**
     * Get the user's consent or nor for the audience tarcking.
     *
     * @return True if the consent has been given, false otherwise
     */
    var userFlagAudience: Boolean
        get() = Hawk.get(KEY_USER_FLAG_AUDIENCE, false)
        set(response) { Hawk.put(KEY_USER_FLAG_AUDIENCE, response) }

    /**
     * Save the response to custom tracking from the user
     *
     * @param response user choice (true means yes, false no)
     */
    var userFlagCustom: Boolean
        get() = Hawk.get(KEY_USER_FLAG_CUSTOM, false)
        set(response) { Hawk.put(KEY_USER_FLAG_CUSTOM, response) }

    /**
     * Save the response to advertising tracking from the user
     *
     * @param response user choice (true means yes, false no)
     */
    var userFlagAdvertising: Boolean
        get() = Hawk.get(KEY_USER_FLAG_ADVERTISING, false)
        set(response) { Hawk.put(KEY_USER_FLAG_ADVERTISING, response) }

    /**
     * Get the user's acceptance or not
     *
     * @return True if the user has accepted, false otherwise
     */
    fun getUserTrackingPolicyAcceptance(): Boolean {
        // Returns false when acceptance was never stored.
        return Hawk.get(KEY_USER_TRACKING_POLICY_ACCEPTANCE, false)
    }

    /**
     * Get the list of home appliances for a given user
     *
     * @return the list of home appliances for the given user id
     */
    val appliancesList: List<String>
        get() {
            if (Hawk.get<Any?>(KEY_USER_APPLIANCES_LIST) == null) {
                // Init Hawk pref to avoid Exception when getting KEY_USER_APPLIANCES_LIST with [Hawk.get()]
                setAppliancesList(ArrayList())
            }
            // The key now holds at least an empty list, even on first access.
            return Hawk.get(KEY_USER_APPLIANCES_LIST)
        }


    /**
     * Store or erase the chuck interceptor preference
     *
     * @param isEnabled True if enabled else false
     */
    fun setIsChuckInterceptorEnabled(isEnabled: Boolean) {
        Hawk.put(KEY_CHUCK_PREFENCES_ENABLED, isEnabled)
    }

    /**
     * Receive  the debug mode preferences
     *
     * @param isEnabled True if enabled else false
     */
    fun setIsDebugModeEnabled(isEnabled: Boolean) {
        Hawk.put(KEY_USER_TRACKING_IS_MODE_TEST, isEnabled)
    }

    /**
     * Reset data store
     *
     * @return true if the value was deleted successfully
     */
    fun removeUserId(): Boolean {
        // After deletion, userId reads as null.
        return Hawk.delete(KEY_USER_ID)
    }

    /**
     * Reset data store
     *
     * @return true if the value was deleted successfully
     */
    fun removeRcuId(): Boolean {
        return Hawk.delete(KEY_RCU_ID)
    }

    /**
     * Reset data store
     *
     * @return true if the value was deleted successfully
     */
    fun removeUserTrackingModeTest(): Boolean {
        return Hawk.delete(KEY_USER_TRACKING_IS_MODE_TEST)
    }

    /**
     * Delete the audience tracking flag
     *
     * @return true if the value was deleted successfully
     */
    fun removeUserFlagAudience(): Boolean {
        // After deletion, userFlagAudience reads as false, the getter's default.
        return Hawk.delete(KEY_USER_FLAG_AUDIENCE)
    }

    /**
     * Delete the custom tracking flag
     *
     * @return true if the value was deleted successfully
     */
    fun removeUserFlagCustom(): Boolean {
        return Hawk.delete(KEY_USER_FLAG_CUSTOM)
    }

    /**
     * Delete the advertising tracking flag
     *
     * @return true if the value was deleted successfully
     */
    fun removeUserFlagAdvertising(): Boolean {
        return Hawk.delete(KEY_USER_FLAG_ADVERTISING)
    }

    /**
     * Save the approval of a user
     *
     * @param response true if the user agree to the data tracking policy, false otherwise
     */
    fun setUserTrackingAcceptancePolicy(response: Boolean) {
        Hawk.put(KEY_USER_TRACKING_POLICY_ACCEPTANCE, response)
    }

    /**
     * Remove the user's approval
     *
     * @return true if the value was deleted successfully
     */
    fun removeUserTrackingAcceptancePolicy(): Boolean {
        return Hawk.delete(KEY_USER_TRACKING_POLICY_ACCEPTANCE)
    }


    /**
     * Save the specified list to Hawk preferences
     *
     * @param appliancesId the new list of appliances
     */
    fun setAppliancesList(appliancesId: List<String>) {
        // Replaces the whole stored list; an empty list is stored as-is and does not delete the
        // key.
        Hawk.put(KEY_USER_APPLIANCES_LIST, appliancesId)
    }

    /**
     * Add the specified appliance id to the list of appliances for the given user
     *
     * @param applianceId the new appliance to be added
     */
    fun addAppliance(applianceId: String) {
        // There is no duplicate check, so adding an id that is already present stores it twice.
        val newList = appliancesList.toMutableList()
        newList.add(applianceId)
        setAppliancesList(newList)
    }

    /**
     * Remove the specified appliance id to the list of appliances for the given user
     *
     * @param applianceId the appliance to be removed
     *
     * @return true if the specified appliance was removed, false otherwise
     */
    fun removeAppliance(applianceId: String): Boolean {
        val newList = appliancesList.toMutableList()
        // Removes only the first occurrence, and the list is written back even when nothing was
        // removed.
        val removed = newList.remove(applianceId)
        setAppliancesList(newList)
        return removed
    }

    /**
     * Reset data store
     *
     * @return true if the value was deleted successfully
     */
    fun removeAppliancesList(): Boolean {
        return Hawk.delete(KEY_USER_APPLIANCES_LIST)
    }

    private fun hasMigrationBeenDone(): Boolean {
        return Hawk.get(KEY_HAS_SHARED_PREF_MIGRATION_BEEN_DONE, false)
    }

    private fun completeMigration() {
        Hawk.put(KEY_HAS_SHARED_PREF_MIGRATION_BEEN_DONE, true)
    }

    private fun migrationFromSharedPrefToHawks(context: Context) {
        // The legacy file is only read here; this method does not clear it.
        val sharedPrefs: SharedPreferences = context.getSharedPreferences(TRACKING_PREFS_FILE_NAME, Context.MODE_PRIVATE)

        // Missing legacy keys are copied as null or false, the same defaults the getters return.
        anonymousId = sharedPrefs.getString(KEY_ANONYMOUS_ID, null)
        userId = sharedPrefs.getString(KEY_USER_ID, null)
        rcuId = sharedPrefs.getString(KEY_RCU_ID,null)

        setUserTrackingAcceptancePolicy(sharedPrefs.getBoolean(KEY_USER_TRACKING_POLICY_ACCEPTANCE, false))

        setIsDebugModeEnabled(sharedPrefs.getBoolean(KEY_USER_TRACKING_IS_MODE_TEST, false))
        setIsChuckInterceptorEnabled(sharedPrefs.getBoolean(KEY_CHUCK_PREFENCES_ENABLED, false))

        userFlagAudience = sharedPrefs.getBoolean(KEY_USER_FLAG_AUDIENCE, false)
        userFlagAdvertising = sharedPrefs.getBoolean(KEY_USER_FLAG_ADVERTISING, false)
        userFlagCustom = sharedPrefs.getBoolean(KEY_USER_FLAG_CUSTOM, false)

        // Set last, so the flag becomes true only after every value above has been copied.
        completeMigration()
    }

    /**
     * The migration reads these same key names from the legacy file. Renaming a key leaves values
     * already saved under the old name unread.
     */
    companion object {
        private const val TRACKING_PREFS_FILE_NAME = "SEBAnalyticsPreferencesFile"
        private const val KEY_ANONYMOUS_ID = "anonymous_id"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_RCU_ID = "rcu_id"
        private const val KEY_USER_TRACKING_IS_MODE_TEST = "user_tracking_is_mode_test"
        private const val KEY_CHUCK_PREFENCES_ENABLED = "chuck_enable"

        private const val KEY_USER_FLAG_AUDIENCE = "user_flag_audience"
        private const val KEY_USER_FLAG_CUSTOM = "user_flag_custom"
        private const val KEY_USER_FLAG_ADVERTISING = "user_flag_advertising"

        private const val KEY_USER_TRACKING_POLICY_ACCEPTANCE = "user_tracking_policy_acceptance"
        private const val KEY_USER_APPLIANCES_LIST = "user_appliances_list"

        private const val KEY_HAS_SHARED_PREF_MIGRATION_BEEN_DONE = "has_shared_pref_migration_been_done"
    }
}
