/*
 * Exposes the transit database to other components through a read-only content provider. query
 * turns the path of a content URI into one of ten table names and runs a plain table query on it.
 * insert, update, delete and getType change nothing and return 0 or null. The database is opened
 * on the first query and kept in a field for all later queries on the same instance.
 */
package ca.zenvitix.mobile.android.data;

import R.TransitDatabaseHelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class Provider extends ContentProvider {
	
	private TransitDatabaseHelper dbHelper;
	/**
	 * Stays null until the first query opens it; every later query reuses it.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * Each path under the provider authority gets a code from 1 to 10, and query's switch turns
	 * that code back into a table name. A new table therefore needs both an addURI line and a
	 * matching case.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);	
	static {
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"routes", 1);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"calendarmap", 2);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"stops", 3);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"interchanges", 4);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"interchange_stops", 5);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"calendar", 6);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"calendar_dates", 7);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"routestops", 8);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"headsignstops", 9);
		URI_MATCHER.addURI("ca.zenvitix.mobile.android.data.provider", 
				"headsigns", 10);
	}
    
    @Override
    public boolean onCreate() {
        // Only the helper is fetched here, and the database is not opened yet, so creating the
        // provider stays cheap.
        dbHelper = TransitDatabaseHelper.getInstance(getContext());
        return true;
    }
    
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The readable database is opened once, on demand, and the result is cached in the field.
		if (database == null)
			database = dbHelper.getReadableDatabase();
		
		String tableName;
		
		switch (URI_MATCHER.match(uri)) {
		case 1:
			tableName = "routes";
			break;
		case 2:
			tableName = "calendarmap";
			break;
		case 3:
			tableName = "stops";
			break;
		case 4:
			tableName = "interchanges";
			break;
		case 5:
			tableName = "interchange_stops";
			break;
		case 6:
			tableName = "calendar";
			break;
		case 7:
			tableName = "calendar_dates";
			break;
		case 8:
			tableName = "routestops";
			break;
		case 9:
			tableName = "headsignstops";
			break;
		case 10:
			tableName = "headsigns";
			break;
		// An unregistered path yields a null cursor rather than an exception, so callers must
		// check for null.
		default:
			return null;
		}
		
		// Projection, selection, arguments and sort order pass straight to SQLite, with no
		// grouping or having clause.
		return database.query(tableName, projection, 
				selection, selectionArgs, null, null, sortOrder);
	}

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
