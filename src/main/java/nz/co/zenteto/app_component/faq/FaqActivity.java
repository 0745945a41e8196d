/*
 * Shows a bundled HTML FAQ in a full-screen web view, choosing the file by device language, and
 * turns mailto links on the page into email intents. The web view is paused and resumed with the
 * activity lifecycle and is cleared and released when the activity is destroyed.
 */
package nz.co.zenteto.app_component.faq;

import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.ui.FullWebView;
import nz.co.zenteto.util.GeoIntents;

public class FaqActivity extends FinishFilterActivity implements FullWebView.MailToListener {

	private FullWebView webView;

	/**
	 * Posted to the UI thread because WebView methods must run there. The null check, together
	 * with setting the field to null afterwards, makes any later call do nothing.
	 */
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

	@Override
	public void onMailTo(MailTo mailTo) {
		Intent intent = GeoIntents.createEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
		startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_faq);

		Toolbar toolbar = (Toolbar) findViewById(ResourceIds.tbToolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webView = (FullWebView) findViewById(ResourceIds.faq_webview);


		// Builds an asset URL ending in a language code, for example FAQ_de.html under the faq
		// asset folder for a German locale.
		StringBuilder filename = new StringBuilder("file:///android_asset/faq/FAQ_");
		Locale current = Locale.getDefault();
		// Only the language code is compared, so every Chinese regional variant gets the zh file.
		if (current.getLanguage().equals(Locale.CHINESE.getLanguage())) {
			filename.append("zh");
		}
		else if (current.getLanguage().equals(Locale.GERMAN.getLanguage())) {
			filename.append("de");
		}
		else if (current.getLanguage().equals(Locale.FRENCH.getLanguage())) {
			filename.append("fr");
		}
		else {
			// all other languages get the English FAQ
			filename.append("en");
		}
		filename.append(".html");

		webView.loadUrl(filename.toString());

		webView.setMailToCallback(this);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		clearWebView();

		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers pauses the timers of every web view in the process, so onResume has to call
		// resumeTimers to restart them.
		webView.pauseTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}
}
