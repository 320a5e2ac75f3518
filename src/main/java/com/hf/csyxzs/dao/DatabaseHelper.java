/*
 * Opens the app's SQLite database through OrmLite, creates the App table when the database file is
 * first made, and hands out one DAO for App rows keyed by Integer that is built on first request
 * and reused after that.
 */
package com.hf.csyxzs.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hf.csyxzs.bean.App;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: the App table of downloads.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "csyxzs.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<App, Integer> appDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database is first created; OrmLite's checked SQLException is
            // rethrown unchecked because onCreate cannot declare it.
            TableUtils.createTable(connectionSource, App.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<App, Integer> getAppDao() throws SQLException {
        // getDao runs on the first call only; later calls return the same DAO instance.
        if (appDao == null) {
            appDao = getDao(App.class);
        }
        return appDao;
    }
}
