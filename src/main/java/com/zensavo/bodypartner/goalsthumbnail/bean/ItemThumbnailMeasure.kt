/*
 * Holds one measurement for a goal thumbnail: its type, a nullable current value and a reference
 * value that defaults to 0. getBodyPart turns the type into a localized label using the
 * application-wide context. getMeasureState sorts the value into one of four states. Weight uses a
 * band around zero sized from the reference, and every other type uses only the sign.
 */
package com.zensavo.bodypartner.goalsthumbnail.bean

import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.application.BodyPartnerApp
import com.zensavo.bodypartner.legacy.databases.tables.Measure

class ItemThumbnailMeasure(private val measureType: Measure.MEASURE_TYPE, var measure: Float?, val refMeasure: Float = 0f) {


    /**
     * The when has no else branch, so a new MEASURE_TYPE value stops compilation until a label is
     * added here.
     */
    fun getBodyPart(): String {
        val context = BodyPartnerApp.bodyPartnerAppContext
        return when (measureType) {
            Measure.MEASURE_TYPE.UNKNOWN -> context.getString(R.string.popup_connection_error_unknown)
            Measure.MEASURE_TYPE.WEIGHTING -> context.getString(R.string.dashboard_goal_weight)
            Measure.MEASURE_TYPE.HIP -> context.getString(R.string.dashboard_goal_hips)
            Measure.MEASURE_TYPE.WAIST -> context.getString(R.string.dashboard_goal_waist)
            Measure.MEASURE_TYPE.CHEST -> context.getString(R.string.dashboard_goal_chest)
            Measure.MEASURE_TYPE.CALF -> context.getString(R.string.dashboard_goal_calf)
            Measure.MEASURE_TYPE.THIGH -> context.getString(R.string.dashboard_goal_thigh)
            Measure.MEASURE_TYPE.ARM -> context.getString(R.string.dashboard_goal_arm)
            Measure.MEASURE_TYPE.HEIGHT -> context.getString(R.string.dashboard_goal_height)
        }
    }

    enum class MeasureState {
        POSITIVE,
        NEGATIVE,
        ZERO,
        UNKNOWN
    }

    fun getMeasureState(): MeasureState {
        // Copied to a local because a var property cannot be smart-cast to non-null inside the
        // when.
        val currentMeasure: Float? = measure
        if (measureType == Measure.MEASURE_TYPE.WEIGHTING) {
            // A weight within 8% of the reference either way counts as positive
            val differenceLength: Float = 0.08f * refMeasure
            // Example: refMeasure 70 gives a band of ±5.6, so 3 is POSITIVE, -6 is NEGATIVE and 0
            // is ZERO, because ZERO is checked first. With the default refMeasure of 0, any
            // nonzero weight is NEGATIVE.
            return when {
                currentMeasure == null -> MeasureState.UNKNOWN
                currentMeasure == 0f -> MeasureState.ZERO
                currentMeasure in -differenceLength..differenceLength -> MeasureState.POSITIVE
                else -> MeasureState.NEGATIVE
            }
        }
        return when {
            currentMeasure == null -> MeasureState.UNKNOWN
            currentMeasure == 0f -> MeasureState.ZERO
            // For non-weight types only the sign counts, e.g. -2 is NEGATIVE and 0.5 is POSITIVE.
            currentMeasure > 0f -> MeasureState.POSITIVE
            else -> MeasureState.NEGATIVE
        }
    }
}
