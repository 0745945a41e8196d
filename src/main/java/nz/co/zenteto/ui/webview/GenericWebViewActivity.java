/*
 * Loads the URL passed in a WebViewArgs extra into a configured WebView, with a toolbar title and
 * an error panel. The WebViewClient sends load failures to showError, which fills the error texts
 * and raises hasError. onPageFinished then hides the WebView if that flag is set and clears it for
 * the next load. Back presses walk the WebView history before closing, and the WebView is paused,
 * resumed and finally destroyed in step with the activity lifecycle.
 */
package nz.co.zenteto.ui.webview;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;

/**
 * Shows the page described by a {@link WebViewArgs} in a WebView
 */
public class GenericWebViewActivity extends FinishFilterActivity {

  /**
   * Intent extra key; the value must be a WebViewArgs.
   */
  public static String EXTRA_CONTENT = "webviewContent";

  private WebView webView;

  /**
   * Set by showError during a load and read and reset in onPageFinished, so it covers one page
   * load at a time.
   */
  private Boolean hasError = false;
  private TextView errorInfo;
  private TextView errorTitle;

  /**
   * ERROR_HOST_LOOKUP shows the offline texts; any other code, including the 0 passed for HTTP
   * errors, shows the generic server error.
   */
  private void showError(int error) {

    hasError = true;


    if (error ==  WebViewClient.ERROR_HOST_LOOKUP) {

      errorTitle.setText(StringResources.currently_offline);
      errorInfo.setText(StringResources.explore_no_connction);

    } else {
      errorTitle.setText(StringResources.something_went_wrong);
      errorInfo.setText(StringResources.server_error);
    }
  }

  /**
   * Configures the WebView to enable for the web to work properly
   *
   * @param webView the WebView to configure
   */
  private void configureWebView(WebView webView) {

    // JavaScript and DOM/database storage are turned on so script-driven pages can run.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLoadsImagesAutomatically(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
  }

  /** Releases the {@link WebView} resource */
  public void releaseWebView() {
    // Posted to the UI thread because WebView methods must run there; nulling the field makes
    // later calls do nothing.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if (webView != null) {

          webView.clearHistory();
          webView.clearCache(true);
          webView.loadUrl("about:blank");
          webView.pauseTimers();
          webView.destroy();
          webView = null;
        }
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutRes.generic_webview_layout);

    final Toolbar toolbar = (Toolbar) findViewById(ResourceIds.tbToolbar);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.findViewById(ResourceIds.toolbarIcon).setVisibility(View.GONE);

    errorInfo = (TextView) findViewById(ResourceIds.tvErrorInfo);
    errorTitle = (TextView) findViewById(ResourceIds.tvErrorTitle);

    WebViewArgs arg;


    // The extra must be present, or the getTitle call below throws.
    arg = (WebViewArgs) getIntent().getParcelableExtra(EXTRA_CONTENT);

    // With no title, the toolbar title stays hidden until a loaded page supplies a non-empty
    // document title in onPageFinished.
    if (arg.getTitle() != null) {
      ((TextView) toolbar.findViewById(ResourceIds.toolbarTitle)).setText(arg.getTitle());
      toolbar.findViewById(ResourceIds.toolbarTitle).setVisibility(View.VISIBLE);
    } else {

      toolbar.findViewById(ResourceIds.toolbarTitle).setVisibility(View.GONE);
    }


    webView = (WebView) findViewById(ResourceIds.wvContent);
    configureWebView(webView);

    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The view stays hidden when any error was reported during the load, so the error panel
        // behind it shows instead.
        if (hasError) {

          view.setVisibility(View.GONE);
        } else {
          view.setVisibility(View.VISIBLE);
        }

        hasError = false;

        if ((view.getTitle() != null) && (!view.getTitle().isEmpty())) {
          ((TextView) toolbar.findViewById(ResourceIds.toolbarTitle)).setText(view.getTitle());
          toolbar.findViewById(ResourceIds.toolbarTitle).setVisibility(View.VISIBLE);
        }
      }

      @SuppressWarnings("deprecation")
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // only Android below 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          showError(errorCode);
        }
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // only for the url we openned.
        if (view.getUrl().equals(request.getUrl().toString()) && errorResponse.getStatusCode() >= 400) {
          showError(0);
        }
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources are ignored, so only a failed main document hides the page.
        if (request == null || request.isForMainFrame()) {
          showError(error.getErrorCode());
        }
      }
    });

    // Opens up the webpage
    webView.loadUrl(arg.getUrl());

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Release webview else you will leak big time.
    releaseWebView();

    finish();

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through the page history first and closes the activity only when there is none;
    // returning true consumes the key.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
      if (webView.canGoBack()) {
        webView.goBack();
      } else {
        finish();
      }
      return true;
    }
    // If it wasn't the Back key, bubble up to the default system behavior
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    super.onPause();
    // pauseTimers pauses JavaScript timers for every WebView in the process, not only this one,
    // and resumeTimers in onResume restarts them.
    webView.onPause();
    webView.pauseTimers();
  }

  @Override
  public void onResume() {
    super.onResume();
    webView.onResume();
    webView.resumeTimers();
  }
}
