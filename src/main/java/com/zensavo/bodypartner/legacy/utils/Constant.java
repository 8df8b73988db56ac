/*
 * Collects the app's fixed values into nested static classes grouped by concern. The groups cover
 * unit conversion factors and defaults, activity request codes, Bluetooth Low Energy device names,
 * frame types and error codes, navigation and bundle keys, dialog tags, synchronization codes,
 * storage names, stored-data keys, analytics labels and chart enums. Every field is static and
 * final, and every enum keeps only final fields, so there is no mutable shared state and no call
 * order to respect. Three enums, BLE_ERROR_CODE, CHART_ZOOM and CHART_TYPE, map a stored code back
 * to a constant by scanning values(); on no match they return a sentinel constant instead of
 * returning null or throwing.
 */
package com.zensavo.bodypartner.legacy.utils;

/**
 * Acts only as a namespace. It declares no instance members and every nested class is static, so
 * members are reached as Constant.Group.NAME without ever creating an object.
 */
public class Constant {

    /*
    ** Global constants
     */
    public static class Global{
        /**
         * Each static final primitive or String field set from a literal, here and in every group
         * below, is a compile-time constant that the Java compiler copies into every class reading
         * it. After a value is edited, all classes that use it must be recompiled, or they keep
         * the old value.
         */
        public final static int TOAST_QUIT_APP_DURATION = 2000;

        /**
         * Pounds per kilogram, so multiplying a mass in kilograms gives pounds: 70 kg × 2.2046 =
         * 154.322 lb, and 154.322 / 2.2046 = 70 kg going back. As a float it holds about seven
         * significant digits, so a round trip can differ in the last decimal place.
         */
        public final static float CONVERSION_KG_TO_LBS = 2.2046f;
        /**
         * 2.54 is the number of centimetres in one inch, so dividing a length in centimetres by it
         * gives inches, and multiplying inches by it gives centimetres: 180 / 2.54 ≈ 70.87 in, and
         * 70.87 × 2.54 ≈ 180.0 cm.
         */
        public final static float CONVERSION_CM_TO_INCHES = 2.54f;

        /**
         * The int default and the float default are both zero, so code that treats zero as "no
         * value" cannot tell that apart from a real reading of zero.
         */
        public final static int DEFAULT_INT_VALUE = 0;
        /**
         * Typed int; assigning it to a float, or using it in float arithmetic, widens it to 0.0f
         * with no change in value.
         */
        public final static int DEFAULT_FLOAT_VALUE = 0;
        public final static String EMPTY_STRING_VALUE = "";

        /**
         * The three source identifiers are exact, case-sensitive strings, so String.equals("pro")
         * does not match SOURCE_SYSTEM, and any comparison must use the constant or the identical
         * text.
         */
        public static final String SOURCE_SYSTEM = "PRO";
        public static final String SOURCE_DOMAIN = "PRO_SIL";
        public static final String PACKET_SOURCE = "BODY_APP";
    }

    /*
    ** Request / Result constants
     */
    public static class RequestCode{
        /**
         * Each request code in this class is distinct (490, 230, 11, 12, 277, 177, 201), so a
         * single result or permission callback can branch on the code it receives; a code added
         * here has to keep that property.
         */
        public static final int REQUEST_CODE_STORAGE_PERMISSION = 490;
        public static final int REQUEST_CODE_CHECK_LOCATION = 230;
        public static final int REQUEST_CODE_OAUTH = 11;
        public static final int REQUEST_CODE_GOOGLE_API_SERVICES_RESOLUTION = 12;
        public static final int REQUEST_CODE_TAKE_PHOTO = 277;
        public static final int REQUEST_CODE_IMAGE_CAPTURE = 177;
        public static final int REQUEST_CODE_COOKIES = 201;
    }



    /*
    * Bluetooth Low Energy constants
    */
    public static class Ble{
        // Common BLE constants
        public static final String KEY_APPLIANCE_DEVICE_TYPE = "key_intent_ble_device_type";
        /**
         * Key for the frame type, paired with KEY_APPLIANCE_DEVICE_TYPE above. The two strings
         * differ, so a device type and a frame type can be stored in the same Intent extras
         * without one overwriting the other.
         */
        public static final String KEY_APPLIANCE_FRAME_TYPE = "key_intent_ble_frame_type";
        /**
         * The three product-type codes are distinct plain ints with no enum around them, so
         * nothing checks at compile time that a value passed around is one of them.
         */
        public static final int KEY_PRODUCT_TYPE_SHAPE = 5278;
        public static final int KEY_PRODUCT_TYPE_CONTROL = 5316;
        public static final int KEY_PRODUCT_TYPE_ACCESS = 5315;
        /**
         * Android's NotificationManager replaces a notification already shown under the same id,
         * so posting again with this value updates that one notification instead of adding
         * another.
         */
        public final static int BLE_NOTIFICATION_ID = 1;

        // Battery Level
        public static final int CRITICAL_BATTERY_LEVEL = 2;

        // Device's names
        public static final String BFA_DEVICE_NAME = "BFA_Bodypartner";
        /**
         * Device names are exact, case-sensitive strings. DEVICE_TYPE below stores these same
         * String objects, so BFA_DEVICE.getNameValue() equals BFA_DEVICE_NAME and
         * DTM_DEVICE.getNameValue() equals DTM_DEVICE_NAME.
         */
        public static final String DTM_DEVICE_NAME = "DTM_Bodypartner";
        public static final String CONTROL_DEVICE_NAME = "Bodypartner_Control";
        public static final String ACCESS_DEVICE_NAME = "Bodypartner_Access";

        /**
         * Each constant keeps one of the device-name strings above, read back through
         * getNameValue(); MID_DEVICE is given an empty string, not null. The enum has no
         * name-to-constant lookup, so finding the constant for a name means scanning values() and
         * comparing getNameValue() with equals.
         */
        public enum DEVICE_TYPE {
            BFA_DEVICE(BFA_DEVICE_NAME),
            DTM_DEVICE(DTM_DEVICE_NAME),
            CONTROL_DEVICE(CONTROL_DEVICE_NAME),
            ACCESS_DEVICE(ACCESS_DEVICE_NAME),
            MID_DEVICE("");

            /**
             * Final and assigned once by the constructor, so a constant's name never changes at
             * run time.
             */
            private final String mName;

            DEVICE_TYPE(String name) {
                mName = name;
            }

            /**
             * Returns the stored name unchanged, e.g. CONTROL_DEVICE.getNameValue() gives
             * "Bodypartner_Control".
             */
            public String getNameValue() {
                return mName;
            }
        }

