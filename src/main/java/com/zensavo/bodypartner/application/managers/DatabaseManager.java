/*
 * Holds one ORMLite database helper together with the account, device, goal, measure and settings
 * DAOs taken from it. getInstance creates the manager on first use. initDatabase must run before
 * the DAO getters, which return null until it has. releaseHelper hands the helper back to
 * OpenHelperManager.
 */
package com.zensavo.bodypartner.application.managers;

import android.content.Context;

import com.zensavo.bodypartner.legacy.databases.DatabaseHelper;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class DatabaseManager
{
    /**
     * Created by the first call to getInstance and reused afterwards.
     */
    private static DatabaseManager sInstance;

    private DatabaseHelper mOrmLiteSqliteOpenHelper;
    private RuntimeExceptionDao<Account, Integer> accountDao;
    private RuntimeExceptionDao<Device, Integer>  deviceDao;
    private RuntimeExceptionDao<Goal, Integer>    goalDao;
    private RuntimeExceptionDao<Measure, Integer> measureDao;
    private RuntimeExceptionDao<Settings, Integer> settingsDao;

    public static DatabaseManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    /**
     * Init database.
     *
     * @param context the context used to get the database helper
     */
    public void initDatabase(Context context)
    {
        // OpenHelperManager returns a shared helper and counts each acquisition, so every call
        // here should be matched by a call to releaseHelper.
        mOrmLiteSqliteOpenHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        // Each DAO is fetched once and cached. The getters below return these cached references
        // without touching the helper.
        accountDao = mOrmLiteSqliteOpenHelper.getAccountDao();
        deviceDao = mOrmLiteSqliteOpenHelper.getDeviceDao();
        goalDao = mOrmLiteSqliteOpenHelper.getGoalDao();
        measureDao = mOrmLiteSqliteOpenHelper.getMeasureDao();
        settingsDao = mOrmLiteSqliteOpenHelper.getSettingsDao();
    }

    /**
     * Get the account DAO.
     *
     * @return DAO
     */
    public RuntimeExceptionDao<Account, Integer> getAccountDao()
    {
        return accountDao;
    }


    /**
     * Get the device DAO.
     *
     * @return DAO
     */
    public RuntimeExceptionDao<Device, Integer> getDeviceDao()
    {
        return deviceDao;
    }

    /**
     * Get the goal DAO.
     *
     * @return DAO
     */
    public RuntimeExceptionDao<Goal, Integer> getGoalDao()
    {
        return goalDao;
    }

    /**
     * Get the measure DAO.
     *
     * @return DAO
     */
    public RuntimeExceptionDao<Measure, Integer> getMeasureDao()
    {
        return measureDao;
    }

    /**
     * Get the settings DAO.
     *
     * @return DAO
     */
    public RuntimeExceptionDao<Settings, Integer> getSettingsDao()
    {
        return settingsDao;
    }

    /**
     * Release the database helper.
     */
    public void releaseHelper()
    {
        // Releases only if initDatabase has acquired a helper. The fields keep their references
        // after the release.
        if (mOrmLiteSqliteOpenHelper != null)
        {
            OpenHelperManager.releaseHelper();
        }
    }
}
