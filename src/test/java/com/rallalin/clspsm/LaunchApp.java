/*
 * Only one test method runs here. It turns the package manager's launch intent into a concrete
 * Activity class and builds that activity with the same intent. It then passes the activity's
 * decor view first to a recursive text printer and then to a canvas. Native graphics mode makes
 * the drawing produce real pixels. Nothing is asserted beyond the launch intent existing, and no
 * server reset or singleton teardown runs, because the class does not extend AppTestBase.
 */
package com.rallalin.clspsm;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.LoyaltyServer;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches the
 * manifest's launcher activity under Robolectric, prints the texts of its first screen and saves
 * a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        LoyaltyServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Null here means the manifest declares no launcher activity for this package.
        assertNotNull(launcher);
        // asSubclass throws ClassCastException if the named class is not an Activity, so a wrong
        // manifest entry fails here rather than later.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent makes the activity's getIntent() return it, as on a real
        // launch; setup() runs create, start, post-create, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        System.out.println("First screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The size comes from the layout pass that setup() triggered; a zero width or height would
        // make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the working directory, and the target
        // directory must already exist or FileOutputStream throws.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE skips its whole subtree, so children of hidden containers are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets; a view with no hint prints "[null]"
            // through string concatenation.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
