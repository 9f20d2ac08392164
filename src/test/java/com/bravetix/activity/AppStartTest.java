/*
 * One end-to-end Robolectric test of the first launch, run with native graphics so that real
 * pixels can be drawn and saved. It finds the launcher through the package manager instead of
 * naming an activity. It then moves the paused main looper forward by fixed amounts to check the
 * timing. Agreeing dismisses the protocol dialog and stores is_confirm_policy. Nothing starts
 * within the first second, and MainActivity starts by 2.1 s while the splash finishes. png saves a
 * picture of the current window after each step.
 */
package com.bravetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravetix.MainActivity;
import com.bravetix.R;
import com.bravetix.view.UserProtocolDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.local.SharedPrefs;

/**
 * The app's first start as a user goes: the manifest's launcher activity, the protocol dialog, agree,
 * the splash (no ad), the main screen. A PNG of each screen goes to target/screens/ (README start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstStartGoesThroughProtocolAndSplashToMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null intent means the manifest declares no launcher activity, which the next assert
        // reports.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserProtocolDialog);
        assertTrue(dialog.isShowing());
        png("1-protocol-dialog.png", splash.getWindow().getDecorView(), dialog.getWindow().getDecorView());

        dialog.findViewById(R.id.btn_protocol_agree).performClick();
        assertTrue(SharedPrefs.getBoolean("is_confirm_policy", false));
        assertTrue(!dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        png("2-splash.png", splash.getWindow().getDecorView(), null);
        // no ad: the splash stays at least 2 s
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 1000 + 1100 = 2100 ms have passed since agreeing, just over the 2 s minimum, so the
        // main-screen intent must be queued by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so any extras the splash set reach
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_main_name), ((TextView) main.findViewById(R.id.tv_right)).getText().toString());
        png("3-main.png", main.getWindow().getDecorView(), null);
    }

    // Draws the screen, and a dialog centred over it when given
    private static void png(String name, View screen, View dialog) throws IOException {
        // createBitmap throws when width or height is 0, as it is for a view that has not been
        // laid out, so png may only run after setup and idle.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Alpha 0x80 of 0xFF is about half opacity, so the screen shows dimmed under the
            // dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centring example: a 1080×1920 screen and an 800×600 dialog give an offset of (140,
            // 660).
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; an existing directory is fine, and a failure to
        // create it shows up as an exception from FileOutputStream.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
