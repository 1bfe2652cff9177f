package com.lorrilor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.zaldarel.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not part of the plain test run): launches the app's launcher activity in MyApp
 * with the stand-ins running, lets the splash run, then writes target/screen.png of the screen
 * it reached and prints that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Rule
    public final TestPhone phone = new TestPhone();

    @Test
    public void start() throws Exception {
        // The splash moves on by itself; up to 20 s is allowed for the next screen to start.
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity screen = TestPhone.next(splash, 20000);
        TestPhone.waitFor(() -> true, 0);
        View root = screen.getWindow().getDecorView();
        // Math.max(1, ...) is needed because Bitmap.createBitmap rejects a width or height of 0,
        // which an unmeasured view reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : TestPhone.texts(root))
            System.out.println("  " + text);
    }
}
