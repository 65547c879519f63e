/*
 * Keeps each store's catalogs in one OrmLite table, store_catalog, with one row per catalog. Each
 * row holds the catalog serialized to JSON by Jackson, its ids and the checksum of the store's
 * set. Reads filter by store id, order by generated id and deserialize each row. saveStoreCatalogs
 * swaps a store's whole set inside one transaction. A single helper is held statically for the
 * current application context.
 */
package com.ce.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The SDK's local database. It keeps the catalogs of each store as the cached catalog service
 * received them (one row per catalog, the catalog as JSON), with the checksum the backend gave
 * them, so groups and items can be read without asking the backend again.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "incentivio_sdk.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table, which clears every cached catalog.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper dbHelper;

    private final Context context;
    /**
     * Unknown JSON properties are skipped, so stored catalogs still load after CatalogResponse
     * loses a field.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * This DAO is created on first use and reused afterwards.
     */
    private Dao<StoreCatalog, Integer> storeCatalogDao;

    /**
     * One cached catalog of a store.
     */
    @DatabaseTable(tableName = "store_catalog")
    static class StoreCatalog {
        @DatabaseField(generatedId = true)
        int id;
        /**
         * The index helps because every query and delete filters by storeId.
         */
        @DatabaseField(index = true)
        String storeId;
        @DatabaseField
        String catalogId;
        @DatabaseField
        String checksum;
        /**
         * LONG_STRING lets the column hold a whole serialized catalog as text.
         */
        @DatabaseField(dataType = DataType.LONG_STRING)
        String catalog;

        /**
         * OrmLite needs a no-argument constructor to build rows from query results.
         */
        StoreCatalog() {
        }
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The helper of the application the context belongs to.
     */
    public static synchronized DatabaseHelper getDbHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is made when the application context differs by identity. Holding the
        // application context keeps no activity alive.
        if (dbHelper == null || dbHelper.context != appContext) {
            dbHelper = new DatabaseHelper(appContext);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure here is only logged, and later reads then fail and log through their own
            // catches.
            TableUtils.createTable(connectionSource, StoreCatalog.class);
        } catch (SQLException e) {
            Log.d(TAG, "Cannot create the catalog table : " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag makes the drop ignore errors, such as a missing table, before the
            // table is created again.
            TableUtils.dropTable(connectionSource, StoreCatalog.class, true);
        } catch (SQLException e) {
            Log.d(TAG, "Cannot drop the catalog table : " + e.getMessage());
        }
        onCreate(database, connectionSource);
    }

    private Dao<StoreCatalog, Integer> getStoreCatalogDao() throws SQLException {
        if (storeCatalogDao == null) {
            storeCatalogDao = DaoManager.createDao(getConnectionSource(), StoreCatalog.class);
        }
        return storeCatalogDao;
    }

    private List<StoreCatalog> queryStoreCatalogs(String storeId) throws SQLException {
        QueryBuilder<StoreCatalog, Integer> queryBuilder = getStoreCatalogDao().queryBuilder();
        // SelectArg binds the store id as a query argument instead of writing it into the SQL
        // text.
        queryBuilder.where().eq("storeId", new SelectArg(storeId));
        // Ascending generated ids give insertion order, which is the order of the list last saved.
        queryBuilder.orderBy("id", true);
        return queryBuilder.query();
    }

    /**
     * True when catalogs of the store are kept.
     */
    public boolean hasStoreCatalog(String storeId) {
        try {
            QueryBuilder<StoreCatalog, Integer> queryBuilder = getStoreCatalogDao().queryBuilder();
            queryBuilder.where().eq("storeId", new SelectArg(storeId));
            return queryBuilder.countOf() > 0;
        } catch (SQLException e) {
            Log.d(TAG, "Cannot read the catalogs : " + e.getMessage());
            return false;
        }
    }

    /**
     * The kept catalog of the store, or null.
     */
    public CatalogResponse getStoreCatalog(String storeId, String catalogId) {
        // This is a linear scan. Rows without a catalog id never match, and a null catalogId
        // returns null.
        for (CatalogResponse catalog : getStoreCatalogs(storeId)) {
            if (catalog.getCatalogId() != null && catalog.getCatalogId().equals(catalogId)) {
                return catalog;
            }
        }
        return null;
    }

    /**
     * Every kept catalog of the store, in the order they were received (empty when none).
     */
    public List<CatalogResponse> getStoreCatalogs(String storeId) {
        List<CatalogResponse> catalogs = new ArrayList<>();
        try {
            for (StoreCatalog row : queryStoreCatalogs(storeId)) {
                // A row that fails to parse ends the loop, so the catalogs read before it are
                // still returned.
                catalogs.add(objectMapper.readValue(row.catalog, CatalogResponse.class));
            }
        } catch (SQLException | IOException e) {
            Log.d(TAG, "Cannot read the catalogs : " + e.getMessage());
        }
        return catalogs;
    }

    /**
     * The checksum the kept catalogs of the store came with, or null when none are kept.
     */
    public String getStoreCatalogChecksum(String storeId) {
        try {
            List<StoreCatalog> rows = queryStoreCatalogs(storeId);
            // Every row of a store is saved with the same checksum, so the first row's value
            // stands for all.
            return rows.isEmpty() ? null : rows.get(0).checksum;
        } catch (SQLException e) {
            Log.d(TAG, "Cannot read the catalogs : " + e.getMessage());
            return null;
        }
    }

    /**
     * Replaces the kept catalogs of the store.
     */
    public synchronized void saveStoreCatalogs(String storeId, String checksum, List<CatalogResponse> catalogs)
            throws SQLException, IOException {
        final Dao<StoreCatalog, Integer> dao = getStoreCatalogDao();
        final String deleteStoreId = storeId;
        final List<StoreCatalog> rows = new ArrayList<>();
        // Serializing happens before the transaction, so an IOException leaves the stored rows
        // untouched.
        for (CatalogResponse catalog : catalogs) {
            StoreCatalog row = new StoreCatalog();
            row.storeId = storeId;
            row.catalogId = catalog.getCatalogId();
            row.checksum = checksum;
            row.catalog = objectMapper.writeValueAsString(catalog);
            rows.add(row);
        }
        // The delete and inserts commit together; a failed insert rolls back the delete. An empty
        // list clears the store, and the checksum then reads null.
        TransactionManager.callInTransaction(getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                DeleteBuilder<StoreCatalog, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("storeId", new SelectArg(deleteStoreId));
                deleteBuilder.delete();
                for (StoreCatalog row : rows) {
                    dao.create(row);
                }
                return null;
            }
        });
    }
}
