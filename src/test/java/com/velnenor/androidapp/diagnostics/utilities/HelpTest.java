/*
 * Opens Help from the start page's options menu and checks where it leads. With no app resolving
 * the help topic URI, it leads to DetailViewActivity showing the in-app help page. With such an
 * app, the intent started carries that URI. helpFromStartPage builds MainActivity, clicks the Help
 * menu item and returns the next activity the application started.
 */
package com.velnenor.androidapp.diagnostics.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.MainActivity;
import com.velnenor.androidapp.diagnostics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help from the options menu of the start page. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent helpFromStartPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.options_help);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutAHelpAppTheStartPageHelpOpensInTheApp() {
        Intent intent = helpFromStartPage();

        assertEquals(DetailViewActivity.class.getName(), intent.getComponent().getClassName());
        // viewToDisplay selects the page DetailViewActivity shows, and menu_help is the help page.
        assertEquals(R.id.menu_help, intent.getIntExtra("viewToDisplay", 0));
        DetailViewActivity help = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
        assertEquals("Help", help.getTitle().toString());
        // The help page is the first child of the startupList fragment's root view, and its first
        // child is the general help header.
        ViewGroup page = (ViewGroup) ((ViewGroup) help.getSupportFragmentManager()
                .findFragmentById(R.id.startupList).getView()).getChildAt(0);
        assertEquals(app.getString(R.string.help_general_header),
                ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void aHelpAppGetsTheStartPageTopic() {
        Uri topic = Uri.parse("help://com.velnenor.helpapp/support?category=diagnostics&topic=startPage");
        ResolveInfo helpApp = new ResolveInfo();
        helpApp.activityInfo = new ActivityInfo();
        helpApp.activityInfo.packageName = "com.velnenor.helpapp";
        helpApp.activityInfo.name = "com.velnenor.helpapp.SupportActivity";
        // Registering an activity for the exact topic URI makes the start page send that URI on
        // instead of opening its own help.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setData(topic), helpApp);

        Intent intent = helpFromStartPage();

        assertEquals(topic, intent.getData());
    }
}
