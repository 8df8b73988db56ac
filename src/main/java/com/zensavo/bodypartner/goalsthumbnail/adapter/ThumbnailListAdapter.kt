/*
 * Binds a list of thumbnail measurement items to rows, each showing a title and a signed change
 * with its unit, on a background picked from the sign and the goal type. getView inflates a fresh
 * row, stores its two TextViews in fields, and then hands off to helpers that write to tvMeasure,
 * so those helpers only act on the row currently being bound. STABLE goals are shown as weight,
 * using weightUnit, and every other goal type as height, using heightUnit.
 */
package com.zensavo.bodypartner.goalsthumbnail.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.application.BodyPartnerApp
import com.zensavo.bodypartner.goalsthumbnail.bean.ItemThumbnailMeasure
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType
import com.zensavo.bodypartner.legacy.utils.Utils

data class ThumbnailListAdapter(val thumbnailListMeasure: List<ItemThumbnailMeasure>, val type: GoalType, val context: Context, val weightUnit: Int, val heightUnit: Int) : BaseAdapter() {

    /**
     * Reassigned on every getView call; the set*Measure helpers rely on these already pointing at
     * the row just inflated.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvMeasure: TextView

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var typeface = Typeface.createFromAsset(context.assets, "fonts/Montserrat-Light.otf")
        // A new row is inflated on each call and convertView is never reused, so no colour or text
        // is carried over from an earlier row.
        var view = View.inflate(context, R.layout.item_list_thumbnail, null)

        tvTitle = view.findViewById(R.id.tv_list_title)
        tvMeasure = view.findViewById(R.id.tv_list_measure)

        tvMeasure.typeface = typeface
        tvTitle.typeface = typeface

        // STABLE rows always show the weight label whatever the item holds; other types show the
        // item's body part.
        if (type == GoalType.GOAL_TYPE_STABLE)
            tvTitle.text = context.resources.getString(R.string.profile_weight_label)
        else
            tvTitle.text = getItem(position).getBodyPart()

        val measure = getItem(position).measure

        // When the state is POSITIVE or NEGATIVE but measure is null, tvMeasure keeps the text and
        // background from the layout.
        when (getItem(position).getMeasureState()) {
            ItemThumbnailMeasure.MeasureState.POSITIVE -> {
                if (measure != null) {
                    setPositiveMeasure(measure)
                }
            }
            ItemThumbnailMeasure.MeasureState.NEGATIVE -> {
                if (measure != null) {
                    setNegativeMeasure(measure)
                }
            }
            ItemThumbnailMeasure.MeasureState.UNKNOWN,
            ItemThumbnailMeasure.MeasureState.ZERO -> setEmptyOrZeroMeasure(getItem(position).getMeasureState())
        }

        return view
    }

    fun getWeightState(): ItemThumbnailMeasure.MeasureState {
        // Gives the first item's state for STABLE goals or single-item lists, and UNKNOWN
        // otherwise; with an empty list first() throws NoSuchElementException.
        return if (type == GoalType.GOAL_TYPE_STABLE || thumbnailListMeasure.size == 1)
            thumbnailListMeasure.first().getMeasureState()
        else
            ItemThumbnailMeasure.MeasureState.UNKNOWN
    }

    private fun setPositiveMeasure(measure: Float) {
        val measureWithUnitOrMiniMeasure = handleMeasureValue(measure)
        tvMeasure.text = measureWithUnitOrMiniMeasure

        // For the same drawable, SLIM and the other types swap sides: SLIM gains get color20,
        // which non-muscle, non-slim losses get in setNegativeMeasure, and vice versa for color10.
        when (type) {
            GoalType.GOAL_TYPE_MUSCLE -> {
                tvMeasure.setBackgroundResource(R.drawable.rounded_thumbnail_background_color1)
            }

            GoalType.GOAL_TYPE_SLIM -> {
                tvMeasure.setBackgroundResource(R.drawable.rounded_thumbnail_background_color20)
            }

            else -> {
                tvMeasure.setBackgroundResource(R.drawable.rounded_thumbnail_background_color10)
                // Only this branch sets a text colour; the others keep the layout's colour because
                // each row is freshly inflated.
                tvMeasure.setTextColor(ContextCompat.getColor(context, R.color.color_1))
            }
        }
    }

    private fun setNegativeMeasure(measure: Float) {
        val measureWithUnitOrMiniMeasure = handleMeasureValue(measure)
        tvMeasure.text = measureWithUnitOrMiniMeasure

        when (type) {
            GoalType.GOAL_TYPE_MUSCLE -> {
                tvMeasure.setBackgroundResource(R.drawable.rounded_thumbnail_background_color6)
            }

            GoalType.GOAL_TYPE_SLIM -> {
                tvMeasure.setBackgroundResource(R.drawable.rounded_thumbnail_background_color10)
                tvMeasure.setTextColor(ContextCompat.getColor(context, R.color.color_1))
            }

            else -> {
                tvMeasure.setBackgroundResource(R.drawable.rounded_thumbnail_background_color20)
            }
        }
    }

    /**
     * Picks the minus or plus template by sign only, and zero would fall into plus; the value
     * handed to the formatter keeps its sign, so -2.5 is formatted as -2.5.
     */
    private fun handleMeasureValue(measure: Float): String = if (measure < 0)
        context.getString(R.string.dashboard_goal_thumbnail_item_minus, getMeasureWithUnit(measure))
    else
        context.getString(R.string.dashboard_goal_thumbnail_item_plus, getMeasureWithUnit(measure))

