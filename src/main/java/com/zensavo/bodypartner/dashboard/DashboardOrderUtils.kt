/*
 * Works out the order of the dashboard tiles for a user. getTilesDashboardOrder first reads a
 * saved order from preferences. Only when that order is null or empty does it build one of two
 * fixed orders through getGenericTileOrder. The hasDTM and hasWeightMeasurement checks choose
 * which one, and each check runs new requests on every call.
 */
package com.zensavo.bodypartner.dashboard

import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences

/**
 * Manage all tiles position states and logic
 */
class DashboardOrderUtils {

    /**
     * getDashboardTileTypeFromString matches on stringValue, so these strings must stay distinct;
     * if two were equal, the constant declared first would win.
     */
    enum class DashboardTileType constructor(val stringValue: String) {
        BODY_THUMBNAIL("goal_thumbnail_fragment"),
        BMI("bmi_fragment"),
        BODY_COMPOSITION("body_composition_fragment"),
        BODY_MEASURE("body_measure_fragment")
    }

    enum class BodyMeasurePosition {
        BODY_MEASURE_FIRST,
        BODY_MEASURE_LAST,
        CUSTOM// not yet implemented
    }

    companion object {
        /**
         * Retourne l'ordre des tuile par défaut
         * @return List<DashboardTileType>
         */
        fun getGenericTileOrder(bodyMeasure: BodyMeasurePosition): List<DashboardTileType> {
            val orderedList = ArrayList<DashboardTileType>()

            // Any other value, CUSTOM included, gives the second order. Both orders start with
            // BODY_THUMBNAIL and differ only in whether BODY_MEASURE sits at index 1 or index 3.
            if (bodyMeasure == BodyMeasurePosition.BODY_MEASURE_FIRST) {
                orderedList.add(DashboardTileType.BODY_THUMBNAIL)
                orderedList.add(DashboardTileType.BODY_MEASURE)
                orderedList.add(DashboardTileType.BMI)
                orderedList.add(DashboardTileType.BODY_COMPOSITION)
            } else {
                orderedList.add(DashboardTileType.BODY_THUMBNAIL)
                orderedList.add(DashboardTileType.BMI)
                orderedList.add(DashboardTileType.BODY_COMPOSITION)
                orderedList.add(DashboardTileType.BODY_MEASURE)
            }

            return orderedList
        }

        /**
         * Matching is exact and case-sensitive on stringValue, not on the enum name:
         * "bmi_fragment" gives BMI, while "BMI" gives null.
         */
        fun getDashboardTileTypeFromString(stringValue: String): DashboardTileType? {
            DashboardTileType.values().forEach {
                if (it.stringValue == stringValue) return it
            }

            return null
        }

        /**
         * Both checks must pass, and the paired-device check does not take userId.
         */
        fun hasDTM(userId: String): Boolean {
            if (!MeasureRequest().hasDTMMeasure(userId)) {
                return false
            }

            // DTM device family group
            if (DeviceRequest().getAllDevicesPairedWithAccount("APPLIANCE_GROUP_1015").isEmpty()) {
                return false
            }

            return true
        }

        /**
         * Returns false only when the user has no recent measures, is not the user bound to Google
         * Fit, and has no paired device in that group. A user with no measures who is bound to
         * Google Fit gets true.
         */
        fun hasWeightMeasurement(userId: String): Boolean {
            if (MeasureRequest().getLastTwoMeasure(userId).isEmpty()) {
                val tempSportManager = BodyPartnerPreferences.getInstance()

                if (tempSportManager.getUserIdBoundWithGoogleFit() != userId) {

                    // scales device family group
                    val boundDevices = DeviceRequest().getAllDevicesPairedWithAccount("APPLIANCE_GROUP_1016")
                    if (boundDevices.isEmpty())
                        return false
                }
            }

            return true
        }

        fun getTilesDashboardOrder(userId: String): List<DashboardTileType>? {

            // A saved order that is not empty is returned unchanged, even if it lacks some tile
            // types.
            var result: List<DashboardTileType>? = BodyPartnerPreferences.getInstance().getDashboardFragmentsOrder(userId)

            if (result == null || result.isEmpty()) {
                // With DTM data and no weight source the result is [BODY_THUMBNAIL, BODY_MEASURE,
                // BMI, BODY_COMPOSITION]. The function never returns null, despite its type.
                if (hasDTM(userId) && !hasWeightMeasurement(userId)) {
                    result = getGenericTileOrder(BodyMeasurePosition.BODY_MEASURE_FIRST)
                } else {
                    result = getGenericTileOrder(BodyMeasurePosition.BODY_MEASURE_LAST)
                }
            }

            return result
        }
    }
}
