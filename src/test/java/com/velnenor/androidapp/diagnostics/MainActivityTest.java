/*
 * Each test builds MainActivity afresh, after resetting CTA's mInstance and pointing the update
 * URL at an address where nothing answers. finishUploads drains background work after setup and
 * again after each tab tap, so pages and analyses have settled before anything is checked. The tab
 * test reaches the tab views through the first child of the sliding_tabs view, taps them, and uses
 * assertShown to find the page that is on screen. That check ignores the neighbouring pages the
 * pager keeps attached. The menu test builds the options panel itself by calling the activity's
 * panel callbacks on a popup menu.
 */
package com.velnenor.androidapp.diagnostics;

import static com.velnenor.androidapp.diagnostics.TestHost.finishUploads;
import static com.velnenor.androidapp.diagnostics.TestHost.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.fragments.ListTestFragment;
import com.velnenor.androidapp.diagnostics.fragments.PhoneFactsFragment;
import com.velnenor.androidapp.diagnostics.fragments.StartPageFragment;
import com.velnenor.androidapp.diagnostics.uep.UEPConstants;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: StartFragment's three tabs over their pages, and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Run before the activity is built, so its start-up sees CTA in the same state for every
        // test.
        resetSingleton(CTA.class, "mInstance");
        // No update server answers here; the analysis only finds the update state unknown.
        System.setProperty(UEPConstants.URL_PROPERTY, "http://127.0.0.1:9/signedManifest.jsp");
        // Robolectric's setup() drives the activity through create, start and resume and makes it
        // visible, so views are laid out before the first assertion.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishUploads();
    }

    @After
    public void tearDown() {
        // Cleared so the dead URL does not reach tests in other classes.
        System.clearProperty(UEPConstants.URL_PROPERTY);
    }

    @Test
    public void showsThreeTitledTabsAndATapShowsItsPage() throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Child 0 of the tab layout is the row that holds one view per tab, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        int[] titles = {R.string.start, R.string.test, R.string.facts};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(main.getString(titles[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(0, pager.getCurrentItem());
        assertShown(StartPageFragment.class);

        // The click runs the tab's listener, which sets the pager's current item. finishUploads
        // then lets work started by the newly shown page complete.
        tabs.getChildAt(2).performClick();
        finishUploads();
        assertEquals(2, pager.getCurrentItem());
        // Selection is set from the pager's page callbacks, so this also proves the tabs followed
        // a tap-driven page change.
        assertTrue(tabs.getChildAt(2).isSelected());
        assertShown(PhoneFactsFragment.class);

        tabs.getChildAt(1).performClick();
        finishUploads();
        assertEquals(1, pager.getCurrentItem());
        assertShown(ListTestFragment.class);
    }

    @Test
    public void optionsMenuHoldsTheFourItems() throws Exception {
        // The options panel as the window builds it: the activity, then its fragments.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.pager)).getMenu();
        assertTrue(main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        // Both calls must return true for the window to show the panel; the null view is accepted
        // here.
        assertTrue(main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
        int[] items = {R.id.options_about, R.id.options_help, R.id.options_disclaimer, R.id.options_contact_us};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getItemId());
            assertTrue(menu.getItem(i).isVisible());
        }
        assertEquals(main.getString(R.string.disclaimer), menu.findItem(R.id.options_disclaimer).getTitle());
    }

    @Test
    public void leavingTheAppReleasesTheRecorder() {
        // 8000 Hz mono 16-bit PCM with a 4096-byte buffer; under Robolectric it starts out
        // initialized, as the next assertion confirms.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        AnalysisManager.getInstance(main).setRecorder(recorder);
        assertEquals(AudioRecord.STATE_INITIALIZED, recorder.getState());

        // Expected to release the recorder, which moves its state to uninitialized, and to clear
        // the manager's reference to it.
        main.onUserLeaveHint();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
        assertNull(AnalysisManager.getInstance(main).getRecorder());
    }

    /** The page of that class is on screen: resumed, laid out, and the one the pager shows. */
    private void assertShown(Class<? extends Fragment> page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // If no fragment matches, shown stays null and shown.getClass() throws, so the test errors
        // rather than failing an assertion.
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Null entries are skipped because the fragment list can hold them. The pager also
            // keeps the neighbouring pages attached, so the user-visible hint is what singles out
            // the current page; if several matched, the last one would win.
            if (fragment != null && fragment.getUserVisibleHint() && fragment.getView() != null
                    && fragment.getView().getParent() == pager) {
                shown = fragment;
            }
        }
        assertEquals(page, shown.getClass());
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue(shown.isResumed() && shown.getView().isShown());
    }
}