        /**
         * Enumeration's BLE frame type
         */
        public enum FRAME_TYPE {
            /**
             * The frame types carry no value of their own, so only name() and ordinal() identify
             * them. Ordinals follow declaration order across the 23 constants, ACK 0, NACK 1, OK
             * 2, up to NOT_DEFINED 22. Inserting or moving a constant shifts the ordinals after
             * it, so any stored ordinal would then select a different type. FRAME_TYPE.valueOf
             * with a name not declared here throws IllegalArgumentException.
             */
            ACK,
            NACK,
            OK,
            NOK,
            PRODUCT_INFO,
            PRODUCT_TYPE_BFA_DTM,
            PRODUCT_STATUS,
            SYNC_DATE_AND_TIME,
            FIRMWARE_AND_ERROR,
            CURRENT_MEASURE,
            PROFILE_INFO,
            CREATE_PROFILE,
            UPDATE_PROFILE_PSEUDO,
            UPDATE_PROFILE_DATE_OF_BIRTH,
            UPDATE_PROFILE_HEIGHT,
            UPDATE_PROFILE_SEX_UNIT,
            UPDATE_PROFILE,
            ACTIVATE_PROFILE,
            DELETE_PROFILE,
            PROFILE_HISTORY,
            DELETE_PROFILE_DATA,
            ENTERING_OFF_STATE,
            /**
             * Last constant, ordinal 22. No method in this enum returns it, so it appears only
             * where other code names it explicitly.
             */
            NOT_DEFINED
        }

        /**
         * Ties each error to a two-character code string. getHexValue() returns that code and
         * fromStringValue() maps a code back to a constant. ERROR_UNKNOWN serves both as the
         * constant for code "FF" and as the result when nothing matches.
         */
        public enum BLE_ERROR_CODE {
            /**
             * Because this is also the fallback of fromStringValue, fromStringValue("FF") and
             * fromStringValue("zz") both return it, and a caller cannot tell an explicit "FF" from
             * an unrecognised code.
             */
            ERROR_UNKNOWN("FF"),                                            // Error unknown
            /**
             * The codes "01" to "10" and "FF" are all distinct, so at most one constant can match
             * a given string.
             */
            NO_MEMORY_SLOT_AVAILABLE_TO_CREATE_A_PROFILE("01"),             // Memory Full (no more memory space for creating new profile)
            PROFILE_ALREADY_EXIST_NOT_POSSIBLE_TO_CREATE("02"),             // Profile Already Exists (you can't recreate an existing profile)
            NO_MATCHING_PROFILE_WITH_DATA("03"),                            // Invalid Profile Number
            NO_MATCHING_PROFILE_TO_UPDATE("04"),                            // Profile Not Found (for updating it)
            NO_MATCHING_PROFILE_TO_ACTIVATE("05"),                          // Profile Not Found (for activating it)
            NO_MATCHING_PROFILE_TO_ERASE("06"),                             // Profile Not Found (for deleting it)
            NO_HISTORY_AVAILABLE_FOR_THIS_PROFILE("07"),                    // No history available
            NO_MATCHING_PROFILE_FOR_HISTORY("08"),                          // History Not Found
            NO_MATCHING_PROFILE_HISTORY_TO_ERASE("09"),                     // No History Found to delete
            NO_HISTORY_TO_ERASE_FOR_THIS_PROFILE("10");                     // Profile Not Found (for deleting an history)

            /**
             * Final and set once from the constructor argument; it is the only state a constant
             * holds.
             */
            private final String mStringValue;

            BLE_ERROR_CODE(String stringValue) {
                mStringValue = stringValue;
            }

            /**
             * Returns the code exactly as declared, leading zero included, e.g.
             * NO_MATCHING_PROFILE_TO_ERASE gives "06" and ERROR_UNKNOWN gives "FF".
             */
            public String getHexValue() {
                return mStringValue;
            }

            /**
             * Walks values() in declaration order and returns the first constant whose code equals
             * the argument. The constant's code calls equals, so matching is exact and
             * case-sensitive: "01" gives NO_MEMORY_SLOT_AVAILABLE_TO_CREATE_A_PROFILE, while "1",
             * " 01" or "ff" fall through. A null argument makes every equals return false, so null
             * also yields ERROR_UNKNOWN rather than throwing. values() returns a fresh array copy
             * on each call.
             */
            public static BLE_ERROR_CODE fromStringValue(String stringValue){
                for(BLE_ERROR_CODE errorCode : BLE_ERROR_CODE.values()){
                    if(errorCode.getHexValue().equals(stringValue)){
                        return errorCode;
                    }
                }
                // Reached only when no code matched. Returning a constant instead of null means
                // the result can be used without a null check.
                return ERROR_UNKNOWN;
            }
        }
    }

    /*
        Navigation / Layout constants
     */
    public static class Navigation {
        // Dimens
        public static final int DEFAULT_SCROLL_POSITION = 0;

        // Keys
        public static final String KEY_START_AFTER_DELETE_ACCOUNT = "start_after_delete_account";
        // Pairing type
        public static final String KEY_PAIRING_TYPE = "pairing_from_scale";
        /**
         * The two values stored under KEY_PAIRING_TYPE: true means BFA and false means DTM. A
         * boolean holds only these two, so a third pairing kind cannot be expressed through this
         * key, and a reader that passes false as its default for a missing key lands on DTM.
         */
        public static final boolean KEY_PAIRING_TYPE_BFA = true;
        public static final boolean KEY_PAIRING_TYPE_DTM = false;

        /**
         * The FAQ id key and the household key are separate strings, so both can travel in the
         * same extras.
         */
        public final static String KEY_FAQ_ID_TO_DISPLAY = "key_faq_id_to_display";
        public final static String KEY_CURRENT_HOUSEHOLD = "current_household";

        // Discover contents
        public static final String KEY_DISCOVER_CONTENT_DRAWABLE = "content_drawable_id";
        public static final String KEY_DISCOVER_CONTENT_TEXT = "content_text_id";
        public static final String KEY_DISCOVER_CONTENT_TITLE = "content_title_id";
        public static final String KEY_DISCOVER_YOUTUBE_VIDEO_ID = "disciver_youtube_video_id";

        // Advice contents
        public static final String KEY_ANIMATED_ADVICE_TEXTS_ID = "animated_advice_texts_id";
        public static final String KEY_ANIMATED_ADVICE_IMAGES_ID = "animated_advice_images_id";
        public static final String KEY_ADVICE_BODY_ZONE_SELECTED = "advice_body_zone";
        public static final String KEY_ADVICE_YOUTUBE_VIDEO_ID = "advice_youtube_video_id";
        public static final String KEY_ADVICE_CONTENT_ID = "advice_content_id";

        // Home screen
        public static final String KEY_BASE_ACTIVITY_FRAGMENT_SELECTED = "base_activity_fragment_selected";
        public static final String KEY_SCROLL_POSITION = "scroll_position";
        /**
         * The three home-screen keys are distinct strings, so a fragment selection, a scroll
         * position and the drawer flag can be stored together.
         */
        public static final String KEY_START_FROM_NAVIGATION_DRAWER = "start_from_navigation_drawer";

        // Pairing
        public static final String KEY_PAIRING_STARTED_FROM = "key_pairing_started_from";
        public static final String KEY_INITIATION_ROUTE = "key_initiation_route";

        // Google Fit bonding
        public static final String KEY_GOOGLE_FIT_BONDING_STARTED_FROM = "key_google_fit_bonding_started_from";

        // Profile
        public static final String KEY_EXPECTED_APPLIANCE_NAME = "key_expected_appliance_name";
        /**
         * The expected appliance name and the expected appliance id use different keys, so setting
         * one never replaces the other.
         */
        public static final String KEY_EXPECTED_APPLIANCE_ID = "key_expected_appliance_id";

