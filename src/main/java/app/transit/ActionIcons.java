/*
 * Builds small clickable icons, each tinted for the theme flag and wired to open a dialog with a
 * fixed title and message. Each public factory goes the same way: loadDrawable inflates a vector
 * drawable, tintIcon colours it, createIcon wraps it in a padded ImageView, and a
 * DialogClickListener shows an ErrorDialogFragment through the stored FragmentManager. The
 * context, fragment manager and theme flag are set once at construction and shared by every icon
 * this instance makes.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.nearby.ErrorDialogFragment;

public class ActionIcons {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final boolean darkTheme;

    public ActionIcons(Context context, FragmentManager fragmentManager, boolean darkTheme) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.darkTheme = darkTheme;
    }

    /**
     * description is a string resource id, resolved here into the accessibility content
     * description. The padding is in raw pixels: 15 left and right, 10 at the bottom, none on top.
     */
    private ImageView createIcon(Drawable icon, int description) {
        ImageView imageView = new ImageView(context);
        imageView.setPadding(15, 0, 15, 10);
        imageView.setImageDrawable(icon);
        imageView.setContentDescription(context.getString(description));

        imageView.setBackgroundResource(R.drawable.ripple_inverse_borderless);

        return imageView;
    }

    /**
     * A true darkTheme flag tints the icon black, otherwise white; each call loads a fresh
     * drawable, so the tint applies only to this icon.
     */
    private Drawable tintIcon(int resId) {
        Drawable icon = loadDrawable(context, resId);
        DrawableCompat.setTint(icon, darkTheme ? Color.BLACK : Color.WHITE);

        return icon;
    }

    /**
     * Wrapping with DrawableCompat lets DrawableCompat.setTint work on older platform versions.
     * The vector is inflated against the context's theme.
     */
    public static Drawable loadDrawable(Context context, int resId) {
        return DrawableCompat.wrap(VectorDrawableCompat.create(
                context.getResources(), resId, context.getTheme()
        ));
    }

    /**
     * A null infoResId falls back to the default error message, so the dialog always has a body.
     */
    public ImageView infoIcon(Integer infoResId) {
        ImageView infoIcon = createIcon(tintIcon(R.drawable.ic_info_24dp), R.string.action_info);

        infoIcon.setOnClickListener(new DialogClickListener(R.string.info_title,
                infoResId == null ? R.string.default_error_message : infoResId));

        return infoIcon;
    }

    /**
     * The icon and its description follow the state: enabled shows the marked box described as the
     * disable action, disabled shows the blank box described as the enable action. The dialog uses
     * the toggle title and the given message in both states.
     */
    public ImageView toggleIcon(boolean enabled, int message) {
        int icon = enabled ? R.drawable.ic_checkbox_marked_24dp
                : R.drawable.ic_checkbox_blank_outline_24dp;

        int description = enabled ? R.string.action_disable : R.string.action_enable;

        ImageView toggleIcon = createIcon(tintIcon(icon), description);

        toggleIcon.setOnClickListener(new DialogClickListener(R.string.action_toggle, message));

        return toggleIcon;
    }

    public ImageView favoriteIcon(boolean favorite) {
        ImageView favoriteButton = createIcon(tintIcon(R.drawable.ic_favorite_24dp),
                R.string.favorite);

        favoriteButton.setOnClickListener(new DialogClickListener(R.string.favorite_this_route,
                R.string.add_to_favorites));

        return favoriteButton;
    }

    public ImageView helpIcon() {
        ImageView helpIcon = createIcon(tintIcon(R.drawable.ic_help_24dp),
                R.string.action_help);

        helpIcon.setOnClickListener(new DialogClickListener(R.string.action_help,
                R.string.action_help_message));

        return helpIcon;
    }

    /**
     * Each click creates and shows a new dialog with these title and message resources, tagged
     * "dialog" in the outer instance's fragment manager.
     */
    public class DialogClickListener implements View.OnClickListener {
        int titleRes;
        int messageRes;

        public DialogClickListener(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        @Override
        public void onClick(View v) {
            ErrorDialogFragment.newInstance(titleRes, messageRes).show(fragmentManager, "dialog");
        }
    }
}
