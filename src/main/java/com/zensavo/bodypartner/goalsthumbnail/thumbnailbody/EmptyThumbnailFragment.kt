/*
 * Shows a placeholder goal thumbnail whose prompt text and illustration depend on the current
 * profile's goal type. newInstance puts the household into the arguments. onCreateView reads it
 * back, loads the current goal for the household's current profile and looks up the text and image
 * views. onResume then fills those views through handleView. Without a household it shows an error
 * toast and requests back navigation, and it ignores BLE data.
 */
package com.zensavo.bodypartner.goalsthumbnail.thumbnailbody

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.application.BodyPartnerApp
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.fragments.BleFragment

class EmptyThumbnailFragment : BleFragment() {
    private lateinit var rootView: View
    private var bodyPartnerHousehold: BodyPartnerHousehold? = null
    private var currentGoal: Goal? = null
    private lateinit var tvBody: TextView
    private lateinit var imgBody: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.thumbnail_empty_fragment, container, false)
        // The key must match the one newInstance writes, so a fragment built any other way gets
        // null here.
        val household = arguments?.getParcelable<BodyPartnerHousehold>(BUNDLE_HOUSEHOLD_KEY)
        if (household != null) {
            bodyPartnerHousehold = household
            // The goal is loaded once per view creation, so later resumes redraw from this same
            // value.
            currentGoal = GoalRequest().getCurrentGoal(household.currentProfile.functionalId)
        }
        // Back navigation is only requested here; the method still goes on to look up the views
        // and return the inflated layout.
        if (bodyPartnerHousehold == null) {
            Toast.makeText(requireContext(), R.string.popup_error_message, Toast.LENGTH_SHORT).show()
            requireActivity().onBackPressed()
        }
        tvBody = rootView.findViewById<TextView>(R.id.tv_thumbnail_body).apply { typeface = tfLight }
        imgBody = rootView.findViewById(R.id.im_thumbnails_body)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but it reuses the goal loaded in onCreateView, so the views show
        // that same goal each time.
        handleView()
    }

    private fun handleView() {
        // With no current goal, nothing is set and the views keep whatever the layout defines.
        if (currentGoal != null) {
            when (currentGoal!!.type) {
                Goal.GoalType.GOAL_TYPE_SLIM -> {
                    tvBody.text = resources.getText(R.string.dashboard_goal_begin_toneup)
                    imgBody.setImageResource(R.drawable.illu_goalwidget_measuringfirst)
                }
                Goal.GoalType.GOAL_TYPE_MUSCLE -> {
                    tvBody.text = resources.getText(R.string.dashboard_goal_begin_muscle)
                    imgBody.setImageResource(R.drawable.illu_goalwidget_measuringfirst)
                }
                Goal.GoalType.GOAL_TYPE_STABLE -> {
                    tvBody.text = resources.getText(R.string.dashboard_goal_begin_stable)
                    imgBody.setImageResource(R.drawable.illu_goalwidget_weighingfirst)
                }
                Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT -> {
                    // As for the goal itself, only a positive variation is a gain: -3 or 0 shows
                    // the lose text, and 2 shows the gain text.
                    if (currentGoal!!.weightVariation <= 0) {
                        tvBody.text = resources.getText(R.string.dashboard_goal_begin_lose_weight)
                    } else {
                        tvBody.text = resources.getText(R.string.dashboard_goal_begin_gain_weight)
                    }
                    imgBody.setImageResource(R.drawable.illu_goalwidget_weighingfirst)
                }
                else -> {
                    tvBody.text = resources.getText(R.string.dashboard_goal_no_objective)
                    imgBody.setImageResource(R.drawable.set_goals_ic_full)
                }
            }
            // The tint is set after the when so that every branch gets one: color_1 only for
            // GOAL_TYPE_NONE and color_0_40p for all other types. The color is resolved from the
            // application context.
            if (currentGoal!!.type === Goal.GoalType.GOAL_TYPE_NONE) {
                ImageViewCompat.setImageTintList(imgBody, ContextCompat.getColorStateList(BodyPartnerApp.bodyPartnerAppContext, R.color.color_1))
            } else {
                ImageViewCompat.setImageTintList(imgBody, ContextCompat.getColorStateList(BodyPartnerApp.bodyPartnerAppContext, R.color.color_0_40p))
            }
        }
    }

    /**
     * Both overridden labels return null for this fragment.
     */
    override val sebAnaSectionLabel: String? get() {
        return null
    }

    override val sebAnaElementType: String? get() {
        return null
    }

    /**
     * Incoming BLE intents are ignored here.
     */
    override fun onReceiveBleData(intent: Intent) {
    }

    companion object {
        private const val BUNDLE_HOUSEHOLD_KEY = "arg_household"

        /**
         * Stores the household under BUNDLE_HOUSEHOLD_KEY in the arguments, so the fragment can
         * find it in onCreateView.
         */
        fun newInstance(household: BodyPartnerHousehold): EmptyThumbnailFragment {
            val fragment = EmptyThumbnailFragment()
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_HOUSEHOLD_KEY, household)
            fragment.arguments = bundle
            return fragment
        }
    }
}
