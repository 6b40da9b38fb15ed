/*
 * An SQLiteOpenHelper keeps a local copy of catalogs and their assets in two tables, each keyed by
 * a text uuid, with an index on catalog status and one on asset publish date. The constructor
 * opens a writable connection held in a field, and each method that writes calls open() first so
 * that a closed connection is opened again; the two getAll readers fetch their own handle from
 * getReadableDatabase(). Assets point to catalogs only through their catalog_uuid text column,
 * with no foreign key, so deleting an asset never affects its catalog. addCatalog records a
 * catalog both in the shared AppState.usedCatalogs collection and in the table.
 */
package com.tortevo.wallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortevo.wallpaper.core.AppState;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.model.Catalog;

import java.util.ArrayList;
import java.util.List;

public class TortevoLibraryDatabase extends SQLiteOpenHelper {

    private static final String TAG = TortevoLibraryDatabase.class.getName();
    public static final String DATABASE_NAME = "webshotslibrarydatabase.db";
    /**
     * onUpgrade has an empty body, so raising this number would run no migration and leave the
     * existing tables and rows as they are.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * The uuid constants of both tables share the value "uuid"; each names the primary key of its
     * own table.
     */
    public static final String CATALOG_UUID = "uuid";
    public static final String CATALOG_TITLE = "title";
    public static final String CATALOG_STATUS = "status";
    public static final String CATALOG_APPLE_ID = "apple_id";
    public static final String CATALOG_ANDROID_ID = "android_id";

    public static final String ASSET_UUID = "uuid";
    public static final String ASSET_CATALOG_UUID = "catalog_uuid";
    public static final String ASSET_SHORT_URL = "short_url";
    public static final String ASSET_TITLE = "title";
    public static final String ASSET_CREATED_AT = "created_at";
    public static final String ASSET_UPDATED_AT = "updated_at";
    public static final String ASSET_PHOTO_TAKEN_AT = "photo_taken_at";
    public static final String ASSET_MD5 = "md5";
    public static final String ASSET_URL = "url";
    public static final String ASSET_CHANNEL = "channel";
    public static final String ASSET_PUBLISH_ON = "publish_on";
    public static final String ASSET_VENDOR= "vendor";

    private static final String TORTEVO_CATALOG_TABLE_NAME = "Catalog";
    private static final String TORTEVO_ASSET_TABLE_NAME = "Asset";

