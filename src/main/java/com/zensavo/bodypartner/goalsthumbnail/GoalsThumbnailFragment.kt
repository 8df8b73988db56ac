/*
 * Shows a dashboard goal thumbnail for one household: a header with a close button or last-measure
 * date, a goal title and subtitle, a swappable body fragment in R.id.thumbnail_body, and a footer
 * whose label and click target depend on the goal's state. The fragment is the passive side of
 * GoalsThumbnailContract. A presenter injected through setPresenter is started on every resume and
 * refreshed on appliance data changes, and it calls back into the state setters and
 * handleBodyThumbnail, handleFooterThumbnail and handleGoalEdition. User clicks on the close icon,
 * the footer or the edit icon go through onClick. The edit bottom sheet reports its buttons back
 * through onDialogBottomButtonClicked.
 */
package com.zensavo.bodypartner.goalsthumbnail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity
import com.zensavo.bodypartner.fixgoal.FixGoalIdealWeightActivity
import com.zensavo.bodypartner.fixgoal.FixGoalMuscleActivity
import com.zensavo.bodypartner.fixgoal.FixGoalToneUpActivity
import com.zensavo.bodypartner.fixgoal.FixGoalsActivity
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils
import com.zensavo.bodypartner.goalsthumbnail.bean.EditThumbnailDialog
import com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.EmptyThumbnailFragment
import com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.idealweight.IdealWeightThumbnailFragment
import com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.idealweight.IdealWeightThumbnailPresenter
import com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.sizeandstable.SizeAndStableThumbnailFragment
import com.zensavo.bodypartner.goalsthumbnail.thumbnailbody.sizeandstable.SizeAndStableThumbnailPresenter
import com.zensavo.bodypartner.legacy.activities.FirstMeasuringHelpActivity
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.fragments.BleFragment
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment
import com.zensavo.bodypartner.legacy.utils.Constant
import com.zensavo.bodypartner.legacy.utils.Utils

import java.util.Date

class GoalsThumbnailFragment : BleFragment(), View.OnClickListener, GoalsThumbnailContract.View, EditThumbnailDialog.BottomSheetListener {

    /**
     * Filled only from the fragment arguments in onCreateView. It stays null when the argument is
     * missing or has another type, and household-dependent steps then skip or pass null.
     */
    private var bodyPartnerHousehold: BodyPartnerHousehold? = null
    /**
     * Must be injected through setPresenter before onResume or any click, or the lateinit access
     * throws.
     */
    private lateinit var presenter: GoalsThumbnailContract.Presenter
    
