/*
 * Opens the SQLite file bodypartner.db through ORMLite at schema version 51, using the precomputed
 * table configuration in R.raw.ormlite_config. It hands out cached DAOs for the Account, Device,
 * Goal, Measure and Settings tables, and onCreate builds those five tables. onUpgrade applies
 * version steps chosen by oldVersion in order. onDowngrade always ends in defaultUpgrade, and
 * onUpgrade does so for versions up to 50; defaultUpgrade drops and recreates every table. DAOs
 * are created on first request and forgotten in close, so a getter called after close builds a new
 * one.
 */
package com.zensavo.bodypartner.legacy.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.GoalOld;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Database helper class used to manage the creation and upgrading of the database. This class also
 * provides the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();

    // name of the database file
    private static final String DATABASE_NAME = "bodypartner.db";

    // When the database schema changes, this number must be incremented
    private static final int CURRENT_DATABASE_VERSION = 51;

    private static final int DATABASE_VERSION_48 = 48;
    private static final int DATABASE_VERSION_49 = 49;
    private static final int DATABASE_VERSION_50 = 50;

    // the DAO object we use to access the Account table
    private RuntimeExceptionDao<Account, Integer> accountDao = null;
    private RuntimeExceptionDao<Device, Integer> deviceDao = null;
    private RuntimeExceptionDao<Goal, Integer> goalDao = null;
    private RuntimeExceptionDao<Measure, Integer> measureDao = null;
    private RuntimeExceptionDao<Settings, Integer> settingsDao = null;

    public DatabaseHelper(Context context) {
        // The raw config resource is the file written by DatabaseConfigUtil, so ORMLite takes
        // table definitions from it instead of scanning annotations.
        super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");
            // GoalOld is not created here, so a fresh install has no table for it.
            TableUtils.createTable(connectionSource, Account.class);
            TableUtils.createTable(connectionSource, Device.class);
            TableUtils.createTable(connectionSource, Goal.class);
            TableUtils.createTable(connectionSource, Measure.class);
            TableUtils.createTable(connectionSource, Settings.class);
        } catch (SQLException exception) {
            Log.e(TAG, "Unable to create database", exception);
            // The failure is rethrown unchecked, so opening the helper fails rather than returning
            // with tables missing.
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrade databases from version " + oldVersion + " to " + newVersion);

        // Below version 48, the medians and profiles tables are removed and the other tables are
        // rebuilt empty; Measure is not touched in this step. An SQLException is only logged, so
        // the later steps still run.
        if (oldVersion < DATABASE_VERSION_48) {
            database.execSQL("DROP TABLE IF EXISTS medians");
            database.execSQL("DROP TABLE IF EXISTS profiles");

            try {
                TableUtils.dropTable(connectionSource, Account.class, true);
                TableUtils.dropTable(connectionSource, Device.class, true);
                TableUtils.dropTable(connectionSource, Goal.class, true);
                TableUtils.dropTable(connectionSource, GoalOld.class, true);
                TableUtils.dropTable(connectionSource, Settings.class, true);

                TableUtils.createTable(connectionSource, Account.class);
                TableUtils.createTable(connectionSource, Device.class);
                TableUtils.createTable(connectionSource, Goal.class);
                TableUtils.createTable(connectionSource, GoalOld.class);
                TableUtils.createTable(connectionSource, Settings.class);
            } catch (SQLException exception) {
                Log.e(TAG, "#onUpgrade from " + oldVersion + " to " + newVersion, exception);
            }
        }

        // Only an install at exactly version 48 gets the new device columns. SQLite rejects adding
        // a NOT NULL column without a non-null default, hence DEFAULT ''. These calls go through
        // the DAO, so a failure surfaces as an unchecked exception rather than being caught here.
        if (oldVersion == DATABASE_VERSION_48) {
            getDeviceDao().executeRawNoArgs("ALTER TABLE 'devices' ADD COLUMN is_paired INTEGER DEFAULT 0;");
            getDeviceDao().executeRawNoArgs("ALTER TABLE 'devices' ADD COLUMN group_name TEXT NOT NULL DEFAULT '';");
            getDeviceDao().executeRawNoArgs("ALTER TABLE 'devices' ADD COLUMN appliance_group_id TEXT NOT NULL DEFAULT '';");
            getDeviceDao().executeRawNoArgs("ALTER TABLE 'devices' ADD COLUMN appliance_thumbnail_url TEXT NOT NULL DEFAULT '';");
            getDeviceDao().executeRawNoArgs("ALTER TABLE 'devices' ADD COLUMN appliance_classification TEXT NOT NULL DEFAULT '';");
        }

        // Upgrade database v49 to v50: Add column `is_current_goal`+ migrate all goals to new table goals_v2

        if (oldVersion <= DATABASE_VERSION_49) {
            // The Goal table is created before the copy. Each row of goals is copied with its
            // weight column stored as weight_value and is_current_goal set to 1. A failure is
            // logged and the upgrade goes on.
            try {
                TableUtils.createTable(connectionSource, Goal.class);
                database.execSQL("INSERT INTO goals_v2 (`id`, type, weight_value, weight_variation, chest, arm, waist, "
                        + "calf, hip, thigh, start_date, end_date, seb_user_id, modification_date, is_current_goal) "
                        + "SELECT `id`, type, weight, weight_variation, chest, arm, waist, calf, hip, thigh, start_date, "
                        + "end_date, seb_user_id, modification_date,1 FROM goals;");
            } catch (SQLException e) {
                Timber.e(e, "Unable to upgrade databases from version %d to %d ", oldVersion, newVersion);
            }
        }

        // Every upgrade from version 50 or lower ends here, after any earlier steps. For example,
        // an upgrade from 48 runs the column additions and the goal copy, then drops and recreates
        // every table. With the local tables emptied, stored preferences are cleared and the user
        // is logged out.
        if (oldVersion <= DATABASE_VERSION_50) {
            defaultUpgrade(database, getConnectionSource(), oldVersion, newVersion);
            BodyPartnerPreferences.getInstance().clearPrefs();
            Utils.User.logOutUser();
        }
    }

    /**
     * Drops every table, including Measure and GoalOld, then recreates them through onCreate,
     * which does not recreate GoalOld. A failure is rethrown as a RuntimeException, as onCreate
     * also does.
     */
    private void defaultUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Timber.i(TAG, "onUpgrade");
            TableUtils.dropTable(connectionSource, Account.class, true);
            TableUtils.dropTable(connectionSource, Device.class, true);
            TableUtils.dropTable(connectionSource, Goal.class, true);
            TableUtils.dropTable(connectionSource, GoalOld.class, true);
            TableUtils.dropTable(connectionSource, Measure.class, true);
            TableUtils.dropTable(connectionSource, Settings.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Timber.e(e, "Unable to upgrade databases from version %d to %d ", oldVersion, newVersion);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A downgrade discards all data by rebuilding the schema, but unlike the upgrade path it
        // leaves preferences and the logged-in user as they are.
        defaultUpgrade(sqLiteDatabase, getConnectionSource(), oldVersion, newVersion);
    }

    /**
     * Each DAO getter creates its DAO on the first call and returns the cached instance
     * afterwards, until close resets it.
     */
    public RuntimeExceptionDao<Account, Integer> getAccountDao() {
        if (accountDao == null) {
            accountDao = getRuntimeExceptionDao(Account.class);
        }
        return accountDao;
    }

    public RuntimeExceptionDao<Device, Integer> getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = getRuntimeExceptionDao(Device.class);
        }
        return deviceDao;
    }

    public RuntimeExceptionDao<Goal, Integer> getGoalDao() {
        if (goalDao == null) {
            goalDao = getRuntimeExceptionDao(Goal.class);
        }
        return goalDao;
    }

    public RuntimeExceptionDao<Measure, Integer> getMeasureDao() {
        if (measureDao == null) {
            measureDao = getRuntimeExceptionDao(Measure.class);
        }
        return measureDao;
    }

    public RuntimeExceptionDao<Settings, Integer> getSettingsDao() {
        if (settingsDao == null) {
            settingsDao = getRuntimeExceptionDao(Settings.class);
        }
        return settingsDao;
    }

    @Override
    public void close() {
        // Dropping the cached DAOs after closing makes each getter fetch a new DAO on its next
        // call instead of reusing one created before the close.
        super.close();
        accountDao = null;
        deviceDao = null;
        goalDao = null;
        measureDao = null;
        settingsDao = null;
    }
}
