package com.zensavo.moddatatracking.api.legal.data.extension

import com.zensavo.moddatatracking.api.legal.data.Tracker

/**
 * Get tracker according to [key]
 *
 * @return true if [key] exists and its state is true otherwise false
 */
fun List<Tracker>.getByKey(key: String) = this.firstOrNull { it.cookiePurposes == key }?.state ?: false
