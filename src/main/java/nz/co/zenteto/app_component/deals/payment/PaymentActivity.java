/*
 * Runs a deal payment inside a WebView and records the result when the page reports it. onCreate
 * takes the Reservation and the Deal from the launching intent, exposes PaymentJsInterface to the
 * page's JavaScript under the name GeoZone, and loads the reservation's payment URL. The
 * WebViewClient callbacks keep currentPageUrl up to date. Both JavaScript callbacks act only while
 * that page has the same scheme, host and port as the payment URL. Success marks the deal claimed,
 * saves the order with its vouchers and finishes with RESULT_OK; cancel finishes with
 * RESULT_CANCELED.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends FinishFilterActivity {
	Reservation reservation;
	Deal deal;
	PaymentJsInterface jsInterface;
	private WebView webView;
	/**
	 * Written by the WebViewClient callbacks on the UI thread and read by the JavaScript
	 * interface, whose methods run on a WebView background thread, hence volatile.
	 */
	private volatile String currentPageUrl;

	/**
	 * Compares origins, not full URLs. A port written out explicitly (443) does not match the same
	 * address without a port, whose getPort is -1. Returns false if no page has started yet or if
	 * there is no reservation or payment URL.
	 */
	private boolean isPaymentOriginPage() {
		String pageUrl = currentPageUrl;
		String paymentUrl = reservation != null ? reservation.getPaymentUrl() : null;
		if (pageUrl == null || paymentUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri payment = Uri.parse(paymentUrl);
		return payment.getScheme() != null && payment.getScheme().equalsIgnoreCase(page.getScheme())
				&& payment.getHost() != null && payment.getHost().equalsIgnoreCase(page.getHost())
				&& payment.getPort() == page.getPort();
	}


	/**
	 * The result intent carries the deal, already marked claimed on success, and the reservation.
	 * clearWebView posts its work to the UI thread because this method is called from the
	 * JavaScript thread.
	 */
	private void finishWithResult(int resultCode) {
		Intent data = new Intent();
		data.putExtra("deal", deal);
		data.putExtra("reservation", reservation);
		setResult(resultCode, data);
		finish();
		clearWebView();
	}

	private void configureWebView(final WebView wv) {

		wv.getSettings().setJavaScriptEnabled(true);

		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		wv.getSettings().setLoadsImagesAutomatically(true);

		wv.getSettings().setDomStorageEnabled(true);

		wv.getSettings().setDatabaseEnabled(true);
	}

	public void clearWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.clearHistory();
					webView.clearCache(true);
					webView.loadUrl("about:blank");
					webView.pauseTimers();
					webView = null;
				}
			}
		});
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.generic_webview_layout);


		Intent intent = getIntent();

		// Both extras are required: the payment URL comes from the reservation, and the success
		// path reads the deal.
		reservation = intent.getParcelableExtra("reservation");
		deal = intent.getParcelableExtra("deal");


		webView = (WebView) findViewById(ResourceIds.wvContent);
		configureWebView(webView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentPageUrl = url;
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		jsInterface = new PaymentJsInterface(this);
		// Registered before loadUrl because an added interface becomes available to the page only
		// on the next page load.
		webView.addJavascriptInterface(jsInterface, "GeoZone");



		webView.loadUrl(reservation.getPaymentUrl());



	}


	@Override
	public void onPause() {
		super.onPause();
		// the web view is released once the payment page has finished
		if (webView != null) {
			webView.onPause();
			webView.pauseTimers();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}

	// Callbacks invoked by the payment page's JavaScript
	public class PaymentJsInterface {
		Context context;

		PaymentJsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void paymentCanceled() {
			if (!isPaymentOriginPage()) {
				// Calls from any page outside the payment origin are ignored.
				return;
			}
			finishWithResult(RESULT_CANCELED);
		}

		@JavascriptInterface
		public void paymentSuccessful(String jsonString) {
			if (!isPaymentOriginPage()) {
				return;
			}
			// Analytics are logged before the payload is parsed, so they are sent even when
			// parsing fails afterwards.
			EventTracker.logPoiEvent(PaymentActivity.this, "deal_claimed", null, deal, null);
			Bundle params = new Bundle();
			params.putString("category", "deals");
			params.putString("deal_name", deal.getName());
			params.putString("deal_price", deal.getDiscountPrice());
			PointOfInterest poi = deal.getPoi(PaymentActivity.this);

			if (poi != null) {
				params.putString("poi_name", poi.getName());
				params.putString("poi_location", poi.getLocality());
				params.putString("poi_category", poi.getPrimaryCategory(PaymentActivity.this).getDisplayFull());

			}
			FirebaseAnalytics.getInstance(context).logEvent("deal_claimed", params);


			try {
				// Expected payload: an order object with id and total, a receipt string, and a
				// vouchers array of code strings. For example, two codes give two Voucher objects
				// sharing the order id.
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONObject orderJson = JsonUtil.optJsonObject(jsonObject, "order");
				List<Voucher> vouchers = new ArrayList<>();
				JSONArray vouchersJson = JsonUtil.optJsonArray(jsonObject, "vouchers");
				if (vouchersJson != null) {
					for (int i = 0; i < vouchersJson.length(); i++) {
						Voucher voucher = new Voucher();
						voucher.setVoucherCode(vouchersJson.getString(i));
						voucher.setDealId(reservation.getId());
						voucher.setOrderId(JsonUtil.optInt(orderJson, "id"));
						vouchers.add(voucher);
					}
				}

				DealOrder order = new DealOrder();
				order.setVouchers(vouchers);
				order.setDealId(reservation.getId());
				order.setOrderId(JsonUtil.optInt(orderJson, "id"));
				order.setReceiptUrl(JsonUtil.optString(jsonObject, "receipt"));
				order.setTotalPrice(JsonUtil.optString(orderJson, "total"));
				deal.setClaimedDate(new Date());
				deal.setClaimed(true);

				// The deal and the order are saved before finishing, so the caller receives the
				// result only after both writes.
				DealDao dao = new DealDao(PaymentActivity.this);
				dao.update(deal);
				new DealOrderDao(PaymentActivity.this).saveOrder(order, true);

				finishWithResult(RESULT_OK);

			} catch (JSONException e) {
				// On malformed JSON nothing is saved and the activity stays open without setting a
				// result.
				e.printStackTrace();
			}

		}
	}
}
