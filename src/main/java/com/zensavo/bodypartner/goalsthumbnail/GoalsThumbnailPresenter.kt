/*
 * Presents the user's current goal in the goals thumbnail view. start loads the goal from
 * goalRequest into the shared lateinit field, decides visibility, pushes a type-specific state to
 * the view, then asks it to draw the body thumbnail. Every other member reads that field, so start
 * must run before any of them, or the access throws. refreshData repeats the display steps but
 * keeps the goal object loaded by start. Visibility depends on the profile's child flag, the goal
 * type, and a stored per-user preference.
 */
package com.zensavo.bodypartner.goalsthumbnail

import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.application.BodyPartnerApp
import com.zensavo.bodypartner.goalsthumbnail.prefs.ThumbnailSharedPreferences
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType
import com.zensavo.bodypartner.legacy.databases.tables.Measure
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import com.zensavo.bodypartner.legacy.fragments.CustomFragment
import com.zensavo.bodypartner.legacy.fragments.TrackingGoalIdealWeightFragment
import com.zensavo.bodypartner.legacy.fragments.TrackingGoalMuscleFragment
import com.zensavo.bodypartner.legacy.fragments.TrackingGoalStabilizedFragment
import com.zensavo.bodypartner.legacy.fragments.TrackingGoalToneUpFragment
import com.zensavo.bodypartner.legacy.utils.Utils
import org.joda.time.DateTime
import java.util.Date

