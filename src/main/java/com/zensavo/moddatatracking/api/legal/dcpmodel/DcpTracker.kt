/*
 * Realm model for one tracker's cookie purpose and its consent state.
 */
package com.zensavo.moddatatracking.api.legal.dcpmodel

import io.realm.RealmObject

open class DcpTracker(var cookiePurposes: String? = null,
                      var state: Boolean? = null) : RealmObject()
