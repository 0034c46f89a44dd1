/*
 * Stand-in for the play-services-basement resource id the recovered analytics pieces read (not
 * served). This is a stand-in: any resource of the app's package serves, since it is only used to
 * learn the resource package name.
 */
package resources;

import ca.zenvitix.mobile.android.R;

public final class ResourceIds {
    private ResourceIds() {}

    public static final int appIdResource = R.string.app_name;
}
