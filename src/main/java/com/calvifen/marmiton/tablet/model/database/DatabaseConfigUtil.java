/*
 * Generates the ORMLite table configuration for the three model classes into the raw resource file
 * that DatabaseHelper loads, run as a standalone main outside the app.
 */
package com.calvifen.marmiton.tablet.model.database;

import com.calvifen.marmiton.tablet.model.Deal;
import com.calvifen.marmiton.tablet.model.Picture;
import com.calvifen.marmiton.tablet.model.Sharing;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws SQLException, IOException {

        // Matches the list in DatabaseHelper; a class left out here gets no entry in the config
        // read at runtime.
        Class<?>[] modelClass = {Deal.class, Picture.class, Sharing.class};

        File ormLiteConfig = new File("/Users/dev.user/Developer/Android/MarmitonTabletProject/app/src/main/res/raw/ormlite_config.txt");
        writeConfigFile(ormLiteConfig, modelClass);
    }
}
