/*
 * Carries the authenticated profile's DCP fields on top of what User shares with household
 * members: linked accounts, the household with its products, a staff flag, excluded foods,
 * classifications and market. It only holds values, and each getter returns the stored object
 * itself.
 */
package com.zensavo.mod.user.beans;

import com.zensavo.mod.user.data.model.Household;
import com.zensavo.mod.user.data.model.UserRealmString;

import java.util.List;

/**
 * The authenticated profile as the DCP sends and takes it.
 */
public class DcpProfile extends User {

    private List<UserRealmString> accounts;
    private Household household;
    private boolean isStaff;
    /**
     * Excluded foods and classifications are plain strings here, while the cached model holds each
     * one as an ExcludedFood or Classification object wrapping one value.
     */
    private List<String> excludedFoods;
    private List<String> classifications;
    private String market;

    public List<UserRealmString> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<UserRealmString> accounts) {
        this.accounts = accounts;
    }

    public Household getHousehold() {
        return household;
    }

    public void setHousehold(Household household) {
        this.household = household;
    }

    public boolean isStaff() {
        return isStaff;
    }

    public void setIsStaff(boolean isStaff) {
        this.isStaff = isStaff;
    }

    public List<String> getExcludedFoods() {
        return excludedFoods;
    }

    public void setExcludedFoods(List<String> excludedFoods) {
        this.excludedFoods = excludedFoods;
    }

    public List<String> getClassifications() {
        return classifications;
    }

    public void setClassifications(List<String> classifications) {
        this.classifications = classifications;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }
}
