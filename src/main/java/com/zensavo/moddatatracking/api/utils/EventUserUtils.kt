package com.zensavo.moddatatracking.api.utils

import java.util.UUID

/**
 * Utility methods for the event user
 */
object EventUserUtils {

    /**
     * Generates a new anonymous id and saves it.
     * @param dataTrackingPrefHelper the helper the new id is saved to
     * @return the newly generated id
     */
    @JvmStatic
    fun buildNewAnonymousId(dataTrackingPrefHelper: DataTrackingPrefHelper): String {
        val newAnonymousId = UUID.randomUUID().toString()
        // Always overwrites any stored anonymous id with a fresh random UUID; the previous id is
        // not returned.
        dataTrackingPrefHelper.anonymousId = newAnonymousId
        return newAnonymousId
    }
}
