/*
 * Reads the version code for the app's own package from the package manager. The only checked
 * failure, a missing package, is rethrown as an unchecked IllegalStateException.
 */
package R;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version code, which is also the version of the installed transit database.
 */
public abstract class AppVersion {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
