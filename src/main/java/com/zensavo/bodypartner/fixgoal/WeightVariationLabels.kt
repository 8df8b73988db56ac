package com.zensavo.bodypartner.fixgoal

/**
 * Labels of the weight-change tape, one every five ticks: 100 ticks in kg, 200 in lb (st-lb
 * shows pounds), centred on no change.
 */
val TAB_WEIGHT_UNIT_KG: Array<String> = Array(21) { (it * 5 - 50).toString() }

val TAB_WEIGHT_UNIT_ST_LB: Array<String> = Array(41) { (it * 5 - 100).toString() }
