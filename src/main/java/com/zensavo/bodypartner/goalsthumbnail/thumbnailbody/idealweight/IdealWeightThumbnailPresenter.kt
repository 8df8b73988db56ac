package com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.idealweight

import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Measure
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import java.util.Date

/**
 * Presenter class linked to [IdealWeightThumbnailFragment]
 */
class IdealWeightThumbnailPresenter(private val view: IdealWeightThumbnailContract.View,
                                    private val goal: Goal,
                                    measureRequest: MeasureRequest,
                                    private val bodyPartnerProfile: BodyPartnerProfile) : IdealWeightThumbnailContract.Presenter {

    enum class GoalState {
        /**
         * The user has no measure
         */
        NO_MEASURE,
        /**
         * The user has only a self measure
         */
        ONLY_ONE_MEASURE,
        /**
         * The user has a current goal and is on the right path to achieve it
         */
        GOAL_RUNNING_CONTINUE,
        /**
         * The user has a current goal and is not on the right path to achieve it
         */
        GOAL_RUNNING_EFFORT,
        /**
         * The user already had a goal and he succeed it
         */
        GOAL_DONE_SUCCESS,
        /**
         * The user already had a goal and has 80% success it
         */
        GOAL_DONE_ALMOST,
        /**
         * The user already had a goal and has less than 80% success
         */
        GOAL_DONE_FAIL
    }

    private val refMeasureDate: Date? = goal.weightRefValueDate
    private val refMeasureValue: Float = goal.weightRefValue
    private val lastMeasure: Measure?

    init {
        // Latest weighing taken between the goal's start and end dates; null when there is none in
        // that window, which makes the variation 0.
        lastMeasure = measureRequest.getLatestMeasureFromInterval(
                this.bodyPartnerProfile.functionalId,
                Measure.MEASURE_TYPE.WEIGHTING,
                goal.startDate,
                goal.endDate
        )
        // The view is wired to this presenter as soon as it is built, before start() is called.
        this.view.setPresenter(this)
    }

    override fun start() {
        this.view.refreshAdvice(
                getIdealGoalWeightState(),
                goal.weightVariation,
                getGoalWeightVariation()
        )
        this.view.displayGoal(
                getGoalWeightVariation(),
                goal.weightVariation,
                getSetting().weightUnit,
                isGainGoal())
        this.view.refreshAdvice(getIdealGoalWeightState())
    }

    override fun getGoalWeightVariation(): Float {
        // Signed change from the reference weight. For example, reference 70 and last 72.5 give
        // +2.5, and a loss gives a negative value.
        return if (lastMeasure != null) lastMeasure.value - refMeasureValue else 0f
    }

    override fun getIdealGoalWeightState(): GoalState {
        return when {
            // A reference value of 0 is treated as no measure at all, whatever lastMeasure holds.
            refMeasureValue == 0f -> GoalState.NO_MEASURE
            lastMeasure != null && lastMeasure.value != 0f ->
                if (lastMeasure.value == refMeasureValue && refMeasureDate == lastMeasure.date) {
                    GoalState.ONLY_ONE_MEASURE
                } else {
                    runningGoalState
                }
            else -> GoalState.ONLY_ONE_MEASURE
        }
    }

    override fun isGainGoal(): Boolean {
        // Only a positive target counts as a gain; zero or negative targets take the loss
        // branches.
        return goal.weightVariation > 0
    }

    override fun getSetting(): Settings {
        // With no stored settings, an unsaved default tied to this profile is returned, so every
        // call can yield a new instance.
        var settings = SettingsRequest().getSettings(bodyPartnerProfile.functionalId)
        if (settings == null) {
            settings = Settings()
            settings.sebUserId = bodyPartnerProfile.functionalId
        }
        return settings
    }

    private val isGoalEnded: Boolean
        get() {
            val now = Date()
            // The goal ends only when endDate is strictly before now; an endDate equal to now
            // still counts as running.
            if (goal.endDate.before(now)) {
                return true
            }
            return false
        }

    private val runningGoalState: GoalState
        get() {
            return if (!isGoalEnded) {
                if (isGainGoal()) {
                    if (getGoalWeightVariation() >= 0) {
                        GoalState.GOAL_RUNNING_CONTINUE
                    } else {
                        GoalState.GOAL_RUNNING_EFFORT
                    }
                } else {
                    // For a loss goal, no change (0) still counts as on track.
                    if (getGoalWeightVariation() <= 0) {
                        GoalState.GOAL_RUNNING_CONTINUE
                    } else {
                        GoalState.GOAL_RUNNING_EFFORT
                    }
                }
            } else {
                if (isGainGoal()) {
                    when {
                        getGoalWeightVariation() >= goal.weightVariation -> GoalState.GOAL_DONE_SUCCESS
                        // 80% of the target. With a target of +5, a variation of 4 or more is
                        // almost, and 4.2 gives GOAL_DONE_ALMOST.
                        getGoalWeightVariation() >= goal.weightVariation - goal.weightVariation * 0.2f -> GoalState.GOAL_DONE_ALMOST
                        else -> GoalState.GOAL_DONE_FAIL
                    }
                } else {
                    when {
                        getGoalWeightVariation() <= goal.weightVariation -> GoalState.GOAL_DONE_SUCCESS
                        // 80% of the target. With a target of -5, a variation of -4 or less is
                        // almost, and a gain is a failure.
                        getGoalWeightVariation() <= goal.weightVariation - goal.weightVariation * 0.2f -> GoalState.GOAL_DONE_ALMOST
                        else -> GoalState.GOAL_DONE_FAIL
                    }
                }
            }
        }
}
