/*
 * Realm object with one string for each context attribute plus a list of appliance ids. Every
 * field starts non-null: the strings as empty and the list as an empty RealmList.
 */
package com.zensavo.moddatatracking.api.data.local.beans

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Stored form of an event's context.
 */
open class EventContextRealm : RealmObject() {
    var applicationLangMarket: String = ""
    var applicationLang: String = ""
    var appLocale: String = ""
    var appModel: String = ""
    var appPlatform: String = ""
    var appVersion: String = ""
    var osVersion: String = ""
    var deviceType: String = ""
    var schemaVersion: String = ""
    /**
     * A RealmList is used because Realm stores lists only in this type.
     */
    var applianceIdsList: RealmList<String> = RealmList()
}
