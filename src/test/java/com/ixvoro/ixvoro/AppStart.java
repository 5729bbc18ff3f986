/*
 * Launches the app against the backend from AppTestBase and waits for the entry screen's content
 * to fill. It then idles another second, prints every shown text through screenText, and draws the
 * decor view into a bitmap saved as a PNG. Native graphics mode makes the canvas draw real pixels.
 */
package com.ixvoro.ixvoro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start, not a test: starts the backend stand-in, launches the app, lets the splash pass,
 * prints the screen it reaches and writes a PNG of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        final AuthenticationActivity activity = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.content) != null && ((android.view.ViewGroup) activity.findViewById(R.id.content)).getChildCount() > 0;
            }
        });
        // launch has already idled past the splash. The extra second lets posted UI work finish
        // before capture.
        idleFor(1000);
        System.out.println("===== IxvoRo: the screen it reaches =====");
        System.out.print(screenText(activity));
        System.out.println("=========================================");

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The quality of 100 does not matter for
        // PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