        // Tags
        public static final String TAG_STARTED_FROM_DASHBOARD = "started_from_dashboard";
        /**
         * The TAG_STARTED_FROM_ values are distinct strings, so comparing with equals identifies a
         * single origin. No type enforces them, so any String can be passed where one of these is
         * expected.
         */
        public static final String TAG_STARTED_FROM_FIRST_MEASURING = "started_from_first_measuring";
        public static final String TAG_STARTED_FROM_SPLASH_SCREEN = "started_from_splash_screen";
        public static final String TAG_STARTED_FROM_SETTINGS = "started_from_settings";
        public static final String TAG_STARTED_FROM_FAQ = "started_from_faq";
        public static final String TAG_STARTED_FROM_GUIDE = "started_from_guide";

        // Pairing origins
        public static final String PAIRING_STARTED_FROM_DEVICES = "pairing_started_from_devices_fragment";
        /**
         * The pairing-origin values are likewise distinct and matched as exact strings; any text
         * change must go through the constant so writers and readers stay equal.
         */
        public static final String PAIRING_STARTED_FROM_DASHBOARD = "pairing_started_from_dashboard_fragment";
        public static final String PAIRING_STARTED_FROM_MY_DEVICES = "pairing_started_from_my_devices_activity";
        public static final String PAIRING_STARTED_FROM_GUIDE = "pairing_started_from_guide_fragment";


        // Goal modification mode
        public static final String KEY_GOAL_MODIFCATION = "key_goal_modification";

        // HtmlContent screen
        public static final String KEY_HTML_CONTENT_ID_TO_DISPLAY = "key_html_content_id_to_display";
        public static final String KEY_HTML_CONTENT_STARTED_FROM = "key_html_content_started_from";

        // Body zone types for advice screen
        public static final int TAG_ADVICE_ARM = 1;
        /**
         * Zone codes run from 1 for TAG_ADVICE_ARM to 6 for TAG_ADVICE_WAIST, with no gaps and no
         * repeats. None is 0, so Global.DEFAULT_INT_VALUE matches no zone and can mark an unset
         * zone.
         */
        public static final int TAG_ADVICE_CALF = 2;
        public static final int TAG_ADVICE_CHEST = 3;
        public static final int TAG_ADVICE_HIP = 4;
        public static final int TAG_ADVICE_THIGH = 5;
        public static final int TAG_ADVICE_WAIST = 6;

        // BodyMeasureAdvice Fragment
        public static final String KEY_BODY_MEASURE_ADVICE_STARTED_FROM = "key_body_measure_advice_started_from";

        // Goals screen
        public static final String KEY_LIGHT_COACHING_GOAL_URI = "key_light_coaching_goal_uri";
        /**
         * The goal URI key and the goal type key differ, so both values can be carried together.
         */
        public static final String KEY_LIGHT_COACHING_GOAL_TYPE = "key_light_coaching_goal_type";
    }

    /*
    ** Dialog tags
     */
    public static class Dialog{
        /**
         * Every tag string in this class is distinct, so no two dialogs declared here share a tag.
         * A new tag must stay unique, because a lookup by a shared tag could return the wrong
         * dialog.
         */
        public static final String TAG_MEASURING_POPUP_DIALOG = "measuring_popup_dialog";
        public static final String TAG_CHANGE_OBJECTIVE_POPUP_DIALOG = "change_objective_popup_dialog";

        public static final String TAG_DASHBOARD_POPUP_DIALOG = "dashboard_popup_dialog";
        public static final String TAG_GOAL_POPUP_DIALOG = "goal_popup_dialog";
        public static final String TAG_GOOGLE_FIT_POPUP_DIALOG = "google_fit_popup_dialog";
        public static final String TAG_LIGHT_COACHING_WEBVIEW_CONNEXION = "light_coaching_webview_connexion";
        public static final String TAG_DISCOVER_PRODUCT_RANGE_POPUP_DIALOG = "discover_product_range_popup_dialog";

        public static final String TAG_SHARING_DATA_POPUP_DIALOG = "sharing_data_popup_dialog";

        public static final String TAG_USE_YOUR_MEASURING_TAPE_POPUP_DIALOG = "use_your_measuring_tape_popup_dialog";
        public static final String TAG_DASHBOARD_POPUP_RECOVER_DATA = "dashboard_popup_recover_data";
        public static final String TAG_DASHBOARD_POPUP_LOW_BATTERY = "dashboard_popup_info_low_battery";
        /**
         * A tag wrapped onto a second line is still one string literal; its value is only the
         * quoted text, with no line break inside.
         */
        public static final String TAG_DASHBOARD_POPUP_BLE_SYNCHRONIZATION_ADVICE =
                "dashboard_popup_info_ble_synchronization_advice";
        public static final String TAG_DASHBOARD_POPUP_OBJECTIVE_YOUNG =
                "dashboard_popup_info_objective_young";

        public static final String TAG_PROFILE_PHOTO_DIALOG =
                "profile_photo_dialog";
        public static final String TAG_PROFILE_DATE_PICKER =
                "profile_date_picker";
        public static final String TAG_PROFILE_HEIGHT_PICKER =
                "profile_height_picker";
        public static final String TAG_DELETE_PROFILE_POPUP_DIALOG =
                "delete_profile_popup_dialog";
        public static final String TAG_PROFILE_POPUP_DIALOG =
                "profile_popup_dialog";
        public static final String TAG_PROFILE_ID_DIALOG =
                "profile_id_dialog";

        public static final String TAG_ACCOUNT_DELETED_POPUP_DIALOG = "account_deleted_popup_dialog";
        public static final String TAG_DELETE_ACCOUNT_POPUP_DIALOG = "delete_account_popup_dialog";

        public static final String TAG_TOU_UPDATE_POPUP_DIALOG = "tou_update_popup_dialog";
        public static final String TAG_TOU_NOT_AVAILABLE_POPUP_DIALOG = "tou_not_available_popup_dialog";

        public static final String TAG_CONNECTION_ERROR_POPUP_DIALOG = "connection_error_popup_dialog";
        public static final String TAG_NETWORK_REQUIRED_POPUP_DIALOG = "network_required_popup_dialog";
        /**
         * The blocking and non-blocking network tags differ only by the leading "blocking_", so a
         * contains check on "network_required_popup_dialog" matches both; telling them apart needs
         * equals.
         */
        public static final String TAG_BLOCKING_NETWORK_REQUIRED_POPUP_DIALOG = "blocking_network_required_popup_dialog";
        /**
         * The should-upgrade and must-upgrade tags differ only in their first word and must be
         * compared exactly.
         */
        public static final String TAG_SHOULD_UPGRADE_POPUP_DIALOG = "should_upgrade_popup_dialog";
        public static final String TAG_MUST_UPGRADE_POPUP_DIALOG = "must_upgrade_popup_dialog";

        public static final String TAG_BLE_COMPATIBILITY_POPUP_DIALOG = "ble_compatibility_popup_dialog";
    }

