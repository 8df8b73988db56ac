/*
 * Lets the user pick a target weight change and a number of weeks with two horizontal scrolling
 * pickers, grades how hard the resulting pace is, and saves the goal after a confirmation dialog.
 * onCreate wires a measuring-tape scroll view for weight and a RecyclerView of weeks 1 to 52 for
 * duration, and both pickers write into objectiveWeightVariation and objectiveMaximumDuration.
 * While a finger is on a picker, a flag keeps a refresh rescheduling itself every 100 ms from a
 * background thread that posts back to the UI thread, so the displayed value follows the scroll.
 * Each refresh ends in checkObjective, which sets the accept button state and rewrites the
 * subtitle and difficulty text. Accepting opens a dialog whose validation saves the goal through
 * GoalUtils and moves on.
 */
package com.zensavo.bodypartner.fixgoal

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zensavo.bodypartner.R
import com.zensavo.bodypartner.fixgoal.adapter.CustomHorizontalAdapter
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment
import com.zensavo.bodypartner.legacy.layouts.MeasureTapeLayout
import com.zensavo.bodypartner.legacy.utils.Utils
import com.zensavo.bodypartner.legacy.views.CustomHorizontalScrollView
import timber.log.Timber

class FixGoalIdealWeightActivity : BleActivity(), View.OnClickListener, CustomHorizontalAdapter.ItemClickListener {

    /**
     * True while the weight tape is touched or still scrolling; refreshWeightPicker keeps
     * rescheduling itself only while it is set.
     */
    private var refreshWeight: Boolean = false
    /**
     * Chosen weight change, signed: a negative value selects the lose wording and thresholds, a
     * positive one the gain side, and zero keeps the accept button disabled.
     */
    private var objectiveWeightVariation: Int = 0

    /**
     * Chosen duration, taken from the adapter position of the item under the week picker's center
     * or from the stored goal dates; zero disables the accept button.
     */
    private var objectiveMaximumDuration: Int = 0
    /**
     * Last centered position seen by onScrolled, so the week text is refreshed only when the
     * centered item changes.
     */
    private var prevCenterPos: Int = 0
    /**
     * Same role as refreshWeight for the week picker; cleared when scrolling goes idle, on a
     * release with no scroll under way, and in onDestroy.
     */
    private var refreshWeek: Boolean = false

    private lateinit var acceptChallengeButton: Button
    private lateinit var subtitle: TextView
    private lateinit var weightObjective: TextView
    private lateinit var timeMeasure: TextView
    private lateinit var challenge: TextView
    private lateinit var timeAdapter: CustomHorizontalAdapter
    private lateinit var timeScrollView: RecyclerView
    private lateinit var weightScrollView: CustomHorizontalScrollView
    private lateinit var measureTape: MeasureTapeLayout

    /**
     * Tape labels for the current weight unit; refreshWeightPicker parses the entry at index
     * section / 5 as an integer.
     */
    private lateinit var arrayValues: Array<String>

    /**
     * Read from the key_goal_modification extra: true when editing an existing goal, which
     * preloads its values, changes the back destination and flips the flag passed when saving.
     */
    private var isAModifiableGoal: Boolean = false

    private lateinit var household: BodyPartnerHousehold
    private lateinit var goalUtils: GoalUtils

    private lateinit var settings: Settings

    override val sebAnaElementType: String
        get() = "Fix_goals_ideal_weight"

