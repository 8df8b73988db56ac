package com.zensavo.bodypartner.event

/**
 * Each constant maps to the key string in param. Params are not unique: "recipe_id" alone backs
 * ten constants, and "comment_id", "appliance", "element_type", "element_id", "serial_number",
 * "mode" and "action" are shared too. A param string therefore cannot be mapped back to a single
 * constant, and renaming a constant does not change its param.
 */
enum class EventParamKey(val param: String) {
    //Start APP Events
    APP_BECOME_ACTIVE_TYPE("launch_type"),

    //Start Recipe Events
    ADD_RECIPE_ID("recipe_id"),
    /**
     * BAKING_EVENT_RECIPE_JSON uses the same "recipe_json" key.
     */
    ADD_RECIPE_JSON("recipe_json"),

    GET_RECIPE_PACK_ID("pack_id"),
    GET_RECIPE_PACK_TYPE("pack_type"),
    GET_RECIPE_PACK_PRICE("pack_price"),
    GET_RECIPE_PACK_STORE_PLATFORM("store_platform"),
    //End Recipe Events

    //Start Comment Events
    ADD_COMMENT_RECIPE_ID("recipe_id"),
    ADD_COMMENT_ID("comment_id"),
    ADD_COMMENT_TEXT("comment_text"),
    ADD_COMMENT_TYPE("comment_type"),
    ADD_COMMENT_PRIVACY("comment_privacy"),

    DELETE_COMMENT_ID("comment_id"),

    EDIT_COMMENT_RECIPE_ID("recipe_id"),
    EDIT_COMMENT_ID("comment_id"),
    EDIT_COMMENT_TEXT("comment_text"),
    EDIT_COMMENT_TYPE("comment_type"),
    /**
     * This carries "comment_privacy", the same key as ADD_COMMENT_PRIVACY, even though the
     * constant name says visibility.
     */
    EDIT_COMMENT_IS_VISIBLE("comment_privacy"),
    //End Comment Events

    //Start Appliance Events
    CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_ID("appliance"),
    CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_CONNECTION_ID("appliance_connection_id"),
    CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_TYPE("appliance_type"),
    CONNECT_TO_APPLIANCE_PARAM_APPLIANCE_DATA("appliance_data"),
    CONNECT_TO_APPLIANCE_PARAM_SERIAL_NUMBER("serial_number"),

    /**
     * The appliance ID goes under the bare "appliance" key, as it does for connect,
     * synchronization and COOKING_TIME_APPLIANCE.
     */
    DISCONNECT_FROM_APPLIANCE_PARAM_APPLIANCE_ID("appliance"),
    DISCONNECT_FROM_APPLIANCE_PARAM_APPLIANCE_CONNECTION_ID("appliance_connection_id"),
    DISCONNECT_FROM_APPLIANCE_PARAM_SERIAL_NUMBER("serial_number"),

    APPLIANCE_SYNCHRONIZATION_PARAM_ELEMENT_TYPE("element_type"),
    APPLIANCE_SYNCHRONIZATION_PARAM_ELEMENT_ID("element_id"),
    APPLIANCE_SYNCHRONIZATION_PARAM_APPLIANCE("appliance"),
    APPLIANCE_SYNCHRONIZATION_PARAM_SERIAL_NUMBER("serial_number"),
    /**
     * The key is plural ("nb_measures") while the constant name is singular.
     */
    APPLIANCE_SYNCHRONIZATION_PARAM_NB_MEASURE("nb_measures"),

    APPLIANCE_ERROR_CODE("error_code"),
    //End Appliance Events

    //Data Synchronization
    DATA_SYNCHRONIZATION_APPLICATION("app"),

    //Start Measures Events
    MEASUREVALIDATION_PARAM_FOOD_LABEL("food_label"),
    MEASUREVALIDATION_PARAM_MEASURE("measure"),
    MEASUREVALIDATION_PARAM_TARGET_MEASURE("target_measure"),
    MEASUREVALIDATION_PARAM_UNIT("unit"),
    MEASUREVALIDATION_PARAM_RECIPE_ID("recipe_id"),
    MEASUREVALIDATION_PARAM_MODE("mode"),
    //End Measures Events

