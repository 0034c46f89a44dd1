/*
 * Holds the public content URIs for the provider authority. Only the headsigns and routes paths
 * get constants here, and each one is built by appending its table path to the authority URI.
 */
package ca.zenvitix.mobile.android.data;

import android.net.Uri;

public abstract class TransitContract {
    
    public static final Uri AUTHORITY_URI = 
            Uri.parse("content://ca.zenvitix.mobile.android.data.provider");

    public static abstract class HeadsignsTable {
        public static final Uri CONTENT_URI = 
                Uri.withAppendedPath(AUTHORITY_URI, "headsigns");
    }
    
    public static abstract class RoutesTable {
        public static final Uri CONTENT_URI = 
                Uri.withAppendedPath(AUTHORITY_URI, "routes");
    }
}
