package nz.co.zenteto.app_component.deals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.app_component.deals.payment.PaymentActivity;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.host.AppHost;
import nz.co.zenteto.host.Onboarding;
import nz.co.zenteto.host.ReturningUser;
import nz.co.zenteto.host.StandInBackend;
import nz.co.zenteto.midnight_alarm.UserEventAlarmReceiver;
import nz.co.zenteto.util.intent.DealActivityIntent;
import nz.co.zenteto.util.intent.PoiOrigin;
import stubserver.BackendServer;

/**
 * For the deal tests: a returning user standing at the Rotorua holiday park (POI 102) with
 * location allowed, on the main screen, whose deals came from the stand-in backend by the app's
 * poll alarm: deal 1 at POI 102 (limit 2 per user) and deal 2 at POI 106 (about 100 km away).
 */
public class NearbyDeals implements TestRule {

    public static final long TIMEOUT = Onboarding.TIMEOUT;
    public final Application app = RuntimeEnvironment.getApplication();
    private final StandInBackend backend = new StandInBackend();
    public BackendServer server;
    public AppHost host;
    private PendingIntent dailyAlarm;

    /** As a JUnit rule: the stand-in backend runs, and the user is on the main screen, for each test. */
    @Override
    public Statement apply(Statement test, Description description) {
        return backend.apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                start();
                test.evaluate();
            }
        }, description);
    }

    private void start() throws Exception {
        server = backend.server();
        host = new AppHost();
        ReturningUser.deviceAt(-38.1368, 176.2497);
        ReturningUser.launchToMainScreen(host);
        dailyAlarm = ReturningUser.alarm(UserEventAlarmReceiver.class);
        poll();
        host.runUntil("the deals of the poll", TIMEOUT,
                () -> new DealDao(app).findById(1) != null && new DealDao(app).findById(2) != null);
    }

    /** The app's daily alarm goes off (its poll runs at any hour), as the system would fire it. */
    public void poll() throws PendingIntent.CanceledException {
        dailyAlarm.send();
        host.step();
    }

    /** Opens a deal's screen with the intent the deal lists send; kept apart from the host's screens. */
    public ActivityController<DealActivity> openDeal(long dealId) {
        return Robolectric.buildActivity(DealActivity.class,
                new DealActivityIntent(app, dealId, PoiOrigin.LIST)).setup();
    }

    /** Taps "buy", picks the quantity in the voucher dialog and taps "pay now". */
    public void payNow(ActivityController<DealActivity> deal, int quantity) {
        deal.get().findViewById(ResourceIds.btBookNow).performClick();
        host.step();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(ResourceIds.spinner1);
        spinner.setSelection(quantity - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs until the payment page is open, pausing the deal's screen as the system would. */
    public PaymentActivity paymentPage(ActivityController<DealActivity> deal) {
        host.runUntil("the payment page", TIMEOUT,
                () -> host.current() instanceof PaymentActivity && !host.current().isFinishing());
        deal.pause().stop();
        return (PaymentActivity) host.current();
    }

    /** The WebView loads the page it was given: its client hears of it, and the page is fetched. */
    public String loadPage(PaymentActivity payment) throws Exception {
        WebView webView = payment.findViewById(ResourceIds.wvContent);
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            return html;
        }
    }

    /**
     * The person pays at the billing service (the test's own markPaid); the page then loads as
     * paid and its script calls GeoZone.paymentSuccessful(JSON.stringify(RESULT)), done here.
     * Returns the order id.
     */
    public long payOnPage(PaymentActivity payment) throws Exception {
        List<Long> orders = server.orderIds();
        long orderId = orders.get(orders.size() - 1);
        if (!server.markPaid(orderId)) {
            throw new AssertionError("order " + orderId + " is " + server.orderState(orderId));
        }
        String page = loadPage(payment);
        Matcher result = Pattern.compile("var RESULT = (.*);\n").matcher(page);
        if (!result.find() || !page.contains("GeoZone.paymentSuccessful(JSON.stringify(RESULT))")) {
            throw new AssertionError(page);
        }
        bridge(payment).paymentSuccessful(result.group(1));
        return orderId;
    }

    /** The page's JavaScript bridge object, which its scripts call as GeoZone. */
    public static PaymentActivity.PaymentJsInterface bridge(PaymentActivity payment) {
        WebView webView = payment.findViewById(ResourceIds.wvContent);
        return (PaymentActivity.PaymentJsInterface) shadowOf(webView).getJavascriptInterface("GeoZone");
    }

    /** The finished payment screen's result goes back to the deal's screen, which comes to the front. */
    public void returnTo(ActivityController<DealActivity> deal, PaymentActivity payment) {
        deal.restart();
        shadowOf(deal.get()).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(),
                shadowOf(payment).getResultIntent());
        deal.resume();
        host.step();
    }

    /** The stand-in server's own record of a deal (its availability and end are kept there). */
    public Map<String, Object> serverDeal(long dealId) throws ReflectiveOperationException {
        return serverDeal(server, dealId);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> serverDeal(BackendServer server, long dealId) throws ReflectiveOperationException {
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object st = state.get(server);
        Field deals = st.getClass().getDeclaredField("deals");
        deals.setAccessible(true);
        return ((Map<Long, Map<String, Object>>) deals.get(st)).get(dealId);
    }

    /** The first shown view whose text is the given one, or null. */
    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

