/*
 * Robolectric tests that open DetailViewActivity with a viewToDisplay extra naming a menu item and
 * check the about, licence and help pages it shows. Each test builds its own activity, and
 * fragment changes are flushed with executePendingTransactions before views are read. Extra intent
 * values such as helpTopic, hasIMEI and hasIDD choose which help page is shown and which of its
 * sections are visible.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    /**
     * setup runs the activity through create, start and resume, so its first fragment is already
     * on screen.
     */
    private static DetailViewActivity open(Intent intent) {
        return Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
    }

    private static Intent detail(int viewToDisplay) {
        return new Intent(RuntimeEnvironment.getApplication(), DetailViewActivity.class)
                .putExtra("viewToDisplay", viewToDisplay);
    }

    @Test
    public void aboutShowsTheVersionName() {
        DetailViewActivity activity = open(detail(R.id.menu_about));

        assertEquals("About", activity.getTitle().toString());
        assertEquals("Version 1.0.0",
                ((TextView) activity.findViewById(R.id.version_code)).getText().toString());
    }

    @Test
    public void licenceRowOpensTheLicenceScreenWithLinks() {
        DetailViewActivity activity = open(detail(R.id.menu_about));

        activity.findViewById(R.id.software_license).performClick();
        // The click queues a fragment transaction; executing it now makes the licence views
        // findable.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.startupList)
                instanceof LicenseFragment);
        assertTrue(((TextView) activity.findViewById(R.id.zxing_license)).getText().length() > 0);
        TextView link = (TextView) activity.findViewById(R.id.protocol_buffers_project_home_place_link);
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        // The link text must carry a URLSpan, and its first span must hold the protobuf project
        // address.
        assertEquals("https://github.com/protocolbuffers/protobuf", spans[0].getURL());
    }

    @Test
    public void helpShownAgainAfterAboutKeepsItsOwnPage() {
        DetailViewActivity activity = open(detail(R.id.menu_help).putExtra("helpTopic", 6));
        // Shown on top of the help page; popping the back stack below must return to help rather
        // than closing the activity.
        activity.showAbout();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("About", activity.getTitle().toString());

        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("Help", activity.getTitle().toString());
        // Once back on help, the about page's version view must no longer be in the layout.
        assertNull(activity.findViewById(R.id.version_code));
    }

    @Test
    public void phoneFactsHelpHidesThePartsThatDoNotApply() {
        int[] imeiParts = {R.id.imei_number_header, R.id.imei_number_text, R.id.dropped_calls_section};
        int[] iddParts = {R.id.information_not_available_text, R.id.information_not_available_text_1,
                R.id.information_not_available_text_2, R.id.information_not_available_text_3};
        // Both values are tried, each with a new activity; IMEI and IDD get the same flag, so
        // every listed part must take one visibility.
        for (boolean present : new boolean[] {true, false}) {
            DetailViewActivity activity = open(detail(R.id.menu_help).putExtra("helpTopic", 2)
                    .putExtra("hasIMEI", present).putExtra("hasIDD", present));
            int visibility = present ? View.VISIBLE : View.GONE;
            assertEquals("Help", activity.getTitle().toString());
            for (int id : imeiParts) {
                assertEquals(visibility, activity.findViewById(id).getVisibility());
            }
            for (int id : iddParts) {
                assertEquals(visibility, activity.findViewById(id).getVisibility());
            }
        }
    }
}