    /**
     * Header, title and footer views are bound in onCreateView and then only read and styled by
     * the state setters below.
     */
    private lateinit var icDate: ImageView
    private lateinit var icClose: ImageView
    private lateinit var tvDate: TextView
    private lateinit var tvSumTitle: TextView
    private lateinit var tvSumSubtitle: TextView
    private lateinit var tvFooterTitle: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_goals_thumbnail, container, false)

        val bundle = arguments

        // Get household from bundle
        val household = bundle?.getParcelable<Parcelable>(BUNDLE_HOUSEHOLD_KEY)
        // The type check rejects both a missing argument and a Parcelable of another class in one
        // step.
        if (household is BodyPartnerHousehold) {
            bodyPartnerHousehold = household
        }

        // Without a household the user gets an error toast and a back press, yet the view below is
        // still inflated and returned.
        if (bodyPartnerHousehold == null) {
            Toast.makeText(requireContext(), R.string.popup_error_message, Toast.LENGTH_SHORT).show()
            requireActivity().onBackPressed()
        }

        val background = rootView.findViewById<ConstraintLayout>(R.id.background)
        background.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.color_3, null))

        // A single listener serves the close icon, edit icon and footer, and onClick tells them
        // apart by view id.
        val listener = this

        icClose = rootView.findViewById(R.id.im_feedback_cross)
        icClose.setOnClickListener(listener)

        icDate = rootView.findViewById(R.id.im_date_icon)

        tvDate = rootView.findViewById(R.id.header_date)
        tvDate.typeface = tfLight

        val tvHeaderTitle = rootView.findViewById<TextView>(R.id.header_title)
        tvHeaderTitle.typeface = tfLight

        val edit = rootView.findViewById<ImageView>(R.id.im_thumbnails_edit)
        edit.setOnClickListener(listener)

        tvSumTitle = rootView.findViewById(R.id.tv_sum_title)
        tvSumTitle.typeface = tfBold
        tvSumTitle.setTextColor(ResourcesCompat.getColor(resources, R.color.color_1, null))

        tvSumSubtitle = rootView.findViewById(R.id.tv_sum_subtitle)
        tvSumSubtitle.typeface = tfBold
        tvSumSubtitle.setTextColor(ResourcesCompat.getColor(resources, R.color.color_6, null))

        tvFooterTitle = rootView.findViewById(R.id.footer_title)
        tvFooterTitle.setTypeface(tfLight)

        val thumbnailFooter = rootView.findViewById<View>(R.id.thumbnail_footer)
        thumbnailFooter.setOnClickListener(listener)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // start runs on every resume, so the thumbnail is rebuilt each time the screen returns to
        // the foreground.
        presenter.start()
    }

    override fun onReceivedBleApplianceDataChanged(frameType: Constant.Ble.FRAME_TYPE, deviceType: Constant.Ble.DEVICE_TYPE) {
        // Data changes arriving while the fragment is not visible are dropped rather than queued,
        // so the next onResume start is what catches up.
        if (isFragmentVisible) {
            presenter.refreshData()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.im_feedback_cross -> closeThumbnail()
            R.id.thumbnail_footer -> handleFooterClick()
            R.id.im_thumbnails_edit -> displayBottomDialog()
        }
    }

    private fun handleFooterClick() {
        // Empty body with an existing goal sends the user to the first-measurement flow for that
        // goal type and finishes the host. A null goal type leaves the method with no navigation.
        // Types not listed reach the return below, so they also do nothing.
        if (presenter.isEmptyBodyFragment && presenter.isCurrentGoalAvailable && arguments != null) {// Empty body thumbnail
            when (presenter.goal.type ?: return) {
                Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT, Goal.GoalType.GOAL_TYPE_STABLE -> {
                    val value = arguments
                    // The household extra is read again from the arguments rather than from the
                    // field, so it is passed as-is even if its type was rejected in onCreateView.
                    val intent = Intent(activity, FirstWeighingActivity::class.java)
                        .putExtra("key_pairing_started_from", "pairing_started_from_dashboard_fragment")
                        .putExtra("current_household", value?.getParcelable<Parcelable>(BUNDLE_HOUSEHOLD_KEY))
                    startActivity(intent)
                    activity?.finish()
                }
                Goal.GoalType.GOAL_TYPE_SLIM, Goal.GoalType.GOAL_TYPE_MUSCLE -> {
                    val value2 = arguments
                    val intent = Intent(activity, FirstMeasuringHelpActivity::class.java)
                        .putExtra("key_pairing_started_from", "pairing_started_from_dashboard_fragment")
                        .putExtra("current_household", value2?.getParcelable<Parcelable>(BUNDLE_HOUSEHOLD_KEY))
                    startActivity(intent)
                    activity?.finish()
                }
                else -> {}
            }
            return
        } else if (presenter.isCurrentGoalAvailable) {
            if (!presenter.isGoalEnded) {
                val activity = if (activity is NavigationDrawerBaseActivity) {
                    activity as NavigationDrawerBaseActivity
                } else {
                    null
                }
                activity?.displayLightCoachingFragment()
                return
            }
        }
        startFixGoalActivity()
    }

    private fun displayBottomDialog() {
        val editThumbnailDialog = EditThumbnailDialog()
        editThumbnailDialog.setListener(this)
        // With no fragment manager the sheet is silently not shown.
        editThumbnailDialog.show(fragmentManager ?: return, "editThumbnailDialog")
    }

    override fun onDialogBottomButtonClicked(id: Int) {
        when (id) {
            // Both the icon and the label of each sheet row map to the same action.
            R.id.im_modify_goal, R.id.tv_modify_goal -> presenter.modifyMyGoal()
            R.id.im_new_goal, R.id.tv_new_goal -> startFixGoalActivity()
        }
    }

    override fun setPresenter(presenter: GoalsThumbnailContract.Presenter) {
        this.presenter = presenter
    }

    override fun setVisibility(isVisible: Boolean) {
        // Before the view exists this is a no-op.
        view?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun handleBodyThumbnail(type: Goal.GoalType) {

        // Without a household no body fragment is placed at all.
        val args = bodyPartnerHousehold ?: return

        // A goal with no measurement yet gets the same empty body as having no goal.
        if (type == Goal.GoalType.GOAL_TYPE_NONE || !presenter.existMeasureForGoal()) {
            replaceThumbnailBody(EmptyThumbnailFragment.newInstance(args))
            return
        }
        val fragmentMeasureBodyThumbnail: Fragment
        when (type) {
            Goal.GoalType.GOAL_TYPE_SLIM, Goal.GoalType.GOAL_TYPE_MUSCLE, Goal.GoalType.GOAL_TYPE_STABLE -> {
                fragmentMeasureBodyThumbnail = SizeAndStableThumbnailFragment.newInstance(args)
                // The new presenter is built around the new fragment with the current goal, a
                // fresh MeasureRequest and the household's current profile, and this class keeps
                // no reference to it.
                SizeAndStableThumbnailPresenter(fragmentMeasureBodyThumbnail, presenter.goal, MeasureRequest(), args.getCurrentProfile())
                replaceThumbnailBody(fragmentMeasureBodyThumbnail)
            }
            Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT -> {
                fragmentMeasureBodyThumbnail = IdealWeightThumbnailFragment.newInstance(args)
                IdealWeightThumbnailPresenter(fragmentMeasureBodyThumbnail, presenter.goal, MeasureRequest(), args.getCurrentProfile())
                replaceThumbnailBody(fragmentMeasureBodyThumbnail)
            }
            else -> {}
        }// Measure body thumbnail

    }

    /**
     * With an empty body the label follows the goal type, and a null type maps to -1 and takes the
     * new-goal text. Otherwise the label depends only on whether the goal has ended.
     */
    override fun handleFooterThumbnail(goalType: Goal.GoalType) {
        if (presenter.isEmptyBodyFragment) {// Empty body thumbnail
            when (presenter.goal.type ?: -1) {
                Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT, Goal.GoalType.GOAL_TYPE_STABLE -> {
                    tvFooterTitle.text = getString(R.string.first_weighing_title_goto)
                    return
                }
                Goal.GoalType.GOAL_TYPE_SLIM, Goal.GoalType.GOAL_TYPE_MUSCLE -> {
                    tvFooterTitle.text = getString(R.string.first_measuring_title_goto)
                    return
                }
                else -> {
                    tvFooterTitle.text = getString(R.string.dashboard_goal_new_goal)
                    return
                }
            }
        }
        tvFooterTitle.text = if (presenter.isGoalEnded) {
            getString(R.string.dashboard_goal_define_goal)
        } else {
            getString(R.string.dashboard_goal_see_tips)
        }// Measure body thumbnail

    }

    override fun isActive(): Boolean {
        // Reports whether the fragment is attached, so the presenter can avoid updating a detached
        // view.
        return isAdded
    }

    /**
     * Initialize the thumbnail view.
     */
    override fun initView() {
        // Starts from the no-goal layout until the presenter picks a real state.
        setNoneState()
    }

    /**
     * Config the thumbnail view for none goal.
     */
    override fun setNoneState() {
        // No goal means a dismissible card with no date and no title block.
        setViewClosable(true)
        setTitle(false, null, null)
    }

    /**
     * Config the thumbnail view for a stable or maintain goal.
     *
     * @param startDate       start date of current goal.
     * @param type            type of current goal.
     * @param lastMeasureDate date of last measure.
     */
    override fun setStateSizeAndStable(startDate: Date, type: Goal.GoalType, lastMeasureDate: Date?) {
        // The goal's start date, turned into a period string, becomes the subtitle.
        val startDatePeriod = Utils.BodyPartnerDate.fromDateToPeriod(startDate)

        // Goal cards cannot be closed, and the date row appears only if a last measurement exists.
        setViewClosable(false, lastMeasureDate)
        when (type) {
            Goal.GoalType.GOAL_TYPE_MUSCLE -> setTitle(true, getString(R.string.fix_goals_muscle_title),
                    startDatePeriod)
            Goal.GoalType.GOAL_TYPE_SLIM -> setTitle(true, getString(R.string
                    .fix_goals_slim_title), startDatePeriod)
            Goal.GoalType.GOAL_TYPE_STABLE -> setTitle(true, getString(R.string
                    .fix_goals_stable_title), startDatePeriod)
            else -> {}
        }// Never an idealWeight or none thumbnail type
    }

    /**
     * Config the thumbnail view for a ideal weight goal.
     *
     * @param weekVar         duration of the current goal.
     * @param weightVar       difference between the target and the ideal weight.
     * @param weightUnit      weight unity to display.
     * @param textDate        formatted text for the ideal weight
     * @param lastMeasureDate date of last measurement
     */
    override fun setStateIdealWeight(weekVar: String, weightVar: Float,
                                     weightUnit: Int, textDate: String, lastMeasureDate: Date?) {
        val finalString: String
        // The magnitude is formatted on its own and the sign picks the wording. For example,
        // weightVar -3.5 formats 3.5 into the lose-weight text, while 0 or any positive value uses
        // the gain-weight text.
        val diff = Utils.Conversion.formatWeight(context, Math.abs(weightVar), weightUnit)
        if (weightVar < 0) {
            finalString = getString(R.string.dashboard_goal_lose_weight, diff, weekVar)
        } else {
            finalString = getString(R.string.dashboard_goal_gain_weight, diff, weekVar)
        }

        setViewClosable(false, lastMeasureDate)
        // This state also sets the footer itself: the new-goal text if ended, otherwise the tips
        // text.
        tvFooterTitle.text = if (presenter.isGoalEnded) {
            getString(R.string.dashboard_goal_new_goal)
        } else {
            getString(R.string.dashboard_goal_see_tips)
        }
        setTitle(true, finalString, textDate)
    }

    /**
     * Start the goal settings module.
     */
    private fun startFixGoalActivity() {
        // Opens goal settings outside the initiation route, handing over the household from the
        // field.
        val intent = Intent(view?.context, FixGoalsActivity::class.java)
                .putExtra("key_initiation_route", false)
                .putExtra("current_household", bodyPartnerHousehold)
        startActivity(intent)
    }

    /**
     * Display the popup to confirm the decision to keep the same weight
     */
    private fun displayPopUpStabilize() {
        // Confirmation popup with validate and modify buttons. Only validate has a listener here.
        val dialog = CustomDialogFragment.newInstance(context, CustomDialogFragment.Style.POPUP_OBJECTIVE,
                getString(R.string.popup_fix_goal_title),
                getString(R.string.popup_fix_goal_stable_defined),
                0,
                getString(R.string.popup_fix_goal_validate),
                getString(R.string.popup_fix_goal_modify))
        dialog.setValidateDialogFragmentListener(object : CustomDialogFragment.ValidateDialogFragmentListener {
            override fun validateDialogFragment() {
                // On validate, a stable goal is built and saved only when both context and
                // household are present. Synchronization and navigation to the initiation-route
                // screen run either way.
                context?.let {
                    GoalUtils(bodyPartnerHousehold ?: return@let)
                            .buildAndSaveGoalNoneAndStable(it, Goal.GoalType.GOAL_TYPE_STABLE, false)
                }
                DCPSynchronization.start(context)
                startActivity(context?.let { Utils.Navigation.getInitiationRouteState(it, bodyPartnerHousehold) })
            }
        })
        // Without a fragment manager the popup is skipped, but the event below is still logged.
        fragmentManager?.let { dialog.show(it, "goal_popup_dialog") }

        // The page-load event is sent when the popup is built, before the user answers.
        Utils.Navigation.generatePageLoadEvent("GOAL", "Goal_Popup_Stabilized_Accepted", mEventCollector)
    }

    override fun handleGoalEdition(goalType: Goal.GoalType) {
        // Stable goals have no edit screen and go through the confirmation popup instead. A none
        // goal does nothing.
        var intent: Intent? = null
        when (goalType) {
            Goal.GoalType.GOAL_TYPE_SLIM -> intent = Intent(context, FixGoalToneUpActivity::class.java)
            Goal.GoalType.GOAL_TYPE_MUSCLE -> intent = Intent(context, FixGoalMuscleActivity::class.java)
            Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT -> intent = Intent(context, FixGoalIdealWeightActivity::class.java)
            Goal.GoalType.GOAL_TYPE_STABLE -> displayPopUpStabilize()
            Goal.GoalType.GOAL_TYPE_NONE -> {}
        }
        if (intent != null) {
            // The initiation-route value is read back from the intent just created, which has no
            // such extra yet, so the default false is what gets written.
            startActivity(intent.putExtra("key_goal_modification", true)
                    .putExtra("key_initiation_route",
                            intent.getBooleanExtra("key_initiation_route", false))
                    .putExtra("current_household", bodyPartnerHousehold))
        }
    }

    /**
     * Display the buttons and label for the closing action.
     *
     * @param displayClose True to display the close button, before the switch state.
     * @param lastMeasure  date of last measurement.
     */
    private fun setViewClosable(displayClose: Boolean, lastMeasure: Date? = null) {
        // The close icon and the date row are mutually exclusive.
        if (displayClose) {
            icClose.visibility = View.VISIBLE
            icDate.visibility = View.GONE
            tvDate.visibility = View.GONE
        } else {
            icClose.visibility = View.GONE
            if (lastMeasure != null) {
                icDate.visibility = View.VISIBLE
                tvDate.visibility = View.VISIBLE
                // The date text is filled only while attached to a context. The visibility above
                // is set regardless.
                context?.let { updateLastMeasureDate(lastMeasure, it) }
            } else {
                icDate.visibility = View.GONE
                tvDate.visibility = View.GONE
            }
        }
    }

    /**
     * Display the goals title,
     *
     * @param displayTitle True to show the goals title, before the switch state.
     * @param goalsTitle   title of the current goal.
     * @param goalsSubTitle subtitle of the current goal.
     */
    private fun setTitle(displayTitle: Boolean, goalsTitle: String?, goalsSubTitle: String?) {
        // Because && binds tighter than ||, the block hides when displayTitle is false or both
        // strings are null. A title with a null subtitle still shows both views, with the subtitle
        // empty.
        if (!displayTitle || goalsTitle == null && goalsSubTitle == null) {
            tvSumTitle.visibility = View.GONE
            tvSumSubtitle.visibility = View.GONE
        } else {
            tvSumTitle.visibility = View.VISIBLE
            tvSumSubtitle.visibility = View.VISIBLE
            tvSumTitle.text = goalsTitle
            tvSumSubtitle.text = goalsSubTitle
        }
    }

    /**
     * function to close the thumbnail of the dashboard
     */
    private fun closeThumbnail() {
        val thumbnail = view ?: return
        // The card slides up by its own height while fading out over 200 ms.
        thumbnail.animate()
                .translationY(-thumbnail.height.toFloat())
                .alpha(0f)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Only after the animation ends is the view removed from layout and the
                        // presenter told the thumbnail is no longer available.
                        thumbnail.visibility = View.GONE
                        presenter.setThumbnailAvailable(false)
                    }
                })
    }

    companion object {

        /**
         * The same key is written by newInstance and read in onCreateView and handleFooterClick.
         */
        private const val BUNDLE_HOUSEHOLD_KEY = "arg_household"

        /**
         * Create a new instance of this fragment
         *
         * @return A new instance of this fragment.
         */
        fun newInstance(household: BodyPartnerHousehold): GoalsThumbnailFragment {
            val fragment = GoalsThumbnailFragment()
            val args = Bundle()
            // Keeping the household in the arguments lets it be restored when the system recreates
            // the fragment.
            args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household)
            fragment.arguments = args
            return fragment
        }
    }

    /**************************
     * Dashboard flipper view *
     */

    /**
     * Replace the current flipper view by a new measure views group for the new goal.
     *
     * @param fragment fragment to display.
     */
    private fun replaceThumbnailBody(fragment: Fragment) {
        // Uses the child fragment manager so body fragments live inside this thumbnail's
        // R.id.thumbnail_body.
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.thumbnail_body, fragment)
                .addToBackStack(null)
        transaction.commit()
    }


    /**
     * No analytics section label or element type is reported for this fragment.
     */
    override val sebAnaSectionLabel: String? get() {
        return null
    }

    override val sebAnaElementType: String? get() {
        return null
    }

    /**
     * Raw BLE intents are ignored. Refreshes come only through onReceivedBleApplianceDataChanged.
     */
    override fun onReceiveBleData(intent: Intent) {

    }

    /**
     * Its only caller passes a non-null date, so in practice the null branch does not run. Dates
     * from today show a "today" label, and older ones show the short date format.
     */
    private fun updateLastMeasureDate(lastMeasure: Date?, context: Context) {
        tvDate.setTextColor(ContextCompat.getColor(context, R.color.color_1))
        icDate.setColorFilter(ContextCompat.getColor(context, R.color.color_1))
        // Set last measure date or hide them if no last measure
        if (lastMeasure == null) {
            tvDate.visibility = View.GONE
            icDate.visibility = View.GONE
        } else {
            // Display today if the last measure has been done this day
            if (Utils.BodyPartnerDate.isToday(lastMeasure)) {
                tvDate.text = getString(R.string.dashboard_today)
            } else {
                tvDate.text = Utils.BodyPartnerDate.fromDateToShortStringFormat(lastMeasure)
            }
            icDate.visibility = View.VISIBLE
        }// Display last measure text and icon
    }
}
