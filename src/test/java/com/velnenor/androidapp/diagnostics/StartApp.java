/*
 * Everything runs inside one Robolectric test method. Local report and update servers are started
 * first. The phone's software version and revision come from overridden system properties, and the
 * update server is told of a different revision for this model. After that the app's update URL,
 * credential manager and device id are set, and the launcher activity is opened. Each screen that
 * finishes after starting another is replaced by the next one, and the last screen's visible text
 * tree is printed and drawn into a PNG. The finally block clears the URL property and stops both
 * servers even when a launch throws.
 */
package com.velnenor.androidapp.diagnostics;

import static com.velnenor.androidapp.diagnostics.TestHost.finishUploads;
import static com.velnenor.androidapp.diagnostics.TestHost.registerCredentialManager;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.uep.UEPConstants;

import host.ReportServer;
import host.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not a test): runs the app as a phone would, with Robolectric as the phone.
 * The host's part: the report and update servers on 127.0.0.1, the credential manager, an IMEI
 * and a software version. Then it launches the manifest's launcher activity, lets the screen
 * settle, prints what it shows and writes a PNG of it to the build folder.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The same string is given to the report server and registered with the credential manager, so
     * the key the app holds matches the one the server is started with.
     */
    private static final String API_KEY = "host-api-key";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportServer reportServer = ReportServer.start(API_KEY);
        UpdateServer updateServer = UpdateServer.start();
        try {
            ShadowSystemProperties.override("ro.semc.version.sw", "1299-1234");
            ShadowSystemProperties.override("ro.semc.version.sw_revision", "R1A");
            // The update server's latest entry for this model keeps version 1299-1234 but has
            // revision R2A, which differs from the R1A the phone reports.
            updateServer.setLatest(Build.MODEL, "1299-1234", "R2A", "1.2.A.0.5");
            System.setProperty(UEPConstants.URL_PROPERTY, updateServer.getUrl());
            registerCredentialManager(app, API_KEY);
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

            // Built from the manifest's launcher activity. If no launcher exists it is null, and
            // open then fails with a NullPointerException.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = open(launch);
            // An activity that hands over to another (and finishes) is followed to that one.
            Intent next;
            // isFinishing is tested first, so the started-intent queue is only read for a screen
            // that is going away. getNextStartedActivity removes the intent it returns. A screen
            // that starts another but does not finish stays as the final one.
            while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
                screen = open(next);
            }
            show(screen);
        } finally {
            System.clearProperty(UEPConstants.URL_PROPERTY);
            updateServer.stop();
            reportServer.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component. asSubclass throws ClassCastException if the
        // class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the intent gives the new activity the extras the previous screen put in it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twice: the background tasks that finish may start more.
        finishUploads();
        finishUploads();
        return activity;
    }

    private static void show(Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        // This is the latest dialog of the whole run and may belong to an earlier screen, so it is
        // used only while isShowing is true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
        print(window, "  ");
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }

        // The bitmap matches the decor view's laid-out size. For the 360 by 640 dp screen at
        // xhdpi, that is 720 by 1280 pixels. A zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogWindow = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen. For example, a 600-pixel-wide dialog on a
            // 720-pixel screen is shifted right by (720 - 600) / 2 = 60.
            canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f,
                    (window.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
        }
        // The folder comes from the build.dir system property, and falls back to target under the
        // working directory.
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    /** Prints the texts, buttons and list rows on screen (not those of pages beside it). */
    private static void print(View view, String indent) {
        // Skips hidden views and views wholly outside the screen, such as pager pages beside the
        // current one. Skipping a group skips all of its children as well.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // CompoundButton is tested before Button because a checkbox is also a Button and would
            // otherwise print as a plain button.
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            } else if (view instanceof Button) {
                text = "[" + text + "]";
            }
            System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each row of a list or other AdapterView gets a dash and two more spaces; nested
            // lists indent again.
            String inner = view instanceof AdapterView ? indent + "  - " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), inner);
            }
        }
    }
}
