/*
 * Lazily opens a readable database from TransitDatabaseHelper and caches it, opening a new handle
 * when the cached one was closed elsewhere.
 */
package app.transit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import R.TransitDatabaseHelper;

public class DatabaseHolder {
    private SQLiteDatabase database;
    private TransitDatabaseHelper dbHelper;
    private Context context;

    public DatabaseHolder(Context context) {
        this.context = context;
    }

    /**
     * Only drops references and clears the context; getDatabase must not be called after this,
     * because the helper would be fetched with a null context.
     */
    public void close() {
        if (database != null)
            database = null;

        if (dbHelper != null)
            dbHelper = null;

        context = null;
    }

    /**
     * Returns the cached handle while it is open; otherwise the helper, fetched on first need,
     * supplies a new readable database.
     */
    public SQLiteDatabase getDatabase() {
        if (database != null && ! database.isOpen())
            database = null;  //  Database was closed elsewhere

        if (database == null) {
            if (dbHelper == null)
                dbHelper = TransitDatabaseHelper.getInstance(context);

            database = dbHelper.getReadableDatabase();
        }

        return database;
    }
}
