/*
 * Thin static wrappers that fetch a color state list through ContextCompat and a drawable through
 * AppCompat's shared ResourceManagerInternal instance, each from a Context and a resource id.
 */
package ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Resource helpers for color state lists and drawables.
 */
public abstract class ThemeResources {
    public static ColorStateList getColorStateList(Context ctx, int id) {
        return ContextCompat.getColorStateList(ctx, id);
    }

    public static Drawable getDrawable(Context ctx, int id) {
        return ResourceManagerInternal.get()
                .getDrawable(ctx, id);
    }

}
