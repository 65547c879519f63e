/*
 * Opens error_messages.db, whose single table is mapped from ErrorMessages through OrmLite. One
 * helper is held statically and replaced when a different application context asks for it. Callers
 * get the table's DAO from getErrorMessagesDao, which creates it once and caches it.
 */
package com.ce.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ce.sdk.domain.language.ErrorMessages;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local store of the brand's display messages in each language, filled by the
 * RetrieveMessageService and read where a message is shown.
 */
public class ErrorMessageDb extends OrmLiteSqliteOpenHelper {

    private static final String TAG = ErrorMessageDb.class.getSimpleName();

    private static final String DATABASE_NAME = "error_messages.db";
    /**
     * Raising the version drops the table in onUpgrade, so all stored messages are lost until they
     * are fetched again.
     */
    private static final int DATABASE_VERSION = 1;

    private static ErrorMessageDb errorMessageDb;

    private final Context context;
    private Dao<ErrorMessages, Long> errorMessagesDao;

    private ErrorMessageDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The helper of the application the context belongs to.
     */
    public static synchronized ErrorMessageDb getErrorMessageDb(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity; the application context is stored so no activity is
        // held.
        if (errorMessageDb == null || errorMessageDb.context != appContext) {
            errorMessageDb = new ErrorMessageDb(appContext);
        }
        return errorMessageDb;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure here is only logged, and DAO calls on the missing table fail later.
            TableUtils.createTable(connectionSource, ErrorMessages.class);
        } catch (SQLException e) {
            Log.d(TAG, "Cannot create the error messages table : " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Errors such as a missing table are ignored, and the table is then created again.
            TableUtils.dropTable(connectionSource, ErrorMessages.class, true);
        } catch (SQLException e) {
            Log.d(TAG, "Cannot drop the error messages table : " + e.getMessage());
        }
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized so concurrent first calls don't each create a DAO; the table's ids are Long.
     */
    public synchronized Dao<ErrorMessages, Long> getErrorMessagesDao() throws SQLException {
        if (errorMessagesDao == null) {
            errorMessagesDao = getDao(ErrorMessages.class);
        }
        return errorMessagesDao;
    }
}
