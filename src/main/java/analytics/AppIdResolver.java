/*
 * Resolves strings by key from parallel arrays and reads the "google_app_id" string resource,
 * using ResourceUtils both to pick the package and to read the string.
 */
package analytics;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

public abstract class AppIdResolver {
    public static String lookupMapping(String value, String[] keys, String[] values) {
        Preconditions.checkNotNull(keys);
        Preconditions.checkNotNull(values);
        // Searches only indexes present in both arrays. The first match wins, a null value matches
        // a null key, and null comes back when nothing matches.
        int length = Math.min(keys.length, values.length);
        for (int i = 0; i < length; i++) {
            String key = keys[i];
            if (value == null ? key == null : value.equals(key)) {
                return values[i];
            }
        }
        return null;
    }

    public static String getGoogleAppId(Context context, String gmp_app_id, String googleAppIdPackageName) {
        Preconditions.checkNotNull(context);
        Resources res = context.getResources();
        // An empty or null package name falls back to the package that ResourceUtils resolves for
        // this context.
        if (TextUtils.isEmpty(googleAppIdPackageName)) googleAppIdPackageName = ResourceUtils.getResourcePackageNameFor(context);
        return ResourceUtils.getStringByName("google_app_id", res, googleAppIdPackageName);
    }
}
