/*
 * Turns a goal and the profile's latest stored measures into the rows shown in a size-and-stable
 * goal thumbnail. The goal type picks the route. Stable goals get one weight row measured against
 * the goal's reference weight. Slim and muscle goals get one row per active measure type, holding
 * the gap to that goal value, and any other type, or a null type, gets no rows. start() runs this
 * selection and keeps the result in measureList, and the constructor registers the presenter with
 * its view.
 */
package com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.sizeandstable

import com.zensavo.bodypartner.goalsthumbnail.bean.ItemThumbnailMeasure
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Measure
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile

class SizeAndStableThumbnailPresenter(view: SizeAndStableThumbnailContract.View,
                                      private val goal: Goal,
                                      private val measureRequest: MeasureRequest,
                                      private val bodyPartnerProfile: BodyPartnerProfile) : SizeAndStableThumbnailContract.Presenter {
    /**
     * Holds the rows most recently built; every getGoalArray call replaces it.
     */
    private var measureList: List<ItemThumbnailMeasure> = listOf()

    init {
        view.setPresenter(this)
    }

    override fun getType(): Goal.GoalType = goal.type

    override fun start() {
        measureList = getGoalArray()
    }

    override fun buildGoalMeasureList(): List<ItemThumbnailMeasure> {

        val measureList: MutableList<ItemThumbnailMeasure> = mutableListOf()
        for (itemTypeMeasure in goal.getActiveMeasureList) {
            val goalMeasureValue = goal.getMeasureValueFromType(itemTypeMeasure)
            val goalMeasureDate = goal.getMeasureDateFromType(itemTypeMeasure)
            val lastMeasure = measureRequest.getLastMeasure(bodyPartnerProfile.functionalId, itemTypeMeasure)
            // Branches are tried in order, so a zero goal value or a missing goal date gives a
            // null delta even when a measure exists.
            when {
                goalMeasureValue == 0f -> measureList.add(ItemThumbnailMeasure(itemTypeMeasure, null))
                goalMeasureDate == null -> measureList.add(ItemThumbnailMeasure(itemTypeMeasure, null))
                // When there is no measure yet, the row counts as zero progress (0f) rather than
                // unknown.
                lastMeasure == null -> measureList.add(ItemThumbnailMeasure(itemTypeMeasure, 0f))
                // An exact match on both value and date is checked before the start-date test, so
                // it gives 0f even for a measure taken before the goal began.
                lastMeasure.value == goalMeasureValue && goalMeasureDate == lastMeasure.date -> measureList.add(ItemThumbnailMeasure(itemTypeMeasure, 0f))
                // Measures older than the goal's start give null. Otherwise the row holds last
                // minus goal: a last value of 78 against a goal of 80 gives -2.
                lastMeasure.date.before(goal.startDate) -> measureList.add(ItemThumbnailMeasure(itemTypeMeasure, null))
                else -> measureList.add(ItemThumbnailMeasure(itemTypeMeasure, lastMeasure.value - goalMeasureValue))
            }

        }
        return measureList
    }

    override fun buildGoalWeightList(): MutableList<ItemThumbnailMeasure> {
        val measureList: MutableList<ItemThumbnailMeasure> = mutableListOf()
        // Unlike the per-measure list, a missing weighting gives a null delta here, and the list
        // always holds exactly one row.
        val lastMeasure = measureRequest.getLastMeasure(bodyPartnerProfile.functionalId, Measure.MEASURE_TYPE.WEIGHTING)
        when {
            lastMeasure == null -> measureList.add(ItemThumbnailMeasure(Measure.MEASURE_TYPE.WEIGHTING, null))
            goal.weightRefValue == 0f -> measureList.add(ItemThumbnailMeasure(Measure.MEASURE_TYPE.WEIGHTING, null))
            lastMeasure.date.before(goal.startDate) -> measureList.add(ItemThumbnailMeasure(Measure.MEASURE_TYPE.WEIGHTING, null))
            // A last weight matching the reference value and date gives null, not 0f. Any other
            // recent weight gives the difference plus the reference: 72.5 against 70 gives 2.5
            // with 70.
            lastMeasure.value == goal.weightRefValue && goal.weightRefValueDate == lastMeasure.date -> measureList.add(ItemThumbnailMeasure(Measure.MEASURE_TYPE.WEIGHTING, null))
            else -> measureList.add(ItemThumbnailMeasure(Measure.MEASURE_TYPE.WEIGHTING, lastMeasure.value - goal.weightRefValue, goal.weightRefValue))
        }
        return measureList
    }

    /**
     * Each branch stores its list in measureList before returning it, so the return value and the
     * cached field are the same list.
     */
    override fun getGoalArray(): List<ItemThumbnailMeasure> = goal.type?.let {
        when (it) {
            Goal.GoalType.GOAL_TYPE_STABLE -> {
                measureList = buildGoalWeightList()
                measureList
            }
            Goal.GoalType.GOAL_TYPE_SLIM, Goal.GoalType.GOAL_TYPE_MUSCLE -> {
                measureList = buildGoalMeasureList()
                measureList
            }
            else -> {
                measureList = mutableListOf()
                measureList
            }
        }
    } ?: {
        // A null goal type falls back to an empty list, built by invoking this lambda at once.
        measureList = mutableListOf()
        measureList
    }()

    /**
     * When no settings are stored, returns a new Settings whose sebUserId is the profile's
     * functionalId; this call does not save it.
     */
    override fun getSetting(): Settings = SettingsRequest().getSettings(bodyPartnerProfile.functionalId)
        ?: Settings().apply { sebUserId = bodyPartnerProfile.functionalId }


}
