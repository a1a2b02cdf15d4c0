/*
 * Checks that GaGtmUtils pushes events and screen views into the Tag Manager data layer only while
 * the analytics setting allows it. It also checks that GaGtmExceptionParser reports an uncaught
 * exception there before handing it to the previously installed handler, and that
 * SystemPropertiesProxy reads properties. The default uncaught exception handler is global to the
 * JVM, so it is saved when the test object is built and restored after each test.
 */
package com.velnenor.androidapp.diagnostics.utilities.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.provider.Settings;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.androidapp.diagnostics.utilities.SystemPropertiesProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class GaGtmUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private DataLayer dataLayer() {
        return TagManager.getInstance(app).getDataLayer();
    }

    @Test
    public void eventsReachTheDataLayerOnlyWhileTheSettingIsOn() {
        GaGtmUtils.pushEvent(app, "Xperia Diagnostics", "Intro screen sending data", "Agreed", null);
        assertEquals("Intro screen sending data", dataLayer().get("eventAction"));
        GaGtmUtils.pushAppView(app, "HelpFragment");
        assertEquals("HelpFragment", dataLayer().get("screenName"));

        // The system setting set to 0 and read again turns analytics off. The data layer keeps the
        // earlier values, which shows the later pushes were dropped.
        Settings.System.putInt(app.getContentResolver(), "somc.google_analytics_enabled", 0);
        GaGtmUtils.readAndSetGaEnabled(app);
        GaGtmUtils.pushEvent(app, "Xperia Diagnostics", "opening help", "Topic", null);
        GaGtmUtils.pushAppView(app, "InfoItem dialog");
        assertEquals("Intro screen sending data", dataLayer().get("eventAction"));
        assertEquals("HelpFragment", dataLayer().get("screenName"));
    }

    @Test
    public void uncaughtExceptionIsPushedAndHandedOn() {
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        GaGtmExceptionParser.enableExceptionParsing(app);
        // Even after enabling twice, the exception still reaches the handler installed above
        // unchanged.
        GaGtmExceptionParser.enableExceptionParsing(app);

        IllegalStateException boom = new IllegalStateException("boom");
        // Calling the installed default handler directly plays the part of a thread dying of the
        // exception, without a real crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        assertSame(boom, handedOn[0]);
        assertEquals("Exception", dataLayer().get("eventCategory"));
        // The label holds the exception's message among other text, so only containment is
        // checked.
        assertEquals(true, ((String) dataLayer().get("eventLabel")).contains("boom"));
    }

    @Test
    public void systemPropertiesAreReadOrEmpty() {
        ShadowSystemProperties.override("ro.semc.product.name", "Phone X");
        assertEquals("Phone X", SystemPropertiesProxy.get(app, "ro.semc.product.name"));
        // A key with no value gives an empty string rather than null.
        assertEquals("", SystemPropertiesProxy.get(app, "ro.semc.no.such.key"));
    }
}