class GoalsThumbnailPresenter internal constructor(private val view: GoalsThumbnailContract.View,
                                                   private val bodyPartnerProfile: BodyPartnerProfile,
                                                   private val thumbnailSharedPreferences: ThumbnailSharedPreferences,
                                                   private val goalRequest: GoalRequest) : GoalsThumbnailContract.Presenter {

    /**
     * Assigned only in start; no other member replaces it.
     */
    override lateinit var goal: Goal

    init {
        // The presenter registers itself with the view in its constructor, so the view holds it
        // before start is called.
        view.setPresenter(this)
    }

    override val isCurrentGoalAvailable: Boolean
        get() = goal.type != GoalType.GOAL_TYPE_NONE

    override fun start() {
        // The goal must be loaded first, because isThumbnailAvailable and the display steps read
        // goal.type.
        goal = goalRequest.getCurrentGoal(bodyPartnerProfile.functionalId)
        setThumbnailAvailable(isThumbnailAvailable)
        displayAndManageData()
        view.handleBodyThumbnail(goal.type)
    }

    override fun refreshData() {
        // The goal is not fetched again here, so only changes made to the same goal object show
        // up.
        displayAndManageData()
        view.handleBodyThumbnail(goal.type)
    }

    override val isEmptyBodyFragment: Boolean
        get() {
            return goal.type == GoalType.GOAL_TYPE_NONE || !existMeasureForGoal()
        }

    private fun displayAndManageData() {
        // A null type and any unlisted type both end in the none state; the footer is updated
        // afterwards in every case.
        goal.type?.let {
            when (it) {
                GoalType.GOAL_TYPE_MUSCLE,
                GoalType.GOAL_TYPE_SLIM,
                GoalType.GOAL_TYPE_STABLE -> view.setStateSizeAndStable(goal.startDate,
                        goal.type, lastMeasureDate)
                GoalType.GOAL_TYPE_IDEAL_WEIGHT -> {
                    val dates: String = BodyPartnerApp.bodyPartnerAppContext.getString(R.string.dashboard_goal_duration,
                            Utils.BodyPartnerDate.fromDateToShortStringFormat(goal.startDate),
                            Utils.BodyPartnerDate.fromDateToShortStringFormat(goal.endDate))

                    // If settings or their weightUnit are null, no ideal-weight state is sent, and
                    // the view keeps whatever it showed before.
                    val settings = SettingsRequest().getSettings(bodyPartnerProfile.functionalId)

                    settings?.weightUnit?.let { weightUnit ->
                        val weekVar = Utils.getTimeInWeekBetweenDates(goal.startDate ,goal.endDate)
                        view.setStateIdealWeight(weekVar, goal.weightVariation, weightUnit,
                                dates, lastMeasureDate)
                    }
                }
                else -> view.setNoneState()
            }
        } ?: view.setNoneState()
        view.handleFooterThumbnail(goal.type)
    }

    private val lastMeasureDate: Date?
        private get() {
            // Date(0) acts as a floor. For slim or muscle goals, the latest last-measure date
            // across the active measure types wins, so an arm measure followed by a later waist
            // measure yields the waist date. Stable goals take the last weighting date. Other and
            // null types use weightRefValueDate, which may be null.
            if (isEmptyBodyFragment) return null
            var lastMeasure: Date? = Date(0)
            goal.type?.let {
                when (it) {
                    GoalType.GOAL_TYPE_SLIM, GoalType.GOAL_TYPE_MUSCLE -> for (measureType in goal.getActiveMeasureList) {
                        val measure = MeasureRequest().getLastMeasure(bodyPartnerProfile.functionalId, measureType)
                        if (null != measure && measure.date.after(lastMeasure)) {
                            lastMeasure = measure.date
                        }
                    }
                    GoalType.GOAL_TYPE_STABLE -> {
                        val lastMeasureWeight = MeasureRequest().getLastMeasure(bodyPartnerProfile.functionalId, Measure.MEASURE_TYPE.WEIGHTING)
                        if (null != lastMeasureWeight) {
                            lastMeasure = lastMeasureWeight.date
                        }
                    }
                    else -> lastMeasure = goal.weightRefValueDate
                }
            } ?: run { lastMeasure = goal.weightRefValueDate }
            // If nothing later than the epoch was found, null is returned instead of the floor
            // value.
            return if (lastMeasure == Date(0)) {
                null
            } else lastMeasure
        }

    override fun setThumbnailAvailable(isVisible: Boolean) {
        if (!isVisible) {
            // Only a hidden state is written; showing the thumbnail never stores true.
            thumbnailSharedPreferences.setDashboardThumbnailIsVisibleKey(bodyPartnerProfile.functionalId, false)
        }
        view.setVisibility(isVisible)
    }

    override val isThumbnailAvailable: Boolean
        get() {
            // Children never see the thumbnail, and any active goal shows it. With no goal, the
            // stored preference decides.
            return if (bodyPartnerProfile.isChild) false else if (goal.type == GoalType.GOAL_TYPE_NONE) {
                thumbnailSharedPreferences.getDashboardThumbnailIsVisibleKey(bodyPartnerProfile.functionalId)
            } else true
        }

    override fun existMeasureForGoal(): Boolean {
        // Slim and muscle goals need an active measure dated near or after the start; other types
        // only need a weight reference date.
        return if (goal.type == GoalType.GOAL_TYPE_SLIM || goal.type == GoalType.GOAL_TYPE_MUSCLE) {
            isMeasureValidForGoal
        } else {
            goal.weightRefValueDate != null
        }
    }

    override fun getGoalCustomFragment(household: BodyPartnerHousehold): CustomFragment? {

        // A null type falls through to the final return and gives null, like the unlisted types.
        goal.type?.let {
            return when (it) {
                GoalType.GOAL_TYPE_SLIM -> TrackingGoalToneUpFragment.newInstance(household)
                GoalType.GOAL_TYPE_MUSCLE -> TrackingGoalMuscleFragment.newInstance(household)
                GoalType.GOAL_TYPE_STABLE -> TrackingGoalStabilizedFragment.newInstance(household)
                GoalType.GOAL_TYPE_IDEAL_WEIGHT -> TrackingGoalIdealWeightFragment.newInstance(household)
                else -> null
            }
        }
        return null
    }

    override fun modifyMyGoal() {
        val type = goal.type
        view.handleGoalEdition(type)
    }

    override val isGoalEnded: Boolean
        get() = goal.type == GoalType.GOAL_TYPE_IDEAL_WEIGHT && goal.endDate != null && goal.endDate.before(Date())

    private val isMeasureValidForGoal: Boolean
        get() {
            val measureDateList = goal.getActiveMeasureDateList
            // The cutoff is one day before the start, so measures from the preceding 24 hours
            // count. For example, with a start at noon, a measure taken at evening of the previous
            // day is accepted.
            val goalDate = DateTime(goal.startDate).minusDays(1).toDate()
            for (measurement in measureDateList) {
                if (measurement.after(goalDate)) {
                    return true
                }
            }
            return false
        }
}
