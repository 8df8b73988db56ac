/*
 * Reconciles a user's or household member's goals and app settings between local rows read through
 * GoalRequest and SettingsRequest and the preference list carried on the DCP profile or member.
 * Goals and settings are handled separately, and each compares modification dates to pick a
 * direction: newer local data is pushed into preferences through PreferenceHelper, and otherwise
 * preferences are pulled into local rows stamped with the user's modification date. The public
 * sync methods map the caller's object, run the private sync, which runs the goal pass and then
 * the settings pass, and send the resulting preferences through GSUserManager only when a pass
 * pushed. They then report DONE or ERROR. Goal values are stored under a per-type objective key
 * with a type-prefixed parameter key, booleans as 1.0 or 0.0, and dates as text in one shared
 * format.
 */
package com.zensavo.bodypartner.synchronization

import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Goal.GoalType
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.utils.Utils
import com.zensavo.mod.user.api.GSUserManager
import com.zensavo.mod.user.beans.DcpProfile
import com.zensavo.mod.user.beans.HouseHoldMember
import com.zensavo.mod.user.beans.User
import com.zensavo.mod.user.data.MemberDataSource
import com.zensavo.mod.user.data.UserDataSource
import com.zensavo.mod.user.data.error.UserError
import com.zensavo.mod.user.data.model.Preference
import com.zensavo.mod.user.data.model.Profile
import com.zensavo.mod.user.data.model.mapper.MemberMapper
import com.zensavo.mod.user.data.model.mapper.ProfileMapper
import com.zensavo.mod.user.helpers.net.PreferenceHelper
import io.realm.RealmList
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Keeps the two local request objects and the user manager; userManager is only used by the public
 * sync methods to send pushed preferences, and one instance shares a single date formatter across
 * every date read and write.
 */
class UserPreferenceHelper(private val goalRequest: GoalRequest, private val settingsRequest: SettingsRequest, var userManager: GSUserManager) {

