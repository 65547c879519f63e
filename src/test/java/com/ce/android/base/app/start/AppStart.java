/*
 * Launches the app the way the launcher would and reports what appears on screen. It builds the
 * starter activity with the package's own launch intent, prints the text of every shown TextView
 * depth-first, and renders the decor view into a PNG. It runs under native graphics mode so that
 * draw produces real pixels.
 */
package com.ce.android.base.app.start;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start (not a test): starts the backend stand-in, lets Robolectric start the app as Android
 * does (the manifest's Application class, then its launcher activity), prints the texts of the
 * visible views and writes the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class AppStart {

    /**
     * Starts the backend before anything launches, so the app reads its URL at startup.
     */
    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    @Test
    public void start() throws IOException {
        // Asks the package manager for the package's launch intent, so the activity receives the
        // same action and categories a real launch carries.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and the first layout; the idle
        // that follows delivers the service bindings and jobs that startup queued.
        Activity activity = Robolectric.buildActivity(StarterActivity.class, launcher).setup().get();
        Host.idle();

        // The decor view is the window's root, so both the printout and the image cover the whole
        // screen, status areas included.
        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getSimpleName() + " against "
                + SDKContext.getContextInstance().getBaseUrl());
        print(screen);

        // The bitmap takes the decor view's laid-out size; a view that was never laid out has zero
        // width, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a missing "target" folder makes the
        // stream fail with an IOException.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Only TextViews with non-empty text are printed, which covers buttons and edit fields as
        // subclasses, indented under the header line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