    /*
    ** Synchronization constants
     */
    public static class Synchronization{
        /**
         * EMPTY_REQUEST_CODE is 0, and the other codes here (10, 11, 20) are nonzero and distinct
         * from each other. So 0 read under KEY_REQUEST_CODE can mean no request, and each other
         * value selects one case.
         */
        public static final int EMPTY_REQUEST_CODE = 0;
        public static final int PLAYER_YOUTUBE_REQUEST_CODE = 11;
        public static final int LOGIN_REQUEST_CODE = 10;
        public static final int EDIT_PROFILES = 20;
        public static final String KEY_REQUEST_CODE = "key_request_code";
        /**
         * The DCP status, sync-end and profile-list keys are distinct strings, so the three values
         * can share one set of extras.
         */
        public static final String KEY_DCP_STATUS = "key_dcp_status";
        public static final String KEY_DCP_SYNC_END = "key_dcp_synchronization_end";
        public static final String KEY_DCP_PROFILE_LIST = "key_dcp_profile_list";
        public static final int BLE_MAX_DIVERGENCE_TIME_TOLERATED = 30000;
    }

    /*
    ** Error constants
     */
    public static class Error {
        /**
         * A numeric error code kept apart from BLE_ERROR_CODE, which uses strings, so the two
         * kinds cannot be compared directly.
         */
        public static final int RCU_SETTINGS_NOT_AVAILABLE = 1404;
    }

    /*
    ** BFA/DTM external storage constants
     */
    public static class Storage {
        /**
         * Both folder names are exact, case-sensitive strings. Changing either makes any code that
         * uses it look for a different folder name.
         */
        public static final String ALBUM_NAME = "BodyPartner";
        public static final String ALBUM_NAME_PHOTOS = "Pictures";

        /**
         * Each position carries an int equal to its ordinal, ZERO_POSITION 0 up to THIRD_POSITION
         * 3, so value() and ordinal() agree for now. Only value() keeps its number if a constant
         * is inserted ahead of others. There is no int-to-constant lookup; converting back needs a
         * scan of values() like CHART_ZOOM.fromIntValue.
         */
        public enum DashboardPosition {
            ZERO_POSITION(0),
            FIRST_POSITION(1),
            SECOND_POSITION(2),
            THIRD_POSITION(3);

            /**
             * Final and set once by the constructor.
             */
            private final int mIntValue;

            DashboardPosition(int intValue) {
                mIntValue = intValue;
            }

            /**
             * Returns the declared number, e.g. SECOND_POSITION.value() gives 2.
             */
            public int value() {
                return mIntValue;
            }
        }
    }

    /**
     * Holds String keys for stored data and parameters. All values are distinct, and many come in
     * pairs that differ only by a suffix, such as KEY_CHEST "SIL_CHEST" and KEY_CHEST_PARAMETER
     * "SIL_CHEST_PARAMETER", so similar-looking keys never collide.
     */
    public static class DataReference{
        public final static String USER_PREFERENCES_USERNAME_KEY = "SIL_DEVICE_NICKNAME";
        public final static String USER_PREFERENCES_USERNAME_VALUE = "SIL_DN_PARAMETER";
        /**
         * Goal-type values are distinct lowercase words. "none" is a real string value, not null,
         * so detecting it needs equals against KEY_GOAL_TYPE_NONE.
         */
        public final static String KEY_GOAL_TYPE_MUSCLE = "muscle";
        public final static String KEY_GOAL_TYPE_STABLE = "stable";
        public final static String KEY_GOAL_TYPE_TONE_UP = "tone_up";
        public final static String KEY_GOAL_TYPE_IDEAL_WEIGHT = "ideal_weight";
        public final static String KEY_GOAL_TYPE_NONE = "none";

        /**
         * Each body-zone key has a shorter help-parameter partner, e.g. SIL_CH_PARAMETER next to
         * SIL_CHEST_PARAMETER. The short forms are fixed literals, not built from the long ones,
         * so editing one leaves its partner unchanged.
         */
        public final static String KEY_CHEST_PARAMETER = "SIL_CHEST_PARAMETER";
        public final static String KEY_CHEST_HELP_PARAMETER = "SIL_CH_PARAMETER";
        public final static String KEY_BICEPS_PARAMETER = "SIL_BICEPS_PARAMETER";
        public final static String KEY_BICEPS_HELP_PARAMETER = "SIL_BH_PARAMETER";
        public final static String KEY_WAIST_PARAMETER = "SIL_WAIST_PARAMETER";
        public final static String KEY_WAIST_HELP_PARAMETER = "SIL_WAH_PARAMETER";
        public final static String KEY_WHR_PARAMETER = "SIL_WHR_PARAMETER";
        public final static String KEY_HIP_PARAMETER = "SIL_HIP_PARAMETER";
        public final static String KEY_HIP_HELP_PARAMETER = "SIL_HH_PARAMETER";
        public final static String KEY_THIGH_PARAMETER = "SIL_THIGH_PARAMETER";
        public final static String KEY_THIGH_HELP_PARAMETER = "SIL_TH_PARAMETER";
        public final static String KEY_CALF_PARAMETER = "SIL_CALF_PARAMETER";
        public final static String KEY_CALF_HELP_PARAMETER = "SIL_CAH_PARAMETER";
        public final static String KEY_CURRENT_STEP_PARAMETER = "SIL_CS_PARAMETER";

        public final static String KEY_WEIGHT_HELP_PARAMETER = "SIL_WH_PARAMETER";
        public final static String KEY_FM_PARAMETER = "SIL_FM_PARAMETER";
        public final static String KEY_LM_PARAMETER = "SIL_LM_PARAMETER";
        public final static String KEY_BFP_PARAMETER = "SIL_BFP_PARAMETER";
        public final static String KEY_HR_PARAMETER = "SIL_HR_PARAMETER";

        /**
         * SIL_CGU_VERSION and SIL_CGU_DATE both begin with KEY_CGU ("SIL_CGU"), so a startsWith
         * test on KEY_CGU matches all three keys.
         */
        public final static String KEY_CGU_VERSION_PARAMETER = "SIL_CGU_VERSION";
        public final static String KEY_CGU_DATE_PARAMETER = "SIL_CGU_DATE";
        public final static String KEY_GOOGLE_FIT_ACTIVATION_PARAMETER = "SIL_GF_ACTIVATION";
        public final static String KEY_GOOGLE_FIT_TOKEN_PARAMETER = "SIL_GF_TOKEN";
        /**
         * Shares the prefix "SIL_BLE_SYNC_" with KEY_BLE_SYNC_LAST_DATE
         * ("SIL_BLE_SYNC_LAST_DATE"), yet the two are separate keys that equals keeps apart.
         */
        public final static String KEY_BLE_SYNC_LAST_DATE_PARAMETER = "SIL_BLE_SYNC_PARAMETER";

