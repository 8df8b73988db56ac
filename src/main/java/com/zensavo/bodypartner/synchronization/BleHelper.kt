/*
 * Runs one Bluetooth LE synchronization against two appliances in turn, first the one held as
 * bfaAppliance and then the one held as dtmAppliance, and reports one BleSyncResult through the
 * caller's callback. sync loads the account's profiles. Each appliance is then asked for product
 * info and status and its clock is reset if needed. For every profile, its measurement history is
 * read, stored as Measure rows and erased, and the profile stored on the appliance is compared and
 * updated field by field. The steps are a state machine rather than a sequence of calls: each
 * request records lastFrameSent, and handleBleFrame, called as each answer frame arrives, chooses
 * the next step from that frame and lastFrameSent. mAppliance, mBleRequestHelper, bleProfileIndex
 * and receivedBleMeasureNumber are read and rewritten by every step, so a second sync started
 * before the first ends would overwrite the first run's progress.
 */
package com.zensavo.bodypartner.synchronization

import com.zensavo.bodypartner.event.bean.EventApplianceSynchronization
import com.zensavo.bodypartner.fixgoal.utils.MeasureUtils
import com.zensavo.bodypartner.legacy.beans.ComWithAppliances
import com.zensavo.bodypartner.legacy.ble.SilhouetteBleRequest
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance
import com.zensavo.bodypartner.legacy.ble.appliances.DefaultAppliance
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest
import com.zensavo.bodypartner.legacy.databases.tables.Measure
import com.zensavo.bodypartner.legacy.databases.tables.Settings
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton
import com.zensavo.bodypartner.legacy.utils.Constant
import com.zensavo.bodypartner.legacy.utils.Utils
import com.zensavo.mod.user.api.GSUserManager
import com.zensavo.mod.user.beans.HouseHoldMember
import com.zensavo.mod.user.data.MemberDataSource
import com.zensavo.mod.user.data.UserDataSource
import com.zensavo.mod.user.data.error.UserError
import com.zensavo.mod.user.data.model.Profile
import com.zensavo.modble.components.GSBleUtils
import com.zensavo.moddatatracking.api.DataTrackingApi
import com.zensavo.modeventcollector.GSEventCollector
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import timber.log.Timber

/**
 * Holds per-run state, so the instance that started sync must also be the one that receives that
 * run's frames through handleBleFrame.
 */
