/*
 * A manual run that starts MainActivity through Host, with an optional link from the link system
 * property, and collects the dialogs met on the way. It prints each dialog and the window's
 * visible text, then draws the decor view into a bitmap and writes it as a PNG. The drawing relies
 * on the NATIVE graphics mode set on the class. The view must already have a size, since the
 * bitmap takes its width and height.
 */
package ca.zenvitix.mobile.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host and shows its screen: not part of the test suite (see README).
 * mvn test -Dtest=AppStart [-Dlink=http://links.example/nearby]
 * Prints the dialogs met on the way and the visible text of the screen, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // An empty default passes no link.
        String link = System.getProperty("link", "");
        List<String> dialogs = new ArrayList<>();
        ActivityController<MainActivity> controller = Host.start(link, dialogs);
        for (String text : dialogs) System.out.println("[dialog] " + text);
        View root = controller.get().getWindow().getDecorView();
        System.out.println("[screen] " + String.join("\n[screen] ", Host.visibleText(root)));
        // A view with zero width or height would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist. try-with-resources closes the stream even if
        // compression throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[png] target/screen.png");
    }
}