    private fun setEmptyOrZeroMeasure(state: ItemThumbnailMeasure.MeasureState) {
        // Both ZERO and UNKNOWN show just the unit label inside their template, with no number, on
        // the same neutral background.
        if (state == ItemThumbnailMeasure.MeasureState.ZERO)
            tvMeasure.text = context.getString(R.string.dashboard_goal_thumbnail_item_zero, getMeasureEmpty())
        else
            tvMeasure.text = context.getString(R.string.dashboard_goal_thumbnail_item_empty, getMeasureEmpty())

        tvMeasure.setBackgroundResource(R.drawable.rounded_thumbnail_background_color29)
    }

    private fun getMeasureEmpty(): String = if (type == GoalType.GOAL_TYPE_STABLE) getWeightValue() else getHeightValue()

    override fun getItem(position: Int): ItemThumbnailMeasure = thumbnailListMeasure[position]

    /**
     * Ids are plain positions, so they are not stable across list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return thumbnailListMeasure.size
    }

    /**
     * GOAL_TYPE_STABLE formats as weight; MUSCLE, SLIM and any other type format as height.
     */
    private fun getMeasureWithUnit(value: Float): String = when (type) {
        GoalType.GOAL_TYPE_STABLE -> Utils.Conversion.formatWeight(context, value, weightUnit)
        else -> Utils.Conversion.formatHeightAsDisplay(context, value, heightUnit)
    }

    /**
     * A heightUnit of 1 gives inches and any other value gives centimetres; these labels come from
     * the app-wide context rather than the adapter's context.
     */
    private fun getHeightValue(): String = if (heightUnit == 1)
        BodyPartnerApp.bodyPartnerAppContext.getString(R.string.profile_unit_in_label)
    else
        BodyPartnerApp.bodyPartnerAppContext.getString(R.string.profile_unit_cm_label)

    // 0 = kg, 1 = lb, anything else = stones and pounds
    private fun getWeightValue(): String = when (weightUnit) {
        0 -> BodyPartnerApp.bodyPartnerAppContext.getString(R.string.profile_unit_kg_label)
        1 -> BodyPartnerApp.bodyPartnerAppContext.getString(R.string.profile_unit_lb_label)
        else -> BodyPartnerApp.bodyPartnerAppContext.getString(R.string.profile_unit_st_lb_label)
    }
}
