/*
 * Writes a typed value into a Bundle under the fixed key "value", and reads fields back with a
 * type check.
 */
package analytics;

import android.os.Bundle;

public abstract class BundleUtils {
    public static void putValue(final Bundle bundle, final Object object) {
        // Double and Long keep their types. Anything else, Integer included, is stored as its
        // toString text, so Integer 5 becomes "5", and a null object throws NullPointerException.
        if (object instanceof Double) {
            bundle.putDouble("value", (Double) object);
        }
        else if (object instanceof Long) {
            bundle.putLong("value", (Long)object);
        }
        else {
            bundle.putString("value", object.toString());
        }
    }

    public static Object getValue(final Bundle bundle, final String key, final Class clazz, final Object defaultValue) {
        final Object value = bundle.get(key);
        // A missing key and a stored null both yield defaultValue.
        if(value == null)
            return defaultValue;
        // isAssignableFrom accepts subclasses, but an Integer requested as Long fails here and
        // throws.
        if (!clazz.isAssignableFrom(value.getClass())) {
            final String format = String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", key, clazz.getCanonicalName(), value.getClass().getCanonicalName());
            throw new IllegalStateException(format);
        }
        return value;
    }

}
