package com.zensavo.bodypartner.legacy.enums;

/**
 * State Machine values to determine the lightcoach download exchange with the server.
 */
public enum LightCoachConnexionState {
    /**
     * Constant order sets ordinal(), so reordering changes any ordinal-based use.
     */
    NO_INTERNET,
    RESSOURCE_NOT_FOUND,
    RESSOURCE_FOUND,
}
