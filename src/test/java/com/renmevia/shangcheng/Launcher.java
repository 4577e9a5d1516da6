/*
 * Runs the app once as a phone would and reports what it shows. main makes sure the stub server is
 * up, runs the nested Phone test through JUnitCore, prints any failure traces and exits with 0 or
 * 1. Phone.start grants the phone permission and an IMEI, builds MainActivity from the launcher
 * Intent, and waits for the loading pane to go plus three more seconds. It then prints every
 * visible non-empty text on the screen and in any showing dialog, and tries to save the screen as
 * a PNG.
 */
package com.renmevia.shangcheng;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, doing only the phone's part: the launcher intent, the
 * READ_PHONE_STATE grant and an IMEI. Prints the texts on screen and writes target/screen.png.
 * Run: mvn -q -B test-compile exec:exec (it starts stubs/ShopServer.java when none is running).
 */
public class Launcher {

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            View loading = activity.findViewById(R.id.loading_pane);
            ShopStub.await(() -> loading.getVisibility() == View.GONE);
            long settled = System.currentTimeMillis() + 3000; // the pages and images load meanwhile
            ShopStub.await(() -> System.currentTimeMillis() > settled);
            View screen = activity.getWindow().getDecorView();
            System.out.println("== screen of " + activity.getClass().getSimpleName());
            printTexts(screen);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("== dialog");
                printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
            try {
                // The bitmap takes the decor view's laid-out size. A zero width or height makes
                // createBitmap throw, which the catch below reports.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== wrote target/screen.png");
            } catch (RuntimeException | LinkageError e) {
                System.out.println("== no picture of the screen here: " + e);
            }
        }

        static void printTexts(View view) {
            // Skipping an invisible or gone view also skips its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ShopStub.ensureRunning();
        // Going through JUnitCore lets Robolectric's runner set up the Android environment that
        // the test needs.
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon main thread running, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
