/*
 * Lets the user mark body areas on a silhouette for a muscle-gain goal, confirm them in a popup
 * and save the goal. onCreate reads the household and the modification flag from the intent,
 * styles the views and, when modifying, redraws the stored goal onto the silhouette. onClick keeps
 * the accept button in step with the checked areas, and for the accept button id opens a dialog
 * whose validate callback saves the goal, opens the next screen and closes this one. Back
 * navigation returns to FixGoalsActivity with the same household.
 */
package com.zensavo.bodypartner.fixgoal

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout
import com.zensavo.bodypartner.legacy.utils.Utils

class FixGoalMuscleActivity : BleActivity(), View.OnClickListener {

    private lateinit var silhouette: SilhouetteLayout
    private lateinit var acceptChallengeButton: Button
    private lateinit var household: BodyPartnerHousehold
    private var isAModifiableGoal: Boolean = false
    private lateinit var goalUtils: GoalUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fix_goal_muscle)

        // The !! throws if the intent has no "current_household" extra, so every caller must pass
        // it.
        household = intent.getParcelableExtra<BodyPartnerHousehold>("current_household")!!
        isAModifiableGoal = intent.getBooleanExtra("key_goal_modification", false)

        val headerTitle = findViewById(R.id.headerTitle) as TextView
        headerTitle.setTypeface(mTfBold)

        val subtitle1 = findViewById(R.id.subtitle_part1) as TextView
        subtitle1.setTypeface(mTfReg)
        val subtitle2 = findViewById(R.id.subtitle_part2) as TextView
        subtitle2.setTypeface(mTfLight)

        silhouette = findViewById(R.id.silhouette) as SilhouetteLayout
        silhouette.setOnClickListener(this)
        silhouette.isClickable = true

        // Gender of the silhouette: 1 for female, 0 otherwise
        val profile = household.currentProfile
        if (profile.gender == BodyPartnerProfile.GENDER.FEMALE.value) {
            silhouette.setGender(1)
        } else {
            silhouette.setGender(0)
        }

        acceptChallengeButton = findViewById(R.id.accept_challenge_button) as Button
        acceptChallengeButton.setTypeface(mTfReg)
        // Stays disabled until a click on the silhouette finds a checked area, even when a stored
        // goal has been redrawn below.
        acceptChallengeButton.isEnabled = false

        goalUtils = GoalUtils(household)

        if (isAModifiableGoal) {
            val goal = goalUtils.goal
            // The field takes the returned layout, so onClick and saveGoalAndSetting read the
            // areas drawn from the stored goal.
            silhouette = Utils.Layout.buildViewFromGoal(goal, silhouette)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Re-evaluated on every silhouette click, so unchecking the last area disables the
            // button again.
            R.id.silhouette -> acceptChallengeButton.isEnabled = silhouette.hasAreaChecked()
            R.id.accept_challenge_button -> {
                val customDialog = CustomDialogFragment.newInstance(this,
                        CustomDialogFragment.Style.POPUP_OBJECTIVE,
                        "${getString(R.string.popup_fix_goal_title)}",
                        getPopUpSilhouetteMessage(silhouette.checkedArea),
                        0,
                        getString(R.string.popup_fix_goal_validate),
                        getString(R.string.popup_fix_goal_modify))
                customDialog.setValidateDialogFragmentListener(object : CustomDialogFragment.ValidateDialogFragmentListener {
                    override fun validateDialogFragment() {
                        saveGoalAndSetting()
                    }
                })
                customDialog.show(supportFragmentManager, "goal_popup_dialog")
                Utils.Navigation.generatePageLoadEvent("GOAL", "Goal_Popup_Gain_Muscle_Accepted", mEventCollector)
            }
            R.id.btn_back -> onBackPressed()
        }
    }

    private fun saveGoalAndSetting() {
        // The last argument is true for a new goal and false when an existing one is being
        // modified.
        goalUtils.buildAndSaveGoalMeasure(this, Goal.GoalType.GOAL_TYPE_MUSCLE, silhouette, !isAModifiableGoal)
        startActivity(Utils.Navigation.getInitiationRouteState(this, household))
        finish()
    }

    /**
     * Joins the areas for the popup text, e.g. ["Arms", "Legs", "Back"] gives "Arms, Legs
     * <separator> Back", two areas give "Arms <separator> Legs", one gives just that area and an
     * empty list gives "".
     */
    private fun getPopUpSilhouetteMessage(areaChecked: List<String>): String {
        var message = ""
        for ((i, area) in areaChecked.withIndex()) {
            message += if (i == 0) area
            else if (i + 1 == areaChecked.size) String.format(" %s %s", getString(R.string.tracking_last_occurrences_separator), area)
            else String.format(", %s", area)
        }
        return getString(R.string.popup_fix_goal_muscle_defined, message)

    }

    override fun onBackPressed() {
        // Forwards the initiation-route flag (false when absent) and the household so the goal
        // list screen is rebuilt in the same state.
        startActivity(Intent(this, FixGoalsActivity::class.java)
                .putExtra("key_initiation_route", intent.getBooleanExtra("key_initiation_route", false))
                .putExtra("current_household", household)
        )
        finish()
    }

    /**
     * Element type and section label read by the BleActivity base for analytics.
     */
    override val sebAnaElementType: String? get() = "Fix_goals_gain_muscle"

    override val sebAnaSectionLabel: String? get() = "GOAL"

}
