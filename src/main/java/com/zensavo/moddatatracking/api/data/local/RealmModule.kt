/*
 * Realm library module that lists the five event classes, so a Realm configuration built with it
 * holds only these schemas.
 */
package com.zensavo.moddatatracking.api.data.local

import com.zensavo.moddatatracking.api.data.local.beans.EventContextRealm
import com.zensavo.moddatatracking.api.data.local.beans.EventFlagRealm
import com.zensavo.moddatatracking.api.data.local.beans.EventRealm
import com.zensavo.moddatatracking.api.data.local.beans.EventSenderRealm
import com.zensavo.moddatatracking.api.data.local.beans.EventUserRealm

/**
 * The classes of the events' Realm.
 */
@io.realm.annotations.RealmModule(
    library = true,
    classes = [EventRealm::class, EventContextRealm::class, EventFlagRealm::class, EventSenderRealm::class, EventUserRealm::class]
)
/**
 * Because library = true, this module can be combined with other modules in an app's Realm
 * configuration.
 */
class RealmModule
