/*
 * Finds which package to read string resources from and fetches a string resource by name,
 * returning null instead of throwing when the resource is absent.
 */
package analytics;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R;

public abstract class ResourceUtils {
    public static String getResourcePackageNameFor(Context context) {
        try {
            // Takes the package that owns a library string resource; if that resource is absent,
            // the app's own package is used.
            return context.getResources().getResourcePackageName(R.string.common_google_play_services_unknown_issue);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }

    public static final String getStringByName(String resourceName, Resources resources, String packageName) {
        int identifier = resources.getIdentifier(resourceName, "string", packageName);
        String result = null;
        // A value of 0 from getIdentifier means there is no such string resource.
        if (identifier == 0) {
            return null;
        }
        try {
            result = resources.getString(identifier);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        return result;
    }
}