    // Mobile page load Event
    MOBILEPAGELOAD_PARAM_ELEMENT_TYPE("element_type"),
    MOBILEPAGELOAD_PARAM_ELEMENT_ID("element_id"),
    MOBILEPAGELOAD_PARAM_SECTION_LABEL("section_label"),
    MOBILEPAGELOAD_PARAM_ELEMENT_LABEL("element_label"),

    //Start User Events
    UPDATE_PROFILE_PARAM_APPLIANCE_NAME_BEFORE("appliance_name_before"),
    UPDATE_PROFILE_PARAM_APPLIANCE_NAME_AFTER("appliance_name_after"),
    UPDATE_PROFILE_PARAM_ADULTS_NUMBER_BEFORE("adults_number_before"),
    UPDATE_PROFILE_PARAM_ADULTS_NUMBER_AFTER("adults_number_after"),
    UPDATE_PROFILE_PARAM_CHILDREN_NUMBER_BEFORE("children_number_before"),
    UPDATE_PROFILE_PARAM_CHILDREN_NUMBER_AFTER("children_number_after"),
    UPDATE_PROFILE_PARAM_EXCLUDED_FOOD_BEFORE("excluded_food_before"),
    UPDATE_PROFILE_PARAM_EXCLUDED_FOOD_AFTER("excluded_food_after"),
    UPDATE_PROFILE_PARAM_GENDER_BEFORE("gender_before"),
    UPDATE_PROFILE_PARAM_GENDER_AFTER("gender_after"),
    UPDATE_PROFILE_PARAM_DEFAULT_GUEST_NUMBER_BEFORE("default_guest_number_before"),
    UPDATE_PROFILE_PARAM_DEFAULT_GUEST_NUMBER_AFTER("default_guest_number_after"),
    UPDATE_PROFILE_PARAM_SHOULD_RECEIVE_OFFERS_BEFORE("should_receive_offers_before"),
    UPDATE_PROFILE_PARAM_SHOULD_RECEIVE_OFFERS_AFTER("should_receive_offers_after"),
    //End User Events

    //Start Favorite Events
    ADD_FAVORITE_RECIPE_ID("recipe_id"),
    REMOVE_FAVORITE_RECIPE_ID("recipe_id"),
    UPDATE_FAVORITE_ID("favorite_id"),
    UPDATE_FAVORITE_RECIPE_DETAIL("recipe_detail"),
    UPDATE_FAVORITE_RECIPE_ID("recipe_id"),
    //End Favorite Events

    //Start Rating Events
    RATING_RECIPE_ID("recipe_id"),
    RATING_RATING_VALUE("rating"),
    //End Rating Events

    //Start Button Event
    BUTTON_LINKED_ELEMENT_LABEL("linked_element_label"),
    BUTTON_ACTION("action"),
    //End Button Event

    //Start Display Events
    DISPLAY_ELEMENT_TYPE("element_type"),
    DISPLAY_DISPLAY_CONDITION("display_condition"),
    DISPLAY_X_AXIS("x_axis"),
    DISPLAY_Y_AXIS("y_axis"),
    //End Display Events

    //Start Display Order Events
    DISPLAY_ORDER_ELEMENT_TYPE("element_type"),
    DISPLAY_ORDER_CARD_ORDERED_LIST("card_ordered_list"),
    //End Display Order Events

    //Start Share Events
    SHARE_RECIPE_ID("recipe_id"),
    SHARE_METHOD("sharing_method"),
    //End Share Events


    //Start Schedule Events
    SCHEDULE_DAYS("days"),
    SCHEDULE_START_HOUR("start_hour"),
    SCHEDULE_POWER("power"),
    SCHEDULE_NOTIFICATION("notification"),
    //End Schedule Events

    //Start Statistics Events
    STATISTICS_TOTAL_DISTANCE("total_distance"),
    STATISTICS_TOTAL_TIME("total_time"),
    STATISTICS_TOTAL_AREA_CLEARED("total_area_cleared"),
    STATISTICS_TOTAL_NB_CLEANING_RUNS("total_nb_cleaning_runs"),
    //End Statistics Events

