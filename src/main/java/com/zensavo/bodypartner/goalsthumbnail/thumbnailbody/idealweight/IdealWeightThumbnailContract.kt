/*
 * Pairs the view and presenter interfaces for the ideal-weight goal thumbnail. The presenter
 * supplies the settings, the weight variation, the goal state and the gain flag, and the view
 * draws the goal and its advice from them.
 */
package com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.idealweight

import com.zensavo.bodypartner.base.BasePresenter
import com.zensavo.bodypartner.base.BaseView
import com.zensavo.bodypartner.legacy.databases.tables.Settings

class IdealWeightThumbnailContract {

    interface View : BaseView<Presenter> {
        fun displayGoal(goalValue: Float, goalTarget: Float, weightUnit: Int, isGainGoal: Boolean)

        fun refreshAdvice(state: IdealWeightThumbnailPresenter.GoalState)

        /**
         * This overload of refreshAdvice also receives the goal's target and current values.
         */
        fun refreshAdvice(state: IdealWeightThumbnailPresenter.GoalState, goalTarget: Float, goalValue: Float)
    }

    interface Presenter : BasePresenter {
        fun getSetting(): Settings?
        fun getGoalWeightVariation(): Float
        fun getIdealGoalWeightState(): IdealWeightThumbnailPresenter.GoalState
        fun isGainGoal(): Boolean
    }
}
