/*
 * Shows an ideal-weight goal thumbnail made of a body illustration, a signed goal value with its
 * target gap, a tinted progress bar and an advice block. The fragment is the view side of a
 * presenter contract. The presenter is injected through setPresenter and started on each onResume.
 * It then pushes data in through displayGoal and the two refreshAdvice overloads. onCreateView
 * must have run before those callbacks, because it inflates the layout and binds every widget they
 * write to.
 */
package com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.idealweight

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.idealweight.IdealWeightThumbnailPresenter.GoalState
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.fragments.BleFragment
import com.zensavo.bodypartner.legacy.utils.Utils
import kotlin.math.abs

class IdealWeightThumbnailFragment : BleFragment(), IdealWeightThumbnailContract.View {

    /**
     * Filled from the arguments bundle in onCreateView and left null when the bundle has no
     * household under the expected key.
     */
    private var bodyPartnerHousehold: BodyPartnerHousehold? = null

    private lateinit var presenter: IdealWeightThumbnailContract.Presenter

    private lateinit var rootView: View
    private lateinit var tvGoalValue: TextView
    private lateinit var tvGoalTarget: TextView
    private lateinit var pbGoalProgressBar: ProgressBar
    private lateinit var img: ImageView
    private lateinit var tvTitleGoalAdvice: TextView
    private lateinit var tvGoalAdvice: TextView
    private lateinit var imgGoalAdvice: ImageView