    //Start CookingTime
    COOKING_TIME_APPLIANCE("appliance"),
    COOKING_TIME_INGREDIENT_TYPE("ingredient_type"),
    COOKING_TIME_INGREDIENT("ingredient"),
    COOKING_TIME_CUT("cut"),
    /**
     * "type" is the same string as EventConstant.TYPE, so both cannot sit as separate entries in
     * one map keyed by these strings.
     */
    COOKING_TIME_TYPE("type"),
    COOKING_TIME_QUANTITY("quantity"),
    COOKING_TIME_COOKING("cooking"),
    //EndCookingTime

    BAKING_EVENT_ELEMENT_TYPE("element_type"),
    BAKING_EVENT_ELEMENT_ID("element_id"),
    BAKING_EVENT_STEP_ID("step_id"),
    BAKING_EVENT_BAKING_STATE("baking_state"),

    /**
     * This key is "serial_num", not the "serial_number" used by the connect, disconnect and
     * synchronization keys.
     */
    BAKING_EVENT_SERIAL_NUM("serial_num"),
    BAKING_EVENT_RECIPE_JSON("recipe_json"),

    //Start Search Event
    SEARCH_FILTERS_INCLUDED("filters_included"),
    SEARCH_FILTERS_EXCLUDED("filters_excluded"),
    SEARCH_KEYWORDS("keywords"),
    //End Search Event

    //Start OnAir Event
    ON_AIR_CONNECTION_STATE("connection_state"),
    ON_AIR_ACTION_STATE("action_state"),
    //End OnAir Event

    //Start Vocal Event
    VOCAL_STATE("state"),
    VOCAL_COMMAND("command"),
    VOCAL_SESSION_UUID("session_uuid"),
    //End Vocal Event

    //Start StepByStep Event
    STEP_BY_STEP_RECIPE_ID("element_id"),
    STEP_BY_STEP_ELEMENT_TYPE("element_type"),
    STEP_BY_STEP_SECTION_LABEL("section_label"),
    STEP_BY_STEP_ELEMENT_LABEL("element_label"),
    STEP_BY_STEP_STEP_ID("step_id"),
    STEP_BY_STEP_STEP_ORDER("step_order"),
    //End StepByStep Event

    //Start Notebook Events
    NOTEBOOK_ID("notebook_id"),
    NOTEBOOK_RECIPE_LIST("recipe_list"),
    NOTEBOOK_RECIPE_ID("recipe_id"),
    NOTEBOOK_LIST("notebook_list"),
    //End Notebook Events

    //Start Cooking Preferences Events
    COOKING_PREFERENCES_PROGRAM_ID("program_id"),
    COOKING_PREFERENCES_PROGRAM_LABEL("program_label"),
    COOKING_PREFERENCES_PREFERENCES("preferences"),
    //End Cooking Preferences Events


    //Start Room Events
    ROOM_CUSTOM_ROOM_TYPE("room_type"),
    ROOM_CUSTOM_FLOOR_TYPE("floor_type"),
    ROOM_CUSTOM_POWER_TYPE("power_type"),
    ROOM_CUSTOM_AUTHORIZED_ACCESS("authorized_access"),
    ROOM_CUSTOM_BASE_CONTENT("base_content"),
    //End Room Events

    //Start Zone Delimitation Events
    ZONE_DELIMITATION_MODE("mode"),
    ZONE_DELIMITATION_ACTION("action"),
    ZONE_DELIMITATION_SURFACE("surface"),
    //End Zone Delimitation Events

    //Start Recommendation Events
    RECOMMENDATION_GALLERY_ID_KEY("gallery_id"),
    RECOMMENDATION_ALGO_CODE_KEY("algo_code"),
    RECOMMENDATION_ALGO_VERSION_KEY("algo_version"),
    RECOMMENDATION_TYPE_KEY("reco_type"),
    RECOMMENDATION_RANKING_KEY("ranking"),
    RECOMMENDATION_RANKING_MAX_KEY("max_ranking"),
    RECOMMENDATION_ELEMENT_ID("element_id"),
    // End Recommendation Events

    //Start Pairing IoT Errors
    PAIRING_IOT_ERROR_TYPE("error_type"),
    /**
     * The last entry has no trailing comma, so appending a constant after it requires adding one.
     */
    PAIRING_IOT_ERROR_MESSAGE("error_message")
    //End Pairing IoT Errors
}
