/*
 * Lets the user choose, review or resume a goal type for the household passed in through the
 * launching intent. On creation it reads the household and builds a GoalUtils from it. It applies
 * fonts, then marks the current goal as ongoing and reveals a resume row for each earlier goal
 * that still has data. Clicks are dispatched by view id. They either open a dedicated setup
 * activity with the household and route flags attached, or show a confirmation dialog whose
 * validate button saves or reactivates a goal and then continues through startNextActivity. Back
 * navigation picks its destination from the same initiation-route flag.
 */
package com.zensavo.bodypartner.fixgoal

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils
import com.zensavo.bodypartner.legacy.activities.CongratulationActivity
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType.GOAL_TYPE_MUSCLE
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType.GOAL_TYPE_NONE
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType.GOAL_TYPE_SLIM
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType.GOAL_TYPE_STABLE
import com.zensavo.bodypartner.legacy.databases.tables.Measure.MEASURE_TYPE
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment
import com.zensavo.bodypartner.legacy.utils.Utils

import java.util.Date

import timber.log.Timber

/**
 * Acts as its own click listener, so every clickable row routes through onClick and is told apart
 * only by view id.
 */
class FixGoalsActivity : BleActivity(), View.OnClickListener {
    /**
     * Built in onCreate from household; being lateinit, any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var goalUtils: GoalUtils
    /**
     * Received as the "current_household" extra and forwarded as a Parcelable to every screen this
     * activity starts.
     */
    private lateinit var household: BodyPartnerHousehold

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fix_goals)
        // The !! makes a launch without a "current_household" extra fail here with a
        // NullPointerException instead of later.
        household = intent.getParcelableExtra<BodyPartnerHousehold>("current_household")!!
        // Must follow the household assignment, because GoalUtils is constructed from it.
        goalUtils = GoalUtils(household)

        // mTfBold, mTfReg and mTfLight are not declared here, so they come from a superclass; bold
        // is used for titles, regular for descriptions and light for resume texts.
        findViewById<TextView>(R.id.headerTitle).typeface = mTfBold
        findViewById<TextView>(R.id.goal_help).typeface = mTfReg
        findViewById<TextView>(R.id.slim_title).typeface = mTfBold
        findViewById<TextView>(R.id.slim_title_ongoing).typeface = mTfBold
        findViewById<TextView>(R.id.slim_description).typeface = mTfReg
        findViewById<TextView>(R.id.tv_fix_goals_slim_resume).typeface = mTfLight
        findViewById<TextView>(R.id.tv_fix_goals_slim).typeface = mTfLight
        findViewById<TextView>(R.id.muscle_title).typeface = mTfBold
        findViewById<TextView>(R.id.muscle_title_ongoing).typeface = mTfBold
        findViewById<TextView>(R.id.muscle_description).typeface = mTfReg
        findViewById<TextView>(R.id.tv_fix_goals_muscle_resume).typeface = mTfLight
        findViewById<TextView>(R.id.tv_fix_goals_muscle).typeface = mTfLight
        findViewById<TextView>(R.id.stable_title).typeface = mTfBold
        findViewById<TextView>(R.id.stable_title_ongoing).typeface = mTfBold
        findViewById<TextView>(R.id.stable_description).typeface = mTfReg
        findViewById<TextView>(R.id.tv_fix_goals_stable_resume).typeface = mTfLight
        findViewById<TextView>(R.id.tv_fix_goals_stable).typeface = mTfLight
        findViewById<TextView>(R.id.weight_title).typeface = mTfBold
        findViewById<TextView>(R.id.weight_title_ongoing).typeface = mTfBold
        findViewById<TextView>(R.id.weight_description).typeface = mTfReg
        findViewById<TextView>(R.id.tv_fix_goals_weight_resume).typeface = mTfLight
        findViewById<TextView>(R.id.tv_fix_goals_weight).typeface = mTfLight
        // no_objective is the one view whose listener is attached in this code; choosing it saves
        // a GOAL_TYPE_NONE goal and moves on.
        findViewById<TextView>(R.id.no_objective).apply {
            typeface = mTfReg
            setOnClickListener(this@FixGoalsActivity)
        }
        // Runs last because it needs both goalUtils and the inflated layout.
        handleGoalResumeDisplaying()
    }

    /**
     * For each goal, the current one only gets its "ongoing" title shown, and a non-current goal
     * reveals its resume row only when existDataForObjective() is true. The branches are
     * exclusive, so a current goal never shows a resume row. Goals that match none of the four
     * types, such as GOAL_TYPE_NONE, change nothing.
     */
    private fun handleGoalResumeDisplaying() {
        val allGoals = goalUtils.getAllGoals()
        allGoals.forEach { goal ->
            if (goal.isCurrentGoal) {
                // Handled first, so the type checks below apply only to goals that are not
                // current.
                handleOngoingGoal(goal)
            } else if (goal.type === Goal.GoalType.GOAL_TYPE_SLIM && goal.existDataForObjective()) {
                findViewById<ConstraintLayout>(R.id.fix_goals_slim_resume).visibility = View.VISIBLE
                (findViewById<View>(R.id.tv_fix_goals_slim_resume) as TextView).text =
                    getString(R.string.fix_goals_slim_resume, Utils.BodyPartnerDate.fromDateToPeriod(goal.startDate))
            } else if (goal.type === Goal.GoalType.GOAL_TYPE_MUSCLE && goal.existDataForObjective()) {
                findViewById<ConstraintLayout>(R.id.fix_goals_muscle_resume).visibility = View.VISIBLE
                (findViewById<View>(R.id.tv_fix_goals_muscle_resume) as TextView).text =
                    getString(R.string.fix_goals_muscle_resume, Utils.BodyPartnerDate.fromDateToPeriod(goal.startDate))
            } else if (goal.type === Goal.GoalType.GOAL_TYPE_IDEAL_WEIGHT &&
                goal.existDataForObjective()
            ) {
                findViewById<ConstraintLayout>(R.id.fix_goals_weight_resume).visibility = View.VISIBLE
                (findViewById<View>(R.id.tv_fix_goals_weight_resume) as TextView).text =
                    getString(R.string.fix_goals_weight_resume, Utils.BodyPartnerDate.fromDateToPeriod(goal.startDate))
            } else if (goal.type === Goal.GoalType.GOAL_TYPE_STABLE && goal.existDataForObjective()) {
                findViewById<ConstraintLayout>(R.id.fix_goals_stable_resume).visibility = View.VISIBLE
                (findViewById<View>(R.id.tv_fix_goals_stable_resume) as TextView).text =
                    getString(R.string.fix_goals_stable_resume, Utils.BodyPartnerDate.fromDateToPeriod(goal.startDate))
            }
        }
    }

    /**
     * Only ever sets VISIBLE and never hides anything; types outside the four listed fall into the
     * empty else and show no ongoing title.
     */
    private fun handleOngoingGoal(goal: Goal) {
        when (goal.type) {
            GOAL_TYPE_SLIM ->
                findViewById<TextView>(R.id.slim_title_ongoing).visibility = View.VISIBLE
            GOAL_TYPE_MUSCLE ->
                findViewById<TextView>(R.id.muscle_title_ongoing).visibility = View.VISIBLE
            GOAL_TYPE_IDEAL_WEIGHT ->
                findViewById<TextView>(R.id.weight_title_ongoing).visibility = View.VISIBLE
            GOAL_TYPE_STABLE ->
                findViewById<TextView>(R.id.stable_title_ongoing).visibility = View.VISIBLE
            else -> {
            }
        }
    }

    /**
     * A click has one of three outcomes: back navigation, a setup activity intent, or a dialog or
     * direct save. For every id that does not assign intent, it stays null and the block below is
     * skipped.
     */
    override fun onClick(view: View) {
        // Stays null unless one of the three setup-screen ids matches.
        var intent: Intent? = null
        when (view.id) {
            R.id.btn_back -> onBackPressed()
            R.id.fix_goals_slim -> intent = Intent(this, FixGoalToneUpActivity::class.java)
            R.id.fix_goals_slim_resume -> displayPopUpSlimOrMuscleResume(GOAL_TYPE_SLIM)
            R.id.fix_goals_muscle -> intent = Intent(this, FixGoalMuscleActivity::class.java)
            R.id.fix_goals_muscle_resume -> displayPopUpSlimOrMuscleResume(GOAL_TYPE_MUSCLE)
            R.id.fix_goals_stable -> displayPopUpStabilize(true)
            R.id.fix_goals_stable_resume -> displayPopUpStabilize(false)
            R.id.fix_goals_weight -> intent = Intent(this, FixGoalIdealWeightActivity::class.java)
            R.id.fix_goals_weight_resume -> displayPopUpIdealWeightResume()
            R.id.no_objective -> setGoalTypeAndStartNextActivity(GOAL_TYPE_NONE)
        }

        // Setup screens are always opened with key_goal_modification false. The
        // key_initiation_route flag is copied from this activity's own launching intent, which is
        // why it is read through the qualified this rather than from the Intent being built.
        // finish() then removes this screen from the back stack.
        intent?.apply {
            putExtra("key_goal_modification", false)
                .putExtra("key_initiation_route", this@FixGoalsActivity.intent.getBooleanExtra("key_initiation_route", false))
                .putExtra("current_household", household as Parcelable)
            startActivity(this)
            finish()
        }
    }

    /**
     * The message depends on whether the stable goal started today: one text for a goal defined
     * today, otherwise a resume text carrying its formatted start date. On validation, true saves
     * a fresh stable goal through setGoalTypeAndStartNextActivity, while false only marks the
     * existing stable goal as current.
     */
    private fun displayPopUpStabilize(isNewObjective: Boolean) {
        val goalStabilize = goalUtils.getGoalFromType(GOAL_TYPE_STABLE)
        val message = if (Utils.BodyPartnerDate.isToday(goalStabilize.startDate)) {
            getString(R.string.popup_fix_goal_stable_defined)
        } else {
            getString(
                R.string.popup_fix_goal_stable_resume,
                Utils.BodyPartnerDate.getSimpleDateFormat().format(goalStabilize.startDate)
            )
        }
        val dialogFragment = CustomDialogFragment.newInstance(
            this,
            CustomDialogFragment.Style.POPUP_OBJECTIVE,
            getString(R.string.popup_fix_goal_title),
            message, 0,
            getString(R.string.popup_fix_goal_validate), getString(R.string.popup_fix_goal_modify)
        )
        // Only the validate button gets a listener here, so the modify button does nothing beyond
        // what CustomDialogFragment does itself.
        dialogFragment.setValidateDialogFragmentListener(object :
            CustomDialogFragment.ValidateDialogFragmentListener {
            override fun validateDialogFragment() {
                if (isNewObjective) {
                    setGoalTypeAndStartNextActivity(GOAL_TYPE_STABLE)
                } else {
                    goalUtils.setCurrentGoal(GOAL_TYPE_STABLE)
                    startNextActivity()
                }
            }
        })
        dialogFragment.show(supportFragmentManager, "goal_popup_dialog")
        // The analytics event is sent as soon as the dialog is shown, before the user validates or
        // dismisses it.
        Utils.Navigation.generatePageLoadEvent(
            "GOAL",
            "Goal_Popup_Stabilized_Accepted",
            mEventCollector
        )
    }

    /**
     * Shows the saved ideal-weight goal for confirmation; validating marks it as current and
     * continues to the next screen without changing its values.
     */
    private fun displayPopUpIdealWeightResume() {
        val goalIdealWeight = goalUtils.getGoalFromType(GOAL_TYPE_IDEAL_WEIGHT)
        val dialogFragment = CustomDialogFragment.newInstance(
            this,
            CustomDialogFragment.Style.POPUP_OBJECTIVE,
            getString(R.string.popup_fix_goal_title),
            getPopUpIdealWeightMessage(goalIdealWeight),
            0,
            getString(R.string.popup_fix_goal_validate), getString(R.string.popup_fix_goal_modify)
        )
        dialogFragment.setValidateDialogFragmentListener(object :
            CustomDialogFragment.ValidateDialogFragmentListener {
            override fun validateDialogFragment() {
                goalUtils.setCurrentGoal(GOAL_TYPE_IDEAL_WEIGHT)
                startNextActivity()
            }
        })
        dialogFragment.show(supportFragmentManager, "goal_popup_dialog")
        Utils.Navigation.generatePageLoadEvent(
            "GOAL",
            "Goal_Popup_Tone_Up_Accepted",
            mEventCollector
        )
    }

    /**
     * The sign of weightVariation picks the text: a negative value uses the "loose" string and
     * zero or more uses the "gain" string. Both print the absolute value with a unit, the weeks
     * from now until endDate, and the start date. For example, -3 with unit 0 gives "3kg" inside
     * the "loose" message. The unit comes from the current profile's saved settings, or, when none
     * exist, from a new Settings object tagged with that profile's id.
     */
    private fun getPopUpIdealWeightMessage(goalIdealWeight: Goal): String =
        when {
            goalIdealWeight.weightVariation < 0 -> getString(
                R.string.popup_fix_goal_loose_defined,
                Math.abs(goalIdealWeight.weightVariation).toString() + getWeightUnit(
                    SettingsRequest()
                        .getSettings(household.currentProfile.functionalId)?.weightUnit ?: Settings()
                        .apply {
                            sebUserId = household.currentProfile.functionalId
                        }.weightUnit
                ),
                Utils.getTimeInWeekBetweenDates(Date(), goalIdealWeight.endDate),
                Utils.BodyPartnerDate.fromDateToString(goalIdealWeight.startDate)
            )
            else -> getString(
                R.string.popup_fix_goal_gain_defined,
                Math.abs(goalIdealWeight.weightVariation).toString() + getWeightUnit(
                    SettingsRequest()
                        .getSettings(household.currentProfile.functionalId)?.weightUnit
                            ?: Settings().apply {
                                sebUserId = household.currentProfile.functionalId
                            }.weightUnit
                ),
                Utils.getTimeInWeekBetweenDates(Date(), goalIdealWeight.endDate),
                Utils.BodyPartnerDate.fromDateToString(goalIdealWeight.startDate)
            )
        }

    /**
     * Maps 0 to "kg" and both 1 and 2 to "lb". Any other value is logged to Timber and returns an
     * empty string, so the number appears with no unit.
     */
    private fun getWeightUnit(weightUnit: Int): String = when (weightUnit) {
        0 -> "kg"
        1, 2 -> "lb"
        else -> {
            Timber.e(IllegalArgumentException("Unknown weight unit: $weightUnit"))
            ""
        }
    }

    /**
     * Used for both slim and muscle goals; the body-part list and its wording come from the stored
     * goal, and validating marks that type as current.
     */
    private fun displayPopUpSlimOrMuscleResume(goalType: GoalType) {
        val goal = goalUtils.getGoalFromType(goalType)
        val dialogFragment = CustomDialogFragment.newInstance(
            this,
            CustomDialogFragment.Style.POPUP_OBJECTIVE,
            getString(R.string.popup_fix_goal_title),
            getSelectedBodyPartAsString(goal.getActiveMeasureList, goal),
            0,
            getString(R.string.popup_fix_goal_validate), getString(R.string.popup_fix_goal_modify)
        )
        dialogFragment.setValidateDialogFragmentListener(object :
            CustomDialogFragment.ValidateDialogFragmentListener {
            override fun validateDialogFragment() {
                goalUtils.setCurrentGoal(goalType)
                startNextActivity()
            }
        })
        dialogFragment.show(supportFragmentManager, "goal_popup_dialog")
        Utils.Navigation.generatePageLoadEvent(
            "GOAL",
            "Goal_Popup_Tone_Up_Accepted",
            mEventCollector
        )
    }

    /**
     * Builds the confirmation text for slim and muscle goals from the already localized body-part
     * names.
     */
    private fun getPopUpBodyPartMessage(list: List<String>, goal: Goal): String {
        // Joins the body parts with commas, using the localized separator before the last one
        var bodyPartString = ""
        // Example: ["Chest", "Arm", "Waist"] gives "Chest, Arm <sep> Waist", and ["Chest", "Arm"]
        // gives "Chest <sep> Arm", where <sep> is tracking_last_occurrences_separator. A single
        // item is returned unchanged, and an empty list leaves the string empty.
        list.forEachIndexed { index, s ->
            bodyPartString += if (index != 0) {
                if (index + 1 == list.size) {
                    String.format(
                        " %s %s",
                        getString(R.string.tracking_last_occurrences_separator),
                        s
                    )
                } else {
                    String.format(", %s", s)
                }
            } else {
                s
            }
        }
        // A goal started today gets the "defined" text without a date; older goals get the
        // "resume" text with the formatted start date. Any type other than GOAL_TYPE_SLIM falls to
        // the muscle strings.
        return if (Utils.BodyPartnerDate.isToday(goal.startDate)) {
            when {
                goal.type === GOAL_TYPE_SLIM ->
                    getString(R.string.popup_fix_goal_toneup_defined, bodyPartString)
                else ->
                    getString(R.string.popup_fix_goal_muscle_defined, bodyPartString)
            }
        } else {
            val dateString = Utils.BodyPartnerDate.getSimpleDateFormat().format(goal.startDate)
            when {
                goal.type === GOAL_TYPE_SLIM ->
                    getString(
                        R.string.popup_fix_goal_toneup_resume,
                        bodyPartString, dateString
                    )
                else ->
                    getString(
                        R.string.popup_fix_goal_muscle_resume,
                        bodyPartString, dateString
                    )
            }
        }
    }

    /**
     * Translates each measure type into its localized body-part name, keeping the input order.
     * Types other than the six listed are dropped, so the result can be shorter than the input or
     * empty. The second parameter is a Goal and is passed through unchanged to build the message.
     */
    private fun getSelectedBodyPartAsString(list: List<MEASURE_TYPE>, goalType: Goal): String {
        val bodyParts = arrayListOf<String>()
        list.forEach { measureType ->
            when (measureType) {
                MEASURE_TYPE.CHEST -> bodyParts.add(getString(R.string.tracking_elem_body_chest))
                MEASURE_TYPE.ARM -> bodyParts.add(getString(R.string.tracking_elem_body_arm))
                MEASURE_TYPE.WAIST -> bodyParts.add(getString(R.string.tracking_elem_body_waist))
                MEASURE_TYPE.HIP -> bodyParts.add(getString(R.string.tracking_elem_body_hips))
                MEASURE_TYPE.THIGH -> bodyParts.add(getString(R.string.tracking_elem_body_thigh))
                MEASURE_TYPE.CALF -> bodyParts.add(getString(R.string.tracking_elem_body_calf))
                else -> {
                }
            }
        }

        return getPopUpBodyPartMessage(bodyParts, goalType)
    }

    /**
     * Analytics element label that this screen reports to its base class.
     */
    override val sebAnaElementType: String get() = "Fix_goals"

    /**
     * Analytics section label; it matches the "GOAL" category used in the popup events.
     */
    override val sebAnaSectionLabel: String get() = "GOAL"

    /**
     * Used for GOAL_TYPE_NONE and for a new stable goal, which need no setup screen; the goal is
     * saved before navigation so the next screen sees it.
     */
    private fun setGoalTypeAndStartNextActivity(newGoalType: GoalType) {
        goalUtils.buildAndSaveGoalNoneAndStable(this, newGoalType, true)
        startNextActivity()
    }

    /**
     * Starts synchronization before leaving. The destination comes from getInitiationRouteState
     * for this household, and finish() keeps this screen out of the back stack.
     */
    private fun startNextActivity() {
        DCPSynchronization.start(this)
        startActivity(Utils.Navigation.getInitiationRouteState(this, household))
        finish()
    }

    /**
     * Replaces the default back behavior and never calls super. On the initiation route it opens
     * CongratulationActivity with the flag reset to false; otherwise it opens
     * NavigationDrawerBaseActivity. In both cases the household is forwarded and this activity
     * finishes.
     */
    override fun onBackPressed() {
        startActivity(
            if (intent.getBooleanExtra("key_initiation_route", false)) {
                Intent(this, CongratulationActivity::class.java)
                    .putExtra("key_initiation_route", false)
                    .putExtra("current_household", household as Parcelable)
            } else {
                Intent(this, NavigationDrawerBaseActivity::class.java)
                    .putExtra("current_household", household as Parcelable)
            }
        )
        finish()
    }
}
