package com.zensavo.mod.user.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of a member creation: the members to add.
 */
public class HouseHoldMemberBody {

    private List<HouseHoldMember> collection = new ArrayList<>();

    public List<HouseHoldMember> getCollection() {
        return collection;
    }

    public void setCollection(List<HouseHoldMember> collection) {
        this.collection = collection;
    }
}
