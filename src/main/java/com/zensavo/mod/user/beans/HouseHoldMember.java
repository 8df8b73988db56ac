package com.zensavo.mod.user.beans;

/**
 * A member of the authenticated profile's household, as the DCP sends and takes it.
 */
public class HouseHoldMember extends User {

    private String pnnsCategory;
    private String householdRole;

    public String getPnnsCategory() {
        return pnnsCategory;
    }

    public void setPnnsCategory(String pnnsCategory) {
        this.pnnsCategory = pnnsCategory;
    }

    public String getHouseholdRole() {
        return householdRole;
    }

    public void setHouseholdRole(String householdRole) {
        this.householdRole = householdRole;
    }
}
