/*
 * Lets the current profile pick body areas on a gender-specific silhouette and save them as a
 * tone-up goal. The intent must carry a household under "current_household"; an optional
 * "key_goal_modification" flag switches between creating a goal and editing the one GoalUtils
 * loads as current. Tapping the silhouette enables the accept button only while an area is
 * checked. Accepting opens a confirmation popup that lists the checked areas, and validating it
 * saves the goal through GoalUtils and moves to the initiation route. Back navigation returns to a
 * different screen depending on the modification flag.
 */
package com.zensavo.bodypartner.fixgoal

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout
import com.zensavo.bodypartner.legacy.utils.Utils

class FixGoalToneUpActivity : BleActivity(), View.OnClickListener {

    private lateinit var silhouette: SilhouetteLayout
    private lateinit var acceptChallengeButton: Button
    private lateinit var goalUtils: GoalUtils
    /**
     * Defaults to false, meaning a new goal; onCreate, saveGoalAndSetting and onBackPressed all
     * branch on it.
     */
    private var isAModifiableGoal: Boolean = false
    private lateinit var household: BodyPartnerHousehold

    override val sebAnaSectionLabel: String get() {
        return "GOAL"
    }

    override val sebAnaElementType: String get() {
        return "Fix_goals_tone_up"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fix_goal_tone_up)

        // The double-bang throws if the intent has no household, so every caller must pass
        // "current_household".
        household = getIntent().getParcelableExtra<BodyPartnerHousehold>("current_household")!!
        isAModifiableGoal = getIntent().getBooleanExtra("key_goal_modification", false)
        val headerTitle = findViewById(R.id.headerTitle) as TextView
        headerTitle.typeface = mTfBold

        val subtitlePart1 = findViewById(R.id.subtitle_part1) as TextView
        subtitlePart1.typeface = mTfReg
        val subtitlePart2 = findViewById(R.id.subtitle_part2) as TextView
        subtitlePart2.typeface = mTfLight
        // Layouts
        silhouette = findViewById(R.id.silhouette) as SilhouetteLayout
        silhouette.setOnClickListener(this)
        // Making the silhouette clickable lets each tap reach onClick, which re-evaluates whether
        // the accept button may be enabled.
        silhouette.setClickable(true)

        // 1 = female silhouette, 0 = male silhouette
        if (household.getCurrentProfile().getGender() == BodyPartnerProfile.GENDER.FEMALE.value) {
            silhouette.setGender(1)
        } else {
            silhouette.setGender(0)
        }
        acceptChallengeButton = findViewById(R.id.accept_challenge_button) as Button
        // Starts disabled so the popup can only open after a silhouette tap has found at least one
        // checked area.
        acceptChallengeButton.isEnabled = false
        acceptChallengeButton.typeface = mTfReg

        // GoalUtils reads the current profile's current goal at construction, which is what the
        // modification branch below uses.
        goalUtils = GoalUtils(household)
        if (isAModifiableGoal) {
            val goal = goalUtils.goal
            // Pre-checks the silhouette areas from the existing goal, and the returned layout
            // replaces the field.
            silhouette = Utils.Layout.buildViewFromGoal(goal, silhouette)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.accept_challenge_button -> {
                val popUp = CustomDialogFragment.newInstance(this,
                        CustomDialogFragment.Style.POPUP_OBJECTIVE,
                        getString(R.string.popup_fix_goal_title),
                        getPopUpSilhouetteMessage(silhouette.getCheckedArea()),
                        0,
                        getString(R.string.popup_fix_goal_validate),
                        getString(R.string.popup_fix_goal_modify))
                popUp.setValidateDialogFragmentListener(object : CustomDialogFragment.ValidateDialogFragmentListener {
                    override fun validateDialogFragment() {
                        saveGoalAndSetting()
                    }
                })
                popUp.show(supportFragmentManager, "goal_popup_dialog")

                // The page-load event is sent as soon as the popup is shown, before the user
                // validates or modifies.
                Utils.Navigation.generatePageLoadEvent("GOAL", "Goal_Popup_Tone_Up_Accepted", mEventCollector)
            }

            R.id.btn_back -> onBackPressed()

            R.id.silhouette -> acceptChallengeButton.isEnabled = silhouette.hasAreaChecked()
        }
    }

    /**
     * Joins area names with commas, using the localized separator before the last one. For
     * ["A","B","C"]: i=0 gives "A", i=1 appends ", B", and i=2 (last) appends " <sep> C". A single
     * item stays unchanged, and an empty list yields "".
     */
    private fun getPopUpSilhouetteMessage(list: List<String>): String {
        var allOccurrences = ""
        for (i in list.indices) {
            var occurrence = list[i]
            allOccurrences += if (i == 0) {
                occurrence
            } else {
                if (i + 1 == list.size) {
                    String.format(" %s %s", getString(R.string.tracking_last_occurrences_separator), occurrence)
                } else {
                    String.format(", %s", occurrence)
                }
            }
        }
        return getString(R.string.popup_fix_goal_toneup_defined, allOccurrences)
    }

    private fun saveGoalAndSetting() {
        // The inverted flag tells GoalUtils this is a new goal, so it clears other goals' current
        // flags and resets this goal before applying the checked areas.
        goalUtils.buildAndSaveGoalMeasure(this, Goal.GoalType.GOAL_TYPE_SLIM, silhouette, !isAModifiableGoal)
        // The next screen is started before finish() so this screen is removed from the back
        // stack.
        startActivity(Utils.Navigation.getInitiationRouteState(this, household))
        finish()
    }

    /**
     * While editing, it returns to the drawer screen with the scroll position passed through (0 if
     * absent). Otherwise it returns to the goal list with the initiation-route flag passed
     * through.
     */
    override fun onBackPressed() {
        if (isAModifiableGoal) {
            startActivity(Intent(this, NavigationDrawerBaseActivity::class.java)
                    .putExtra("scroll_position", getIntent().getIntExtra("scroll_position", 0))
                    .putExtra("current_household", household))
        } else {
            startActivity(Intent(this, FixGoalsActivity::class.java)
                    .putExtra("key_initiation_route", getIntent().getBooleanExtra("key_initiation_route", false))
                    .putExtra("current_household", household))
        }
        finish()
    }
}
