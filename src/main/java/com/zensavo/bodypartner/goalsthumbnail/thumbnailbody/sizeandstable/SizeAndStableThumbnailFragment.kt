/*
 * Displays a size or stabilization goal as a list of measure lines with an illustration and, for
 * stabilization goals, an advice text. The host household comes from the fragment arguments set by
 * newInstance and is read in onCreateView. The presenter is injected through setPresenter; each
 * onResume calls start on it and then rebuilds the list adapter from its goal lines, goal type and
 * unit settings. The goal type decides the rest: stabilization shows an advice based on the
 * adapter's weight state, other goals hide the advice and pick a silhouette by the current
 * profile's gender.
 */
package com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.sizeandstable

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.goalsthumbnail.adapter.ThumbnailListAdapter
import com.zensavo.bodypartner.goalsthumbnail.bean.ItemThumbnailMeasure
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import com.zensavo.bodypartner.legacy.fragments.BleFragment

/**
 * This fragment display the current goal
 */
class SizeAndStableThumbnailFragment : BleFragment(), SizeAndStableThumbnailContract.View {

    private lateinit var imgBody: ImageView
    private lateinit var lvBody: ListView
    /**
     * Set only when the arguments hold a BodyPartnerHousehold; it stays null otherwise.
     */
    private var bodyPartnerHousehold: BodyPartnerHousehold? = null
    private lateinit var tvGoalAdvice: TextView
    override val sebAnaSectionLabel: String? get() {
        return null
    }

    override val sebAnaElementType: String? get() {
        return null
    }

    override fun onReceiveBleData(intent: Intent) {

    }

    /**
     * Assigned only by setPresenter, so that call must happen before the first onResume, or
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SizeAndStableThumbnailContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.thumbnail_size_stable_fragment, container, false)
        val household = if (arguments != null) arguments!!.getParcelable<Parcelable>(BUNDLE_HOUSEHOLD_KEY) else null
        if (household is BodyPartnerHousehold) {
            bodyPartnerHousehold = household
        }

        // A missing household shows an error toast and goes back, but the view is still inflated
        // and returned below.
        if (bodyPartnerHousehold == null) {
            Toast.makeText(requireContext(), R.string.popup_error_message, Toast.LENGTH_SHORT).show()
            requireActivity().onBackPressed()
        }

        imgBody = rootView.findViewById(R.id.im_thumbnail_body) as ImageView
        lvBody = rootView.findViewById(R.id.lv_thumbnail_body) as ListView
        tvGoalAdvice = rootView.findViewById(R.id.tv_goal_advice) as TextView

        return rootView
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
        handleView()
    }

    override fun setPresenter(presenter: SizeAndStableThumbnailContract.Presenter) {
        this.presenter = presenter
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    private fun handleView() {

        var adapter: ThumbnailListAdapter? = null
        // Without an attached context no adapter is built, so the list gets a null adapter and no
        // stabilization advice is shown.
        if (context != null) {
            adapter = ThumbnailListAdapter(presenter.getGoalArray(), presenter.getType(), context!!, presenter.getSetting().weightUnit, presenter.getSetting().heightUnit)
        }
        lvBody.setAdapter(adapter)

        // Only stabilization goals show advice; its text depends on the weight state the adapter
        // computes from the goal lines.
        if (presenter.getType() == Goal.GoalType.GOAL_TYPE_STABLE) {
            if (adapter != null) {
                val weightState = adapter.getWeightState()
                if (weightState != null) {
                    buildAdviceView(weightState)
                }
            }

            imgBody.setImageResource(R.drawable.illu_goalwidget_stabilizing)
        } else {
            tvGoalAdvice.setVisibility(View.GONE)
            // A null gender, from a missing household or profile, falls through to the woman
            // silhouette.
            val gender = if (bodyPartnerHousehold != null && bodyPartnerHousehold!!.currentProfile != null)
                bodyPartnerHousehold!!.currentProfile!!.gender
            else
                null
            if (gender == BodyPartnerProfile.GENDER.MALE.value) {
                imgBody.setImageResource(R.drawable.illu_goalwidget_silhouette_man)
            } else {
                imgBody.setImageResource(R.drawable.illu_goalwidget_silhouette_woman)
            }
        }
        (lvBody.getAdapter() as ThumbnailListAdapter).notifyDataSetChanged()
    }

    private fun buildAdviceView(state: ItemThumbnailMeasure.MeasureState) {

        tvGoalAdvice.setVisibility(View.VISIBLE)
        tvGoalAdvice.setTypeface(tfLight)
        // NEGATIVE asks for effort, while ZERO and POSITIVE both ask to continue; UNKNOWN gets the
        // weight-specific continue text, and any other state leaves the previous text but keeps it
        // visible.
        when (state) {
            ItemThumbnailMeasure.MeasureState.NEGATIVE -> tvGoalAdvice.setText(getText(R.string.dashboard_goal_advice_ideal_effort))
            ItemThumbnailMeasure.MeasureState.ZERO, ItemThumbnailMeasure.MeasureState.POSITIVE -> tvGoalAdvice.setText(getText(R.string.dashboard_goal_advice_ideal_continue))
            ItemThumbnailMeasure.MeasureState.UNKNOWN -> tvGoalAdvice.setText(getText(R.string.dashboard_goal_advice_continue_weight))
            else -> {
            }
        }
    }

    companion object {

        /**
         * The household is stored under BUNDLE_HOUSEHOLD_KEY, which is the key onCreateView reads
         * back.
         */
        fun newInstance(household: BodyPartnerHousehold): SizeAndStableThumbnailFragment {
            val fragment = SizeAndStableThumbnailFragment()
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_HOUSEHOLD_KEY, household)
            fragment.arguments = bundle
            return fragment
        }

        private const val BUNDLE_HOUSEHOLD_KEY = "arg_household"
    }
}
