/*
 * Stores a per-user flag for whether the dashboard thumbnail is visible, as one Hawk map from user
 * id to Boolean under a single key. Building the object initializes Hawk if needed, so construct
 * it before calling any method. Each write reads the whole map, changes one entry and saves the
 * whole map back. A user with no entry reads as visible.
 */
package com.zensavo.bodypartner.goalsthumbnail.prefs

import android.content.Context

import com.orhanobut.hawk.Hawk

import java.util.HashMap

class ThumbnailSharedPreferences(appContext: Context) {

    companion object {
        private const val DASHBOARD_THUMBNAIL_IS_VISIBLE_KEY = "DASHBOARD_THUMBNAIL_IS_VISIBLE"
    }

    /**
     * Hawk.get and Hawk.put need a built Hawk, so this runs once for the first instance.
     */
    init {
        if (!Hawk.isBuilt()) {
            Hawk.init(appContext).build()
        }
    }

    private fun saveHashMap(key: String, valueHHashMap: HashMap<String, Boolean>) {
        Hawk.put(key, valueHHashMap)
    }

    private fun getHashMap(key: String): HashMap<String, Boolean>? {
        val hashMap: HashMap<String, Boolean>? = Hawk.get(key)
        return hashMap
    }

    fun setDashboardThumbnailIsVisibleKey(userId: String, isVisible: Boolean) {
        var thumbnailIsVisibleMap = getHashMap(DASHBOARD_THUMBNAIL_IS_VISIBLE_KEY)
        // A missing or empty stored map is replaced with a new one before the entry is added.
        if (thumbnailIsVisibleMap == null || thumbnailIsVisibleMap.isEmpty()) {
            thumbnailIsVisibleMap = hashMapOf()
        }
        thumbnailIsVisibleMap[userId] = isVisible
        saveHashMap(DASHBOARD_THUMBNAIL_IS_VISIBLE_KEY, thumbnailIsVisibleMap)
    }

    /**
     * Finds the entry for userId by a linear scan of the map. Returns true when the map or the
     * entry is missing.
     */
    fun getDashboardThumbnailIsVisibleKey(userId: String): Boolean {
        val thumbnailIsVisibleMap = getHashMap(DASHBOARD_THUMBNAIL_IS_VISIBLE_KEY)
        if (thumbnailIsVisibleMap != null && !thumbnailIsVisibleMap.isEmpty()) {
            for ((key, value) in thumbnailIsVisibleMap) {
                if (key == userId) return value
            }
        }
        return true
    }

    /**
     * Stores an explicit true. Reads then match the missing-entry default, but the key stays in
     * the map.
     */
    fun resetDashboardThumbnailIsVisibleKey(userId: String) {
        var thumbnailIsVisibleMap = getHashMap(DASHBOARD_THUMBNAIL_IS_VISIBLE_KEY)
        if (thumbnailIsVisibleMap == null || thumbnailIsVisibleMap.isEmpty()) {
            thumbnailIsVisibleMap = hashMapOf()
        }
        thumbnailIsVisibleMap[userId] = true
        saveHashMap(DASHBOARD_THUMBNAIL_IS_VISIBLE_KEY, thumbnailIsVisibleMap)
    }

}
