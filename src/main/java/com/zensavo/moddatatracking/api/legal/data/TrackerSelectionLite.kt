/*
 * Pairs the tracker list with an expiration value stored as a Long.
 */
package com.zensavo.moddatatracking.api.legal.data

data class TrackerSelectionLite(val trackers: List<Tracker>,
								val expiration: Long)
