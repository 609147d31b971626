/*
 * Owns the measurement service's SQLite file and its four tables. App rows are keyed by app_id and
 * written through updateApp, which first tries an update and inserts only when no row matched.
 * This lets metadata, the instance id and DMA consent fill their columns separately. Events and
 * trigger URIs are only inserted here, and conditional properties keep one row per app and name.
 */
package app.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The measurement service's SQLite store: one row per app, the logged events, conditional
 * properties and trigger URIs.
 */
public final class Database extends ScopedComponentBase {
    final SQLiteOpenHelper helper;

    public Database(Uploader parent) {
        super(parent);
        // onCreate runs only when the file does not exist yet. With version 1 and an empty
        // onUpgrade, the schema is created once and never changed.
        helper = new SQLiteOpenHelper(getContext(), "measurement_service.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE apps (app_id TEXT PRIMARY KEY, package_name TEXT, version_code INTEGER, app_instance_id TEXT, "
                        + "default_params TEXT, dma_consent TEXT, screen_time INTEGER, screen_name TEXT, screen_origin TEXT)");
                db.execSQL("CREATE TABLE events (app_id TEXT, origin TEXT, name TEXT, params TEXT, timestamp INTEGER)");
                db.execSQL("CREATE TABLE conditional_properties (app_id TEXT, name TEXT, value TEXT, PRIMARY KEY (app_id, name))");
                db.execSQL("CREATE TABLE trigger_uris (app_id TEXT, uri TEXT, timestamp INTEGER, source INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public boolean performInitialize() {
        return false;
    }

    public final void onStartup() {
        // Opening the writable database here makes SQLiteOpenHelper create the file and run
        // onCreate during startup instead of on the first read or write.
        helper.getWritableDatabase();
    }

    private void updateApp(String appId, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The key is added to the values so that an insert gets its primary key; on update it
        // rewrites the same value.
        values.put("app_id", appId);
        // update returns the number of rows changed; 0 means this app has no row yet. Columns
        // missing from values keep their old value on update and are null on insert.
        if (db.update("apps", values, "app_id = ?", new String[] {appId}) == 0) {
            db.insert("apps", null, values);
        }
    }

    public final void saveApp(AppMetadata app, Bundle defaultParams) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.packageName);
        values.put("version_code", app.versionCode);
        // A null bundle stores a null default_params.
        values.put("default_params", BundlePreference.toJson(defaultParams));
        updateApp(app.appId, values);
    }

    /**
     * The app as the service knows it, or null before its metadata came.
     */
    public final AppMetadata getApp(String appId) {
        // Filtering on package_name skips rows that getAppInstanceId or setDmaConsent created
        // before saveApp ran.
        try (Cursor cursor = helper.getReadableDatabase().query("apps", new String[] {"package_name", "version_code", "app_instance_id"},
                "app_id = ? AND package_name IS NOT NULL", new String[] {appId}, null, null, null)) {
            // app_instance_id is null here until getAppInstanceId has run for the app.
            return cursor.moveToFirst() ? new AppMetadata(appId, cursor.getString(0), cursor.getLong(1), cursor.getString(2)) : null;
        }
    }

    /**
     * The app instance id is made once per app and kept.
     */
    public final String getAppInstanceId(String appId) {
        try (Cursor cursor = helper.getReadableDatabase().query("apps", new String[] {"app_instance_id"}, "app_id = ?",
                new String[] {appId}, null, null, null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        // A random UUID has 36 characters; removing its four hyphens leaves 32 hex characters.
        String appInstanceId = UUID.randomUUID().toString().replace("-", "");
        ContentValues values = new ContentValues();
        values.put("app_instance_id", appInstanceId);
        // When no row exists, this creates one holding only app_id and the id, and getApp ignores
        // that row until saveApp adds the package name.
        updateApp(appId, values);
        return appInstanceId;
    }

    public final void setDmaConsent(String appId, String serialized) {
        ContentValues values = new ContentValues();
        values.put("dma_consent", serialized);
        updateApp(appId, values);
    }

    public final void setCurrentScreen(String packageName, long timestamp, String name, String origin) {
        ContentValues values = new ContentValues();
        values.put("screen_time", timestamp);
        values.put("screen_name", name);
        values.put("screen_origin", origin);
        // Matches on package name, not app id, so every row with that package is updated. With no
        // matching row, nothing is written, since this path has no insert.
        helper.getWritableDatabase().update("apps", values, "package_name = ?", new String[] {packageName});
    }

    public final void insertEvent(String appId, String origin, String name, Bundle params) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("origin", origin);
        values.put("name", name);
        values.put("params", BundlePreference.toJson(params));
        // Wall-clock milliseconds at insert time, not a time supplied by the caller.
        values.put("timestamp", System.currentTimeMillis());
        helper.getWritableDatabase().insert("events", null, values);
    }

    public final void setConditionalProperty(String appId, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", name);
        values.put("value", value);
        // CONFLICT_REPLACE on the (app_id, name) primary key means setting a name twice leaves one
        // row holding the latest value.
        helper.getWritableDatabase().insertWithOnConflict("conditional_properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final void removeConditionalProperty(String appId, String name) {
        // Removing a property that is not stored deletes nothing and does not fail.
        helper.getWritableDatabase().delete("conditional_properties", "app_id = ? AND name = ?", new String[] {appId, name});
    }

    /**
     * The app's stored trigger URIs; an app without an id has none.
     */
    public final List<TriggerUri> getTriggerUris(String appId) {
        List<TriggerUri> triggers = new ArrayList<>();
        if (appId == null) {
            return triggers;
        }
        try (Cursor cursor = helper.getReadableDatabase().query("trigger_uris", new String[] {"uri", "timestamp", "source"}, "app_id = ?",
                new String[] {appId}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Cursor indexes 0, 1 and 2 follow the column order uri, timestamp, source given
                // in the query.
                triggers.add(new TriggerUri(cursor.getString(0), cursor.getLong(1), cursor.getInt(2)));
            }
        }
        return triggers;
    }
}
