/*
 * Holds shared string constants for tagging events and naming their destination.
 */
package com.zensavo.bodypartner.event

object EventConstant {
    const val TYPE = "type"
    const val EVENT_DESTINATION_SEBANA = "DATATRACKING_SEBANALYTICS"
}