class BleHelper(private val mUserManager: GSUserManager,
                private val mConnectedAppliancesSingleton: ConnectedAppliancesSingleton,
                private val mMeasureRequest: MeasureRequest,
                private val mGoalRequest: GoalRequest,
                private val mSettingsRequest: SettingsRequest,
                private val mDataTrackingApi: DataTrackingApi,
                private val mEventCollector: GSEventCollector) {

    /**
     * Final outcome passed to onFinish. BOTH, ONLY_BFA, ONLY_DTM and NO_SYNC say which appliances
     * read all profiles; the last two values are reported before any appliance is contacted.
     */
    enum class BleSyncResult {
        BOTH_SYNC_DONE,
        ONLY_BFA_SYNC_DONE,
        ONLY_DTM_SYNC_DONE,
        NO_SYNC_DONE,
        FAIL_TO_GET_ACCOUNT_PROFILES,
        NOT_BLE_COMPLIANT_DEVICE
    }

    /**
     * Set by sync and used by every path that ends the run.
     */
    private lateinit var bleHelperCallback: BleHelperSynchronizationCallback
    /**
     * The appliance the current step talks to. It is reassigned by syncBFA and syncDTM, and by
     * handleBleFrame from the deviceType of each incoming frame; whether it is a BFAAppliance
     * decides where the run goes once all profiles are read.
     */
    private var mAppliance: DefaultAppliance? = null
    /**
     * Reset by sync and set once the BFA leg has gone through all profiles; read when the DTM leg
     * ends or cannot start, to choose the final result.
     */
    private var isBfaSyncDone: Boolean = false
    /**
     * Count of PROFILE_HISTORY frames received for the current profile; reset when that profile's
     * history is requested and sent as the measure count in the synchronization event.
     */
    private var receivedBleMeasureNumber: Int = 0
    /**
     * Index into profilesOfCurrentAccount; reset to 0 when measurement reading starts on an
     * appliance and advanced only by askNextProfileInfo; a value equal to the list size means
     * every profile is done.
     */
    private var bleProfileIndex: Int = 0 // current family member index
    /**
     * The request whose answer is awaited; ACK, NACK, OK and NOK frames carry no context of their
     * own, so their handlers branch on this value, which is why it is set right after each send.
     */
    internal var lastFrameSent: Constant.Ble.FRAME_TYPE = Constant.Ble.FRAME_TYPE.NOT_DEFINED
    /**
     * Sender of requests for the current appliance; null before a run's first request and reset to
     * null by syncBFA and syncDTM so that the getter builds one for the newly chosen appliance.
     * handleBleFrame ignores frames while it is null.
     */
    internal var mBleRequestHelper: ComWithAppliances? = null

    // a new helper is built from the current appliance while none is set
    private val bleRequestHelper: ComWithAppliances
        get() = mBleRequestHelper ?: ComWithAppliances(mAppliance!!)

    /**
     * The main profile at index 0, followed by the household members in the order returned; empty
     * until getAccountProfiles succeeds.
     */
    private var profilesOfCurrentAccount: List<BodyPartnerProfile> = ArrayList()

    /**
     * True only if the phone supports BLE and Bluetooth is currently on; checked once, at the
     * start of sync.
     */
    internal val isDeviceBleReady: Boolean
        get() = Utils.Connectivity.isBluetoothLowEnergyCompliant() && GSBleUtils.isBluetoothEnabled()

    /**
     * Entry point of a run: it clears the BFA flag and, when BLE is usable, loads the profiles
     * asynchronously; the first BLE request is sent only from the success callback.
     */
    fun sync(callback: BleHelperSynchronizationCallback) {
        bleHelperCallback = callback
        isBfaSyncDone = false
        if (isDeviceBleReady) {

            getAccountProfiles(object : GetAccountProfilesCallback {
                override fun onSuccess(profiles: List<BodyPartnerProfile>) {
                    // Replaces the profiles of any earlier run before syncBFA reads them by index.
                    profilesOfCurrentAccount = profiles
                    syncBFA()
                }

                override fun onFail(error: UserError, errorCode: Int) {
                    bleHelperCallback.onFinish(BleSyncResult.FAIL_TO_GET_ACCOUNT_PROFILES)
                }
            })


        } else {
            bleHelperCallback.onFinish(BleSyncResult.NOT_BLE_COMPLIANT_DEVICE)
        }
    }

    /**
     * Builds the list in two nested asynchronous calls: the authenticated profile first, then the
     * members of its household, looked up by the household's functional id. A failure to load
     * members still reports success with only the main profile; a failure to load the main profile
     * reports onFail, and the run ends with FAIL_TO_GET_ACCOUNT_PROFILES.
     */
    private fun getAccountProfiles(callback: GetAccountProfilesCallback) {
        val profileList = ArrayList<BodyPartnerProfile>()
        mUserManager.getAuthenticatedProfile(object : UserDataSource.GetProfileCallback {
            override fun onProfileLoaded(profile: Profile) {
                profileList.add(BodyPartnerProfile(profile))
                mUserManager.householdApi.getMembers(profile.household.identifier.functionalId,
                        object : MemberDataSource.GetAllMembersCallback {
                            override fun onAllMembersLoaded(members: List<HouseHoldMember>) {
                                members.forEach {
                                    profileList.add(BodyPartnerProfile(it))
                                }
                                callback.onSuccess(profileList)
                            }

                            override fun onAllMembersLoadedError(error: UserError, errorCode: Int) {
                                // cannot get profiles of houseHold...but still can retrieve measures for main profile
                                callback.onSuccess(profileList)
                            }
                        })

            }

            override fun onProfileLoadedError(error: UserError, errorCode: Int) {
                // Cannot retrieve measures !
                Timber.e("Fail to get main profile")
                callback.onFail(error, errorCode)

            }
        })
    }

    internal interface GetAccountProfilesCallback {
        fun onSuccess(profiles: List<BodyPartnerProfile>)
        fun onFail(error: UserError, errorCode: Int)
    }

    interface BleHelperSynchronizationCallback {
        fun onFinish(result: BleSyncResult)
    }


    /**
     * First leg: picks the BFA appliance and clears the request helper so a fresh one is built for
     * it. A ready appliance starts with a product info request; otherwise the run moves straight
     * to the DTM leg with isBfaSyncDone still false.
     */
    private fun syncBFA() {
        Timber.i("Start sync BFA")

        mAppliance = mConnectedAppliancesSingleton.bfaAppliance
        mBleRequestHelper = null
        // Check if BFA is ready to communicate
        if (mAppliance!!.isReady) {
            syncBLEInfo()
        } else {
            Timber.i("BFA not ready")
            syncDTM()
        }

    }

    /**
     * Second leg, reached when the BFA leg has read all profiles or when the BFA was not ready. A
     * ready DTM starts with product status, without the product info request that the BFA leg
     * sends first; otherwise the run ends here with a result that reflects isBfaSyncDone.
     */
    private fun syncDTM() {
        Timber.i("Start sync DTM")

        mAppliance = mConnectedAppliancesSingleton.dtmAppliance
        // The scale's request helper would send the tape's requests to the scale: a new one is
        // built for the tape.
        mBleRequestHelper = null
        // Check if DTM is ready to communicate
        if (mAppliance!!.isReady) {
            syncBLEStatus()
        } else {
            Timber.i("DTM not ready")
            if (isBfaSyncDone) {
                bleHelperCallback.onFinish(BleSyncResult.ONLY_BFA_SYNC_DONE)
            } else {
                bleHelperCallback.onFinish(BleSyncResult.NO_SYNC_DONE)
            }
        }
    }

    /**
     * Runs on first use of the DTM and after a PRODUCT_INFO answer or its NACK. Assigning the
     * getter's value keeps an existing helper or stores a newly built one for later steps; the
     * answer goes to handleProductStatus.
     */
    internal fun syncBLEStatus() {
        Timber.i("syncBLEStatus")
        mBleRequestHelper = bleRequestHelper
        mBleRequestHelper!!.askProductStatus()
        lastFrameSent = Constant.Ble.FRAME_TYPE.PRODUCT_STATUS
    }

    /**
     * Both the answer and a NACK lead to syncBLEStatus, so status is asked whether or not the info
     * was obtained.
     */
    internal fun syncBLEInfo() {
        Timber.i("syncBLEInfo")
        mBleRequestHelper = bleRequestHelper
        mBleRequestHelper!!.askProductInfo()
        lastFrameSent = Constant.Ble.FRAME_TYPE.PRODUCT_INFO
    }

    /**
     * Starts measurement reading for the current appliance from the first profile.
     */
    private fun syncBLEData() {
        Timber.i("syncBLEData")
        bleProfileIndex = 0
        getMeasurementDataFromAppliance()
    }

    /**
     * Handles a received and parsed BLE frame.
     * Current BLE synchronization depends on current [BleHelper.lastFrameSent] value which is
     * updated as each BLE frame is send
     *
     * @param frameType  Parsed frame type
     * @param deviceType Type of the appliance that sent the frame
     */
    fun handleBleFrame(frameType: Constant.Ble.FRAME_TYPE, deviceType: Constant.Ble.DEVICE_TYPE) {
        if (mBleRequestHelper == null) {
            return // something went wrong -> won't try to synchronize here
        }

        // Assign the right appliance @field depending of connected appliance
        mAppliance = when (deviceType) {
            Constant.Ble.DEVICE_TYPE.DTM_DEVICE -> mConnectedAppliancesSingleton.dtmAppliance
            Constant.Ble.DEVICE_TYPE.BFA_DEVICE -> mConnectedAppliancesSingleton.bfaAppliance
            else -> return // unsupported deviceType
        }

        // ACK, NACK, OK and NOK are resolved against lastFrameSent, while the answer frames below
        // are read through fields of mAppliance.
        when (frameType) {
        // Ack and Nack frames managed depending of last sent frame
            Constant.Ble.FRAME_TYPE.ACK -> handleAckFrame()
            Constant.Ble.FRAME_TYPE.NACK -> handleNackFrame()

            // Ok / Nok frames (Create / Activate / Delete profile)
            Constant.Ble.FRAME_TYPE.OK -> handleOkFrame()
            Constant.Ble.FRAME_TYPE.NOK -> handleNokFrame()

            // answer to a read profile request
            Constant.Ble.FRAME_TYPE.PROFILE_INFO -> updateProfilesOnAppliance()
            Constant.Ble.FRAME_TYPE.PRODUCT_INFO ->
                // ask for product status only after product information
                syncBLEStatus()
            // product status
            Constant.Ble.FRAME_TYPE.PRODUCT_STATUS -> handleProductStatus()

            // profile history frame
            Constant.Ble.FRAME_TYPE.PROFILE_HISTORY -> handleProfileHistory()
            else -> Timber.w("Unexpected frame received: %s", mAppliance!!.lastFrame)
        }
    }

    /**
     * An ACK after setting the clock starts measurement reading. An ACK after any profile update
     * or after a history erase re-enters updateProfilesOnAppliance, which picks the next field
     * from lastFrameSent; after DELETE_PROFILE_DATA that next step is reading the profile. An ACK
     * after any other request is only logged, and nothing is sent.
     */
    internal fun handleAckFrame() {
        when (lastFrameSent) {
            Constant.Ble.FRAME_TYPE.SYNC_DATE_AND_TIME -> {
                Timber.d("Appliance sets to current date and time successfully")
                syncBLEData()
            }
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_PSEUDO,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_DATE_OF_BIRTH,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_HEIGHT,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_SEX_UNIT -> updateProfilesOnAppliance()
            Constant.Ble.FRAME_TYPE.DELETE_PROFILE_DATA -> updateProfilesOnAppliance()
            else -> Timber.w("Unexpected ACK received")
        }
    }

    /**
     * Each expected NACK skips the failed step. A failed info, status or clock request moves to
     * the next leg step. A failed profile read, create or update abandons comparison and moves to
     * the next profile. A failed erase or history read goes to comparison, which starts with a
     * profile read because lastFrameSent matches no update step. Other NACKs are only logged.
     */
    internal fun handleNackFrame() {
        when (lastFrameSent) {
            Constant.Ble.FRAME_TYPE.PRODUCT_INFO -> {
                Timber.e("Fail to get product ref, model and type")
                syncBLEStatus()
            }
            Constant.Ble.FRAME_TYPE.PRODUCT_STATUS -> {
                Timber.e("Fail to get product status")
                syncBLEData()
            }
            Constant.Ble.FRAME_TYPE.SYNC_DATE_AND_TIME -> {
                Timber.e("Fail to set date and time to appliance")
                syncBLEData()
            }
            Constant.Ble.FRAME_TYPE.PROFILE_INFO,
            Constant.Ble.FRAME_TYPE.CREATE_PROFILE,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_PSEUDO,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_DATE_OF_BIRTH,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_HEIGHT,
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_SEX_UNIT -> askNextProfileInfo()
            Constant.Ble.FRAME_TYPE.DELETE_PROFILE_DATA -> updateProfilesOnAppliance()
            Constant.Ble.FRAME_TYPE.PROFILE_HISTORY ->
                // next step is to check if current profile is available on appliance.
                updateProfilesOnAppliance()
            else -> Timber.w("Unexpected NACK received")
        }
    }

    /**
     * OK is expected only after CREATE_PROFILE; the run then moves to the next profile rather than
     * reading the new profile's history.
     */
    internal fun handleOkFrame() {
        if (lastFrameSent === Constant.Ble.FRAME_TYPE.CREATE_PROFILE) {
            askNextProfileInfo()
        } else {
            Timber.w("Unexpected OK received")
        }
    }

    /**
     * The reason is read from mAppliance.errorCode. Each case acts only if lastFrameSent is the
     * request that error belongs to, and several cases also require bleProfileIndex to be inside
     * the list; when a guard fails, nothing is sent.
     */
    internal fun handleNokFrame() {
        when (mAppliance!!.errorCode) {
            Constant.Ble.BLE_ERROR_CODE.ERROR_UNKNOWN -> Timber.e("Unknown error received : %s", mAppliance!!.errorCode?.hexValue)

            /********************** CREATE PROFILE Error **********************/
            Constant.Ble.BLE_ERROR_CODE.NO_MEMORY_SLOT_AVAILABLE_TO_CREATE_A_PROFILE, Constant.Ble.BLE_ERROR_CODE.PROFILE_ALREADY_EXIST_NOT_POSSIBLE_TO_CREATE -> if (lastFrameSent === Constant.Ble.FRAME_TYPE.CREATE_PROFILE && profilesOfCurrentAccount.size > bleProfileIndex) {
                Timber.e("Fail to create profile %s because it already exist on appliance",
                        profilesOfCurrentAccount[bleProfileIndex].functionalId)
                // next step is to update this profile.
                updateProfilesOnAppliance()
            }

            /********************** READ PROFILE DATA Error **********************/
            Constant.Ble.BLE_ERROR_CODE.NO_MATCHING_PROFILE_WITH_DATA -> if (lastFrameSent === Constant.Ble.FRAME_TYPE.PROFILE_INFO && profilesOfCurrentAccount.size > bleProfileIndex) {
                Timber.e("Fail to retrieve profile data of profile %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
                // do nothing and ask next profile
                askNextProfileInfo()
            }

            /********************** UPDATE PROFILE DATA Error **********************/
            Constant.Ble.BLE_ERROR_CODE.NO_MATCHING_PROFILE_TO_UPDATE -> handleNoMatchingProfileToUpdateFrame(lastFrameSent)

            /********************** ACTIVATE PROFILE Error **********************/
            Constant.Ble.BLE_ERROR_CODE.NO_MATCHING_PROFILE_TO_ACTIVATE -> if (lastFrameSent === Constant.Ble.FRAME_TYPE.ACTIVATE_PROFILE) {
                // nothing to do for now
                Timber.e("Fail to activate profile, but this frame has nothing to do in BLE synchronization process !")
            }

            /********************** DELETE PROFILE Error **********************/
            Constant.Ble.BLE_ERROR_CODE.NO_MATCHING_PROFILE_TO_ERASE -> if (lastFrameSent === Constant.Ble.FRAME_TYPE.DELETE_PROFILE) {
                // nothing to do for now
                Timber.e("Fail to erase profile, but this frame has nothing to do in BLE synchronization process !")
            }

            /********************** READ PROFILE HISTORY Error **********************/
            Constant.Ble.BLE_ERROR_CODE.NO_HISTORY_AVAILABLE_FOR_THIS_PROFILE ->
                if (lastFrameSent === Constant.Ble.FRAME_TYPE.PROFILE_HISTORY && profilesOfCurrentAccount.size > bleProfileIndex) {
                    Timber.i("No data available for profile %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
                    // appliance has been cleared or no history exist
                    // check if profile is already created or not on appliance
                    updateProfilesOnAppliance()
                }

            Constant.Ble.BLE_ERROR_CODE.NO_MATCHING_PROFILE_FOR_HISTORY ->
                // profile doesn't exist on appliance for read history request, create it
                if (lastFrameSent === Constant.Ble.FRAME_TYPE.PROFILE_HISTORY && profilesOfCurrentAccount.size > bleProfileIndex) {
                    Timber.e("No available profile %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
                    Timber.d("createProfilesOnAppliance")
                    // The answer is either OK (next profile) or NOK with one of the creation
                    // errors handled above.
                    mBleRequestHelper!!.sendCreateProfile(profilesOfCurrentAccount[bleProfileIndex])
                    lastFrameSent = Constant.Ble.FRAME_TYPE.CREATE_PROFILE
                }

            /********************** ERASE PROFILE HISTORY Error **********************/
            Constant.Ble.BLE_ERROR_CODE.NO_MATCHING_PROFILE_HISTORY_TO_ERASE ->
                if (lastFrameSent === Constant.Ble.FRAME_TYPE.DELETE_PROFILE_DATA) {
                    Timber.e("Fail to erase profile history : profile %s does not exist on appliance", profilesOfCurrentAccount[bleProfileIndex].functionalId)
                    // Log error and continue synchronization
                    askNextProfileInfo()
                }

            Constant.Ble.BLE_ERROR_CODE.NO_HISTORY_TO_ERASE_FOR_THIS_PROFILE ->
                // Log and continue the process
                if (lastFrameSent === Constant.Ble.FRAME_TYPE.DELETE_PROFILE_DATA && profilesOfCurrentAccount.size > bleProfileIndex) {
                    Timber.e("No profile history to erase for profile %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
                    updateProfilesOnAppliance()
                }
            else -> Timber.e("Unknown error received : %s", mAppliance!!.errorCode!!.hexValue)
        }
    }

    /**
     * The parameter carries the field's value under the same name. Whichever update failed, only
     * the log line differs, and the remaining field updates for this profile are skipped by moving
     * to the next profile.
     */
    private fun handleNoMatchingProfileToUpdateFrame(lastFrameSent: Constant.Ble.FRAME_TYPE) {
        when (lastFrameSent) {
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_PSEUDO -> Timber.e("Fail to update pseudo of profile %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_DATE_OF_BIRTH -> Timber.e("Fail to update date of birth of profile %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_HEIGHT -> Timber.e("Fail to update height of profile %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
            Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_SEX_UNIT -> Timber.e("Fail to update sex and unit system of profile %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
            else -> Timber.e("Unexpected NO_MATCHING_PROFILE_TO_UPDATE frame received !")
        }
        askNextProfileInfo()
    }

    /**
     * The clock is reset only when it differs from the phone by more than 30 * 1000 ms in either
     * direction. For example, an appliance 45 s behind gives a difference of 45000 > 30000 and a
     * SYNC_DATE_AND_TIME request, while 10 s calls syncBLEData at once. An appliance that reports
     * no date is never reset.
     */
    internal fun handleProductStatus() {
        // read appliance date:
        if (mAppliance!!.applianceDate != null) {
            val date = mAppliance!!.applianceDate!!.timeInMillis
            val now = Calendar.getInstance().timeInMillis
            if (Math.abs(date - now) > 30 * 1000) {
                mBleRequestHelper!!.sendSyncDateAndTime(Calendar.getInstance())
                // waiting for feedback of set date before syncing measurement data
                lastFrameSent = Constant.Ble.FRAME_TYPE.SYNC_DATE_AND_TIME
            } else {
                syncBLEData()
            }
        } else {
            syncBLEData()
        }
    }

    /**
     * Called once per history frame; each frame yields one measure, which is stored immediately.
     * Nothing is requested after a frame unless it carries historyDataStream 0x17; that frame
     * triggers the settings update, the erase and the event.
     */
    internal fun handleProfileHistory() {
        receivedBleMeasureNumber += 1
        val measure = Measure()

        // The appliance's sebUID becomes the row's profile id. The raw value is in tenths, so a
        // userMeasure of 725 is stored as 72.5.
        measure.setProfileID(mAppliance!!.sebUID.toLong())
        measure.setDate(mAppliance!!.date!!.time)
        measure.setValue(mAppliance!!.userMeasure / 10f)

        // BMI is computed here; fat mass, hydration and impedance only come from BFA
        val measureType = mAppliance!!.dataMeasurementType
        // Type 1 is a weighing and 3 to 8 are body areas; any other value, 2 included, sets no
        // type and only logs.
        when (measureType) {
            1 -> {
                measure.setType(Measure.MEASURE_TYPE.WEIGHTING)
                val lastUserHeightRegistered = mMeasureRequest.getLastMeasure(Measure.MEASURE_TYPE.HEIGHT, mAppliance!!.sebUID.toLong())

                // in case of user didn't set his height and the measure is new, height can be null. But BMI is needed
                val userHeight = lastUserHeightRegistered?.value?.toInt() ?: 0
                // getBmi receives the raw userMeasure rather than the divided value, and a height
                // of 0 when no height row exists.
                measure.setBmi(Utils.getBmi(userHeight, mAppliance!!.userMeasure))
                if (mAppliance is BFAAppliance) {
                    val bodyFatAppliance = mAppliance as BFAAppliance
                    // A zero reading is treated as absent and leaves the field unset. fatMass is
                    // in tenths like the weight (215 gives 21.5), while hydration and impedance
                    // are stored as read.
                    if (bodyFatAppliance.fatMass != 0) {
                        measure.setFatMass(bodyFatAppliance.fatMass / 10f)
                    }
                    if (bodyFatAppliance.hydration != 0f) {
                        measure.setHydration(bodyFatAppliance.hydration)
                    }

                    if (bodyFatAppliance.impedance != 0) {
                        measure.setImpedance(bodyFatAppliance.impedance)
                    }
                }
            }
            3 -> measure.setType(Measure.MEASURE_TYPE.HIP)
            4 -> measure.setType(Measure.MEASURE_TYPE.WAIST)
            5 -> measure.setType(Measure.MEASURE_TYPE.CHEST)
            6 -> measure.setType(Measure.MEASURE_TYPE.CALF)
            7 -> measure.setType(Measure.MEASURE_TYPE.THIGH)
            8 -> measure.setType(Measure.MEASURE_TYPE.ARM)
            else -> Timber.w("Unknown body area: %s", mAppliance!!.dataMeasurementType)
        }
        measure.setDeviceID(mAppliance!!.deviceId)
        measure.setSource("from_body_partner")


        // The measure is saved with the profile id set above, from sebUID.
        MeasureUtils.createMeasureAndUpdateGoal(measure, mGoalRequest, mMeasureRequest, measure.profileID)


        if (mAppliance!!.historyDataStream == 0x17) {

            // Settings, erase and event are skipped when bleProfileIndex is past the list.
            if (profilesOfCurrentAccount.size > bleProfileIndex) {
                var profileSettings = mSettingsRequest.getSettings(profilesOfCurrentAccount[bleProfileIndex].functionalId)
                if (profileSettings == null) {
                    // if this user hasn't set any setting, row won't exist
                    profileSettings = Settings()
                    profileSettings.setSebUserId(profilesOfCurrentAccount[bleProfileIndex].functionalId)
                }
                profileSettings.setLastConnectionDate(Date())

                // wrap up database stuff by saving the connection date
                mSettingsRequest.saveSettings(profileSettings)

                // erase the history stored on the appliance
                val deviceId = mAppliance!!.deviceId
                // The erase targets the frame's sebUID, while the settings row above is keyed by
                // the functionalId at bleProfileIndex; the ACK or NACK of this erase leads to
                // profile comparison.
                mBleRequestHelper!!.removeUserHistory(deviceId, mAppliance!!.sebUID.toInt())
                lastFrameSent = Constant.Ble.FRAME_TYPE.DELETE_PROFILE_DATA
                // Reports receivedBleMeasureNumber, the count of history frames for this profile
                // including this one.
                if (mAppliance != null) {
                    generateEventApplianceSynchronization(mAppliance!!, receivedBleMeasureNumber)

                }
            }

        }
    }

    /**
     * Runs the per-profile comparison as a chain keyed by lastFrameSent: after a read
     * (PROFILE_INFO) it checks the pseudo, then the date of birth, height, and sex and units. Each
     * step either sends one update and waits for its ACK, or falls through to the next. Any other
     * lastFrameSent, such as DELETE_PROFILE_DATA or CREATE_PROFILE, starts the chain by reading
     * the profile. With no profile left, the leg ends through getMeasurementDataFromAppliance.
     */
    internal fun updateProfilesOnAppliance() {
        if (!profilesOfCurrentAccount.isEmpty() && bleProfileIndex < profilesOfCurrentAccount.size) {
            // compare pseudo:
            when (lastFrameSent) {
                Constant.Ble.FRAME_TYPE.PROFILE_INFO -> updateProfilePseudo()
                Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_PSEUDO -> updateProfileDateOfBirth()
                Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_DATE_OF_BIRTH -> updateProfileHeight()
                Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_HEIGHT -> updateProfileGenderAndUnits()
                Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_SEX_UNIT -> // ALL DONE:
                    askNextProfileInfo()
                else -> {
                    // ask for profile
                    Timber.i("updateProfilesOnAppliance - READ PROFILE : %s", profilesOfCurrentAccount[bleProfileIndex].functionalId)
                    mBleRequestHelper!!.askUserProfile(mAppliance!!.deviceId,
                            profilesOfCurrentAccount[bleProfileIndex].functionalId.toInt())
                    lastFrameSent = Constant.Ble.FRAME_TYPE.PROFILE_INFO
                }
            }
        } else {
            getMeasurementDataFromAppliance()
        }
    }

    /**
     * Both pseudos are trimmed of spaces and control characters (chars up to ' ') and then
     * compared exactly, so "Ann " and "Ann" match but "ann" and "Ann" do not.
     */
    private fun updateProfilePseudo() {
        if (mAppliance!!.userPseudo.trim { it <= ' ' }.compareTo(profilesOfCurrentAccount[bleProfileIndex].pseudo.trim { it <= ' ' }) != 0) {
            Timber.i("(APPLIANCE) %s / (MID) %s -> UPDATE PROFILE PSEUDO", mAppliance!!.userPseudo, profilesOfCurrentAccount[bleProfileIndex].pseudo)
            // 1: pseudo
            mBleRequestHelper!!.sendUpdateProfile(mAppliance!!.deviceId,
                    profilesOfCurrentAccount[bleProfileIndex], 1.toByte())
            lastFrameSent = Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_PSEUDO
        } else {
            updateProfileDateOfBirth()
        }
    }

    /**
     * A profile without a birth date goes straight to height; otherwise the appliance's birth date
     * is compared with the profile's date placed in a Calendar in the device's default time zone.
     */
    private fun updateProfileDateOfBirth() {
        if (profilesOfCurrentAccount[bleProfileIndex].birthDate == null) {
            // no birthdate to compare with :
            updateProfileHeight()
            return
        }

        // get the time
        val userBirthDate = mAppliance!!.userBirthdate
        val time = Calendar.getInstance()
        time.time = profilesOfCurrentAccount[bleProfileIndex].birthDate ?: Date(0)

        if (areDatesDifferent(userBirthDate!!, time)) {
            Timber.i("updateProfilesOnAppliance - UPDATE PROFILE BIRTH DATE")
            // 2: date of birth
            mBleRequestHelper!!.sendUpdateProfile(mAppliance!!.deviceId,
                    profilesOfCurrentAccount[bleProfileIndex], 2.toByte())
            lastFrameSent = Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_DATE_OF_BIRTH
        } else {
            updateProfileHeight()
        }
    }

    /**
     * Only year, month and day are compared, so two instants on the same calendar day at 00:10 and
     * 23:50 are equal, while consecutive days are different.
     */
    private fun areDatesDifferent(firstDate: Calendar, secondDate: Calendar): Boolean {
        var areDifferent = false
        if (firstDate.get(Calendar.YEAR) != secondDate.get(Calendar.YEAR) || firstDate.get(Calendar.MONTH) != secondDate.get(Calendar.MONTH) || firstDate.get(Calendar.DAY_OF_MONTH) != secondDate.get(Calendar.DAY_OF_MONTH)) {
            areDifferent = true
        }
        return areDifferent
    }

    /**
     * Height is updated only when a HEIGHT measure exists for the profile and its value differs
     * from the appliance's userHeight converted to Float; with no such measure the step is
     * skipped.
     */
    private fun updateProfileHeight() {
        if (profilesOfCurrentAccount[bleProfileIndex].functionalId == null) {
            updateProfileGenderAndUnits()
            return
        }
        val heightMeasure = mMeasureRequest.getLastMeasure(profilesOfCurrentAccount[bleProfileIndex].functionalId, Measure.MEASURE_TYPE.HEIGHT)
        if (heightMeasure != null && mAppliance!!.userHeight.toFloat() != heightMeasure.value) {
            Timber.i("updateProfilesOnAppliance - UPDATE PROFILE HEIGHT")
            // 3: height
            mBleRequestHelper!!.sendUpdateProfile(mAppliance!!.deviceId,
                    profilesOfCurrentAccount[bleProfileIndex], 3.toByte())
            lastFrameSent = Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_HEIGHT
        } else {
            updateProfileGenderAndUnits()
        }
    }

    /**
     * The profile's sex and unit system, encoded by SilhouetteBleRequest.getSexAndUnitSystem, is
     * compared with the appliance's userSexAndUnit. This is the last step of the chain, so a match
     * moves on to the next profile.
     */
    private fun updateProfileGenderAndUnits() {
        if (profilesOfCurrentAccount.size > bleProfileIndex && mAppliance!!.userSexAndUnit != SilhouetteBleRequest.getSexAndUnitSystem(profilesOfCurrentAccount[bleProfileIndex]).toInt()) {
            Timber.i("updateProfilesOnAppliance - UPDATE PROFILE SEX & UNITS")
            // 4: sex and unit system
            mBleRequestHelper!!.sendUpdateProfile(mAppliance!!.deviceId,
                    profilesOfCurrentAccount[bleProfileIndex], 4.toByte())
            lastFrameSent = Constant.Ble.FRAME_TYPE.UPDATE_PROFILE_SEX_UNIT
        } else {
            // no need to change the gender and units
            askNextProfileInfo()
        }
    }

    /**
     * Moving on always starts with the next profile's history, so each profile goes through
     * history, then erase, then comparison.
     */
    private fun askNextProfileInfo() {
        bleProfileIndex += 1
        getMeasurementDataFromAppliance()
    }


    /**
     * Loop head of a leg. While a profile remains, it requests that profile's history and resets
     * the measure count; once bleProfileIndex reaches the end, the appliance type decides what
     * follows. A BFA leg marks itself done and starts the DTM leg; any other appliance ends the
     * run.
     */
    private fun getMeasurementDataFromAppliance() {
        Timber.d("getMeasurementDataFromAppliance")

        if (!profilesOfCurrentAccount.isEmpty() && bleProfileIndex < profilesOfCurrentAccount.size) {
            mBleRequestHelper!!.askUserHistory(profilesOfCurrentAccount[bleProfileIndex].functionalId.toInt())
            lastFrameSent = Constant.Ble.FRAME_TYPE.PROFILE_HISTORY
            receivedBleMeasureNumber = 0

        } else {
            // Measurement retrieving finished, check appliance type
            if (mAppliance is BFAAppliance) {
                // Must be set before syncDTM, which reads it when the DTM is not ready.
                isBfaSyncDone = true
                // BFA is done, switch to DTM
                syncDTM()
            } else if (isBfaSyncDone)
            // DTM is done after BFA
                bleHelperCallback.onFinish(BleSyncResult.BOTH_SYNC_DONE)
            else
                bleHelperCallback.onFinish(BleSyncResult.ONLY_DTM_SYNC_DONE)
        }
    }

    /**
     * Sends one EventApplianceSynchronization for each 0x17 history frame handled within the
     * profile list. A BFAAppliance is labelled "scale" with a reference chosen by its product
     * type; any other appliance keeps "measurer" and the default reference. The measure count is
     * sent as a string.
     */
    private fun generateEventApplianceSynchronization(appliance: DefaultAppliance, receivedBleMeasureNumber: Int) {
        var deviceType: String = "measurer"
        var applianceRef = "APPLIANCE_1003"
        if (appliance is BFAAppliance) {
            applianceRef = when (appliance.productType.toInt()) {
                Constant.Ble.KEY_PRODUCT_TYPE_CONTROL -> {
                    "APPLIANCE_1076"
                }
                Constant.Ble.KEY_PRODUCT_TYPE_ACCESS -> {
                    "APPLIANCE_1077"
                }
                else -> {
                    "APPLIANCE_1002"
                }
            }
            deviceType = "scale"
        }

        val evtAppliance = EventApplianceSynchronization(deviceType, applianceRef)
        evtAppliance.setParamNbMeasure(receivedBleMeasureNumber.toString())
        mEventCollector.collectEvent(evtAppliance)
    }
}