        /**
         * From here through KEY_OBJECTIVE_CALF_PARAMETER, every objective field except
         * KEY_OBJECTIVE_TYPE_PARAMETER lacks the "SIL_" prefix, so a filter on "SIL_" skips them.
         * Each reference date key is its base key plus "_DATE", e.g. REFERENCE_HIP and
         * REFERENCE_HIP_DATE.
         */
        public final static String KEY_OBJECTIVE_START_DATE_PARAMETER = "START_DATE";
        /**
         * "SIL_OBJ_TYPE" begins with KEY_OBJECTIVE_PARAMS_LEGACY ("SIL_OBJ_"), so a prefix test on
         * the legacy value also matches this key.
         */
        public final static String KEY_OBJECTIVE_TYPE_PARAMETER = "SIL_OBJ_TYPE";
        public final static String KEY_OBJECTIVE_FINISHED_PARAMETER = "FINISHED";
        public final static String KEY_OBJECTIVE_END_DATE_PARAMETER = "END_DATE";
        public final static String KEY_OBJECTIVE_TARGET_WEIGHT_PARAMETER = "TARGET_WEIGHT";
        public final static String KEY_OBJECTIVE_IS_CURRENT_PARAMETER = "CURRENT";
        public final static String KEY_OBJECTIVE_REFERENCE_WEIGHT_PARAMETER = "REFERENCE_WEIGHT";
        public final static String KEY_OBJECTIVE_REFERENCE_WEIGHT_DATE_PARAMETER = "REFERENCE_WEIGHT_DATE";
        public final static String KEY_OBJECTIVE_REFERENCE_CHEST_PARAMETER = "REFERENCE_CHEST";
        public final static String KEY_OBJECTIVE_REFERENCE_CHEST_DATE_PARAMETER = "REFERENCE_CHEST_DATE";
        public final static String KEY_OBJECTIVE_REFERENCE_BICEPS_PARAMETER = "REFERENCE_BICEPS";
        public final static String KEY_OBJECTIVE_REFERENCE_BICEPS_DATE_PARAMETER = "REFERENCE_BICEPS_DATE";
        public final static String KEY_OBJECTIVE_REFERENCE_WAIST_PARAMETER = "REFERENCE_WAIST";
        public final static String KEY_OBJECTIVE_REFERENCE_WAIST_DATE_PARAMETER = "REFERENCE_WAIST_DATE";
        public final static String KEY_OBJECTIVE_REFERENCE_HIP_PARAMETER = "REFERENCE_HIP";
        public final static String KEY_OBJECTIVE_REFERENCE_HIP_DATE_PARAMETER = "REFERENCE_HIP_DATE";
        public final static String KEY_OBJECTIVE_REFERENCE_THIGH_PARAMETER = "REFERENCE_THIGH";
        public final static String KEY_OBJECTIVE_REFERENCE_THIGH_DATE_PARAMETER = "REFERENCE_THIGH_DATE";
        public final static String KEY_OBJECTIVE_REFERENCE_CALF_PARAMETER = "REFERENCE_CALF";
        public final static String KEY_OBJECTIVE_REFERENCE_CALF_DATE_PARAMETER = "REFERENCE_CALF_DATE";
        public final static String KEY_OBJECTIVE_CHEST_PARAMETER = "CHEST";
        public final static String KEY_OBJECTIVE_WAIST_PARAMETER = "WAIST";
        public final static String KEY_OBJECTIVE_BICEPS_PARAMETER = "BICEPS";
        public final static String KEY_OBJECTIVE_HIP_PARAMETER = "HIP";
        public final static String KEY_OBJECTIVE_THIGH_PARAMETER = "THIGH";
        public final static String KEY_OBJECTIVE_CALF_PARAMETER = "CALF";
        public final static String KEY_CGU  = "SIL_CGU";
        /**
         * "SIL_OBJECTIVE" is a prefix of SIL_OBJECTIVE_IDEAL_WEIGHT, SIL_OBJECTIVE_TONE_UP,
         * SIL_OBJECTIVE_GAIN_MUSCLE and SIL_OBJECTIVE_STABILIZE. startsWith on it matches all
         * five, so only equals isolates the bare key.
         */
        public static final String KEY_OBJECTIVE = "SIL_OBJECTIVE";
        /**
         * Ends in an underscore, so any key formed by appending text to it starts with this exact
         * value, which differs from SIL_OBJECTIVE_IDEAL_WEIGHT on the next line.
         */
        public final static String SIL_OBJECTIVE_PARAMS_IDEAL_WEIGHT = "SIL_OBJ_IDEAL_WEIGHT_";
        public final static String SIL_OBJECTIVE_IDEAL_WEIGHT = "SIL_OBJECTIVE_IDEAL_WEIGHT";
        public final static String KEY_OBJECTIVE_PARAMS_TONE_UP = "SIL_OBJ_TONE_UP_";
        public final static String KEY_OBJECTIVE_TONE_UP = "SIL_OBJECTIVE_TONE_UP";
        /**
         * "SIL_OBJ_" is itself a prefix of the ideal-weight, tone-up, gain-muscle and stabilize
         * parameter prefixes, and of SIL_OBJ_TYPE. A startsWith check on this value therefore
         * matches all of them; to tell them apart, check the longer prefixes first.
         */
        public final static String KEY_OBJECTIVE_PARAMS_LEGACY = "SIL_OBJ_";
        /**
         * The SIL_WB_ keys form one family. SIL_WB_BFP differs from KEY_BFP ("SIL_BFP") and
         * KEY_BFP_PARAMETER ("SIL_BFP_PARAMETER"), so the three never collide.
         */
        public final static String KEY_WB_Z = "SIL_WB_Z";
        public final static String KEY_WB_WEIGHT = "SIL_WB_WEIGHT";
        public final static String KEY_WB_LEAN_MASS = "SIL_WB_LEAN_MASS";
        public final static String KEY_WB_FAT_MASS = "SIL_WB_FAT_MASS";
        public final static String KEY_WB_HYDRATION_RATE = "SIL_WB_HYDRATION_RATE";
        public final static String KEY_WB_BMI = "SIL_WB_BMI";
        public final static String KEY_WB_BFP = "SIL_WB_BFP";
        /**
         * Unlike most keys in this class these are lowercase and have no "SIL_" prefix; they still
         * match only as exact strings.
         */
        public final static String KEY_INITIATION_COMPLETE = "initiation_complete";
        public final static String KEY_INITIATION_DEVICES_SCREEN_UNVALIDATED = "devices_screen_unvalidated";

        /**
         * KEY_WAIST_HIP_RATIO and KEY_WHR_PARAMETER are different strings, so they name separate
         * entries.
         */
        public final static String KEY_WAIST_HIP_RATIO = "SIL_WAIST_HIP_RATIO";
        public final static String KEY_HEIGHT = "SIL_HEIGHT";
        public final static String KEY_WEIGHT_BMI = "SIL_WEIGHT_BMI";
        public final static String KEY_BFP = "SIL_BFP";
        public final static String KEY_HYDRATION_RATE = "SIL_HYDRATION_RATE";
        public final static String KEY_CHEST = "SIL_CHEST";
        public final static String KEY_HIP = "SIL_HIP";
        public final static String KEY_WAIST = "SIL_WAIST";
        public final static String KEY_BICEPS = "SIL_BICEPS";
        public final static String KEY_FAT_MASS = "SIL_FAT_MASS";
        public final static String KEY_LEAN_MASS = "SIL_LEAN_MASS";
        public final static String KEY_THIGH = "SIL_THIGH";
        public final static String KEY_CALF = "SIL_CALF";

