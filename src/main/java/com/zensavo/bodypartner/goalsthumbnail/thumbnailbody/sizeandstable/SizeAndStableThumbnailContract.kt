package com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.sizeandstable

import com.zensavo.bodypartner.base.BasePresenter
import com.zensavo.bodypartner.base.BaseView
import com.zensavo.bodypartner.goalsthumbnail.bean.ItemThumbnailMeasure
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Settings

/**
 * Define the contract between the [SizeAndStableThumbnailFragment]
 * and [SizeAndStableThumbnailPresenter] class
 */
interface SizeAndStableThumbnailContract {

    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter {

        /**
         * Supplies the weight and height units that the list adapter uses to format values.
         */
        fun getSetting(): Settings

        /**
         * Selects the layout. GOAL_TYPE_STABLE shows the stabilising illustration with advice, and
         * other types show a silhouette.
         */
        fun getType(): Goal.GoalType

        /**
         * @return List<ItemThumbnailMeasure> which are views containing a logo, a label and a value (waist, 80cm)
         */
        fun getGoalArray(): List<ItemThumbnailMeasure>

        /**
         * buildGoalWeightList method generates the lines for the weight
         */
        fun buildGoalWeightList(): MutableList<ItemThumbnailMeasure>

        /**
         * buildGoalMeasureList method generates the lines for the measures
         */
        fun buildGoalMeasureList(): List<ItemThumbnailMeasure>
    }
}
