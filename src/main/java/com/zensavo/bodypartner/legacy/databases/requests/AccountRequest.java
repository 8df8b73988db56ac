/*
 * Persists and looks up Account rows through the account DAO held by BodyPartnerApp, and resolves
 * the current account from the last account id kept in BodyPartnerPreferences.
 * changeLastProfileLogged builds on getCurrentAccount and saveAccount, so it only has an effect
 * while that stored id points to an existing row.
 */
package com.zensavo.bodypartner.legacy.databases.requests;

import android.util.Log;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;

import java.sql.SQLException;

public class AccountRequest {
    private static final String TAG = AccountRequest.class.getSimpleName();

    /**
     * Returns -1 for a null account; otherwise inserts or updates the row and returns the id the
     * account holds afterwards.
     */
    public int saveAccount(Account account) {
        if (account == null) {
            return -1;
        }

        BodyPartnerApp.Companion.getAccountDao().createOrUpdate(account);

        return account.getId();
    }

    public boolean deleteAccount(Account account) {
        // True only when the DAO reports at least one row removed; a null account never reaches
        // the DAO.
        return (account != null && BodyPartnerApp.Companion.getAccountDao().delete(account) != 0);
    }

    public Account getAccount(int id) {
        // Ids below 1 are rejected without a query, so a stored id of 0 yields null.
        if (id < 1) {
            return null;
        }

        return BodyPartnerApp.Companion.getAccountDao().queryForId(id);
    }

    public Account getAccount(String sebUserId) {
        if (sebUserId == null) {
            return null;
        }

        Account account = null;
        try {
            // Matches against the first_profile_seb_user_id column and takes the first hit; a
            // query failure is logged and null is returned.
            account = BodyPartnerApp.Companion.getAccountDao().queryBuilder().where().eq("first_profile_seb_user_id", sebUserId).queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return account;
    }

    public Account getCurrentAccount() {
        return getAccount(BodyPartnerPreferences.getInstance().getLastAccountIdLogged());
    }

    /**
     * Returns false when there is no current account; otherwise records the profile id on it and
     * saves it, ignoring the id saveAccount returns.
     */
    public boolean changeLastProfileLogged(String sebUserId) {
        Account account = getCurrentAccount();

        if (account != null) {
            account.setLastProfileIDLogged(sebUserId);
            saveAccount(account);
            return true;
        }

        return false;
    }

}
