package com.zensavo.bodypartner.goalsthumbnail

import com.zensavo.bodypartner.base.BasePresenter
import com.zensavo.bodypartner.base.BaseView
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.fragments.CustomFragment
import java.util.Date

/**
 * Pairs the goal thumbnail view with its presenter. The presenter registers itself with the view
 * and pushes the state of the current goal into it.
 */
interface GoalsThumbnailContract {
    /**
     * The lastMeasureDate arguments may be null when no measure counts for the current goal, so
     * implementations must be able to show a state without that date. handleFooterThumbnail is
     * called after every display pass, whatever state was set.
     */
    interface View : BaseView<Presenter> {
        /**
         * To initialize display
         */
        fun initView()

        /**
         * This method is used to modify the visibility of this component.
         *
         * @param isVisible
         */
        fun setVisibility(isVisible: Boolean)

        /**
         * This method is used to handle the events to trigger when goal's edition is requested
         *
         * @param goalType
         */
        fun handleGoalEdition(goalType: Goal.GoalType)

        /**
         * This method is used to handle the display of the body thumbnail for the current goal.
         *
         * @param type
         */
        fun handleBodyThumbnail(type: Goal.GoalType)

        /**
         * This method is used to handle the display of the image in the footer.
         *
         * @param goalType
         */
        fun handleFooterThumbnail(goalType: Goal.GoalType)

        /**
         * This method is used to set a view when there no current Goal.
         */
        fun setNoneState()

        /**
         * To set a view when the goal is a size and stabilized goal.
         *
         * @param startDate
         * @param type
         * @param lastMeasureDate
         */
        fun setStateSizeAndStable(startDate: Date, type: Goal.GoalType, lastMeasureDate: Date?)

        /**
         * To set a view when the goal is a weight goal.
         *
         * @param weekVar
         * @param weightVar
         * @param weightUnit
         * @param textDate
         * @param lastMeasureDate
         */
        fun setStateIdealWeight(weekVar: String, weightVar: Float, weightUnit: Int, textDate: String, lastMeasureDate: Date?)
    }

    /**
     * Every member reads the current goal, so the goal has to be loaded, through start(), before
     * any of them is used. isGoalEnded is false for any goal other than ideal weight, and
     * getGoalCustomFragment returns null when there is no goal type to track.
     */
    interface Presenter : BasePresenter {
        /**
         * To get the current goal
         *
         * @return the current goal
         */
        val goal: Goal

        /**
         * To indicate if a goal is already been fixed.
         *
         * @return
         */
        val isCurrentGoalAvailable: Boolean

        /**
         * To update the goal and display it's status
         */
        fun refreshData()

        /**
         * To check if a fragment should not be displayed.
         *
         * @return
         */
        val isEmptyBodyFragment: Boolean

        /**
         * To indicate if the body fragment is displayed
         *
         * @param isVisible
         */
        fun setThumbnailAvailable(isVisible: Boolean)

        /**
         * This method indicates if the body fragment should be displayed or not
         *
         * @return true if it should be visible, false otherwise
         */
        val isThumbnailAvailable: Boolean

        /**
         * This method discovers if a measure is assigned for the current goal.
         *
         * @return
         */
        fun existMeasureForGoal(): Boolean

        /**
         * This method returns the current Custom fragment.
         *
         * @param household the current household
         * @return the current custom fragment
         */
        fun getGoalCustomFragment(household: BodyPartnerHousehold): CustomFragment?

        /**
         * This method is used to indicate that user wants to modify its goal.
         */
        fun modifyMyGoal()

        /**
         * This method indicates if the goal has ended. It only works for weight goals.
         *
         * @return true if the end date is over, false otherwise
         */
        val isGoalEnded: Boolean
    }
}
