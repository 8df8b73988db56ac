package com.zensavo.moddatatracking.api.legal.local

import com.zensavo.moddatatracking.api.legal.dcpmodel.DcpTracker
import com.zensavo.moddatatracking.api.legal.dcpmodel.DcpTrackingSelectionLite
import io.realm.annotations.RealmModule

/**
 * The classes of the legal Realm.
 */
@RealmModule(library = true, classes = [DcpTrackingSelectionLite::class, DcpTracker::class])
class LegalRealmModule
