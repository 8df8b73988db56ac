/*
 * Holds one cookie purpose and its changeable consent state; both may be null.
 */
package com.zensavo.moddatatracking.api.legal.data

data class Tracker(val cookiePurposes: String? = null,
				   var state: Boolean? = null)
