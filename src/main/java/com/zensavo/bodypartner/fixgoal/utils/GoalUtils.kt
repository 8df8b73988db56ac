/*
 * Builds, resets and persists a profile's goals and marks exactly one of them as current. The
 * profile is fixed at construction by the household's current profile functionalId, and `goal`
 * starts as that profile's current goal. Each buildAndSave method follows the same order: flag the
 * settings, load the goal of the requested type, reset it if new, set a start date if missing, and
 * copy the oldest matching measures as reference values. It then saves the goal as the only
 * current one and starts a DCP-only synchronization.
 */
package com.zensavo.bodypartner.fixgoal.utils

import android.content.Context

import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Measure
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout

import java.util.Calendar
import java.util.Date

class GoalUtils(household: BodyPartnerHousehold) {

    private var goalRequest: GoalRequest = GoalRequest()
    private var measureRequest: MeasureRequest = MeasureRequest()
    private val functionalId: String
    /**
     * Holds the current goal read at construction and is replaced by whichever goal the last
     * buildAndSave call loaded.
     */
    var goal: Goal

    init {
        functionalId = household.getCurrentProfile().functionalId
        goal = goalRequest.getCurrentGoal(functionalId)
    }

    /**
     * Resets and saves every stored goal, then makes only the goal whose type value equals
     * GOAL_TYPE_NONE current.
     */
    fun buildGoalsForNewMember() {
        for (goal in getAllGoals()) {
            goal.resetGoal()
            goalRequest.saveGoal(goal)
        }
        setCurrentGoal(Goal.GoalType.GOAL_TYPE_NONE)
    }

    fun getGoalFromType(goalType: Goal.GoalType): Goal {
        return goalRequest.getGoal(functionalId, goalType)

    }

    fun getAllGoals(): List<Goal> {
        return goalRequest.getAllGoal(functionalId)
    }

    /**
     * objectiveMaximumDuration is in weeks. For example, 12 sets the end date 12 weeks after the
     * moment of the call.
     */
    fun buildAndSaveGoalIdealWeight(context: Context, objectiveWeightVariation: Int, objectiveMaximumDuration: Int, isNewGoal: Boolean) {
        updateSetting()
        goal = goalRequest.getGoal(functionalId, Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT)
        if (isNewGoal) {
            // For a new goal every stored goal is first saved as not current, then this goal's own
            // data is reset.
            resetCurrentGoal()
            goal.resetGoal()
        }
        goal.type = Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT
        goal.setWeightVariation(objectiveWeightVariation.toFloat())
        // Only an unset start date is replaced, so a modified goal keeps its original start and
        // the reference lookup stays anchored to it.
        if (goal.startDate == null) {
            goal.setStartDate(Date())
        }
        // Looked up with the goal's start date. When nothing is found, any previous weight
        // reference stays on the goal.
        val oldestMeasure = measureRequest.getOldestMeasure(functionalId, Measure.MEASURE_TYPE.WEIGHTING, goal.startDate)
        if (oldestMeasure != null) {
            goal.setWeightRefValue(oldestMeasure.value)
            goal.setWeightRefValueDate(oldestMeasure.date)
        }
        // Date de fin : duree maximale en semaines
        var cal = Calendar.getInstance()
        // Unlike the start date, the end date is recomputed from now on every call, including
        // modifications.
        cal.add(Calendar.WEEK_OF_YEAR, objectiveMaximumDuration)
        goal.setEndDate(cal.time)
        // Mets en cours
        goal.setCurrentGoal(true)

        saveGoalAsCurrent(goal)
        DCPSynchronization.start(context, DCPSynchronization.SYNCHRONIZATION_MODE.DCP_ONLY)
    }

