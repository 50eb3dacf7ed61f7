package calsatra.calls;

import static calsatra.calls.AppTestSupport.launch;
import static calsatra.calls.AppTestSupport.open;
import static calsatra.calls.AppTestSupport.startBackend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calsatra.calls.ui.launcher.LauncherActivity;

/**
 * The start command (not part of the test run; see README): starts the backend stand-in, points
 * the app at it, launches LauncherActivity as the system would, prints the screen it leads to and
 * writes its screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        startBackend();
        AppTestSupport.prefs().setAPIDomain("");
        Activity screen = open(launch());
        System.out.println("The app shows " + screen.getClass().getName());

        View view = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height; if either were 0,
        // createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output;
            // try-with-resources closes the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Backend stand-in on 127.0.0.1:" + AppTestSupport.backend.port());
        // This class has no @After method, so the backend and app state are stopped here, at the
        // end of the method.
        AppTestSupport.stopAll();
    }
}
