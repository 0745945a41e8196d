/*
 * Hosts the explore feed in a WebView and lets the page's JavaScript open native screens.
 * onCreateView configures the WebView, registers JsBridge under the name GeoZone and loads the
 * feed URL. The WebViewClient records main-page failures through showError, and onPageFinished
 * then hides the WebView so the error texts show, clearing the flag for the next load. Showing the
 * tab or tapping reload shows the progress bar and reloads the page. Hiding the tab, onPause and
 * onResume pause or resume the WebView's timers, and onDestroy tears the WebView down through
 * releaseWebView.
 */
package nz.co.zenteto.app_component.navigation.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.app_component.deals.view.ui.PoiDealListActivity;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.ui.webview.GenericWebViewActivity;
import nz.co.zenteto.ui.webview.WebViewArgs;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment extends BaseTabFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private View rootView;
    private JsBridge jsBridge;
    /**
     * Set by showError during a load, then read and reset in onPageFinished, so a failure hides
     * the page only for the load in which it happened.
     */
    private Boolean pageError = false;
    private TextView errorInfoView;
    private TextView errorTitleView;

    // Marks the page as failed; the web view is hidden once loading finishes
    private void showError(int error) {
        pageError = true;
        // Only a failed host lookup counts as offline; any other code, including the 0 passed for
        // HTTP errors, gets the generic server-error texts.
        if (error == WebViewClient.ERROR_HOST_LOOKUP) {
            errorTitleView.setText(StringResources.currently_offline);
            errorInfoView.setText(StringResources.explore_no_connction);
        } else {
            errorTitleView.setText(StringResources.something_went_wrong);
            errorInfoView.setText(StringResources.server_error);
        }
    }

    private void setupWebView() {
        webView.getSettings().setUserAgentString(
                AppSettings.getUserAgent(ExploreFragment.this.getContext()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (pageError) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                pageError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // From API 23 on, errors arrive through the request-based overload below, so this
                // older callback handles only earlier versions and the same error is not shown
                // twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showError(errorCode);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                String baseUrl = view.getUrl();
                String requestUrl = request.getUrl().toString();
                // For example, a 404 for the feed page itself shows the server-error texts, while
                // a 404 for one image on it does not, because the image URL differs from the page
                // URL.
                if (baseUrl.equals(requestUrl)) { // Only errors of the main page are shown
                    int statusCode = errorResponse.getStatusCode();
                    if (statusCode >= 400) { // Check if there was an error
                        showError(0);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A null request is treated as a main-frame error.
                if (request == null || request.isForMainFrame()) { // Only errors of the main page are shown
                    showError(error.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // False means the tab has just been shown, so timers resume and the page is fetched again;
        // when the tab is hidden, timers pause.
        if (!isVisibleToUser) {
            webView.resumeTimers();
            EventTracker.logEvent(getContext(), "explore_shown");
            Bundle bundle = new Bundle();
            bundle.putString("category", "app_general");
            FirebaseAnalytics.getInstance(getContext()).logEvent("explore_tab_opened", bundle);
            progressBar.setVisibility(View.VISIBLE);
            webView.reload();
        } else {
            webView.pauseTimers();
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_explore, container,
                false);
        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.progress);
        errorInfoView = (TextView) rootView.findViewById(ResourceIds.tvErrorInfo);
        errorTitleView = (TextView) rootView.findViewById(ResourceIds.tvErrorTitle);
        webView = (WebView) rootView.findViewById(ResourceIds.webView);

        // The bridge keeps the activity as its context and is registered before loadUrl, so the
        // page's scripts can call it from the first load.
        jsBridge = new JsBridge(getActivity());
        setupWebView();
        webView.addJavascriptInterface(jsBridge, "GeoZone");
        webView.loadUrl(ApiUrls.getExploreFeedUrl(getContext()));

        rootView.findViewById(ResourceIds.btReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    /**
     * Clears history and cache, navigates to about:blank and destroys the WebView, then nulls the
     * field; the null check makes repeated calls do nothing.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }
    }

    // Exposed to the page's JavaScript as "GeoZone"
    protected class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Requires the hosting activity to be a BottomNavigationActivity, because the call casts
         * it before selecting the deals tab.
         */
        @JavascriptInterface
        public void openAllDeals() {
            // The page calls in on the WebView's JavaBridge thread; switching tabs touches views.
            getActivity().runOnUiThread(() -> ((BottomNavigationActivity) getActivity()).selectTab(ResourceIds.tab_deals));
        }

        @JavascriptInterface
        public void openDealForPoi(String deal) {
            // The page passes a deal as a JSON string, which is parsed into a Deal, marked
            // unsynced and stored through DealDao as a one-item list before DealActivity is
            // started with its id. If the JSON cannot be parsed, no activity starts and a long
            // toast is shown instead.
            try {
                JSONObject dealJson = new JSONObject(deal);
                Deal jsDeal = new Deal(dealJson);
                jsDeal.setSynced(false);
                List<Deal> jsDeals = new ArrayList<>();
                jsDeals.add(jsDeal);
                new DealDao(GeoZoneApplication.getAppContext()).syncDeals(jsDeals);

                Intent intent = new Intent(getActivity(), DealActivity.class);
                intent.putExtra("dealId", jsDeal.getId());
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                // A toast is shown on the UI thread, not on the page's JavaBridge thread.
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "Can't open deal details. Please get in touch with us", Toast.LENGTH_LONG).show());
            }
        }

        /**
         * Opens the deal list for one place, passing the poiId given by the page.
         */
        @JavascriptInterface
        public void openDealsForPoi(long poiId) {
            Intent intent = new Intent(getActivity(), PoiDealListActivity.class);
            intent.putExtra("poiId", poiId);
            startActivity(intent);
        }

        /**
         * Unlike the other bridge methods, this starts the activity from the bridge's stored
         * context rather than the fragment, wrapping the uri in WebViewArgs for
         * GenericWebViewActivity.
         */
        @JavascriptInterface
        public void openLink(String uri) {
            WebViewArgs args = new WebViewArgs(uri);
            Intent intent = new Intent(context, GenericWebViewActivity.class);
            intent.putExtra(GenericWebViewActivity.EXTRA_CONTENT, args);
            context.startActivity(intent);
        }

        /**
         * The profile screen receives origin explore alongside the poiId.
         */
        @JavascriptInterface
        public void openPOI(long poiId) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("poiId", poiId);
            intent.putExtra("origin", "explore");
            startActivity(intent);
        }
    }
}
