/*
 * Builds the start screen the way the app launches it and saves it as a PNG under target, for
 * looking at rather than for checking; the only assertion is that the image was written. NATIVE
 * graphics mode makes Robolectric draw real pixels into the bitmap.
 */
package com.zenvatec.lockapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenvatec.lockapp.ui.StartActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app the way its host does (StartActivity, talking to the web-service
 * stand-in) and writes the screen it shows to target/start-screen.png. Run it with
 * "mvn test -Dtest=StartApp".
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so the capture shows the screen
        // after that work and not before it.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