    companion object {
        private const val BUNDLE_HOUSEHOLD_KEY = "arg_household"

        /**
         * Stores the household as a Parcelable under BUNDLE_HOUSEHOLD_KEY, which is the same key
         * onCreateView reads it back with.
         */
        fun newInstance(household: BodyPartnerHousehold) =
            IdealWeightThumbnailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BUNDLE_HOUSEHOLD_KEY, household)
                }
            }
    }

    /**
     * Incoming BLE broadcasts are ignored by this thumbnail.
     */
    override fun onReceiveBleData(intent: Intent) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        rootView = inflater.inflate(R.layout.thumbnail_ideal_weight_fragment, container, false)

        arguments?.getParcelable<BodyPartnerHousehold>(BUNDLE_HOUSEHOLD_KEY)?.let {
            bodyPartnerHousehold = it
        }

        // Without a household the fragment shows an error toast and asks the activity to go back,
        // but execution still continues into initViews, so the widgets are bound and the view is
        // returned anyway.
        if (bodyPartnerHousehold == null) {
            Toast.makeText(requireContext(), R.string.popup_error_message, Toast.LENGTH_SHORT).show()
            requireActivity().onBackPressed()
        }

        initViews()

        return rootView
    }

    /**
     * Binds each lateinit widget and applies the inherited typefaces. Every later display method
     * depends on these assignments, so none of them may run before this.
     */
    private fun initViews() {
        tvGoalValue = rootView.findViewById(R.id.tv_goal_progress_value)
        tvGoalValue.typeface = tfLight

        tvGoalTarget = rootView.findViewById(R.id.tv_goal_progress_goal)
        tvGoalTarget.typeface = tfReg
        tvGoalTarget.setTextColor(ResourcesCompat.getColor(resources, R.color.color_6, null))

        pbGoalProgressBar = rootView.findViewById(R.id.goal_progress_bar)

        img = rootView.findViewById(R.id.im_thumbnails_body)

        tvTitleGoalAdvice = rootView.findViewById(R.id.tv_advice_title)
        tvTitleGoalAdvice.typeface = tfBold

        tvGoalAdvice = rootView.findViewById(R.id.tv_advice_body)
        tvGoalAdvice.typeface = tfLight

        imgGoalAdvice = rootView.findViewById(R.id.picto_advice)
    }

    override fun onResume() {
        super.onResume()
        // setPresenter must have been called before the first resume, or reading the lateinit
        // presenter throws UninitializedPropertyAccessException.
        presenter.start()
    }

    override val sebAnaElementType: String? get() {
        return null
    }

    override val sebAnaSectionLabel: String? get() {
        return null
    }

    /**
     * Reports attachment through isAdded, so callers can tell whether the fragment is still
     * attached before pushing updates.
     */
    override fun isActive() = isAdded

    override fun setPresenter(presenter: IdealWeightThumbnailContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Picks the gain or loss illustration, then formats both numbers with a sign prefix through
     * handleMeasureValue.
     */
    override fun displayGoal(goalValue: Float, goalTarget: Float, weightUnit: Int, isGainGoal: Boolean) {
        displayGoalPicture(isGainGoal)

        tvGoalValue.text = handleMeasureValue(goalValue, weightUnit)
        tvGoalTarget.text = getString(R.string.dashboard_goal_target_gap, handleMeasureValue(goalTarget, weightUnit))
    }

    /**
     * Styles the value badge and the progress bar by state. For the running-continue, success and
     * almost states, the bar uses the truncated floats: a target of -4.7 and a value of -2.3
     * become a max of 4 and a progress of 2 after abs. The two no-measure states only change the
     * badge background and leave the bar and text colour untouched.
     */
    override fun refreshAdvice(state: GoalState, goalTarget: Float, goalValue: Float) {
        when (state) {
            GoalState.NO_MEASURE, GoalState.ONLY_ONE_MEASURE -> {
                tvGoalValue.setBackgroundResource(R.drawable.rounded_thumbnail_background_color29)
            }

            GoalState.GOAL_RUNNING_CONTINUE, GoalState.GOAL_DONE_SUCCESS, GoalState.GOAL_DONE_ALMOST -> {
                tvGoalValue.setBackgroundResource(R.drawable.rounded_thumbnail_background_color10)
                // When the fragment is detached, the colour changes are skipped while the
                // background above is still applied.
                context?.let { context ->
                    tvGoalValue.setTextColor(ContextCompat.getColor(context, R.color.color_1))
                }
                context?.let { displayProgressBarColor(ContextCompat.getColor(it, R.color.color_10_start),
                        goalTarget.toInt(), goalValue.toInt()) }
            }

            else -> {
                tvGoalValue.setBackgroundResource(R.drawable.rounded_thumbnail_background_color20)
                context?.let { context ->
                    tvGoalValue.setTextColor(ContextCompat.getColor(context, R.color.color_3))
                }
                // Every other state draws a fixed 1 out of 100, so the bar shows only a thin
                // sliver in the alternate colour.
                context?.let { displayProgressBarColor(ContextCompat.getColor(it, R.color.color_20), 100, 1) }
            }
        }
    }

    /**
     * Refresh advice layout according goal state.
     *
     * @param state goal state
     */
    override fun refreshAdvice(state: GoalState) {
        // Title and pictogram are hidden first, so they stay gone unless one of the three done
        // states turns them back on.
        imgGoalAdvice.visibility = View.GONE
        tvTitleGoalAdvice.visibility = View.GONE

        when (state) {
            GoalState.NO_MEASURE, GoalState.ONLY_ONE_MEASURE -> {
                tvGoalAdvice.text = getString(R.string.dashboard_goal_advice_continue_weight)
            }

            GoalState.GOAL_RUNNING_CONTINUE -> {
                tvGoalAdvice.text = getString(R.string.dashboard_goal_advice_ideal_continue)
            }

            GoalState.GOAL_RUNNING_EFFORT -> {
                tvGoalAdvice.text = getString(R.string.dashboard_goal_advice_ideal_effort)
            }

            GoalState.GOAL_DONE_SUCCESS -> {
                imgGoalAdvice.visibility = View.VISIBLE
                tvTitleGoalAdvice.visibility = View.VISIBLE
                tvTitleGoalAdvice.text = getString(R.string.dashboard_goal_success)
                tvGoalAdvice.text = getString(R.string.dashboard_goal_advice_ideal_success)
            }

            GoalState.GOAL_DONE_ALMOST -> {
                imgGoalAdvice.visibility = View.VISIBLE
                tvTitleGoalAdvice.visibility = View.VISIBLE
                tvTitleGoalAdvice.text = getString(R.string.dashboard_goal_almost_success)
                tvGoalAdvice.text = getString(R.string.dashboard_goal_advice_ideal_almost)
            }

            GoalState.GOAL_DONE_FAIL -> {
                imgGoalAdvice.visibility = View.VISIBLE
                tvTitleGoalAdvice.visibility = View.VISIBLE
                tvTitleGoalAdvice.text = getString(R.string.dashboard_goal_failure)
                tvGoalAdvice.text = getString(R.string.dashboard_goal_advice_ideal_failure)
            }
            else -> { }
        }
    }

    /**
     * Display the goal picture according computed goal.
     */
    private fun displayGoalPicture(isGainObj: Boolean) {
        // A true flag selects the weight-gain illustration, and false selects the weight-loss one.
        if (isGainObj) {
            img.setImageResource(R.drawable.illu_goalwidget_gainweight)
        } else {
            img.setImageResource(R.drawable.illu_goalwidget_looseweight)
        }
    }

    /**
     * Display progress bar according defined goal.
     */
    private fun displayProgressBarColor(colorId: Int, max: Int, progress: Int) {
        // Loss goals arrive as negative numbers, so abs turns a max of -5 and a progress of -3
        // into 5 and 3. ProgressBar clamps the progress to the max, so a value past the target
        // shows a full bar.
        pbGoalProgressBar.max = abs(max)
        pbGoalProgressBar.progress = abs(progress)
        pbGoalProgressBar.progressTintList = ColorStateList.valueOf(colorId)
    }

    /**
     * Convert measure into String.
     *
     * @param value the value of the measure
     * @return the measure in correct type
     */
    private fun handleMeasureValue(value: Float, weightUnit: Int): String =
        if (value <= 0.0f) {
            // Zero and negative values both use the minus template, so 0 is shown in the minus
            // format. formatWeight receives the raw signed value in both branches.
            getString(R.string.dashboard_goal_thumbnail_item_minus, Utils.Conversion.formatWeight(context, value, weightUnit))
        } else {
            getString(R.string.dashboard_goal_thumbnail_item_plus, Utils.Conversion.formatWeight(context, value, weightUnit))
        }
}
