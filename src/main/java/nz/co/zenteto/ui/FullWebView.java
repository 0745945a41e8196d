/*
 * WebView with JavaScript, DOM storage and database enabled and the app's user agent, which
 * reports page start, load and errors to one Callback and hands mailto links to a weakly held
 * listener. The error hooks set pageFailed for the main page. onPageFinished reads it to hide the
 * view on failure or show it otherwise, then clears it for the next load. Timers pause and resume
 * along with the view's own onPause and onResume.
 */
package nz.co.zenteto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import nz.co.zenteto.util.AppSettings;

public class FullWebView extends WebView {

  /**
   * Optional; every hook checks it for null.
   */
  private Callback callback;

  /**
   * The mailto listener is only held weakly.
   */
  private WeakReference<MailToListener> mailToListener = null;

  public interface Callback {
    void onPageStarted();

    void onPageLoaded();

    void onReceivedError(int errorCode);

    void onHttpError(int errorCode);
  }

  public interface MailToListener {
    void onMailTo(MailTo mailTo);
  }

  /**
   * Set by any of the three error hooks and cleared after each finished page, so it only reflects
   * the load that just ended.
   */
  private Boolean pageFailed;

  public FullWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    pageFailed = false;
    initSettings();
  }

  private void initSettings() {
    this.getSettings().setUserAgentString(AppSettings.getUserAgent(getContext()));
    this.getSettings().setJavaScriptEnabled(true);
    this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    this.getSettings().setDomStorageEnabled(true);
    this.getSettings().setLoadsImagesAutomatically(true);
    this.getSettings().setDatabaseEnabled(true);
    this.setWebViewClient(
        new WebViewClient() {
          private boolean handleMailTo(String url) {
            // Empty or null URLs fall through to default handling.
            if (TextUtils.isEmpty(url)) {
              return false;
            } else if (url.startsWith("mailto") && mailToListener != null) {
              MailToListener listener = mailToListener.get();
              if (listener != null) {
                listener.onMailTo(MailTo.parse(url));
                return true;
              }
            }
            return false;
          }

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callback != null) {
              callback.onPageStarted();
            }
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: a 404 on the main page sets pageFailed, so the view becomes GONE here while
            // the callback still gets onPageLoaded.
            if (pageFailed) {
              view.setVisibility(View.GONE);
            } else {
              view.setVisibility(View.VISIBLE);
            }
            pageFailed = false;
            if (callback != null) {
              callback.onPageLoaded();
            }
          }

          @Override
          public void onReceivedError(WebView view, int errorCode, String description,
              String failingUrl) {
            // Acts only below API M; from M on, the request-based overload below handles errors.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
              pageFailed = true;
              if (callback != null) {
                callback.onReceivedError(errorCode);
              }
            }
          }

          @Override
          public void onReceivedError(WebView view, WebResourceRequest request,
              WebResourceError error) {
            // Subresource failures are ignored; only the main frame, or a missing request, marks
            // the page failed.
            if (request == null || request.isForMainFrame()) {
              pageFailed = true;
              if (callback != null) {
                callback.onReceivedError(error.getErrorCode());
              }
            }
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleMailTo(url)) {
              return true;
            } else {
              return super.shouldOverrideUrlLoading(view, url);
            }
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (handleMailTo(request.getUrl().toString())) {
              return true;
            } else {
              return super.shouldOverrideUrlLoading(view, request);
            }
          }

          @Override
          public void onReceivedHttpError(WebView view, WebResourceRequest request,
              WebResourceResponse errorResponse) {
            // Only errors for the URL currently shown with status 400 or above count; for example,
            // a 500 on the page itself counts, but not one on a script it loads.
            if (view.getUrl().equals(request.getUrl().toString())) {
              if (errorResponse.getStatusCode() >= 400) {
                pageFailed = true;
                if (callback != null) {
                  callback.onHttpError(errorResponse.getStatusCode());
                }
              }
            }
          }
        });
  }

  @Override
  public void onPause() {
    super.onPause();
    // pauseTimers is global to all WebViews in the process, so pausing this view also stops
    // JavaScript timers in any other.
    pauseTimers();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumeTimers();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // On each touch down the view scrolls one pixel down and straight back, leaving the scroll
    // position unchanged before normal touch handling runs.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      int yScroll = this.getScrollY();
      this.scrollTo(this.getScrollX(), this.getScrollY() + 1);
      this.scrollTo(this.getScrollX(), yScroll);
    }
    return super.onTouchEvent(event);
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public void setMailToCallback(MailToListener mailToCallback) {
    // Wraps the listener weakly, so the caller must keep its own reference for links to keep
    // arriving; null removes it.
    this.mailToListener = (mailToCallback == null) ? null : new WeakReference<>(mailToCallback);
  }

}