        /**
         * Each _HELP key is its base key plus "_HELP", e.g. KEY_CHEST "SIL_CHEST" and
         * KEY_CHEST_HELP "SIL_CHEST_HELP", whereas the help parameters above use short forms.
         */
        public final static String KEY_CHEST_HELP = "SIL_CHEST_HELP";
        public final static String KEY_HIP_HELP = "SIL_HIP_HELP";
        public final static String KEY_WAIST_HELP = "SIL_WAIST_HELP";
        public final static String KEY_BICEPS_HELP = "SIL_BICEPS_HELP";
        public final static String KEY_THIGH_HELP = "SIL_THIGH_HELP";
        public final static String KEY_CALF_HELP = "SIL_CALF_HELP";

        public final static String KEY_CURRENT_STEP = "SIL_CURRENT_STEP";
        public final static String KEY_WEIGHT_HELP = "SIL_WEIGHT_HELP";
        /**
         * KEY_HEIGHT_PARAMETER is KEY_HEIGHT plus "_PARAMETER". KEY_LENGTH_UNIT_PARAMETER and
         * KEY_WEIGHT_UNIT_PARAMETER do not follow that pattern, since their values are not
         * KEY_LENGTH_UNIT or KEY_WEIGHT_UNIT plus a suffix.
         */
        public final static String KEY_HEIGHT_PARAMETER = "SIL_HEIGHT_PARAMETER";
        public final static String KEY_LENGTH_UNIT_PARAMETER = "SIL_LU_PARAMETER";
        public final static String KEY_WEIGHT_UNIT_PARAMETER = "SIL_WU_PARAMETER";
        public static final String KEY_BLE_SYNC_LAST_DATE = "SIL_BLE_SYNC_LAST_DATE";
        /**
         * The DCP last-date key and the DCP parameter key are separate strings with a shared
         * "SIL_DCP_SYNC_" prefix.
         */
        public static final String KEY_SIL_DCP_SYNC_LAST_DATE = "SIL_DCP_SYNC_LAST_DATE";
        public static final String KEY_SIL_DCP_SYNC_LAST_DATE_PARAMETER = "SIL_DCP_SYNC_PARAMETER";

        public static final String KEY_LENGTH_UNIT = "SIL_LENGTH_UNIT";
        public static final String KEY_WEIGHT_UNIT = "SIL_WEIGHT_UNIT";
        public static final String KEY_GOOGLE_FIT = "SIL_GOOGLE_FIT";
        /**
         * The Google Fit sync parameter and last-date keys share "SIL_GF_SYNC_" but differ from
         * KEY_GOOGLE_FIT, which spells the name out.
         */
        public static final String KEY_GF_SYNC_LAST_DATE_PARAMETER = "SIL_GF_SYNC_PARAMETER";
        public static final String KEY_GF_SYNC_LAST_DATE = "SIL_GF_SYNC_LAST_DATE";

        // Unit codes
        public static final String KEY_UNIT_KILOGRAM = "UNIT_56";
        /**
         * The five unit codes are distinct opaque strings compared whole; nothing in this file
         * reads meaning from the number part.
         */
        public static final String KEY_UNIT_POUND = "UNIT_34";
        public static final String KEY_UNIT_CENTIMETER = "UNIT_57";
        public static final String KEY_UNIT_INCH = "UNIT_113";
        public static final String KEY_UNIT_STONE = "UNIT_112";

        // Objective possible values
        public static final String KEY_OBJECTIVE_GAIN_MUSCLE = "SIL_OBJECTIVE_GAIN_MUSCLE";
        /**
         * Gain-muscle and stabilize follow the same layout as tone-up and ideal weight: a
         * SIL_OBJECTIVE_ value plus a SIL_OBJ_ prefix ending in an underscore.
         */
        public static final String KEY_OBJECTIVE_PARAMS_GAIN_MUSCLE = "SIL_OBJ_GAIN_MUSCLE_";
        public static final String KEY_OBJECTIVE_STABILIZE = "SIL_OBJECTIVE_STABILIZE";
        public static final String KEY_OBJECTIVE_PARAMS_STABILIZE = "SIL_OBJ_STABILIZE_";

        // Appliances classifications and appliances
        public static final String APPLIANCE_CLASSIFICATION_WEIGHTING = "AC_BODY_METRIC_00001";
        /**
         * Classification codes share "AC_BODY_METRIC_". Group values begin with
         * "APPLIANCE_GROUP_", which itself starts with "APPLIANCE_", so startsWith("APPLIANCE_")
         * matches both appliances and groups.
         */
        public static final String APPLIANCE_CLASSIFICATION_BODY_COMPOSITION = "AC_BODY_METRIC_00002";
        public static final String APPLIANCE_CLASSIFICATION_MEASURING = "AC_BODY_METRIC_00003";
        public static final String APPLIANCE_BFA = "APPLIANCE_1002";
        public static final String APPLIANCE_DTM = "APPLIANCE_1003";
        public static final String APPLIANCE_CONTROL = "APPLIANCE_1076";
        public static final String APPLIANCE_ACCESS = "APPLIANCE_1077";
        public static final String APPLIANCE_GROUP_SCALES = "APPLIANCE_GROUP_1016";
        public static final String APPLIANCE_GROUP_RIBBON = "APPLIANCE_GROUP_1015";
    }

    /*
    ** Analytics constants
     */
    public static class Analytics {
        /**
         * Analytics values are the label strings themselves. Renaming a constant changes nothing
         * at run time, while editing a string changes the label passed on.
         */
        public static final String DISPLAY_CONDITION_SNACKBAR = "sync_other_appliance_proposal";
        public static final String DATA_SYNCHRONIZATION_APP_GOOGLE_FIT = "google_fit";

        /**
         * Labels mix letter cases, e.g. "Home_Menu" and "google_fit", and match only as exact
         * strings.
         */
        public static class ElementType {
            // Common
            public static final String HOME_MENU = "Home_Menu";
            public static final String GOOGLE_FIT = "google_fit";
            public static final String DISPLAY_ELEMENT_SNACKBAR = "snackbar";
            public static final String APPLIANCE_SYNCHRONIZATION_MEASURER_TYPE = "measurer";
            public static final String APPLIANCE_SYNCHRONIZATION_SCALE_TYPE = "scale";
            public static final String DISPLAY_ELEMENT_CHART = "graph";
            public static final String DISPLAY_DASHBOARD_CARDS_ORDER = "dashboard_cards";

            // Screens
            public static final String SPLASH_SCREEN = "Home_Splash";
            public static final String SETTINGS = "Settings_Home";
            public static final String GUIDE = "Help_Home";
            public static final String LIGHT_COACHING = "Coaching";
            public static final String DASHBOARD = "Dashboard";
            public static final String PROFILE = "Profile";
            public static final String CREATE_PROFILE = "Create_Profile";
            public static final String LIBRARY_DOCUMENT = "Library_Document";
            public static final String LIBRARY_SECTION = "Library_Section";
            public static final String MY_DEVICES = "My_Devices";

            // Synchro
            public static final String PIN_CODE_BFA = "PIN_Code_BFA";
            public static final String PIN_CODE_DTM = "PIN_Code_DTM";
            public static final String SYNC_BLE_BFA = "Sync_BLE_BFA";
            public static final String SYNC_BLE_DTM = "Sync_BLE_DTM";
            public static final String PAIRING_FAIL = "Pairing_Failed";
            public static final String PAIRING_SUCCESS = "Pairing_Success";
            public static final String ENABLE_BLUETOOTH = "Pairing_Prerequisite_Device";

