/*
 * Checks the contact page that DetailViewActivity shows in a WebView loaded from the app's assets.
 * The first test picks the contact item in the about screen's options menu and starts the recorded
 * intent as a new activity. It then finds the page loaded at the #SE anchor under the sv-rSE
 * qualifiers. The second test opens the page directly and drives its WebViewClient with a local
 * link and a tel: link. It then checks that the same WebView returns after another fragment is
 * pushed and popped.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-rSE")
public class ContactUsFragmentTest {

    private static final String PAGE = "file:///android_asset/contact_us/contacts_page.html";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contactUsLoadsTheAssetPageAtThePhonesCountry() throws Exception {
        DetailViewActivity about = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent(app, DetailViewActivity.class).putExtra("viewToDisplay", R.id.menu_about))
                .setup().get();
        // The menu selection starts an activity, which Robolectric records; getNextStartedActivity
        // hands that intent to a second activity built here.
        about.onOptionsItemSelected(new RoboMenuItem(R.id.options_contact_us));
        DetailViewActivity activity = Robolectric.buildActivity(DetailViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("Contact us", activity.getTitle().toString());
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.root_content)).getChildAt(0);
        assertEquals(PAGE + "#SE", shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("contact_us/contacts_page.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The asset is expected to hold an element with id SE, the target of the #SE anchor,
            // and a link back to contacts_page.html, the case the second test routes.
            assertTrue(html.contains("id=\"SE\"") && html.contains("href=\"contacts_page.html\""));
        }
    }

    @Test
    public void localLinksReloadInPlaceAndOtherLinksOpenAnApp() {
        DetailViewActivity activity = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent(app, DetailViewActivity.class).putExtra("viewToDisplay", R.id.options_contact_us))
                .setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.root_content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        // Loading about:blank first means the later #SE URL shows that the override itself
        // reloaded the page.
        webView.loadUrl("about:blank");

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE));
        assertEquals(PAGE + "#SE", shadow.getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A tel: link is also consumed, but it starts an ACTION_VIEW intent and leaves the loaded
        // page unchanged.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+46701740000"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+46701740000", call.getDataString());
        assertEquals(PAGE + "#SE", shadow.getLastLoadedUrl());

        // Another screen over it and back: the page's view is made again with the same WebView.
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().replace(R.id.startupList, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        assertSame(webView, ((ViewGroup) activity.findViewById(R.id.root_content)).getChildAt(0));
    }
}
