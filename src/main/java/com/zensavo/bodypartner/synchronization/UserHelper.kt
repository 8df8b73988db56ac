/*
 * Synchronizes the signed-in user and their household. It loads the authenticated profile and
 * seeds a goal and settings the first time an account has no first profile. It then chains
 * preference sync, product sync and member sync, and reports through a callback. Each stage starts
 * only from the previous stage's completion callback, so the order is fixed: profile, preferences,
 * products, members. Preference and product results are logged but never stop the chain; only a
 * failed profile load, a failed member load or an empty household ID ends it with a failure.
 */
package com.zensavo.bodypartner.synchronization

import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Goal
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences
import com.zensavo.bodypartner.synchronization.products.ProductHelper
import com.zensavo.mod.user.api.GSUserManager
import com.zensavo.mod.user.beans.HouseHoldMember
import com.zensavo.mod.user.data.MemberDataSource
import com.zensavo.mod.user.data.UserDataSource
import com.zensavo.mod.user.data.error.UserError
import com.zensavo.mod.user.data.model.Profile
import timber.log.Timber

class UserHelper(
    private val userManager: GSUserManager,
    private var preferences: BodyPartnerPreferences,
    private var accountRequest: AccountRequest,
    private var goalRequest: GoalRequest,
    private var settingsRequest: SettingsRequest,
    private var userPreferenceHelper: UserPreferenceHelper,
    private val productHelper: ProductHelper
) {

    /**
     * Holds the main profile followed by the household members for the current run. syncUsers
     * clears it at the start, and this same list object is handed to onSuccess, so a later
     * syncUsers call empties a list the caller may still hold.
     */
    private var synchronizedProfiles = mutableListOf<BodyPartnerProfile>()

    /**
     * Receives the outcome of a syncUsers run: onSuccess with the household ID and the collected
     * profiles, or onFailure with the reason.
     */
    interface UserHelperSynchronizationCallback {
        fun onSuccess(householdId: String, profiles: List<@JvmSuppressWildcards BodyPartnerProfile>)
        fun onFailure(result: UserSyncResult)
    }

    /**
     * ERROR is used when the profile or the member list cannot be loaded; NOT_PERFORMED is used
     * when the household ID is empty.
     */
    enum class UserSyncResult {
        DONE,
        ERROR,
        NOT_PERFORMED
    }

    /**
     * Returns at once; the outcome arrives later through callback, from inside the user manager's
     * callbacks.
     */
    fun syncUsers(callback: UserHelperSynchronizationCallback) {
        userManager.getAuthenticatedProfile(object : UserDataSource.GetProfileCallback {
            override fun onProfileLoaded(profile: Profile) {
                Timber.d("Successfully get main profile")
                val account = accountRequest.getAccount(preferences.lastAccountIdLogged)
                // "-1" in firstProfileSebUserID marks an account with no first profile yet. The
                // block then stores the profile's functional ID there, so it runs only once per
                // account. A missing account skips seeding.
                if (account != null && "-1" == account.firstProfileSebUserID) {
                    // create goal and settings for current_user
                    val sebUserId = profile.identifier.functionalId
                    // Takes the goal getGoal returns for this user and the none goal type, then
                    // overwrites its owner, modification date and current flag before saving it.
                    var goal = goalRequest.getGoal(sebUserId, Goal.GoalType.GOAL_TYPE_NONE)
                    goal.sebUserId = sebUserId
                    goal.modificationDate = profile.modificationDate
                    goal.isCurrentGoal = true
                    goalRequest.saveGoal(goal)

                    var settings = Settings()
                    settings.sebUserId = sebUserId
                    settings.modificationDate = profile.modificationDate
                    settingsRequest.saveSettings(settings)
                    // The account is saved after the goal and settings, so the "-1" marker is
                    // cleared only once both records have been written.
                    account.firstProfileSebUserID = sebUserId
                    accountRequest.saveAccount(account)
                }

                // Clearing first keeps profiles from an earlier run out, and the main profile
                // becomes the first entry.
                synchronizedProfiles.clear()
                synchronizedProfiles.add(BodyPartnerProfile(profile))

                userPreferenceHelper.sync(profile, object : UserPreferenceHelper.UserPreferenceHelperSynchronizationCallback {
                    override fun onFinish(result: UserPreferenceHelper.PreferenceSyncResult) {
                        Timber.d("End main profile preferences synchronization with result: %s", result.name)
                        // Product sync follows whatever the preference result was.
                        syncProduct(profile.household.identifier.functionalId, callback)
                    }
                })
            }

            override fun onProfileLoadedError(error: UserError, errorCode: Int) {
                Timber.e("Fail to get main profile: %s (%d)", error.name, errorCode)
                callback.onFailure(UserSyncResult.ERROR)
            }

        })
    }

    /**
     * Runs product sync, then member sync. On member success the members are appended after the
     * main profile and the whole shared list goes to the caller, so with two members the caller
     * gets three profiles. A member failure is passed through unchanged.
     */
    private fun syncProduct(householdId: String, callback: UserHelperSynchronizationCallback) {
        productHelper.sync(object : ProductHelper.ProductHelperSynchronizationCallback {
            override fun onFinish(result: ProductHelper.ProductSyncResult) {
                Timber.d("End product synchronization with result: %s", result.name)
                syncMembers(householdId, object : UserHelperSynchronizationCallback {
                    override fun onSuccess(householdId: String, profiles: List<BodyPartnerProfile>) {
                        Timber.d("%d member(s) synchronized with success", profiles.size)
                        synchronizedProfiles.addAll(profiles)
                        callback.onSuccess(householdId, synchronizedProfiles)
                    }

                    override fun onFailure(result: UserSyncResult) {
                        Timber.e("Fail to synchronized members")
                        callback.onFailure(result)
                    }
                })
            }
        })
    }

    private fun syncMembers(householdId: String, callback: UserHelperSynchronizationCallback) {
        // An empty household ID ends the chain with NOT_PERFORMED before any remote call.
        if (householdId.isEmpty()) {
            Timber.e("Do not perform members synchronization: Because of invalid household ID")
            callback.onFailure(UserSyncResult.NOT_PERFORMED)
            return
        }

        Timber.d("Start members synchronization")
        // Local to each call, so members from one call never mix with another call's.
        val synchronizedMembers = mutableListOf<BodyPartnerProfile>()
        userManager.householdApi.getMembers(householdId, object : MemberDataSource.GetAllMembersCallback {
            override fun onAllMembersLoaded(members: List<HouseHoldMember>) {
                // With no members the loop below adds nothing, so this onSuccess is the only
                // callback in the empty case.
                if (members.isEmpty()) {
                    Timber.d("There is no member linked to this account")
                    callback.onSuccess(householdId, mutableListOf())
                }

                Timber.d("Member(s) received: %d", members.size)
                // Each member's preference sync is started in turn. Each completion adds that
                // member, and success is reported when the count reaches the member total, so with
                // three members only the third completion reports. The list is in completion
                // order.
                for (member in members) {
                    userPreferenceHelper.sync(member, object : UserPreferenceHelper.UserPreferenceHelperSynchronizationCallback {
                        override fun onFinish(result: UserPreferenceHelper.PreferenceSyncResult) {
                            Timber.d("End member %s preferences synchronization with result: %s", member.identifier?.functionalId, result.name)
                            synchronizedMembers.add(BodyPartnerProfile(member))
                            if (synchronizedMembers.size == members.size) {
                                Timber.d("All members have been synchronized")
                                callback.onSuccess(householdId, synchronizedMembers)
                            }
                        }
                    })
                }
            }

            // A member-list error reaches the caller as ERROR, and syncProduct passes it on
            // unchanged.
            override fun onAllMembersLoadedError(error: UserError, errorCode: Int) {
                Timber.e("Fail to get members from remote: %s (%d)", error.name, errorCode)
                callback.onFailure(UserSyncResult.ERROR)
            }
        })
    }

}
