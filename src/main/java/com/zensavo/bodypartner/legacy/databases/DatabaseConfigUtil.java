/*
 * Generates the ORMLite table configuration file that DatabaseHelper loads as
 * R.raw.ormlite_config, for the table classes listed in classes. It runs as a standalone program.
 * The output path is built from the working directory, so it must be launched from the directory
 * that contains the app module.
 */
package com.zensavo.bodypartner.legacy.databases;

import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.GoalOld;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Every class DatabaseHelper creates or drops, GoalOld included, is listed here so that its
     * table configuration is written to the generated file.
     */
    private static final Class<?>[] classes =
            new Class<?>[]{Account.class, Device.class, Goal.class, GoalOld.class,
                    Measure.class, Settings.class};

    public static void main(String[] args) throws IOException, SQLException {
        String configFileName = "/app/src/main/res/raw/ormlite_config.txt";
        String userDir = System.getProperty("user.dir");
        File configFile;
        if (new File(userDir + configFileName).exists()) {
            configFile = new File(userDir + configFileName);
        } else {
            configFile = new File(userDir + configFileName);
        }
        writeConfigFile(configFile, classes);
    }
}
