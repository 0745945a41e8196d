/*
 * Shows a booking web page in a WebView and finishes with a result code for the activity that
 * started it. The URL comes from the "booking_url" intent extra, and the page calls back through
 * BookingJsBridge, which is registered under the JavaScript name "GeoZone". On paymentSuccessful
 * the bridge turns the page's JSON into BookingDetails, saves it with BookingDao and finishes with
 * RESULT_OK. Back and cancel finish with RESULT_CANCELED, and a parse or save failure shows a
 * dialog that offers to email support. The WebViewClient callbacks set the error texts and the
 * hasError flag, which onPageFinished then uses to decide whether the WebView stays visible.
 */
package nz.co.zenteto.app_component.profile.booking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.dao.BookingDao;
import nz.co.zenteto.app_component.profile.booking.model.BookingDetails;
import nz.co.zenteto.app_component.profile.booking.model.BookingType;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.DeviceInfo;
import nz.co.zenteto.util.JsonUtil;

import org.json.JSONObject;

public class BookingWebViewActivity extends FinishFilterActivity {

    private WebView webView;
    /**
     * Set by showError and read then reset in onPageFinished, so it only reflects the page load
     * that has just finished.
     */
    private Boolean hasError = false;
    private TextView errorInfoView;
    private TextView errorTitleView;
    BookingJsBridge jsBridge;

    public class BookingJsBridge {
        /**
         * The context argument is not kept; the bridge reaches the activity through its enclosing
         * instance.
         */
        BookingJsBridge(Context context) { }
        @JavascriptInterface
        public void back() {
            finishWithResult(Activity.RESULT_CANCELED);
        }

        @JavascriptInterface
        public void paymentCanceled() {
            finishWithResult(Activity.RESULT_CANCELED);
        }

        @JavascriptInterface
        public void paymentSuccessful(String bookingInfoJson) {
            try {
                JSONObject json = new JSONObject(bookingInfoJson);
                JSONObject bookingObject;
                JSONObject parsed;
                BookingDetails bookingDetails = new BookingDetails();
                // A top-level "booking" key marks an accommodation booking. Any other payload is
                // treated as an activity booking and read from its "activity" object.
                if (json.has("booking")) {
                    parsed = json;
                    bookingObject = JsonUtil.optJsonObject(json, "booking");
                    bookingDetails.setType(BookingType.ACCOMMODATION);
                    bookingDetails.setPoiId(JsonUtil.optLong(parsed, "poi_id"));
                    bookingDetails.setReceipt(JsonUtil.optString(parsed, "receipt"));
                    bookingDetails.setAccommodationTypeId(JsonUtil.optString(bookingObject, "accomodation_type_id"));
                    bookingDetails.setRoomTypeName(JsonUtil.optString(bookingObject, "room_type_name"));
                    bookingDetails.setArrivalDate(JsonUtil.parseDateMillis(bookingObject, "arrival_date"));
                    bookingDetails.setLeaveDate(JsonUtil.parseDateMillis(bookingObject, "leave_date"));
                    bookingDetails.setTotalPriceFormatted(JsonUtil.optString(bookingObject, "total_price_formatted"));
                    try {
                        // The photo is optional, and any exception while reading it is swallowed
                        // so that it cannot stop the booking from being saved.
                        if (bookingObject.has("photo"))
                            bookingDetails.setPhotoUrl(JsonUtil.optString(bookingObject, "photo"));
                    } catch (Exception e) {}
                }
                else {
                    JSONObject activityObject;
                    parsed = json;
                    activityObject = JsonUtil.optJsonObject(json, "activity");
                    bookingDetails.setType(BookingType.ACTIVITY);
                    bookingDetails.setPoiId(JsonUtil.optLong(parsed, "poi_id"));
                    bookingDetails.setReceipt(JsonUtil.optString(parsed, "receipt"));
                    // Activity bookings reuse roomTypeName for the product name and arrivalDate
                    // for the activity date, and they leave leaveDate and accommodationTypeId
                    // unset.
                    bookingDetails.setRoomTypeName(JsonUtil.optString(activityObject, "product_name"));
                    bookingDetails.setArrivalDate(JsonUtil.parseDateMillis(activityObject, "date"));
                    bookingDetails.setTotalPriceFormatted(JsonUtil.optString(activityObject, "total_price_formatted"));
                    try {
                        if (activityObject.has("photo"))
                            bookingDetails.setPhotoUrl(JsonUtil.optString(activityObject, "photo"));
                    } catch (Exception e) {}
                }
                // Both kinds of booking take the order id from the top-level "order" object;
                // bookingObject is reused here to hold it.
                bookingObject = JsonUtil.optJsonObject(parsed, "order");
                bookingDetails.setOrderId(JsonUtil.optLong(bookingObject, "id"));

                // save the booking
                BookingDao bookingDao = new BookingDao(BookingWebViewActivity.this);
                // The save runs on the bridge's calling thread and completes before the activity
                // is finished with RESULT_OK.
                bookingDao.saveBooking(bookingDetails);

                finishWithResult(Activity.RESULT_OK);
            }
            catch (Exception e) {
                e.printStackTrace();

                // The page calls this bridge on a background thread, and a dialog is shown on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialAlertDialogBuilder(BookingWebViewActivity.this)
                                .setTitle(StringResources.something_went_wrong)
                                .setMessage(StringResources.error_booking_final)
                                .setNegativeButton(StringResources.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finishWithResult(Activity.RESULT_CANCELED);
                                    }
                                })
                                .setPositiveButton(StringResources.menu_email, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Prefills an email with a subject and the device, app
                                        // version and timestamp details, so that support can match
                                        // the failed booking; the user picks the mail app from a
                                        // chooser.
                                        Intent Email = new Intent(Intent.ACTION_SENDTO);
                                        Email.setData(Uri.parse("mailto:"));
                                        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@mail.example"});
                                        Email.putExtra(Intent.EXTRA_SUBJECT,
                                                "Saving booking in app failed " + AppSettings.getTimestamp(BookingWebViewActivity.this));
                                        Email.putExtra(Intent.EXTRA_TEXT,
                                                "System:" + "\n" + "Android: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ") " + DeviceInfo.getDeviceDescription() + "\n" + "Version: "
                                                        +
                                                        AppSettings.getAppVersionName(BookingWebViewActivity.this)
                                                        + "\n" +
                                                        "Client: " + AppSettings.getTimestamp(BookingWebViewActivity.this) + "\n\n");
                                        startActivity(Intent.createChooser(Email, getResources().getString(StringResources.send_email)));