    override val sebAnaSectionLabel: String
        get() = "GOAL"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fix_goal_ideal_weight)

        val headerTitle = findViewById<TextView>(R.id.headerTitle)
        headerTitle.typeface = mTfBold

        val subtitlePart1 = findViewById<TextView>(R.id.subtitle_part1)
        subtitlePart1.typeface = mTfBold

        subtitle = findViewById(R.id.subtitle_part2)
        subtitle.typeface = mTfReg

        weightObjective = findViewById(R.id.weight_objective)
        weightObjective.typeface = mTfBold

        measureTape = findViewById(R.id.weight_goal_bar)

        // The household extra is required; a missing one throws here through !!.
        household = intent.getParcelableExtra<BodyPartnerHousehold>("current_household")!!
        isAModifiableGoal = intent.getBooleanExtra("key_goal_modification", false)

        goalUtils = GoalUtils(household)

        // Settings must be read before the tape is built because the weight unit selects both the
        // label table and the second argument of setValues.
        settings = getSettings()
        val weightUnit = settings.weightUnit
        arrayValues = getArrayValues(weightUnit)
        measureTape.setValues(arrayValues, if (weightUnit == 0) 100 else 200)

        weightScrollView = findViewById(R.id.weight_goal_scroll)

        weightScrollView.isSmoothScrollingEnabled = true
        // Touch down starts the polling refresh of the weight value and touch up hands over to
        // startScrollerTask; returning false lets the scroll view still handle the gesture itself.
        weightScrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    refreshWeight = true
                    refreshWeightPicker()
                } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    weightScrollView.startScrollerTask()
                }
                return false
            }
        })

        // When scrolling ends the flag is cleared and one last refresh is scheduled 100 ms later,
        // so the value is read at the settled position and that refresh does not schedule another.
        weightScrollView.setOnEndScrollListener(object : CustomHorizontalScrollView.OnEndScrollListener {
            override fun onEndScroll() {
                refreshWeight = false
                scheduleRefreshWeightPicker()
            }
        })

        // The tape's width is only known after layout, so centering waits for the first global
        // layout pass.
        val viewTreeObserver = measureTape!!.viewTreeObserver

        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first makes the centering run once rather than on
                    // every later layout.
                    measureTape!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val point = Point()
                    windowManager.defaultDisplay.getSize(point)

                    // After 100 ms the view scrolls to half of (tape width minus screen width),
                    // which puts the middle of the tape in the middle of the screen; e.g. a 3000
                    // px tape on a 1080 px screen scrolls to 960.
                    Handler().postDelayed({
                        val posToTranslate = measureTape!!.componentWidth - point.x
                        weightScrollView.smoothScrollTo(posToTranslate / 2, 0)
                    }, 100)
                    // For a new goal the display starts at a formatted zero; when editing,
                    // initViewWithOffset has already set the stored value.
                    if (!isAModifiableGoal) {
                        weightObjective.text = Utils.Conversion.formatWeight(this@FixGoalIdealWeightActivity, 0.0f, settings.weightUnit)
                    }
                }
            })

        }
        timeMeasure = findViewById(R.id.time_objective)
        timeMeasure.typeface = mTfBold

        // Week choices 1 to 52, one adapter item each.
        val timeList = ArrayList<Int>()
        for (i in 1..52) {
            timeList.add(i)
        }

        timeScrollView = findViewById(R.id.time_scroll_layout)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        timeScrollView.layoutManager = layoutManager

        val point = Point()
        windowManager.defaultDisplay.getSize(point)

        // Half the screen width goes to the adapter; onItemClick later subtracts
        // timeAdapter.offsetWidth from a tapped item's left edge.
        timeAdapter = CustomHorizontalAdapter(this, timeList, point.x / 2)
        timeAdapter.setClickListener(this)
        timeScrollView.adapter = timeAdapter

        timeScrollView = findViewById(R.id.time_scroll_layout)

        // Mirrors the weight picker: touch down starts polling, and releasing or cancelling while
        // the list is already idle stops it, since no later idle state change would come to clear
        // the flag.
        timeScrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    refreshWeek = true
                    refreshWeekPicker()
                } else if ((event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL)
                        && timeScrollView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshWeek = false
                }
                return false
            }
        })

        timeScrollView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A fling that settles clears the flag so the polling loop ends after its next
                // run.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshWeek = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The item under the center of the list is the selected week; its adapter position
                // becomes the duration.
                val centerView = timeScrollView.findChildViewUnder((timeScrollView.width / 2).toFloat(), (timeScrollView.height / 2).toFloat())
                if (centerView != null) {
                    val pos = timeScrollView.getChildAdapterPosition(centerView)
                    if (prevCenterPos != pos) {
                        objectiveMaximumDuration = pos
                        prevCenterPos = pos
                        refreshWeekPicker()
                    }
                }
            }
        })

        challenge = findViewById(R.id.challenge)
        challenge.typeface = mTfReg

        acceptChallengeButton = findViewById(R.id.accept_challenge_button)
        acceptChallengeButton.typeface = mTfReg
        acceptChallengeButton.setOnClickListener(this)

        // The initial refresh fills the weight and week texts and sets the button state before any
        // gesture.
        refreshWeightPicker()
        refreshWeekPicker()

        // Editing mode overrides the initial values with those of the stored goal.
        if (isAModifiableGoal) {
            initViewWithOffset()
        }
    }

    override fun onDestroy() {
        // Clearing the flag stops the week polling loop from rescheduling; a refresh already
        // waiting still runs once.
        refreshWeek = false
        super.onDestroy()
    }

    /**
     * Looks up the settings of the household's current profile by functional id; if none exist, a
     * new Settings with only the user id set is returned, built in memory here.
     */
    private fun getSettings(): Settings {
        val settingsRequest = SettingsRequest()
        val currentProfile = household.currentProfile
        var settings = settingsRequest.getSettings(currentProfile.functionalId)
        if (settings == null) {
            settings = Settings()
            settings.sebUserId = household.currentProfile!!.functionalId
        }

        return settings
    }

    /**
     * Loads the stored goal into both pickers: duration is the number of weeks between its start
     * and end dates, and the weight variation, truncated to an integer, is passed to the tape as
     * its section shift, which refreshWeightPicker adds to every value it reads.
     */
    private fun initViewWithOffset() {
        val goal = goalUtils.goal

        val startDate = goalUtils.goal.startDate
        objectiveMaximumDuration = Utils.getWeeksBetweenDates(startDate, goalUtils.goal.endDate).toInt()

        objectiveWeightVariation = goal.weightVariation.toInt()
        measureTape.setNumberOfSectionTranslatedByX(objectiveWeightVariation)
        weightObjective.text = Utils.Conversion.formatWeight(this, objectiveWeightVariation.toFloat(), settings.weightUnit)

        timeScrollView.scrollToPosition(objectiveMaximumDuration - 3)
    }

    /**
     * Unit 0 uses the kilogram table and units 1 and 2 share the stone/pound table; any other unit
     * is logged and yields a one-entry table holding "0".
     */
    private fun getArrayValues(weightUnit: Int): Array<String> {
        val array: Array<String>
        when (weightUnit) {
            0 -> array = TAB_WEIGHT_UNIT_KG
            1, 2 -> array = TAB_WEIGHT_UNIT_ST_LB
            else -> {
                Timber.e(IllegalArgumentException("Unknown weight unit: $weightUnit"))
                array = arrayOf("0")
            }
        }

        return array
    }

    /**
     * Tapping a week scrolls the list so the tapped item's left edge lands offsetWidth from the
     * list's left edge; e.g. an item at left 700 with offset 540 scrolls by 160. The selection
     * itself changes only through onScrolled.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (view != null) {
            val distanceToCenter = view.left - timeAdapter.offsetWidth
            timeScrollView.smoothScrollBy(distanceToCenter, 0, AccelerateDecelerateInterpolator())
        }
    }

    /**
     * Back goes through onBackPressed; accept opens the confirmation dialog and logs a page-load
     * event.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()

            R.id.accept_challenge_button -> {
                popUpGoal()
                Utils.Navigation.generatePageLoadEvent("GOAL", "Goal_Popup_Ideal_Weight_Accepted", mEventCollector)
            }
        }
    }

    /**
     * Only the validate action gets a listener; it saves the goal, which also starts the next
     * screen and closes this one.
     */
    private fun popUpGoal() {
        val goalDialogFragment = CustomDialogFragment
                .newInstance(this,
                        CustomDialogFragment.Style.POPUP_OBJECTIVE,
                        getString(R.string.popup_fix_goal_title),
                        popUpMessage,
                        0,
                        getString(R.string.popup_fix_goal_validate),
                        getString(R.string.popup_fix_goal_modify))

        goalDialogFragment.setValidateDialogFragmentListener(object : CustomDialogFragment.ValidateDialogFragmentListener {
            override fun validateDialogFragment() {
                saveGoalAndSetting()
            }
        })

        goalDialogFragment.show(supportFragmentManager, "goal_popup_dialog")
    }

    /**
     * Builds the dialog text from the current picker values: the duration with singular wording
     * for 1 or less, the formatted weight change, and the lose template for a negative change or
     * the gain template otherwise, zero included.
     */
    private val popUpMessage: String
        get() {

            val timeMessage = StringBuilder().append(objectiveMaximumDuration).append(" ")
                    .append(if (objectiveMaximumDuration <= 1)
                        getString(R.string.fix_goal_ideal_weight_challenge_time_part2)
                    else
                        getString(R.string.fix_goal_ideal_weight_challenge_time_part2_plural)).toString()

            val measureMessage = Utils.Conversion.formatWeight(this, objectiveWeightVariation.toFloat(), settings.weightUnit)

            return when {
                objectiveWeightVariation < 0 -> getString(R.string.popup_fix_goal_loose_undefined, measureMessage, timeMessage)
                else -> getString(R.string.popup_fix_goal_gain_undefined, measureMessage, timeMessage)
            }
        }

    /**
     * The last argument is true only for a new goal. Once saved, the next screen comes from
     * getInitiationRouteState and this activity finishes so it does not stay on the back stack.
     */
    private fun saveGoalAndSetting() {
        goalUtils.buildAndSaveGoalIdealWeight(this, objectiveWeightVariation, objectiveMaximumDuration, !isAModifiableGoal)

        startActivity(Utils.Navigation.getInitiationRouteState(this, household))

        finish()
    }

    /**
     * Editing returns to the navigation drawer screen and a new goal goes back to
     * FixGoalsActivity; both receive the household and the incoming key_initiation_route flag, and
     * this activity finishes.
     */
    override fun onBackPressed() {
        val intent: Intent
        when (isAModifiableGoal) {
            true -> intent = Intent(this@FixGoalIdealWeightActivity, NavigationDrawerBaseActivity::class.java)
            false -> intent = Intent(this@FixGoalIdealWeightActivity, FixGoalsActivity::class.java)
        }
        intent.putExtra("key_initiation_route", getIntent().getBooleanExtra("key_initiation_route", false))
        intent.putExtra("current_household", household)
        startActivity(intent)

        finish()
    }

    /**
     * With no weight change or no duration the button is disabled and the subtitle and challenge
     * texts are left as they were.
     */
    private fun checkObjective() {
        if (objectiveWeightVariation == 0 || objectiveMaximumDuration == 0) {
            acceptChallengeButton.isEnabled = false
            return
        }

        // The integer arithmetic runs before the conversion to float, so the quotient is truncated
        // toward zero: a change of -5 over 10 weeks gives -5000 / 70 = -71, not -71.43.
        val weightPerWeekVariation = (objectiveWeightVariation * 1000 / (objectiveMaximumDuration * 7)).toFloat()

        // The sign alone picks the gain or lose subtitle; the difficulty text built next also sets
        // the button state.
        if (weightPerWeekVariation > 0) {
            subtitle.text = getString(R.string.fix_goal_ideal_weight_subtitle_part2_gain)
        } else {
            subtitle.text = getString(R.string.fix_goal_ideal_weight_subtitle_part2_lose)
        }

        challenge.text = getChallengeDifficultyMessage(weightPerWeekVariation)
    }

    /**
     * Grades the pace against age-dependent thresholds and returns the text to show, enabling the
     * accept button for easy, realistic and hard paces and disabling it for impossible ones on
     * either side.
     */
    private fun getChallengeDifficultyMessage(weightPerWeekVariation: Float): String {
        val age = household!!.currentProfile!!.age

        // Default values for 65 years old and over
        var realisticLooseLevelMargin = -23.81f
        var hardLooseLevelMargin = -28.58f
        var impossibleLooseLevelMargin = -35.76f

        var easyGainLevelMargin = 17.88f
        var realisticGainLevelMargin = 20.47f
        var hardGainLevelMargin = 23.81f

        // Younger profiles get wider margins on both sides; the three brackets are under 48, 48 to
        // 64, and 65 or over.
        if (age < 48) {
            // Under 48 years old
            realisticLooseLevelMargin = -35.76f
            hardLooseLevelMargin = -47.62f
            impossibleLooseLevelMargin = -71.43f

            easyGainLevelMargin = 23.81f
            realisticGainLevelMargin = 28.58f
            hardGainLevelMargin = 35.76f

        } else if (age < 65) {
            // 48 to 64 years old
            realisticLooseLevelMargin = -28.58f
            hardLooseLevelMargin = -35.76f
            impossibleLooseLevelMargin = -47.62f

            easyGainLevelMargin = 20.47f
            realisticGainLevelMargin = 23.81f
            hardGainLevelMargin = 28.58f
        }

        val displayWeight: String

        // For unit 0 the pace is formatted as-is with unit 3; for other units it is divided by
        // 1000 and formatted in the user's unit.
        if (settings.weightUnit == 0) {
            // Variation is in grams
            displayWeight = Utils.Conversion.formatWeight(this, weightPerWeekVariation, 3)
        } else {
            displayWeight = Utils.Conversion.formatWeight(this, weightPerWeekVariation / 1000, settings.weightUnit)
        }

        val build = StringBuilder()

        // Branches are checked in order from the most negative threshold upward, so each covers
        // the band between it and the one before. Tracing -71 for a profile under 48: not below
        // -71.43, but below -47.62, so it is graded hard.
        when {
        // Lose side
            weightPerWeekVariation < impossibleLooseLevelMargin -> {
                acceptChallengeButton.isEnabled = false
                build.append(getString(R.string.fix_goal_ideal_weight_impossible_challenge))
            }

            weightPerWeekVariation < hardLooseLevelMargin -> {
                acceptChallengeButton.isEnabled = true
                build.append(getString(R.string.fix_goal_ideal_weight_challenge_part1))
                        .append(" ")
                        .append(displayWeight)
                        .append(" ")
                        .append(getString(R.string.fix_goal_ideal_weight_challenge_part2))
                        .append("\n")
                        .append(getString(R.string.fix_goal_ideal_weight_difficulty_level_hard))
            }

            weightPerWeekVariation < realisticLooseLevelMargin -> {
                acceptChallengeButton.isEnabled = true
                build.append(getString(R.string.fix_goal_ideal_weight_challenge_part1))
                        .append(" ")
                        .append(displayWeight)
                        .append(" ")
                        .append(getString(R.string.fix_goal_ideal_weight_challenge_part2))
                        .append("\n")
                        .append(getString(R.string.fix_goal_ideal_weight_difficulty_level_realistic))
            }

            // Any loss above the realistic margin counts as easy, up to but excluding zero.
            weightPerWeekVariation < 0 -> {
                acceptChallengeButton.isEnabled = true
                build.append(getString(R.string.fix_goal_ideal_weight_challenge_part1))
                        .append(" ")
                        .append(displayWeight)
                        .append(" ")
                        .append(getString(R.string.fix_goal_ideal_weight_challenge_part2))
                        .append("\n")
                        .append(getString(R.string.fix_goal_ideal_weight_difficulty_level_easy))
            }

        // Gain side
            weightPerWeekVariation < easyGainLevelMargin -> {
                // Gains below the easy margin are easy, mirroring the last lose band.
                acceptChallengeButton.isEnabled = true
                build.append(getString(R.string.fix_goal_ideal_weight_challenge_part1))
                        .append(" ")
                        .append(displayWeight)
                        .append(" ")
                        .append(getString(R.string.fix_goal_ideal_weight_challenge_part2))
                        .append("\n")
                        .append(getString(R.string.fix_goal_ideal_weight_difficulty_level_easy))
            }

            weightPerWeekVariation < realisticGainLevelMargin -> {
                acceptChallengeButton.isEnabled = true
                build.append(getString(R.string.fix_goal_ideal_weight_challenge_part1))
                        .append(" ")
                        .append(displayWeight)
                        .append(" ")
                        .append(getString(R.string.fix_goal_ideal_weight_challenge_part2))
                        .append("\n")
                        .append(getString(R.string.fix_goal_ideal_weight_difficulty_level_realistic))
            }

            weightPerWeekVariation < hardGainLevelMargin -> {
                acceptChallengeButton.isEnabled = true
                build.append(getString(R.string.fix_goal_ideal_weight_challenge_part1))
                        .append(" ")
                        .append(displayWeight)
                        .append(" ")
                        .append(getString(R.string.fix_goal_ideal_weight_challenge_part2))
                        .append("\n")
                        .append(getString(R.string.fix_goal_ideal_weight_difficulty_level_hard))
            }

            else -> {
                // Paces at or above the hard gain margin are impossible and block acceptance, like
                // paces below the impossible lose margin.
                acceptChallengeButton.isEnabled = false
                build.append(getString(R.string.fix_goal_ideal_weight_impossible_challenge))
            }
        }

        return build.toString()
    }

    /**
     * Updates the duration text, keeps the polling loop alive while refreshWeek is set, and
     * re-grades the goal. Here the singular wording is used only for exactly 1 week.
     */
    internal fun refreshWeekPicker() {
        val timeMessage = StringBuilder(getString(R.string.fix_goal_ideal_weight_challenge_time_part1))
                .append(" ")
                .append(objectiveMaximumDuration)
                .append(" ")
                .append(getString(if (objectiveMaximumDuration == 1)
                    R.string.fix_goal_ideal_weight_challenge_time_part2
                else
                    R.string.fix_goal_ideal_weight_challenge_time_part2_plural)).toString()

        timeMeasure.text = timeMessage

        if (refreshWeek) {
            scheduleRefreshWeekPicker(100)
        }

        checkObjective()
    }

    /**
     * Each call starts a new thread that sleeps and then posts refreshWeekPicker to the UI thread,
     * where that refresh may schedule the next round; the loop ends once the flag is false when a
     * refresh runs.
     */
    private fun scheduleRefreshWeekPicker(timeToWaitInMs: Int) {
        Thread(Runnable {
            try {
                Thread.sleep(timeToWaitInMs.toLong())
                this@FixGoalIdealWeightActivity.runOnUiThread { refreshWeekPicker() }
            } catch (ex: InterruptedException) {
                // An interruption skips that refresh; it is logged and the thread's interrupt
                // status is restored.
                Timber.e(ex, "#scheduleRefreshWeekPicker")
                Thread.currentThread().interrupt()
            }
        }).start()
    }

    /**
     * Same one-shot delayed thread as for weeks, with a fixed 100 ms delay.
     */
    private fun scheduleRefreshWeightPicker() {
        Thread(Runnable {
            try {
                Thread.sleep(100)
                this@FixGoalIdealWeightActivity.runOnUiThread { refreshWeightPicker() }
            } catch (ex: InterruptedException) {
                Timber.e(ex, "#scheduleRefreshWeightPicker")
                Thread.currentThread().interrupt()
            }
        }).start()
    }

    /**
     * Converts the tape's scroll offset to a value: offset divided by gapBetweenValues gives a
     * section, every fifth section is a labelled value, and the remainder adds 0 to 4. At section
     * 12 the value is the parsed label at index 2, plus the tape's section shift, plus 2.
     */
    internal fun refreshWeightPicker() {
        val currentPosition = weightScrollView.scrollX
        val currentSection = (currentPosition / measureTape.gapBetweenValues).toInt()

        val mainValue = Integer.valueOf(arrayValues[currentSection / 5])!! + measureTape.numberOfSectionTranslatedByX
        val decimal = currentSection % 5
        objectiveWeightVariation = mainValue + decimal
        // A negative base value moves the result up by one, except at scroll position 0; e.g. a
        // base of -8 at section 12 gives -8 + 2 + 1 = -5.
        if (mainValue < 0 && currentPosition != 0) {
            objectiveWeightVariation++
        }

        weightObjective.text = Utils.Conversion.formatWeight(this, objectiveWeightVariation.toFloat(), settings.weightUnit)

        if (refreshWeight) {
            scheduleRefreshWeightPicker()
        }

        checkObjective()
    }
}
