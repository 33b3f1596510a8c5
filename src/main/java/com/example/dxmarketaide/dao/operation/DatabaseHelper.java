/*
 * SQLite database for the app, opened through ORMLite. getInstance hands out one helper bound to
 * the application context, and every Dao class asks it for its ORMLite Dao. onCreate builds all
 * four tables on first open. onUpgrade drops them and calls onCreate, so a version bump discards
 * every stored row.
 */
package com.example.dxmarketaide.dao.operation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.dxmarketaide.dao.beandao.Area;
import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.beandao.Upload;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's local database (ORMLite): tables Task, TaskDetail, Upload and Area. One helper per
 * application; a new Application (as in each Robolectric test) gets a helper of its own.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "dxmarketaide.db";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes all tables and their
     * data.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared cache read and replaced only inside the synchronized getInstance.
     */
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Keying on the application context keeps an Activity from being held by the static field;
        // the check compares contexts by identity.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Task.class);
            TableUtils.createTable(connectionSource, TaskDetail.class);
            TableUtils.createTable(connectionSource, Upload.class);
            TableUtils.createTable(connectionSource, Area.class);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so the failure is rethrown unchecked and opening
            // the database fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so dropping a table that does not exist does not stop
            // the upgrade.
            TableUtils.dropTable(connectionSource, Task.class, true);
            TableUtils.dropTable(connectionSource, TaskDetail.class, true);
            TableUtils.dropTable(connectionSource, Upload.class, true);
            TableUtils.dropTable(connectionSource, Area.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreates the now empty tables; without this call the database would be left without
        // them.
        onCreate(database, connectionSource);
    }
}