                                        // The activity finishes straight after launching the
                                        // chooser, with a canceled result, because the booking was
                                        // not saved.
                                        finishWithResult(Activity.RESULT_CANCELED);
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }

    /**
     * setResult comes before finish so the code is in place when the result is delivered.
     * clearWebView posts its work to the UI thread, so this method can also be called from the
     * bridge thread.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        this.finish();
        clearWebView();
    }

    private void showError(int errorCode) {
        hasError = true;
        // A failed host lookup is shown as being offline. Every other code, including the 0 passed
        // in for HTTP errors, shows the server error text.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            // no internet
            errorTitleView.setText(StringResources.currently_offline);
            errorInfoView.setText(StringResources.explore_no_connction);
        }
        else {
            // server error
            errorTitleView.setText(StringResources.something_went_wrong);
            errorInfoView.setText(StringResources.server_error);
        }
    }

    private void configureWebView(final WebView webView) {
        // JavaScript must be on for the page to call the bridge, and DOM storage and database
        // support let the page keep its web storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
    }

    /**
     * WebView calls must run on the UI thread, so the teardown is posted there. Setting the field
     * to null makes a second call, such as finish followed by onDestroy, do nothing.
     */
    public void clearWebView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.clearHistory();
                    webView.clearCache(true);
                    // Loading a blank page before destroy stops the booking page's scripts and
                    // loads before the view is released.
                    webView.loadUrl("about:blank");
                    webView.pauseTimers();
                    webView.destroy();
                    webView = null;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A system back press is ignored unless AppSettings allows it; the page can still leave
        // through the bridge's back method.
        if (AppSettings.isBackAllowed()) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.generic_webview_layout);
        String bookingUrl = getIntent().getStringExtra("booking_url");
        webView = findViewById(ResourceIds.wvContent);
        errorInfoView = findViewById(ResourceIds.tvErrorInfo);
        errorTitleView = findViewById(ResourceIds.tvErrorTitle);
        configureWebView(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView is shown only if no error was recorded during this load, and the
                // flag is then cleared so that a reload starts afresh.
                if (hasError) view.setVisibility(View.GONE);
                else view.setVisibility(View.VISIBLE);
                hasError = false;
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showError(errorCode);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only an HTTP error for the URL currently shown counts, so a failing image or
                // script on the page does not hide it.
                if (!view.getUrl().equals(request.getUrl().toString()))
                    return;
                // Any 4xx or 5xx status is mapped through code 0 to the server error message.
                if (errorResponse.getStatusCode() >= 400)
                    showError(0);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the error; failures loading subresources are
                // ignored.
                if (request.isForMainFrame()) {
                    showError(error.getErrorCode());
                }
            }
        });
        jsBridge = new BookingJsBridge(this);
        // The page reaches the bridge methods through this JavaScript object name, for example by
        // calling back() or paymentSuccessful(json).
        webView.addJavascriptInterface(jsBridge, "GeoZone");
        webView.loadUrl(bookingUrl);

        findViewById(ResourceIds.btReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the current URL, after which onPageFinished decides again whether the
                // WebView is visible.
                webView.reload();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the activity's own destruction runs.
        clearWebView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clearWebView may already have set the field to null after a finishWithResult, so there
        // is nothing left to pause.
        if (webView == null)
            return;
        webView.onPause();
        // pauseTimers acts on every WebView in the process, which is why onResume has to call
        // resumeTimers to undo it.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }
}
