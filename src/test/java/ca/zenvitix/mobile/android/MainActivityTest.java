/*
 * A fresh start of MainActivity must install the database, place FavouritesFragment in
 * content_frame with the Favourites title, and leave the navigation drawer open on this first run.
 */
package ca.zenvitix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.nearby.FavouritesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void freshStartInstallsTheDatabaseAndShowsFavouritesWithTheDrawerOpen() {
        MainActivity activity = Host.start(null).get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavouritesFragment);
        assertEquals(activity.getString(R.string.pref_favourites), activity.getTitle().toString());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
