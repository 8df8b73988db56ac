/*
 * Before a new body measurement is stored, its value and date are copied into the matching
 * reference fields of the user's current goal. The goal is fetched, updated in memory, saved, and
 * only then is the measure created. Because of this order, the goal's reference already points at
 * the new value when the measure row is written. Whenever the current goal type is not
 * GOAL_TYPE_NONE, the goal is saved, even if no field changed. The method returns whatever
 * measureRequest.createMeasure gives back.
 */
package com.zensavo.bodypartner.fixgoal.utils

import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType
import com.zensavo.bodypartner.legacy.databases.tables.Measure

class MeasureUtils {
    companion object {
        /**
         * This method updates the goal corresponding to the measure for its target field
         */
        @JvmStatic
        fun createMeasureAndUpdateGoal(measure: Measure, goalRequest: GoalRequest, measureRequest: MeasureRequest, userId: String): Int {
            // Get the current goal if it is available
            val currentGoal = goalRequest.getCurrentGoal(userId)
            // If there's any and the measure is supported by this goal, update the reference value
            if (currentGoal.type != GoalType.GOAL_TYPE_NONE) {
                // The type is read once into a local so the null check smart-casts it for the
                // when; a measure with no type changes no field, but the goal is still saved
                // below.
                val type = measure.type
                if (null != type) {
                    when (type) {
                        // Every body-part branch follows the same rule: the reference moves only
                        // for slim or muscle goals whose flag for that part is set. For example, a
                        // waist measure of 80 under a muscle goal with waist true sets
                        // waistRefValue to 80 and waistRefValueDate to the measure date. Under a
                        // stable goal, or with waist false, nothing changes.
                        Measure.MEASURE_TYPE.ARM -> if (currentGoal.type == GoalType.GOAL_TYPE_SLIM || currentGoal.type == GoalType.GOAL_TYPE_MUSCLE) {
                            if (currentGoal.arm) {
                                currentGoal.armRefValue = measure.value
                                currentGoal.armRefValueDate = measure.date
                            }
                        }
                        Measure.MEASURE_TYPE.CALF -> if (currentGoal.type == GoalType.GOAL_TYPE_SLIM || currentGoal.type == GoalType.GOAL_TYPE_MUSCLE) {
                            if (currentGoal.calf) {
                                currentGoal.calfRefValue = measure.value
                                currentGoal.calfRefValueDate = measure.date
                            }
                        }
                        Measure.MEASURE_TYPE.CHEST -> if (currentGoal.type == GoalType.GOAL_TYPE_SLIM || currentGoal.type == GoalType.GOAL_TYPE_MUSCLE) {
                            if (currentGoal.chest) {
                                currentGoal.chestRefValue = measure.value
                                currentGoal.chestRefValueDate = measure.date
                            }
                        }
                        Measure.MEASURE_TYPE.HIP -> if (currentGoal.type == GoalType.GOAL_TYPE_SLIM || currentGoal.type == GoalType.GOAL_TYPE_MUSCLE) {
                            if (currentGoal.hip) {
                                currentGoal.hipRefValue = measure.value
                                currentGoal.hipRefValueDate = measure.date
                            }
                        }
                        Measure.MEASURE_TYPE.THIGH -> if (currentGoal.type == GoalType.GOAL_TYPE_SLIM || currentGoal.type == GoalType.GOAL_TYPE_MUSCLE) {
                            if (currentGoal.thigh) {
                                currentGoal.thighRefValue = measure.value
                                currentGoal.thighRefValueDate = measure.date
                            }
                        }
                        Measure.MEASURE_TYPE.WAIST -> if (currentGoal.type == GoalType.GOAL_TYPE_SLIM || currentGoal.type == GoalType.GOAL_TYPE_MUSCLE) {
                            if (currentGoal.waist) {
                                currentGoal.waistRefValue = measure.value
                                currentGoal.waistRefValueDate = measure.date
                            }
                        }
                        else -> {
                        }
                    }
                }
                // Update the goal reference data
                goalRequest.saveGoal(currentGoal)
            }
            // Save the new measurement with the update goal reference
            return measureRequest.createMeasure(measure)
        }
    }
}
