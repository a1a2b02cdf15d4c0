/*
 * Shows a local HTML page in a WebView that outlives the fragment's views, and routes the links
 * tapped in it. createInstance stores the page URL in the arguments, and onCreate reads it back.
 * onCreateView configures the lazily made WebView, sets its text zoom from the system font scale,
 * loads the URL and adds the WebView to the inflated root. onDestroyView detaches it and onDestroy
 * destroys it, so one WebView serves every view recreation in between. LocalFileViewClient keeps
 * file links inside the WebView and hands every other link to an external activity.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

import java.util.Locale;

public class ContactUsFragment extends AbstractDialogFragment {

    protected RelativeLayout mRootLayout;
    protected WebView mWebView;
    protected String mFileToOpen = null;
    public static final String TEL_PREFIX = "tel:";
    public static final String KEY_LOCAL_FILE_URL = "key_local_file_url";

    public static ContactUsFragment createInstance(String htmlFileToOpen) {

        final ContactUsFragment fragmentLocalFile = new ContactUsFragment();

        final Bundle args = new Bundle();
        args.putString(KEY_LOCAL_FILE_URL, htmlFileToOpen);
        fragmentLocalFile.setArguments(args);

        return fragmentLocalFile;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing the menu hides the host's menu items while this page is shown.
        menu.clear();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by createInstance; onCreateView loads this value without
        // changing it.
        mFileToOpen = getArguments().getString(KEY_LOCAL_FILE_URL);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.help_contact_us);
        setHasOptionsMenu(true);
    }

    /**
     * Returns true only when the WebView had history to step back through; on false the caller
     * must handle back itself.
     */
    public boolean goBack() {
        boolean consumed = false;
        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
            consumed = true;
        }
        return consumed;
    }

    protected void reload() {
        if (getWebView() != null) {
            getWebView().reload();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_local_fragment, container, false);
        mRootLayout = (RelativeLayout) view.findViewById(R.id.root_content);
        if (getWebView() != null) {
            getWebView().getSettings().setJavaScriptEnabled(true);
            getWebView().getSettings().setAllowFileAccess(true);
            getWebView().getSettings().setBuiltInZoomControls(true);
            getWebView().getSettings().setDisplayZoomControls(false);
            getWebView().getSettings().setUseWideViewPort(true);
            getWebView().setWebViewClient(new LocalFileViewClient());

            // Get font scale to zoom in if larger font is selected.
            Configuration config = getResources().getConfiguration();
            // Any font scale above 1, such as 1.15, gives 130% text zoom, and a scale of 1 or
            // below resets it to 100%. Platforms older than setTextZoom get the coarser LARGER or
            // NORMAL text size instead.
            if (config.fontScale > 1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getWebView().getSettings().setTextSize(WebSettings.TextSize.LARGER);
                } else {
                    getWebView().getSettings().setTextZoom(130);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getWebView().getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                } else {
                    getWebView().getSettings().setTextZoom(100);
                }
            }

            getWebView().loadUrl(mFileToOpen);

            // The WebView is built in code rather than inflated, and here it is added to fill the
            // root container.
            mRootLayout.addView(getWebView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return view;
    }

    /**
     * Lazily creates the single WebView kept for the lifetime of this fragment; onDestroy
     * destroys it.
     */
    private WebView getWebView() {
        if (mWebView == null) {
            mWebView = new WebView(getActivity());
        }
        return mWebView;
    }

    public void onStart() {
        super.onStart();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The kept WebView leaves the old layout, so the next onCreateView can add it again.
        mRootLayout.removeView(mWebView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment whose view was never created. After this, a call to
        // getWebView would build a fresh instance.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getHelpId() {
        return 0;
    }

    class LocalFileViewClient extends WebViewClient {

        /**
         * Returning true tells the WebView the client handled the URL, so the WebView does not
         * load it itself. A null URL returns false and loads normally.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null) {
                if (isContactUsClick(url)) {
                    return handleContactUsClick(url);
                } else {
                    return handleOtherClick(url);
                }
            }
            return false;
        }

        private boolean isContactUsClick(String url) {
            return url.startsWith("file:///");
        }

        private boolean handleContactUsClick(String url) {
            // Push AppView
            GaGtmUtils.pushAppView(getActivity().getApplicationContext(),
                    "Contact us page");

            if (getWebView() != null) {
                Locale current = getResources().getConfiguration().locale;
                // Appends the current locale's country code as a fragment; for example, a US
                // locale turns url into url#US.
                getWebView().loadUrl(url + "#" + current.getCountry());
            }
            return true;
        }

        private boolean handleOtherClick(String url) {
            if (isTelephoneNumberClick(url)) {
                // Push Event
                GaGtmUtils.pushEvent(getActivity().getApplicationContext(),
                        "offline_action",
                        "support_call",
                        url, null);
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK combined with CLEAR_TASK starts the target in a fresh task of its own
            // rather than on top of this app's activities.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                // Reached when no installed app handles the URL. The click is still consumed, so
                // the WebView does not try to load the URL.
                Toast.makeText(getActivity(), "Application not found",
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }

        private boolean isTelephoneNumberClick(String uriString) {
            // The check ignores case, so TEL: also matches. Lowercasing with the English locale
            // keeps the result the same whatever the device language.
            return uriString != null
                    && uriString.toLowerCase(Locale.ENGLISH).startsWith(
                    TEL_PREFIX);
        }
    }
}
