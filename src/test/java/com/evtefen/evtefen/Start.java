/*
 * Runs the launcher activity the way a device would, presses optional keys, then prints the
 * visible texts and any open dialog and saves a picture of the window, giving a look at the app
 * without an emulator. The activity comes from the manifest and the keys from the "keys" system
 * property, so no activity is named in code.
 */
package com.evtefen.evtefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.evtefen.smartedittext.SmartEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity is created, started,
 * resumed and shown. The keys in the property "keys" (texts or ids, separated by spaces) are
 * pressed, then OK. The texts on the screen are printed and the window is written to
 * target/screen.png.
 *   mvn -q test -Dtest=Start -Dkeys="1 + 2 * 3"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The package manager resolves MAIN/LAUNCHER from the manifest; its activity name serves
        // both the intent and the class to load.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        // The cast is unchecked because Class.forName returns Class<?>; the name comes from a
        // resolved activity entry.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Ui.startUntouched(activityClass, launch);

        // With the property unset or blank no key is pressed, so the first-start screen is shown
        // as it is.
        String keys = System.getProperty("keys", "").trim();
        if (!keys.isEmpty()) {
            // the user's first touch, which ends the tap hint of a first start
            Ui.tap(activity, activity.findViewById(R.id.toolbar), 50);
            // Splitting on runs of whitespace lets keys be separated by several spaces.
            Ui.press(activity, keys.split("\\s+"));
            Ui.press(activity, "ButtonOK");
        }

        System.out.println("== " + activityClass.getSimpleName());
        for (View view : Ui.all(activity.getWindow().getDecorView())) {
            // Views that are hidden or have no visible area on screen are skipped.
            if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
                continue;
            }
            // SmartEditText is checked first and marked [input]; other TextViews print only when
            // they hold text.
            if (view instanceof SmartEditText) {
                System.out.println("[input] " + ((SmartEditText) view).getText());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
        }
        // Only the most recent dialog is checked, and only while it still shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + org.robolectric.Shadows.shadowOf(dialog).getTitle()
                    + ": " + org.robolectric.Shadows.shadowOf(dialog).getMessage());
        }

        View window = activity.getWindow().getDecorView();
        // Native graphics mode makes the bitmap hold real pixels; its size is the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // The PNG is written at full quality to a path relative to the working directory.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png.getAbsolutePath());
    }
}
