/*
 * Opens the SQLite database that holds saved accounts and hands out one cached ORMLite DAO for
 * AccountInfo rows keyed by String. Callers go through getInstance, which keeps one helper per
 * application context, and then call getDao. The table is created on first open and again on any
 * upgrade, and an existing table is left in place.
 */
package com.telralor.stamp.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The saved-accounts database: one table, login_accountinfo, mapped by AccountInfo.
 */
public class AccountDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "login_account.db";
    private static final int DATABASE_VERSION = 1;

    private static AccountDbHelper instance = null;

    private Dao<AccountInfo, String> accountDao = null;

    private final Context appContext;

    private AccountDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    /**
     * One helper per application context.
     */
    public static synchronized AccountDbHelper getInstance(Context context) {
        // The application context is held rather than an activity, so the helper stays usable
        // after that activity ends. The given context is used only when no application context is
        // returned.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // If a different context is passed than the cached one, a new helper replaces it, and the
        // DAO cached on the old helper is not reused.
        if (instance == null || instance.appContext != appContext) {
            instance = new AccountDbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, AccountInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade only re-runs the create-if-missing step, so rows written under an older
        // version are kept.
        onCreate(database, connectionSource);
    }

    public Dao<AccountInfo, String> getDao() throws SQLException {
        if (accountDao == null) {
            accountDao = getDao(AccountInfo.class);
        }
        return accountDao;
    }
}
