/*
 * Realm object holding the cached members as one list, which stays null until setMembers is
 * called.
 */
package com.zensavo.mod.user.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The household's members as cached.
 */
public class MemberList extends RealmObject {

    private RealmList<Member> members;

    public RealmList<Member> getMembers() {
        return members;
    }

    public void setMembers(RealmList<Member> members) {
        this.members = members;
    }
}