    /**
     * Every area flag is overwritten from the silhouette, including unchecked ones. Reference
     * measures are fetched only for checked areas, so unchecked areas keep whatever reference
     * values they had.
     */
    fun buildAndSaveGoalMeasure(context: Context, goalType: Goal.GoalType, silhouette: SilhouetteLayout, isNewGoal: Boolean) {
        // Mise a true du reglage
        updateSetting()

        // Recuperation de l'objectif
        goal = goalRequest.getGoal(functionalId, goalType)
        if (isNewGoal) {
            resetCurrentGoal()
            goal.resetGoal()
        }

        if (goal.startDate == null) {
            goal.setStartDate(Date())
        }

        // Type d'objectif
        goal.type = goalType

        // Each boolean comes from the silhouette's checked state at save time. For example,
        // checking only WAIST and CALF sets those two flags true and the other four false.
        goal.setChest(silhouette.isCheckArea(SilhouetteLayout.Area.CHEST))
        goal.setArm(silhouette.isCheckArea(SilhouetteLayout.Area.ARM))
        goal.setWaist(silhouette.isCheckArea(SilhouetteLayout.Area.WAIST))
        goal.setHip(silhouette.isCheckArea(SilhouetteLayout.Area.HIPS))
        goal.setThigh(silhouette.isCheckArea(SilhouetteLayout.Area.THIGH))
        goal.setCalf(silhouette.isCheckArea(SilhouetteLayout.Area.CALF))

        // Each area block below follows the same pattern: the oldest measure of that area's type,
        // looked up with the start date, becomes the reference value and date when one exists.
        if (goal.getChest()) {
            val mesure = measureRequest.getOldestMeasure(functionalId, Measure.MEASURE_TYPE.CHEST, goal.startDate)
            if (mesure != null) {
                goal.setChestRefValue(mesure.value)
                goal.setChestRefValueDate(mesure.date)
            }
        }
        if (goal.getArm()) {
            val mesure = measureRequest.getOldestMeasure(functionalId, Measure.MEASURE_TYPE.ARM, goal.startDate)
            if (mesure != null) {
                goal.setArmRefValue(mesure.value)
                goal.setArmRefValueDate(mesure.date)
            }
        }
        if (goal.getWaist()) {
            val mesure = measureRequest.getOldestMeasure(functionalId, Measure.MEASURE_TYPE.WAIST, goal.startDate)
            if (mesure != null) {
                goal.setWaistRefValue(mesure.value)
                goal.setWaistRefValueDate(mesure.date)
            }
        }
        if (goal.getHip()) {
            val mesure = measureRequest.getOldestMeasure(functionalId, Measure.MEASURE_TYPE.HIP, goal.startDate)
            if (mesure != null) {
                goal.setHipRefValue(mesure.value)
                goal.setHipRefValueDate(mesure.date)
            }
        }
        if (goal.getThigh()) {
            val mesure = measureRequest.getOldestMeasure(functionalId, Measure.MEASURE_TYPE.THIGH, goal.startDate)
            if (mesure != null) {
                goal.setThighRefValue(mesure.value)
                goal.setThighRefValueDate(mesure.date)
            }
        }
        if (goal.getCalf()) {
            val mesure = measureRequest.getOldestMeasure(functionalId, Measure.MEASURE_TYPE.CALF, goal.startDate)
            if (mesure != null) {
                goal.setCalfRefValue(mesure.value)
                goal.setCalfRefValueDate(mesure.date)
            }
        }

        // Mets en cours
        goal.setCurrentGoal(true)

        // Sauvegarde
        saveGoalAsCurrent(goal)
        // Synchronization starts only after the goal and settings are stored locally.
        DCPSynchronization.start(context, DCPSynchronization.SYNCHRONIZATION_MODE.DCP_ONLY)

    }

    /**
     * Only GOAL_TYPE_STABLE records a weight reference. Any other type passed here gets just a
     * start date, the type and the current flag.
     */
    fun buildAndSaveGoalNoneAndStable(context: Context, goalType: Goal.GoalType, isNewGoal: Boolean) {
        updateSetting()
        goal = goalRequest.getGoal(functionalId, goalType)
        if (isNewGoal) {
            resetCurrentGoal()
            goal.resetGoal()
        }
        if (goal.startDate == null) {
            goal.setStartDate(Date())
        }
        // Mesures de reference
        if (goalType == Goal.GoalType.GOAL_TYPE_STABLE) {
            // Mesure : Recuperation de la premiere mesure
            val mesure = measureRequest.getOldestMeasure(functionalId, Measure.MEASURE_TYPE.WEIGHTING, goal.startDate)

            // A missing weighing leaves the weight reference untouched rather than clearing it.
            if (mesure != null) {
                goal.setWeightRefValue(mesure.value)
                goal.setWeightRefValueDate(mesure.date)
            }
        }


        // Type d'objectif
        goal.type = goalType
        // Mets en cours
        goal.setCurrentGoal(true)

        saveGoalAsCurrent(goal)
        DCPSynchronization.start(context, DCPSynchronization.SYNCHRONIZATION_MODE.DCP_ONLY)
    }

    /**
     * Creates settings tied to functionalId when none exist. Every build call sets the
     * first-objective flag to true and saves, even if it was already true.
     */
    private fun updateSetting() {
        var settings: Settings? = SettingsRequest().getSettings(functionalId)
        if (settings == null) {
            settings = Settings()
            settings.setSebUserId(functionalId)
        }
        settings.setFirstObjectiveDefineDone(true)
        SettingsRequest().saveSettings(settings)
    }

    /**
     * Writes every goal of the profile, even ones already not current.
     */
    private fun resetCurrentGoal() {
        for (goalTarget in getAllGoals()) {
            goalTarget.setCurrentGoal(false)
            goalRequest.saveGoal(goalTarget)
        }
    }

    /**
     * Types are compared by their value, so at most the goals whose type value matches become
     * current. Each goal is saved whether or not its flag changed.
     */
    fun setCurrentGoal(goalType: Goal.GoalType) {
        for (goalTarget in getAllGoals()) {
            goalTarget.setCurrentGoal(goalTarget.type.value == goalType.value)

            goalRequest.saveGoal(goalTarget)
        }
    }

    /**
     * All goals are cleared before this one is set and saved. Saving this goal last means that if
     * the loop includes a copy of the same record, that copy's false flag is overwritten rather
     * than persisted last.
     */
    private fun saveGoalAsCurrent(goal: Goal) {
        resetCurrentGoal()
        goal.setCurrentGoal(true)
        goalRequest.saveGoal(goal)
    }
}