            // Objective
            public static final String FIX_GOALS = "Fix_goals";
            /**
             * "Fix_goals" is a prefix of the three specific Fix_goals_ labels, so only equals
             * separates the general label from them.
             */
            public static final String FIX_GOALS_GAIN_MUSCLE = "Fix_goals_gain_muscle";
            public static final String FIX_GOALS_TONE_UP = "Fix_goals_tone_up";
            public static final String FIX_GOALS_IDEAL_WEIGHT = "Fix_goals_ideal_weight";

            // Goal tracking
            public static final String TRACKING_GOAL_GAIN_MUSCLE = "Tracking_goal_gain_muscle";
            /**
             * The four tracking labels differ only after "Tracking_goal_", which keeps each goal
             * distinct.
             */
            public static final String TRACKING_GOAL_STABILIZED = "Tracking_goal_stabilized";
            public static final String TRACKING_GOAL_TONE_UP = "Tracking_goal_tone_up";
            public static final String TRACKING_GOAL_IDEAL_WEIGHT = "Tracking_goal_ideal_weight";


            // History
            public static final String HISTORY_WEIGHT = "History_weight";
            /**
             * History labels share the "History_" prefix; each body part or metric yields its own
             * value.
             */
            public static final String HISTORY_BMI = "History_bmi";
            public static final String HISTORY_HYDRATION = "History_hydration";
            public static final String HISTORY_FAT_MASS = "History_fat_mass";

            public static final String HISTORY_ARM = "History_arm";
            public static final String HISTORY_CALF = "History_calf";
            public static final String HISTORY_CHEST = "History_chest";
            public static final String HISTORY_WAIST = "History_waist";
            public static final String HISTORY_HIPS = "History_hips";
            public static final String HISTORY_THIGH = "History_thigh";

            // Charts
            public static final String CHART_WEIGHT = "Chart_weight";
            /**
             * Chart labels are distinct from the history labels even for the same metric, e.g.
             * "Chart_fat_mass" and "History_fat_mass".
             */
            public static final String CHART_FAT_MASS = "Chart_fat_mass";
            public static final String SILHOUETTE = "Silhouette";

            // Homepage discover slideshow
            public static final String DISCOVER_SLIDESHOW_1 = "Home_Slideshow_1_Discover";
            public static final String DISCOVER_SLIDESHOW_2 = "Home_Slideshow_2_Weighing";
            public static final String DISCOVER_SLIDESHOW_3 = "Home_Slideshow_3_Silhouette";
            public static final String DISCOVER_SLIDESHOW_4 = "Home_Slideshow_4_Goal";

            // Help tools
            public static final String MEASURING_HELP_SLIDESHOW_1 = "Help_Measuring_1";
            public static final String MEASURING_HELP_SLIDESHOW_2 = "Help_Measuring_2";
            public static final String MEASURING_HELP_SLIDESHOW_3 = "Help_Measuring_3";
            public static final String MEASURING_HELP_RESULT = "Help_Measuring_Result";
            public static final String WEIGHTING_HELP_SLIDESHOW_1 = "Help_Weighting_1";
            public static final String WEIGHTING_HELP_SLIDESHOW_2 = "Help_Weighting_2";
            public static final String WEIGHTING_HELP_SLIDESHOW_3 = "Help_Weighting_3";
            public static final String WEIGHTING_HELP_RESULT = "Help_Weighting_Result";

            // Measure BodyPartner tool
            public static final String MEASURING_HELP_ARM_SLIDESHOW_1 = "Help_Measuring_Arm_1";
            public static final String MEASURING_HELP_ARM_SLIDESHOW_2 = "Help_Measuring_Arm_2";
            public static final String MEASURING_HELP_ARM_SLIDESHOW_3 = "Help_Measuring_Arm_3";
            public static final String MEASURING_HELP_CALF_SLIDESHOW_1 = "Help_Measuring_Calf_1";
            public static final String MEASURING_HELP_CALF_SLIDESHOW_2 = "Help_Measuring_Calf_2";
            public static final String MEASURING_HELP_CALF_SLIDESHOW_3 = "Help_Measuring_Calf_3";
            public static final String MEASURING_HELP_CHEST_SLIDESHOW_1 = "Help_Measuring_Chest_1";
            public static final String MEASURING_HELP_CHEST_SLIDESHOW_2 = "Help_Measuring_Chest_2";
            public static final String MEASURING_HELP_CHEST_SLIDESHOW_3 = "Help_Measuring_Chest_3";
            public static final String MEASURING_HELP_HIPS_SLIDESHOW_1 = "Help_Measuring_Hip_1";
            public static final String MEASURING_HELP_HIPS_SLIDESHOW_2 = "Help_Measuring_Hip_2";
            public static final String MEASURING_HELP_HIPS_SLIDESHOW_3 = "Help_Measuring_Hip_3";
            public static final String MEASURING_HELP_THIGH_SLIDESHOW_1 = "Help_Measuring_Thigh_1";
            public static final String MEASURING_HELP_THIGH_SLIDESHOW_2 = "Help_Measuring_Thigh_2";
            public static final String MEASURING_HELP_THIGH_SLIDESHOW_3 = "Help_Measuring_Thigh_3";
            public static final String MEASURING_HELP_WAIST_SLIDESHOW_1 = "Help_Measuring_Waist_1";
            public static final String MEASURING_HELP_WAIST_SLIDESHOW_2 = "Help_Measuring_Waist_2";
            public static final String MEASURING_HELP_WAIST_SLIDESHOW_3 = "Help_Measuring_Waist_3";

            // Popup
            public static final String POPUP_MAKE_MEASURE = "Goal_Popup_Make_Measure";
            /**
             * The goal popup labels share "Goal_Popup_", and each accepted goal gets its own
             * value.
             */
            public static final String POPUP_GOAL_TONE_UP_ACCEPTED = "Goal_Popup_Tone_Up_Accepted";
            public static final String POPUP_GOAL_GAIN_MUSCLE_ACCEPTED = "Goal_Popup_Gain_Muscle_Accepted";
            public static final String POPUP_GOAL_STABILIZED_ACCEPTED = "Goal_Popup_Stabilized_Accepted";
            public static final String POPUP_GOAL_IDEAL_WEIGHT_ACCEPTED = "Goal_Popup_Ideal_Weight_Accepted";
            public static final String POPUP_GOAL_FOR_MINOR = "Goal_Popup_Minor";
            public static final String POPUP_DISCOVER_RANGE = "Dashboard_Popup_Discover_Range";
            public static final String POPUP_DELETE_PROFILE = "Account_Popup_Delete_Profile";
            public static final String POPUP_PICTURE = "Account_Popup_Picture";
            public static final String POPUP_PROFILE_KO = "Account_Popup_Profile_KO";
            public static final String POPUP_UPDATING_KO = "Account_Popup_Updating_KO";
            public static final String POPUP_DELETE_KO = "Account_Popup_Delete_KO";
            public static final String POPUP_MASTER_PROFILE = "Account_Popup_Master_Profile";
            public static final String POPUP_INFO_IDENTIFIER = "Help_Popup_Info_Identifier";
            public static final String POPUP_INTERNET_KO = "Common_Popup_Internet_KO";
            public static final String POPUP_ZONE_DTM = "Help_Popup_Zone_DTM";
            public static final String POPUP_HELP_ID = "Help_Popup_Info_Identifier";
            public static final String POPUP_CONNECTION_KO = "Account_Popup_Connection_KO";
            public static final String POPUP_COACHING_SERVER_KO = "Coaching_Popup_Servor_KO";
            public static final String POPUP_COACHING_NO_INTERNET = "Coaching_Popup_No_Internet";
            public static final String POPUP_COACHING_MINOR = "Coaching_Popup_Minor";
            public static final String POPUP_HELP_SIZE = "Help_Popup_Info_Size";
            public static final String POPUP_HELP_HYDRATION = "Help_Popup_Info_Hydratation";
            public static final String POPUP_HELP_FAT_MASS = "Help_Popup_Info_Fat_Mass";
            public static final String POPUP_HELP_BMI = "Help_Popup_Info_Bmi";
            public static final String POPUP_WRONG_PROFILE = "Help_Popup_Wrong_Profile";
            public static final String POPUP_HELP_SYNCHRO = "Help_Popup_Info_Synchro";
            public static final String POPUP_HELP_SYNCHRONIZATION_ADVICE = "Pairing_Popup_Synchronization_Advice";
            public static final String POPUP_HELP_RECOVER_MEASURE = "Help_Popup_Recover_Measure";

