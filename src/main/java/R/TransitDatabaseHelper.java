/*
 * Manages the app's bundled transit SQLite database through a single shared instance. needsCopy
 * compares the database's stored version with the app version code and checks for a "copied"
 * metadata row. copyDatabase replaces the file with the transit.sl3 asset, decompressing it if it
 * starts with the XZ header, and reports progress to an optional listener. It then stamps the
 * version and the "copied" row. onCreate and onUpgrade do nothing; the other methods open a
 * connection through the context and close it each time.
 */
package R;

import xz.XzInputStream;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class TransitDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Built once by getInstance from the application context, so it does not hold on to an
     * activity.
     */
    private static TransitDatabaseHelper instance = null;
    private static String databasePath;
    private ProgressListener progressListener;
    private Context context;

    private static final byte[] xzHeader = new byte[] {
            (byte) 0xFD, '7', 'z', 'X', 'Z', '\0'
    };

    private TransitDatabaseHelper(Context context) {
        super(context, "transit.sqlite", null, AppVersion.getVersionCode(context));
        this.context = context;
        databasePath = context.getDatabasePath("transit.sqlite").getAbsolutePath();
    }

    private InputStream openAssetStream() throws IOException {
        AssetManager mgr = context.getAssets();
        return mgr.open("transit.sl3");
    }

    public static TransitDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            context = context.getApplicationContext();
            instance = new TransitDatabaseHelper(context);
        }

        return instance;
    }

    public String getMetadata(String key) {
        SQLiteDatabase db = this.openDatabase();
        try {
            SQLiteStatement query = db.compileStatement("SELECT value FROM metadata WHERE key=?");
            query.bindString(1, key);
            // Compiling or running the query throws an SQLException when the metadata table or the
            // row is missing; needsCopy relies on this.
            return query.simpleQueryForString();
        } finally {
            db.close();
        }
    }

    public boolean needsCopy() {
        int currentDbVersion = getDbVersion();
        int appVersion = AppVersion.getVersionCode(context);

        new StringBuilder()
                .append("Database versions: Local v").append(currentDbVersion)
                .append(", APK v").append(appVersion);

        // A newly created empty file reports version 0, which differs from any nonzero version
        // code.
        if (currentDbVersion != appVersion) return true;

        try {
            getMetadata("copied");
            return false;
        } catch (SQLException e) {
            return true;
        }
    }

    public boolean putMetadata(String key, String value) {
        ContentValues v = new ContentValues(2);
        v.put("key", key);
        v.put("value", value);
        SQLiteDatabase db = this.openDatabase();
        long id = db.insert("metadata", null, v);
        db.close();
        // insert returns -1 on error, so true means a row was written.
        return id > -1;
    }

    public void copyDatabase() throws IOException {
        File db = new File(databasePath);
        // An existing file is deleted first; otherwise the parent directory is created so
        // FileOutputStream can open the path.
        if (!db.exists()) {
            File dbDir = db.getParentFile();
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
        } else {
            db.delete();
        }

        // The asset may be XZ-compressed; detect it by its magic bytes.
        InputStream cis = this.openAssetStream();
        byte[] buffer = new byte[TransitDatabaseHelper.xzHeader.length];

        cis.mark(TransitDatabaseHelper.xzHeader.length);
        cis.read(buffer);
        cis.close();

        // The asset is reopened because the sniffing read consumed and closed the first stream.
        cis = this.openAssetStream();
        if (Arrays.equals(buffer, TransitDatabaseHelper.xzHeader)) {
            System.gc();
            cis = new XzInputStream(cis, -1, false);
        }

        long then = System.currentTimeMillis();
        OutputStream dos = null;
        try {
            dos = new FileOutputStream(databasePath);
            buffer = new byte[8 * 1024];
            int numread = cis.read(buffer);
            int totalRead = 0;
            int numMegs = 0;

            int megs;
            while (numread != -1) {
                totalRead += numread;
                // Progress fires once for each whole megabyte crossed. For example, totalRead
                // 2,100,000 gives megs 2. The value passed on is the bytes copied.
                megs = totalRead / (1024 * 1024);

                if (progressListener != null && megs > numMegs) {
                    progressListener.onProgress(totalRead);
                    numMegs = megs;
                }

                dos.write(buffer, 0, numread);
                numread = cis.read(buffer);
            }
        } finally {
            cis.close();
            if (dos != null) dos.close();
        }
        System.gc();
        new StringBuilder().append("Copy completed in ").append(System.currentTimeMillis() - then);

        // The version and the "copied" row are written only after the whole file is copied, so
        // needsCopy still returns true if copying stops part way.
        SQLiteDatabase database = this.openDatabase();
        database.setVersion(AppVersion.getVersionCode(context));
        database.close();
        this.putMetadata("copied", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public SQLiteDatabase openDatabase() {
        // Opens the transit.sqlite file by name in private mode, creating it if absent; callers
        // must close the returned database.
        return context.openOrCreateDatabase("transit.sqlite", Context.MODE_PRIVATE, null);
    }

    public void onCreate(SQLiteDatabase db) {}

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Reads the SQLite user_version, the value that copyDatabase sets with setVersion.
     */
    public int getDbVersion() {
        SQLiteDatabase db = this.openDatabase();
        int version = db.getVersion();
        db.close();
        return version;
    }

    public interface ProgressListener {
        /**
         * This receives the number of bytes copied so far.
         */
        void onProgress(int bytesCopied);
    }
}