    /**
     * The pattern has no zone or millisecond field, so formatting drops milliseconds and parsing
     * uses the device's default time zone; Locale.US keeps digits and separators fixed whatever
     * the device language.
     */
    private val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.US)

    /**
     * ERROR is reported only from the remote update's error callback; DONE covers both a
     * successful update and the case where nothing needed sending.
     */
    enum class PreferenceSyncResult {
        DONE,
        ERROR
    }

    interface UserPreferenceHelperSynchronizationCallback {
        /**
         * Receives the outcome from either the no-update path or the remote update callback.
         */
        fun onFinish(result: PreferenceSyncResult)
    }

    /**
     * Receives the preferences to push to DCP, or null when no remote update is needed.
     */
    internal interface InternalSynchronizationCallback {
        /**
         * Non-null only when a pass pushed and the user was a DcpProfile or HouseHoldMember whose
         * mapped form carried preferences.
         */
        fun onFinish(preferences: RealmList<Preference>?)
    }

    /**
     * Maps the profile to its DcpProfile form so the private sync can treat it as a User; if
     * preferences come back, they are stored on the original profile and that profile is sent
     * through userManager.updateProfile, and otherwise no remote call is made.
     */
    fun sync(profile: Profile, callback: UserPreferenceHelper.UserPreferenceHelperSynchronizationCallback) {
        val dcpUser = ProfileMapper.transformToDcpProfile(profile)
        sync(dcpUser, object : UserPreferenceHelper.InternalSynchronizationCallback {
            override fun onFinish(preferences: RealmList<Preference>?) {
                if (preferences != null) {
                    // The pushed preferences must be attached before updateProfile so that the
                    // remote update carries them.
                    profile.preferences = preferences
                    userManager.updateProfile(profile, object : UserDataSource.GetProfileCallback {
                        override fun onProfileLoaded(profile: Profile?) {
                            // The profile returned by the update is not used; reaching this
                            // callback alone means DONE.
                            callback.onFinish(PreferenceSyncResult.DONE)
                        }

                        override fun onProfileLoadedError(error: UserError?, requestCode: Int) {
                            Timber.e("Update profile to DCP failed: %s (%d)" , error?.name, requestCode)
                            callback.onFinish(PreferenceSyncResult.ERROR)
                        }
                    })
                } else {
                    // Null means both passes pulled or the user type had no mapping, so local data
                    // already matches and nothing is sent.
                    callback.onFinish(PreferenceSyncResult.DONE)
                }
            }
        })
    }

    /**
     * Follows the same flow as the profile variant, but the member goes to the private sync
     * directly and the result is sent through the household API's updateMember.
     */
    fun sync(member :HouseHoldMember, callback: UserPreferenceHelper.UserPreferenceHelperSynchronizationCallback) {
        Timber.d("Start member preferences synchronization")
        sync(member, object : UserPreferenceHelper.InternalSynchronizationCallback {
            override fun onFinish(preferences: RealmList<Preference>?) {
                if (preferences != null) {
                    Timber.d("Need to update remote member")
                    // The member object itself gets the pushed preferences, so the caller's member
                    // holds them even when the remote update then fails.
                    member.preferences = (preferences)
                    userManager.householdApi.updateMember(member, object : MemberDataSource.MemberGenericCallback {
                        override fun onSuccess() {
                            Timber.d("Member updated successfully")
                            callback.onFinish(PreferenceSyncResult.DONE)
                        }

                        override fun onError(error: UserError?, requestCode: Int) {
                            Timber.e("Update member to DCP failed: %s (%d)" , error?.name, requestCode)
                            callback.onFinish(PreferenceSyncResult.ERROR)
                        }
                    })
                } else {
                    Timber.d("Member preferences synchronization done")
                    callback.onFinish(PreferenceSyncResult.DONE)
                }
            }
        })
    }

    /**
     * Turns the two pass results into what to send: null when neither pushed; otherwise the
     * preferences read after the push steps from the user re-mapped through ProfileMapper or
     * MemberMapper, chosen by its concrete type.
     */
    private fun sync(user: User, callback: UserPreferenceHelper.InternalSynchronizationCallback) {
        val identifier = user.identifier
        Timber.d("Start preference synchronization of user %s" , identifier.functionalId)

        // Both synchronizations always run, even if the first one already requires a DCP update
        val syncGoal = syncGoal(user)
        // For example, syncGoal true with syncSettings false still leads to a remote update,
        // because one pushing pass is enough.
        val syncSettings = syncSettings(user)
        if (!syncGoal && !syncSettings) {
            callback.onFinish(null) //like no update needed
        } else if (user is DcpProfile) {
            val profile = ProfileMapper.transform(user)
            callback.onFinish(profile?.preferences)
        } else if (user is HouseHoldMember) {
            val member = MemberMapper.transform(user)
            callback.onFinish(member?.preferences)
        } else {
            callback.onFinish(null) //like no update needed
        }
    }

    //region GOAL
    /**
     * Synchronize the current main objective of user.
     *
     * @param user DCP Profile or new MID User Member.
     *
     * @return true if DCP profile update needed false otherwise (local update or none)
     */
    private fun syncGoal(user: User) = if (shouldSyncFromMidToDcp(user)) {
        copyGoalsFromMidToDcp(user) //Push
        true
    } else {
        // Pull is the default; it is also taken when the user has no local goals, because
        // shouldSyncFromMidToDcp then returns false.
        copyGoalsFromDcpToMid(user) //Pull
        false
    }

    /**
     * @param user DCP profile or MID profile/member
     *
     * @return true if MID have more recent update than DCP, false otherwise
     */
    private fun shouldSyncFromMidToDcp(user: User): Boolean {
        // Scans every local goal of this user. The result only moves from false to true and never
        // back, so a single qualifying goal is enough to push all of them.
        val userId = user.identifier.functionalId
        val allGoal = goalRequest.getAllGoal(userId)
        var result = false

        for (goal in allGoal) {
            // Goals flagged empty are skipped only while nothing has qualified yet; after that,
            // skipping no longer matters because the result cannot change.
            if (!result && goal.isEmptyGoal) {
                continue
            }

            // A goal with data that passes Utils.BodyPartnerDate.isSoonerThanMinutes with 2
            // qualifies whatever the user's modification date is.
            if (goal.existDataForObjective()
                    && Utils.BodyPartnerDate.isSoonerThanMinutes(2, goal.modificationDate)) {
                result = true
            } else if (!goal.existDataForObjective()) {
                // Otherwise a goal with data qualifies only when it is strictly newer than the
                // user. For example, a user stamped at time T and a goal at T plus five minutes
                // gives true, while both at T leaves false, which is the state a pull leaves
                // behind.
                continue
            } else if (user.modificationDate < goal.modificationDate) {
                result = true
            }
        }
        return result
    }

    /**
     * Push all current goals from MID to DCP Preferences
     *
     * @param user New or existing member or DCP profile
     */
    private fun copyGoalsFromMidToDcp(user: User) {
        Timber.d("#SyncGoal: MID => DCP")

        val userId = user.identifier.functionalId
        // Each goal is pushed on its own; goals whose type has no objective key are dropped in
        // saveFromGoalMidToDcpPrefs.
        val allGoal = goalRequest.getAllGoal(userId)
        for (goal in allGoal) {
            // NONE goals are never written to preferences.
            if (goal.type !== GoalType.GOAL_TYPE_NONE) {
                saveFromGoalMidToDcpPrefs(goal, user)
            }
        }
    }

    /**
     * Writes one goal into preferences under its type's objective key. SLIM and MUSCLE carry
     * body-measure switches and references, while the other mapped types, STABLE and IDEAL_WEIGHT,
     * carry a reference weight; types without a key are ignored.
     */
    private fun saveFromGoalMidToDcpPrefs(goal: Goal, user: User) {
        val goalType = goal.type
        val keyObjective = getObjectiveKey(goalType)

        if (keyObjective != null) {
            val preferenceHelper = PreferenceHelper.load(user)
            saveGoalCommonParameter(preferenceHelper, goal, keyObjective)

            if (goal.type === GoalType.GOAL_TYPE_SLIM || goal.type === GoalType.GOAL_TYPE_MUSCLE) {
                saveMeasureValue(preferenceHelper, goal, keyObjective)
            } else {
                saveWeightValue(preferenceHelper, goal, keyObjective)
            }
        }
    }

    /**
     * Save start date, end date,
     * current and finished status if there are data
     */
    private fun saveGoalCommonParameter(preferenceHelper: PreferenceHelper, goal: Goal, keyObjective: String?) {
        // For example, an IDEAL_WEIGHT goal writes preference SIL_OBJECTIVE_IDEAL_WEIGHT with
        // parameters SIL_OBJ_IDEAL_WEIGHT_CURRENT, _START_DATE, _END_DATE, _FINISHED and
        // _TARGET_WEIGHT.
        val goalType = goal.type

        //CURRENT
        val current = goal.isCurrentGoal
        // CURRENT is always written as 1.0 or 0.0, so a goal that stopped being current clears the
        // flag in preferences.
        setBooleanGoalPreferenceParameter(preferenceHelper, goalType!!, keyObjective!!, "CURRENT", current)

        //START DATE
        val startDate = goal.startDate
        // Null dates are left out, so whatever value preferences already hold for them stays in
        // place rather than being cleared.
        if (startDate != null) {
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "START_DATE", startDate)
        }

        //END DATE
        val endDate = goal.endDate
        if (endDate != null) {
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "END_DATE", endDate)
        }

        //IDEAL WEIGHT
        if (goal.type === GoalType.GOAL_TYPE_IDEAL_WEIGHT) {
            val finished = goal.isFinished
            setBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "FINISHED", finished)
            val weightVariation = goal.weightVariation
            // TARGET_WEIGHT comes from weightVariation; the pull side writes it back into
            // weightVariation only when it is non-zero.
            setNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "TARGET_WEIGHT", weightVariation.toDouble())
        }
    }

    private fun saveWeightValue(preferenceHelper: PreferenceHelper, goal: Goal?, keyObjective: String?) {
        // The reference weight is pushed only as a pair: a zero value or a missing date writes
        // neither part, which leaves any earlier pair in preferences.
        if (goal!!.weightRefValueDate != null && goal.weightRefValue != 0f) {

            val goalType = goal.type
            setNumericalGoalPreferenceParameter(preferenceHelper, goalType!!, keyObjective!!, "REFERENCE_WEIGHT", goal.weightRefValue.toDouble())
            val refDate = goal.weightRefValueDate
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_WEIGHT_DATE", refDate!!)
        }
    }

    /**
     * The six switches are always written. Each reference value and its date are written together,
     * and only when the value is non-zero and the date is present.
     */
    private fun saveMeasureValue(preferenceHelper: PreferenceHelper, goal: Goal?, keyObjective: String?) {
        val goalType = goal!!.type

        //SWITCHES
        setBooleanGoalPreferenceParameter(preferenceHelper, goalType!!, keyObjective!!, "BICEPS", goal.arm)
        setBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "CHEST", goal.chest)
        setBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "HIP", goal.hip)
        setBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "WAIST", goal.waist)
        setBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "THIGH", goal.thigh)
        setBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "CALF", goal.calf)

        //REF VALUE
        if (goal.armRefValue != 0f && goal.armRefValueDate != null) {
            setNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_BICEPS", goal.armRefValue.toDouble())
            val armRefDate = goal.armRefValueDate
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_BICEPS_DATE", armRefDate!!)
        }
        if (goal.chestRefValue != 0f && goal.chestRefValueDate != null) {
            setNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_CHEST", goal.chestRefValue.toDouble())
            val chestRefDate = goal.chestRefValueDate
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_CHEST_DATE", chestRefDate!!)
        }
        if (goal.hipRefValue != 0f && goal.hipRefValueDate != null) {
            setNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_HIP", goal.hipRefValue.toDouble())
            val hipRefDate = goal.hipRefValueDate
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_HIP_DATE", hipRefDate!!)
        }
        if (goal.waistRefValue != 0f && goal.waistRefValueDate != null) {
            setNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_WAIST", goal.waistRefValue.toDouble())
            val waistRefDate = goal.waistRefValueDate
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_WAIST_DATE", waistRefDate!!)
        }
        if (goal.thighRefValue != 0f && goal.thighRefValueDate != null) {
            setNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_THIGH", goal.thighRefValue.toDouble())
            val thighRefDate = goal.thighRefValueDate
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_THIGH_DATE", thighRefDate!!)
        }
        if (goal.calfRefValue != 0f && goal.calfRefValueDate != null) {
            setNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_CALF", goal.calfRefValue.toDouble())
            val calfRefDate = goal.calfRefValueDate
            setDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_CALF_DATE", calfRefDate!!)
        }
    }

    /**
     * These four types match the prefixes in buildParameterKey. Any other type yields null, which
     * makes both the push and the pull paths skip the goal.
     */
    private fun getObjectiveKey(goalType: GoalType): String? {
        return when (goalType) {
            GoalType.GOAL_TYPE_MUSCLE -> "SIL_OBJECTIVE_GAIN_MUSCLE"
            GoalType.GOAL_TYPE_STABLE -> "SIL_OBJECTIVE_STABILIZE"
            GoalType.GOAL_TYPE_SLIM -> "SIL_OBJECTIVE_TONE_UP"
            GoalType.GOAL_TYPE_IDEAL_WEIGHT -> "SIL_OBJECTIVE_IDEAL_WEIGHT"
            else -> null
        }
    }

    /**
     * Pull existing goals from DCP Preferences
     *
     * @param user New or existing member or DCP profile
     */
    private fun copyGoalsFromDcpToMid(user: User) {
        Timber.d("#SyncGoal: DCP => MID")

        val userId = user.identifier.functionalId
        // Only goals already stored locally are refreshed; an objective found only in preferences
        // creates no local goal here.
        val allGoal = goalRequest.getAllGoal(userId)
        for (goal in allGoal) {
            if (goal.type !== null) {
                if (goal.type !== GoalType.GOAL_TYPE_NONE) {
                    // Each pulled goal is stamped with the user's modification date, so
                    // shouldSyncFromMidToDcp later sees equal dates and does not push it back
                    // unchanged.
                    val modificationDate = user.modificationDate
                    saveFromDcpPrefsToGoalMid(user, goal, modificationDate)
                }
            }
        }
    }

    /**
     * Overwrites local goal fields from preferences, stamps the goal and saves it. Missing dates
     * and references keep their local values, while missing flags reset to false.
     */
    private fun saveFromDcpPrefsToGoalMid(user: User, goal: Goal, modificationDate: Date) {
        val goalType = goal.type
        val keyObjective = getObjectiveKey(goalType)

        if (keyObjective != null) {
            val preferenceHelper = PreferenceHelper.load(user)

            val startDate = getDateGoalPreferenceParameter(preferenceHelper, goalType!!, keyObjective, "START_DATE")
            if (startDate != null) {
                goal.startDate = startDate
            }

            // A missing CURRENT reads as 0.0, which is not 1.0, so the local goal becomes not
            // current.
            val current = getBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "CURRENT")
            goal.isCurrentGoal = current

            when (goalType) {
                // SLIM and MUSCLE read measure switches and references, matching the types that
                // saveMeasureValue writes.
                GoalType.GOAL_TYPE_SLIM, GoalType.GOAL_TYPE_MUSCLE -> buildSizeMeasureGoalFromDcp(keyObjective, preferenceHelper, goal, goalType)

                GoalType.GOAL_TYPE_IDEAL_WEIGHT, GoalType.GOAL_TYPE_STABLE -> buildGoalWeightFromDcpPrefs(keyObjective, preferenceHelper, goal, goalType)

                else -> {
                }
            }
            // The stamp is set after the build steps so it covers whatever they changed.
            goal.modificationDate = modificationDate
            saveGoalOnMid(goal)
        }
    }

    /**
     * A goal still lacking objective data after the pull is not saved, so its in-memory changes
     * are dropped.
     */
    private fun saveGoalOnMid(goal: Goal) {
        if (goal.existDataForObjective()) {
            goalRequest.saveGoal(goal)
        }
    }

    /**
     * Serves IDEAL_WEIGHT and STABLE; only IDEAL_WEIGHT also reads target weight, end date and
     * finished flag, the same parameters that saveGoalCommonParameter writes only for that type.
     */
    private fun buildGoalWeightFromDcpPrefs(keyObjective: String, preferenceHelper: PreferenceHelper, goal: Goal, goalType: GoalType) {
        val refWeightValue = getNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_WEIGHT").toFloat()
        val refWeightValueDate = getDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_WEIGHT_DATE")
        // Both parts are required, so a stored weight whose date is missing or unparseable leaves
        // the local reference untouched.
        if (refWeightValue != 0f && refWeightValueDate != null) {
            goal.weightRefValue = refWeightValue
            goal.weightRefValueDate = refWeightValueDate
        }

        if (goal.type === GoalType.GOAL_TYPE_IDEAL_WEIGHT) {
            val targetWeight = getNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "TARGET_WEIGHT")
            // Zero counts as absent, so a remote target of 0.0 never replaces a local non-zero
            // target.
            if (targetWeight != 0.0) {
                goal.weightVariation = targetWeight.toFloat()
            }

            val endDate = getDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "END_DATE")
            if (endDate != null) {
                goal.endDate = endDate
            }

            // FINISHED is always overwritten; absent or any value other than 1.0 gives false.
            val finished = getBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "FINISHED")
            goal.isFinished = finished
        }
    }

    /**
     * Flags are always overwritten, and missing ones become false. Each reference pair replaces
     * the local pair only when the value is non-zero and the date parses.
     */
    private fun buildSizeMeasureGoalFromDcp(keyObjective: String, preferenceHelper: PreferenceHelper, goal: Goal, goalType: GoalType) {

        val arm = getBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "BICEPS")
        goal.arm = arm

        val chest = getBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "CHEST")
        goal.chest = chest

        val hip = getBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "HIP")
        goal.hip = hip

        val waist = getBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "WAIST")
        goal.waist = waist

        val thigh = getBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "THIGH")
        goal.thigh = thigh

        val calf = getBooleanGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "CALF")
        goal.calf = calf


        // For example, REFERENCE_BICEPS of 32.5 with REFERENCE_BICEPS_DATE missing leaves
        // goal.armRefValue and its date unchanged.
        val armRefValueDate = getDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_BICEPS_DATE")
        val armRefValue = getNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_BICEPS").toFloat()
        if (armRefValue != 0f && armRefValueDate != null) {
            goal.armRefValue = armRefValue
            goal.armRefValueDate = armRefValueDate
        }

        val chestRefValue = getNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_CHEST").toFloat()
        val chestRefValueDate = getDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_CHEST_DATE")
        if (chestRefValue != 0f && chestRefValueDate != null) {
            goal.chestRefValue = chestRefValue
            goal.chestRefValueDate = chestRefValueDate
        }

        val hipRefValueDate = getDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_HIP_DATE")
        val hipRefValue = getNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_HIP").toFloat()
        if (hipRefValue != 0f && hipRefValueDate != null) {
            goal.hipRefValue = hipRefValue
            goal.hipRefValueDate = hipRefValueDate
        }

        val waistRefValueDate = getDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_WAIST_DATE")
        val waistRefValue = getNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_WAIST").toFloat()
        if (waistRefValue != 0f && waistRefValueDate != null) {
            goal.waistRefValue = waistRefValue
            goal.waistRefValueDate = waistRefValueDate
        }

        val thighRefValueDate = getDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_THIGH_DATE")
        val thighRefValue = getNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_THIGH").toFloat()
        if (thighRefValue != 0f && thighRefValueDate != null) {
            goal.thighRefValue = thighRefValue
            goal.thighRefValueDate = thighRefValueDate
        }

        val calfRefValueDate = getDateGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_CALF_DATE")
        val calfRefValue = getNumericalGoalPreferenceParameter(preferenceHelper, goalType, keyObjective, "REFERENCE_CALF").toFloat()
        if (calfRefValue != 0f && calfRefValueDate != null) {
            goal.calfRefValue = calfRefValue
            goal.calfRefValueDate = calfRefValueDate
        }
    }
    //endregion

    //region SETTING
    /**
     * Synchronize the [com.zensavo.bodypartner.legacy.databases.tables.Settings] like ble last connection, Google fit activation etc.
     *
     * @param user DCP Profile or new MID User Member.
     *
     * @return true if DCP profile update needed false otherwise (local update or none)
     */
    private fun syncSettings(user: User): Boolean {
        // Push only when local settings exist and the user's modification date is strictly before
        // theirs. Missing settings or equal dates lead to a pull, which creates settings if
        // needed.
        val identifier = user.identifier
        val tmpSettings = settingsRequest.getSettings(identifier.functionalId)
        // For example, settings saved by a previous pull carry the user's own date, so before() is
        // false and each run pulls again until the settings get a later modification date.
        return if (tmpSettings != null && user.modificationDate.before(tmpSettings.modificationDate)) {
            copySettingsFromMidToDcp(user) //Push
            true
        } else {
            copySettingsFromDcpToMid(user)
            false
        }
    }

    /**
     * Push all current settings (ble, google fit, status etc.) from MID into DCP Preferences
     *
     * @param user Existing member or DCP profile
     */
    private fun copySettingsFromMidToDcp(user: User) {
        Timber.d("#SyncSettings: MID => DCP")
        val identifier = user.identifier
        // The settings are read again here rather than passed in; a null result writes nothing.
        val settings = settingsRequest.getSettings(identifier.functionalId)
        if (settings != null) {
            val preferenceHelper = PreferenceHelper.load(user)

            // Any weight unit other than 1 or 2, including 0, is written as UNIT_56, and the pull
            // maps UNIT_56 back to 0.
            when (settings.weightUnit) {
                1 -> preferenceHelper.setStringValue("SIL_WEIGHT_UNIT", "SIL_WU_PARAMETER", "UNIT_34")
                2 -> preferenceHelper.setStringValue("SIL_WEIGHT_UNIT", "SIL_WU_PARAMETER", "UNIT_112")
                else -> preferenceHelper.setStringValue("SIL_WEIGHT_UNIT", "SIL_WU_PARAMETER", "UNIT_56")
            }

            val heightUnit = settings.heightUnit
            // Only 1 maps to UNIT_113; every other value becomes UNIT_57, which the pull reads
            // back as 0.
            if (heightUnit != 1) {
                preferenceHelper.setStringValue("SIL_LENGTH_UNIT", "SIL_LU_PARAMETER", "UNIT_57")
            } else {
                preferenceHelper.setStringValue("SIL_LENGTH_UNIT", "SIL_LU_PARAMETER", "UNIT_113")
            }

            // When Utils.isChild is true, the step is reported as initiation_complete even if
            // isInitiationRouteDone is false, and a later pull then sets isInitiationRouteDone to
            // true.
            if (Utils.isChild(user.birthdate) || settings.isInitiationRouteDone) {
                preferenceHelper.setStringValue("SIL_CURRENT_STEP", "SIL_CS_PARAMETER", "initiation_complete")
            } else {
                preferenceHelper.setStringValue("SIL_CURRENT_STEP", "SIL_CS_PARAMETER", "devices_screen_unvalidated")
            }

            //HELPERS
            preferenceHelper.setNumericValue("SIL_WEIGHT_HELP", "SIL_WH_PARAMETER", settings.isFirstWeighingDone.toDouble())

            // Arm measure help
            preferenceHelper.setNumericValue("SIL_BICEPS_HELP", "SIL_BH_PARAMETER", settings.isArmMeasuringHelpSeen.toDouble())

            // Chest measure help
            preferenceHelper.setNumericValue("SIL_CHEST_HELP", "SIL_CH_PARAMETER", settings.isChestMeasuringHelpSeen.toDouble())

            // Hip measure help
            preferenceHelper.setNumericValue("SIL_HIP_HELP", "SIL_HH_PARAMETER", settings.isHipMeasuringHelpSeen.toDouble())

            // Waist measure help
            preferenceHelper.setNumericValue("SIL_WAIST_HELP", "SIL_WAH_PARAMETER", settings.isWaistMeasuringHelpSeen.toDouble())

            // Thigh measure help
            preferenceHelper.setNumericValue("SIL_THIGH_HELP", "SIL_TH_PARAMETER", settings.isThighMeasuringHelpSeen.toDouble())

            // Calf measure help
            preferenceHelper.setNumericValue("SIL_CALF_HELP", "SIL_CAH_PARAMETER", settings.isCalfMeasuringHelpSeen.toDouble())

            // Each boolean setting is stored as 1.0 or 0.0, and the pull treats only exactly 1.0
            // as true.
            preferenceHelper.setNumericValue("SIL_GOOGLE_FIT", "SIL_GF_ACTIVATION", settings.isGoogleFitActivated.toDouble())
            val lastConnectionDate = settings.lastConnectionDate
            // A missing date is skipped rather than cleared here, whereas the pull sets the local
            // date to null when the preference is absent.
            if (lastConnectionDate != null) {
                preferenceHelper.setStringValue("SIL_BLE_SYNC_LAST_DATE", "SIL_BLE_SYNC_PARAMETER", simpleDateFormat.format(lastConnectionDate))
            }

            // Stamped with the current time on every push; the pull side never reads this value.
            preferenceHelper.setStringValue("SIL_DCP_SYNC_LAST_DATE", "SIL_DCP_SYNC_PARAMETER", simpleDateFormat.format(Date()))

            val googleFitLastImportDate = settings.googleFitLastImportDate
            if (googleFitLastImportDate != null) {
                preferenceHelper.setStringValue("SIL_GF_SYNC_LAST_DATE", "SIL_GF_SYNC_PARAMETER", simpleDateFormat.format(googleFitLastImportDate))
            }
        }
    }

    /**
     * Rebuilds every local setting from preferences, creating a Settings row for this user when
     * none exists, then stamps it with the user's modification date and saves it. Missing values
     * become 0, false or null.
     */
    private fun copySettingsFromDcpToMid(user: User) {
        Timber.d("#SyncSettings: DCP => MID")
        val identifier = user.identifier
        // Declared var because a new Settings replaces null just below.
        var settings = settingsRequest.getSettings(identifier.functionalId)
        val preferenceHelper = PreferenceHelper.load(user)
        if (settings == null) {
            settings = Settings()
            settings.sebUserId = user.identifier.functionalId
        }

        val stringWeightUnitSettings = getStringPreferenceParameter(preferenceHelper, "SIL_WEIGHT_UNIT", "SIL_WU_PARAMETER")
        // For example, UNIT_112 gives 2, and an absent preference reads as empty text and gives 0.
        settings.weightUnit = when (stringWeightUnitSettings)  {
            "UNIT_34" -> 1
            "UNIT_112" -> 2
            else -> 0
        }

        val stringHeightUnitSettings = getStringPreferenceParameter(preferenceHelper, "SIL_LENGTH_UNIT", "SIL_LU_PARAMETER")
        settings.heightUnit = when (stringHeightUnitSettings) {
            "UNIT_113" -> 1
            else -> 0
        }

        val currentObjective = getStringPreferenceParameter(preferenceHelper, "SIL_OBJECTIVE", "SIL_OBJ_TYPE")
        // Any of the five listed objective texts marks the first objective as defined. The push
        // side never writes SIL_OBJECTIVE, so this only reflects what preferences already hold.
        settings.isFirstObjectiveDefineDone = when (currentObjective) {
            "tone_up" -> true
            "muscle" -> true
            "stable" -> true
            "none" -> true
            "ideal_weight" -> true
            else -> false
        }

        val currentStep = getStringPreferenceParameter(preferenceHelper, "SIL_CURRENT_STEP", "SIL_CS_PARAMETER")
        // Only the exact text initiation_complete counts; devices_screen_unvalidated or a missing
        // value gives false.
        settings.isInitiationRouteDone = currentStep == "initiation_complete"

        settings.isFirstWeighingDone = getBooleanPreferenceParameter(preferenceHelper, "SIL_WEIGHT_HELP", "SIL_WH_PARAMETER")

        // Arm help
        settings.isArmMeasuringHelpSeen = getBooleanPreferenceParameter(preferenceHelper, "SIL_BICEPS_HELP", "SIL_BH_PARAMETER")

        // Chest help
        settings.isChestMeasuringHelpSeen = getBooleanPreferenceParameter(preferenceHelper, "SIL_CHEST_HELP", "SIL_CH_PARAMETER")

        // Hip help
        settings.isHipMeasuringHelpSeen = getBooleanPreferenceParameter(preferenceHelper, "SIL_HIP_HELP", "SIL_HH_PARAMETER")

        // Waist help
        settings.isWaistMeasuringHelpSeen = getBooleanPreferenceParameter(preferenceHelper, "SIL_WAIST_HELP", "SIL_WAH_PARAMETER")

        // Thigh help
        settings.isThighMeasuringHelpSeen = getBooleanPreferenceParameter(preferenceHelper, "SIL_THIGH_HELP", "SIL_TH_PARAMETER")

        // Calf help
        settings.isCalfMeasuringHelpSeen = getBooleanPreferenceParameter(preferenceHelper, "SIL_CALF_HELP", "SIL_CAH_PARAMETER")

        settings.isGoogleFitActivated = getBooleanPreferenceParameter(preferenceHelper, "SIL_GOOGLE_FIT", "SIL_GF_ACTIVATION")
        // A missing or unparseable date yields null, which clears any date stored locally.
        settings.lastConnectionDate = getDatePreferenceParameter(preferenceHelper, "SIL_BLE_SYNC_LAST_DATE", "SIL_BLE_SYNC_PARAMETER")
        settings.googleFitLastImportDate = getDatePreferenceParameter(preferenceHelper, "SIL_GF_SYNC_LAST_DATE", "SIL_GF_SYNC_PARAMETER")

        // Stamped with the user's date rather than the current time, so the next syncSettings
        // compares equal dates and pulls instead of pushing this row back.
        settings.modificationDate = user.modificationDate
        settingsRequest.saveSettings(settings)
    }
    //endregion

    //region GETTER / SETTERS
    private fun getNumericalPreferenceParameter(preferenceHelper: PreferenceHelper, preferenceKey: String, parameterKey: String): Double {
        // A missing parameter and a missing numeric value both read as 0.0, so callers cannot tell
        // an absent value from a stored zero.
        val preferenceParameter = preferenceHelper.getUserPreferenceParameter(preferenceKey, parameterKey)
        return if (preferenceParameter != null && preferenceParameter.numericValue != null) {
            preferenceParameter.numericValue
        } else {
            0.0
        }
    }

    private fun getStringPreferenceParameter(preferenceHelper: PreferenceHelper, preferenceKey: String, parameterKey: String): String {
        // A missing parameter or missing text reads as empty text, which the date and unit readers
        // treat as absent.
        val preferenceParameter = preferenceHelper.getUserPreferenceParameter(preferenceKey, parameterKey)
        return if (preferenceParameter != null && preferenceParameter.stringValue != null) {
            preferenceParameter.stringValue
        } else {
            ""
        }
    }

    private fun getBooleanPreferenceParameter(preferenceHelper: PreferenceHelper, preferenceKey: String, parameterKey: String): Boolean {
        // Only exactly 1.0 is true; 0.0, an absent value, or any other number such as 2.0 is
        // false.
        return getNumericalPreferenceParameter(preferenceHelper, preferenceKey, parameterKey) == 1.0
    }

    private fun getDatePreferenceParameter(preferenceHelper: PreferenceHelper, preferenceKey: String, parameterKey: String): Date? {
        // Empty text means absent and skips parsing; a parse failure is logged and also gives
        // null.
        val dateString = getStringPreferenceParameter(preferenceHelper, preferenceKey, parameterKey)
        var result: Date? = null
        if (dateString != "") {
            try {
                // DateFormat.parse reads from the start of the text and does not require the whole
                // text to match the pattern.
                result = simpleDateFormat.parse(dateString)
            } catch (e: ParseException) {
                Timber.e( e)
            }

        }
        return result
    }

    private fun getNumericalGoalPreferenceParameter(preferenceHelper: PreferenceHelper, goalType: GoalType, preferenceKey: String, parameterKey: String): Double {
        // Works like getNumericalPreferenceParameter, but with the parameter key prefixed for the
        // goal type; for example, GOAL_TYPE_SLIM with REFERENCE_HIP reads
        // SIL_OBJ_TONE_UP_REFERENCE_HIP.
        val preferenceParameter = preferenceHelper.getUserPreferenceParameter(preferenceKey, buildParameterKey(goalType, parameterKey))
        return if (preferenceParameter != null && preferenceParameter.numericValue != null) {
            preferenceParameter.numericValue
        } else {
            0.0
        }
    }

    private fun getStringGoalPreferenceParameter(preferenceHelper: PreferenceHelper, goalType: GoalType, preferenceKey: String, parameterKey: String): String {
        val preferenceParameter = preferenceHelper.getUserPreferenceParameter(preferenceKey, buildParameterKey(goalType, parameterKey))
        return if (preferenceParameter != null && preferenceParameter.stringValue != null) {
            preferenceParameter.stringValue
        } else {
            ""
        }
    }

    private fun getBooleanGoalPreferenceParameter(preferenceHelper: PreferenceHelper, goalType: GoalType, preferenceKey: String, parameterKey: String): Boolean {
        // Uses the same 1.0-only rule as getBooleanPreferenceParameter, applied to the
        // type-prefixed key.
        return getNumericalGoalPreferenceParameter(preferenceHelper, goalType, preferenceKey, parameterKey) == 1.0
    }

    private fun getDateGoalPreferenceParameter(preferenceHelper: PreferenceHelper, goalType: GoalType, preferenceKey: String, parameterKey: String): Date? {
        // Uses the same empty-or-unparseable-gives-null rule as getDatePreferenceParameter,
        // applied to the type-prefixed key.
        val dateString = getStringGoalPreferenceParameter(preferenceHelper, goalType, preferenceKey, parameterKey)
        var result: Date? = null
        if (dateString != "") {
            try {
                result = simpleDateFormat.parse(dateString)
            } catch (e: ParseException) {
                Timber.e( e)
            }

        }
        return result
    }

    private fun setNumericalGoalPreferenceParameter(preferenceHelper: PreferenceHelper, goalType: GoalType, preferenceKey: String, parameterKey: String, value: Double) {
        // Writes under the objective preference key with the parameter key prefixed by
        // buildParameterKey.
        preferenceHelper.setNumericValue(preferenceKey, buildParameterKey(goalType, parameterKey), value)
    }

    private fun setStringGoalPreferenceParameter(preferenceHelper: PreferenceHelper, goalType: GoalType, preferenceKey: String, parameterKey: String, value: String) {
        preferenceHelper.setStringValue(preferenceKey, buildParameterKey(goalType, parameterKey), value)
    }

    private fun setBooleanGoalPreferenceParameter(preferenceHelper: PreferenceHelper, goalType: GoalType, preferenceKey: String, parameterKey: String, value: Boolean) {
        // Booleans are written as numbers so that the getters can read them back by comparing with
        // 1.0.
        setNumericalGoalPreferenceParameter(preferenceHelper, goalType, preferenceKey, parameterKey, value.toDouble())
    }

    private fun setDateGoalPreferenceParameter(preferenceHelper: PreferenceHelper, goalType: GoalType, preferenceKey: String, parameterKey: String, value: Date) {
        // Dates are written as text in DATE_FORMAT; reading one back gives the same instant
        // without its milliseconds.
        setStringGoalPreferenceParameter(preferenceHelper, goalType, preferenceKey, parameterKey, simpleDateFormat.format(value))
    }

    /**
     * The encoding used by every boolean preference write: true gives 1.0 and false gives 0.0.
     */
    private fun Boolean.toDouble() = if (this) 1.0 else 0.0

    /**
     * Other goal types yield an empty key. Callers only reach this after getObjectiveKey returned
     * non-null, so only the four mapped types arrive here.
     */
    private fun buildParameterKey(goalType: GoalType, parameterKey: String) = when (goalType) {
            GoalType.GOAL_TYPE_MUSCLE -> "SIL_OBJ_GAIN_MUSCLE_" + parameterKey
            GoalType.GOAL_TYPE_STABLE -> "SIL_OBJ_STABILIZE_" + parameterKey
            GoalType.GOAL_TYPE_SLIM -> "SIL_OBJ_TONE_UP_" + parameterKey
            GoalType.GOAL_TYPE_IDEAL_WEIGHT -> "SIL_OBJ_IDEAL_WEIGHT_" + parameterKey
            else -> ""
        }
    //endregion

    companion object {
        /**
         * One pattern for every push and pull, so that dates written by a push parse back on the
         * pull side.
         */
        private val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    }
}