            // Content approach
            public static final String CONTENT_AFTER_SALES = "Content_After_Sales";
        }

        /**
         * Exact, case-sensitive values. BODY_PARTNER is mixed case, unlike the rest, so its value
         * is "BodyPartner", not "BODY_PARTNER".
         */
        public static class SectionLabel {
            public static final String COMMON = "COMMON";
            public static final String HOME = "HOME";
            public static final String GOAL = "GOAL";
            public static final String PAIRING = "PAIRING";
            public static final String BODY_PARTNER = "BodyPartner";
            public static final String SETTINGS = "SETTINGS";
            public static final String SYNCHRO = "SYNCHRO";
            public static final String HELP = "HELP";
            public static final String LIBRARY = "LIBRARY";
            public static final String COACHING = "COACHING";
            public static final String HISTORY = "HISTORY";
            public static final String DASHBOARD = "DASHBOARD";
            public static final String CHART = "CHART";
            public static final String ACCOUNT = "ACCOUNT";
        }
        /**
         * Plain strings with no link to Chart.CHART_ZOOM. CHART_ZOOM_2_WEEKS holds
         * "chart_zoom_2week", so code should use the constant rather than rebuild the text from
         * the name.
         */
        public static class XAxis {
            public static final String CHART_ZOOM_WEEK = "chart_zoom_week";
            public static final String CHART_ZOOM_2_WEEKS = "chart_zoom_2week";
            public static final String CHART_ZOOM_MONTH = "chart_zoom_month";
            public static final String CHART_ZOOM_TRIMESTER = "chart_zoom_trimester";
            public static final String CHART_ZOOM_SEMESTER = "chart_zoom_semester";
            public static final String CHART_ZOOM_YEAR = "chart_zoom_year";
        }

        /**
         * CHART_TYPE_LEANS_MASS holds "chart_type_lean_mass"; the value, not the constant name, is
         * what gets passed on.
         */
        public static class YAxis {
            public static final String CHART_TYPE_WEIGHT = "chart_type_weight";
            public static final String CHART_TYPE_FAT_MASS = "chart_type_fat_mass";
            public static final String CHART_TYPE_LEANS_MASS = "chart_type_lean_mass";
            public static final String CHART_TYPE_SILHOUETTE = "chart_type_silhouette";
        }

        /**
         * Values differ from the names, e.g. CARD_BODY_THUMBNAIL holds
         * "card_monitoring_objectives", so only the string value is seen at run time.
         */
        public static class CardsOrder {
            public static final String CARD_MEASURE = "card_measure";
            public static final String CARD_BODY_COMPOSITION = "card_body_composition";
            public static final String CARD_BMI_WEIGHT = "card_weight";
            public static final String CARD_BODY_THUMBNAIL = "card_monitoring_objectives";
        }
    }

    /*
    * Charts constants
     */
    public static class Chart {
        /**
         * Codes run from -1 to 3 and differ from ordinals by one: UNKNOWN has ordinal 0 and code
         * -1, and YEAR has ordinal 1 and code 0. Store getIntValue() and read it back with
         * fromIntValue, not with ordinal() or values()[i].
         */
        public enum CHART_ZOOM {
            UNKNOWN(-1),
            YEAR(0),
            TRIMESTER(1),
            MONTH(2),
            WEEK(3);

            /**
             * Final and set once by the constructor.
             */
            private final int mIntValue;

            CHART_ZOOM(int intValue) {
                mIntValue = intValue;
            }

            /**
             * Returns the declared code, not the ordinal, e.g. WEEK gives 3 while its ordinal is
             * 4.
             */
            public int getIntValue() {
                return mIntValue;
            }

            /**
             * Scans values() starting at UNKNOWN and returns the first constant whose code equals
             * the argument. fromIntValue(2) gives MONTH and fromIntValue(3) gives WEEK. -1 matches
             * UNKNOWN on the first step, and any value outside -1 to 3, such as 7, also ends at
             * UNKNOWN.
             */
            public static CHART_ZOOM fromIntValue(int numberOfDays) {

                for (CHART_ZOOM chartZoom : CHART_ZOOM.values()) {
                    if (chartZoom.getIntValue() == numberOfDays) {
                        return chartZoom;
                    }
                }
                // Reached only with no match; the result is never null.
                return UNKNOWN;
            }
        }
        /**
         * Same layout as CHART_ZOOM with codes -1 to 2: WEIGHT has ordinal 1 but code 0, so
         * persisted values should use getIntValue().
         */
        public enum CHART_TYPE {
            UNKNOWN(-1),
            WEIGHT(0),
            LEAN_MASS(1),
            FAT_MASS(2);

            private final int mIntValue;

            CHART_TYPE(int intValue) {
                mIntValue = intValue;
            }

            /**
             * FAT_MASS gives 2 here while its ordinal is 3.
             */
            public int getIntValue() {
                return mIntValue;
            }

            /**
             * Linear scan in declaration order: fromIntValue(1) gives LEAN_MASS, fromIntValue(2)
             * gives FAT_MASS, and 5 or any other unknown number gives UNKNOWN.
             */
            public static CHART_TYPE fromIntValue(int numberOfDays) {

                for (CHART_TYPE chartType : CHART_TYPE.values()) {
                    if (chartType.getIntValue() == numberOfDays) {
                        return chartType;
                    }
                }
                // The fallback keeps callers free of null checks.
                return UNKNOWN;
            }
        }

        // keys
        public final static String KEY_START_FROM_CHART_ACTIVITY = "start_from_chart_activity";
        /**
         * An int taken from CHART_TYPE.getIntValue() and stored under this key can be restored
         * with CHART_TYPE.fromIntValue, which returns UNKNOWN for anything outside -1 to 2.
         */
        public final static String KEY_CHART_TYPE = "chart_type";

    }
}