    /**
     * IF NOT EXISTS lets the table statements run against an existing table without error.
     */
    public static final String TORTEVO_CATALOG_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS "+ TORTEVO_CATALOG_TABLE_NAME + " ( " +
                    CATALOG_UUID + " TEXT PRIMARY KEY, " +
                    CATALOG_TITLE + " TEXT, " +
                    CATALOG_STATUS+ " TEXT, " +
                    CATALOG_APPLE_ID + " TEXT, " +
                    CATALOG_ANDROID_ID + " TEXT" +
                    ");";

    public static final String TORTEVO_ASSET_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS "+ TORTEVO_ASSET_TABLE_NAME + " ( " +
                    ASSET_UUID + " TEXT PRIMARY KEY, " +
                    ASSET_CATALOG_UUID + " TEXT, " +
                    ASSET_SHORT_URL + " TEXT, " +
                    ASSET_TITLE + " TEXT, " +
                    ASSET_CREATED_AT+ " TEXT, " +
                    ASSET_UPDATED_AT + " TEXT, " +
                    ASSET_PHOTO_TAKEN_AT + " TEXT, " +
                    ASSET_MD5+ " TEXT, " +
                    ASSET_URL+ " TEXT, " +
                    ASSET_CHANNEL+ " TEXT, " +
                    ASSET_PUBLISH_ON+ " TEXT, " +
                    ASSET_VENDOR+ " TEXT" +
                    ")";
    private static final String TORTEVO_CATALOG_TABLE_DROP =
            "DROP TABLE IF EXISTS "+ TORTEVO_CATALOG_TABLE_NAME;
    private static final String TORTEVO_ASSET_TABLE_DROP =
            "DROP TABLE IF EXISTS "+ TORTEVO_ASSET_TABLE_NAME;

    /**
     * The index statements have no IF NOT EXISTS, so onCreate fails if run while an index of the
     * same name exists; this holds in resetUploadStatusTable only because dropping a table drops
     * its indexes too.
     */
    private static final String TORTEVO_CATALOG_INDEX_CREATE =
            "CREATE INDEX catalog_status_idx ON "+ TORTEVO_CATALOG_TABLE_NAME+"(status)";
    private static final String TORTEVO_ASSET_INDEX_CREATE =
            "CREATE INDEX asset_publish_on_idx ON "+ TORTEVO_ASSET_TABLE_NAME+"(publish_on)";


    /**
     * Writable connection shared by the write methods; it is set in the constructor and replaced
     * by open() whenever it is null or closed.
     */
    private SQLiteDatabase db;


    public TortevoLibraryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here runs onCreate on first use of a new database file, so both tables exist
        // before any other method runs; constructing this object therefore does disk I/O.
        open();
    }

    private void open() {
        // Reopening covers a connection closed elsewhere, for example by finalize or by a close()
        // inherited from SQLiteOpenHelper.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each index is created right after its table, since CREATE INDEX needs the table to
        // exist.
        db.execSQL(TORTEVO_CATALOG_TABLE_CREATE);
        db.execSQL(TORTEVO_CATALOG_INDEX_CREATE);
        db.execSQL(TORTEVO_ASSET_TABLE_CREATE);
        db.execSQL(TORTEVO_ASSET_INDEX_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertCatalog(Catalog catalog) {
        open();
        ContentValues values = new ContentValues();
        values.put(CATALOG_ANDROID_ID, catalog.getAndroid_id());
        values.put(CATALOG_APPLE_ID, catalog.getApple_id());
        values.put(CATALOG_STATUS, catalog.getStatus());
        values.put(CATALOG_TITLE, catalog.getTitle());
        values.put(CATALOG_UUID, catalog.getUuid());
        // The return value is not checked: insert returns -1 on failure, including a duplicate
        // uuid, so a repeated catalog stores nothing and the first row stays.
        db.insert(TORTEVO_CATALOG_TABLE_NAME, null, values);
    }

    public boolean insertAsset(String catalog_uuid,Asset asset) {

        open();
        boolean retVal = false;

        ContentValues values = new ContentValues();
        // The catalog link comes from the parameter, not from the asset object, so the caller
        // decides which catalog the row belongs to.
        values.put(ASSET_CATALOG_UUID, catalog_uuid);
        values.put(ASSET_CHANNEL, asset.getChannel());
        values.put(ASSET_CREATED_AT, asset.getCreated_at());
        values.put(ASSET_MD5, asset.getMd5());
        values.put(ASSET_PHOTO_TAKEN_AT, asset.getPhoto_taken_at());
        values.put(ASSET_PUBLISH_ON, asset.getPublish_on());
        values.put(ASSET_SHORT_URL, asset.getShort_url());
        values.put(ASSET_TITLE, asset.getTitle());
        values.put(ASSET_UPDATED_AT, asset.getUpdated_at());
        values.put(ASSET_URL, asset.getUrl());
        values.put(ASSET_UUID, asset.getUuid());
        values.put(ASSET_VENDOR, asset.getVendor());
        try {
            Log.i(TAG,"Asset UUID: "+asset.getTitle()+" : "+asset.getUuid());
            // insert reports a row that is already there by returning -1 rather than throwing.
            retVal = db.insert(TORTEVO_ASSET_TABLE_NAME, null, values) != -1;
        } catch (SQLiteConstraintException e) {
            Log.i(TAG, asset.getUuid() + " already exists!  Skipping it...");
        }
        // True only when a new row was stored; false for a duplicate uuid or any other failed
        // insert.
        return retVal;
    }


    public void deleteAsset(Asset asset) {
        open();
        // The uuid is passed as a bound argument; an unknown uuid deletes nothing and raises no
        // error.
        db.delete(TORTEVO_ASSET_TABLE_NAME, ASSET_UUID + "=?", new String[]{asset.getUuid()});
    }

    public void clear() {
        open();
        // A null where clause deletes every row; the order of the two deletes does not matter
        // because no foreign key links the tables.
        db.delete(TORTEVO_ASSET_TABLE_NAME, null, null);
        db.delete(TORTEVO_CATALOG_TABLE_NAME, null, null);
    }

    public void displayTables(){
        // Output goes only to the Android log: a heading for each table, and the asset part also
        // logs each row's uuid.
        displayCatalogTable();
        displayAssetTable();
    }

    private void displayCatalogTable(){
        Cursor cursor = null;
        try {
            Log.i(TAG, "Displaying Catalog Table");
            open();
            String[] CATALOG_SELECT = {CATALOG_ANDROID_ID,CATALOG_APPLE_ID,CATALOG_STATUS,CATALOG_TITLE, CATALOG_UUID};
            cursor = db.query( TORTEVO_CATALOG_TABLE_NAME,CATALOG_SELECT,null,null,null,null,null);

            String title,apple_id,android_id, status;

            while (cursor.moveToNext()) {
                android_id = cursor.getString(0);
                apple_id = cursor.getString(1);
                status = cursor.getString(2);
                title = cursor.getString(3);
                String uuid = cursor.getString(4);
            }

        }finally{
            // The finally block closes the cursor even when the query or a read throws.
            if ((cursor != null) && (!cursor.isClosed())){
                cursor.close();
            }
        }
    }

    private void displayAssetTable(){

        Cursor cursor = null;

        try {
            Log.i(TAG, "Displaying Asset Table");
            open();
            String[] ASSET_SELECT = {ASSET_CATALOG_UUID, ASSET_CHANNEL, ASSET_CREATED_AT, ASSET_MD5,ASSET_PHOTO_TAKEN_AT,
                    ASSET_PUBLISH_ON,ASSET_SHORT_URL,ASSET_TITLE, ASSET_UPDATED_AT,ASSET_URL, ASSET_UUID,ASSET_VENDOR};

            cursor = db.query(TORTEVO_ASSET_TABLE_NAME,ASSET_SELECT,null,null,null,null,null);


            String cu_uuid,channel,created_at,md5,photo_taken_at,publish_on,short_url,title,
                    updated_at, url, uuid,vendor;

            // Column indexes follow ASSET_SELECT, not the order of the table definition:
            // catalog_uuid is 0, uuid is 10 and vendor is 11.
            while (cursor.moveToNext()) {
                cu_uuid = cursor.getString(0);
                channel = cursor.getString(1);
                created_at = cursor.getString(2);
                md5 = cursor.getString(3);
                photo_taken_at = cursor.getString(4);
                publish_on = cursor.getString(5);
                short_url = cursor.getString(6);
                title = cursor.getString(7);
                updated_at = cursor.getString(8);
                url = cursor.getString(9);
                uuid = cursor.getString(10);
                vendor = cursor.getString(11);
                Log.i(TAG, "uuid:" + uuid);
            }

        }finally{
            if ((cursor != null) && (!cursor.isClosed())){
                cursor.close();
            }
        }
    }

    public List<Catalog> getAllCatalogs() {

        Cursor cursor = null;
        // getReadableDatabase returns the helper's cached connection when one is open, so this is
        // normally the same object as the db field, shadowed here by a local of the same name.
        SQLiteDatabase db = getReadableDatabase();
        List<Catalog> catalogs = new ArrayList<Catalog>();

        try {
            String[] CATALOG_SELECT = {CATALOG_ANDROID_ID,CATALOG_APPLE_ID,CATALOG_STATUS,CATALOG_TITLE, CATALOG_UUID};
            // No ordering is requested, so catalogs come back in whatever order SQLite returns
            // them; an empty table gives an empty list.
            cursor = db.query( TORTEVO_CATALOG_TABLE_NAME,CATALOG_SELECT,null,null,null,null,null);

            while (cursor.moveToNext()) {
                Catalog catalog = new Catalog();
                // Indexes follow CATALOG_SELECT: android_id is 0 and uuid is 4.
                catalog.setAndroid_id(cursor.getString(0));
                catalog.setApple_id(cursor.getString(1));
                catalog.setStatus(cursor.getString(2));
                catalog.setTitle(cursor.getString(3));
                catalog.setUuid(cursor.getString(4));
                catalogs.add(catalog);
            }

        }finally{
            // The cursor is closed in finally, while the database handle is left open for later
            // use.
            if ((cursor != null) && (!cursor.isClosed())){
                cursor.close();
            }
        }

        return catalogs;
    }


    public List<Asset> getAllAssets() {

        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        List<Asset> assets = new ArrayList<Asset>();

        try {
            String[] ASSET_SELECT = {ASSET_CATALOG_UUID, ASSET_CHANNEL, ASSET_CREATED_AT, ASSET_MD5,ASSET_PHOTO_TAKEN_AT,
                    ASSET_PUBLISH_ON,ASSET_SHORT_URL,ASSET_TITLE, ASSET_UPDATED_AT,ASSET_URL, ASSET_UUID,ASSET_VENDOR};

            cursor = db.query(TORTEVO_ASSET_TABLE_NAME,ASSET_SELECT,null,null,null,null,null);

            while (cursor.moveToNext()) {
                Asset asset = new Asset();
                // Indexes follow ASSET_SELECT, and catalog_uuid read back here is the value passed
                // to insertAsset, not one taken from the asset.
                asset.setCatalog_uuid(cursor.getString(0));
                asset.setChannel(cursor.getString(1));
                asset.setCreated_at(cursor.getString(2));
                asset.setMd5(cursor.getString(3));
                asset.setPhoto_taken_at(cursor.getString(4));
                asset.setPublish_on(cursor.getString(5));
                asset.setShort_url(cursor.getString(6));
                asset.setTitle(cursor.getString(7));
                asset.setUpdated_at(cursor.getString(8));
                asset.setUrl(cursor.getString(9));
                asset.setUuid(cursor.getString(10));
                asset.setVendor(cursor.getString(11));
                assets.add(asset);
            }

        }finally{
            if ((cursor != null) && (!cursor.isClosed())){
                cursor.close();
            }
        }
        return assets;
    }

    public void resetUploadStatusTable() {
        open();
        // onCreate runs only when the database file is new, so the tables are made again here.
        db.execSQL(TORTEVO_CATALOG_TABLE_DROP);
        db.execSQL(TORTEVO_ASSET_TABLE_DROP);
        // All stored catalogs and assets are lost; onCreate then runs on the empty schema and
        // recreates both tables and their indexes.
        onCreate(db);
    }

    public void addCatalog(Catalog catalog) {
        // The catalog joins the shared AppState collection before the insert, so it stays there
        // even when the insert stores nothing because the uuid already exists.
        AppState.usedCatalogs.add(catalog);
        insertCatalog(catalog);
    }

    @Override
    protected void finalize() throws Throwable {
        if(db != null){
            db.close();
            // Nulling the field after closing makes a second finalize call skip the close.
            db = null;
        }
        super.finalize();
    }

}
