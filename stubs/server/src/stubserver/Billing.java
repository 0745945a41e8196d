// Stand-in for the app's backend, which can't be had here: deal reservations (E6/E7), the hosted
// payment page (E6b), receipts (E8/E9/E17), the booking API (E13-E15) and booking pages (E16).
// The pages stand in for a billing service and answer UNPAID (they call GeoZone.paymentCanceled());
// only BackendServer.markPaid, a Java call for tests, makes an order paid, after which the page calls
// GeoZone.paymentSuccessful(json).
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Billing {
    private final State st;

    Billing(State st) { this.st = st; }

    // ------------------------------------------------------------------ E6 / E7 deals
    void reserve(Http.Req r) throws Exception {
        State.User u = st.auth(r.pLong("user_id", 0), r.p("session_key"));
        if (u == null) { Http.error(r.ex, 401, "INVALID_SESSION", "Unknown user_id / session_key"); return; }
        Map<String, Object> d = st.deals.get(r.pLong("id", -1));
        if (d == null) { Http.error(r.ex, 404, "DEAL_NOT_FOUND", "This deal does not exist"); return; }
        st.expireReservations();
        if (st.dealExpired(d) || !st.dealStarted(d)) { Http.error(r.ex, 410, "DEAL_EXPIRED", "This deal has expired"); return; }
        long qty = r.pLong("required", 1);
        if (qty < 1) { Http.error(r.ex, 400, "INVALID_QUANTITY", "Quantity must be at least 1"); return; }
        int available = st.available(d);
        if (available < qty) {
            Map<String, Object> e = Json.map("error", "NOT_ENOUGH_AVAILABLE", "available", (long) available,
                    "message", "Only " + available + " left");
            Http.json(r.ex, 409, e);
            return;
        }
        long perUser = Json.lng(d, "maximum_redemptions_per_user", 0);
        long mine = 0;
        for (State.Order o : st.orders.values())
            if (o.kind.equals("deal") && o.userId == u.id && o.dealId == Json.lng(d, "id", 0) && (o.state.equals("PAID") || o.state.equals("RESERVED")))
                mine += o.quantity;
        if (perUser > 0 && mine + qty > perUser) {
            Http.error(r.ex, 409, "USER_LIMIT_REACHED", "You can claim this deal at most " + perUser + " times");
            return;
        }
        long seconds = st.setting("reservation_seconds", 600);
        State.Order o = st.newOrder("deal", u.id);
        o.dealId = Json.lng(d, "id", 0);
        o.poiId = Json.lng(d, "poi_id", 0);
        o.quantity = (int) qty;
        o.totalCents = unitCents(d) * qty;
        o.productName = Json.str(d, "title");
        o.untilMillis = System.currentTimeMillis() + seconds * 1000;
        d.put("reserved", Json.lng(d, "reserved", 0) + qty);
        Http.json(r.ex, 200, Json.map(
                "order", Json.map("id", o.id, "total", State.money(o.totalCents)),
                "reserved", Json.map("for", seconds, "until", State.MILLIS.format(
                        java.time.Instant.ofEpochMilli(o.untilMillis).atZone(State.NZ))),
                "has_saved_details", false,
                "webview_url", r.base() + "/api-v1/deals/pay?order_id=" + o.id + "&key=" + o.key));
    }

    static long unitCents(Map<String, Object> d) {
        String dp = Json.str(d, "discount_price");
        if (dp != null && dp.replaceAll("[^0-9.]", "").matches("\\d+(\\.\\d+)?"))
            return Math.round(Double.parseDouble(dp.replaceAll("[^0-9.]", "")) * 100);
        return Math.round(Json.lng(d, "price", 0) * (100 - Json.dbl(d, "discount", 0)) / 100.0);
    }

    void release(Http.Req r) throws Exception {
        State.User u = st.auth(r.pLong("user_id", 0), r.p("session_key"));
        if (u == null) { Http.error(r.ex, 401, "INVALID_SESSION", "Unknown user_id / session_key"); return; }
        st.expireReservations();
        State.Order o = st.orders.get(r.pLong("order_id", -1));
        if (o == null || !o.kind.equals("deal") || o.userId != u.id || o.dealId != r.pLong("id", -1)) {
            Http.error(r.ex, 404, "ORDER_NOT_FOUND", "No such reservation");
            return;
        }
        if (o.state.equals("RESERVED")) {
            o.state = "RELEASED";
            Map<String, Object> d = st.deals.get(o.dealId);
            d.put("reserved", Math.max(0, Json.lng(d, "reserved", 0) - o.quantity));
        }
        Http.json(r.ex, 200, Json.map("released", true, "state", o.state));
    }

    /** Test-only (via BackendServer.markPaid): the billing service reports the order paid. */
    boolean markPaid(long orderId) {
        st.expireReservations();
        State.Order o = st.orders.get(orderId);
        if (o == null || !o.state.equals("RESERVED")) return false;
        o.state = "PAID";
        if (o.kind.equals("deal")) {
            Map<String, Object> d = st.deals.get(o.dealId);
            d.put("reserved", Math.max(0, Json.lng(d, "reserved", 0) - o.quantity));
            d.put("redemptions", Json.lng(d, "redemptions", 0) + o.quantity);
            d.put("claimed_count", Json.lng(d, "claimed_count", 0) + o.quantity);
            for (int i = 1; i <= o.quantity; i++) o.vouchers.add(("V" + o.id + "-" + i + "-" + State.token(2)).toUpperCase());
        }
        return true;
    }

    private State.Order order(Http.Req r) {
        State.Order o = st.orders.get(r.pLong("order_id", -1));
        return o != null && o.key.equals(r.p("key")) ? o : null;
    }

    // ------------------------------------------------------------------ E6b payment page
    void dealPaymentPage(Http.Req r) throws Exception {
        st.expireReservations();
        State.Order o = order(r);
        if (o == null || !o.kind.equals("deal")) { Http.html(r.ex, 404, AppApi.page("Payment", "<p>Unknown order.</p>")); return; }
        Object result = Json.map("order", Json.map("id", o.id, "total", State.money(o.totalCents)), "vouchers", o.vouchers,
                "receipt", r.base() + "/api-v1/deals/receipt?order_id=" + o.id + "&key=" + o.key);
        String desc = "<p>" + o.quantity + " &times; " + Http.esc(o.productName) + " &ndash; " + State.money(o.totalCents) + "</p>";
        Http.html(r.ex, 200, billingPage(o, desc, result));
    }

    /** The hosted page: PAID calls paymentSuccessful(json) on load, anything else paymentCanceled(). */
    private static String billingPage(State.Order o, String desc, Object result) {
        boolean booking = !o.kind.equals("deal"); // only the booking bridge has back()
        boolean paid = o.state.equals("PAID");
        String call = paid ? "GeoZone.paymentSuccessful(JSON.stringify(RESULT))" : "GeoZone.paymentCanceled()";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"order-id\" content=\"" + o.id + "\">"
                + "<meta name=\"payment-status\" content=\"" + (paid ? "PAID" : "UNPAID") + "\"><title>Payment</title></head><body>"
                + "<h1>Order " + o.id + "</h1>" + desc + "<p id=\"status\">" + (paid ? "PAID" : "UNPAID") + "</p>"
                + (paid ? "" : "<button id=\"cancel\" onclick=\"GeoZone.paymentCanceled()\">Cancel</button>")
                + (booking ? "<button id=\"back\" onclick=\"GeoZone.back()\">Back</button>" : "")
                + "<script>var STATUS = \"" + (paid ? "PAID" : "UNPAID") + "\"; var RESULT = " + Json.write(paid ? result : null) + ";\n"
                + "window.onload = function () { if (window.GeoZone) { " + call + "; } };</script></body></html>";
    }

    // ------------------------------------------------------------------ E8 / E9 / E17 receipts
    void receipt(Http.Req r) throws Exception {
        State.Order o = order(r);
        String email = r.p("email");
        if (email != null) {
            if (o == null) { Http.json(r.ex, 404, Json.map("sent", false, "error", "ORDER_NOT_FOUND")); return; }
            if (!o.state.equals("PAID")) { Http.json(r.ex, 409, Json.map("sent", false, "error", "ORDER_NOT_PAID")); return; }
            if (!email.matches("[^@\\s]+@[^@\\s]+")) { Http.json(r.ex, 400, Json.map("sent", false, "error", "INVALID_EMAIL")); return; }
            o.receiptEmails.add(email);
            Http.json(r.ex, 200, Json.map("sent", true, "email", email));
            return;
        }
        if (o == null || !o.state.equals("PAID")) { Http.html(r.ex, 404, AppApi.page("Receipt", "<p>Unknown order.</p>")); return; }
        StringBuilder b = new StringBuilder("<p>Order " + o.id + ": " + Http.esc(o.productName) + "</p>");
        if (o.arrival != null) b.append("<p>").append(o.arrival).append(o.departure != null ? " &ndash; " + o.departure : "").append("</p>");
        b.append("<p>Total ").append(State.money(o.totalCents)).append(" (paid)</p>");
        for (String v : o.vouchers) b.append("<p class=\"voucher\">").append(Http.esc(v)).append("</p>");
        Http.html(r.ex, 200, AppApi.page("Receipt", b.toString()));
    }

    // ------------------------------------------------------------------ E13 - E15 booking API
    private Map<String, Object> bookingData(long poiId) {
        return st.get("poi", poiId) == null ? null : Json.obj(st.bookings.get(String.valueOf(poiId)));
    }

    private static Map<String, Object> find(Map<String, Object> b, String list, String id) {
        for (Object o : State.orEmptyList(b.get(list))) if (String.valueOf(Json.obj(o).get("id")).equals(id)) return Json.obj(o);
        return null;
    }

    private int booked(long poiId, String kind, String productId, LocalDate day) {
        int n = 0;
        for (State.Order o : st.orders.values()) {
            if (!o.state.equals("PAID") || !o.kind.equals(kind) || o.poiId != poiId || !productId.equals(o.productId)) continue;
            boolean hit = o.departure == null ? o.arrival.equals(day) : !day.isBefore(o.arrival) && day.isBefore(o.departure);
            if (hit) n += o.quantity;
        }
        return n;
    }

    /** Free units of a product on a day (0 outside the booking window or on a closed day). */
    private int free(long poiId, String kind, Map<String, Object> p, LocalDate day) {
        LocalDate today = LocalDate.now(State.NZ);
        long offset = ChronoUnit.DAYS.between(today, day);
        if (offset < 0 || offset > Json.lng(p, "window_days", 60)) return 0;
        for (Object o : State.orEmptyList(p.get("unavailable_days"))) if (((Number) o).longValue() == offset) return 0;
        long cap = Json.lng(p, kind.equals("accommodation") ? "units" : "spaces", 1);
        return (int) Math.max(0, cap - booked(poiId, kind, String.valueOf(p.get("id")), day));
    }

    private static String checkoutUrl(String kind, long poiId, Object productId, String dates, State.User u) {
        return "/api-v1/bookings/checkout?type=" + kind + "&poi_id=" + poiId
                + (kind.equals("accommodation") ? "&accommodation_type_id=" : "&product_id=") + Http.enc(productId)
                + dates + "&user_id=" + u.id + "&session_key=" + u.sessionKey;
    }

    private List<Object> pictures(Http.Req r, Map<String, Object> p) {
        List<Object> urls = new ArrayList<>();
        for (Object o : State.orEmptyList(p.get("photos"))) urls.add(r.base() + "/img/" + o + "/800x600.png");
        return urls;
    }

    void bookingSummary(Http.Req r, long poiId) throws Exception {
        State.User u = st.auth(r.pLong("user_id", 0), r.p("session_key"));
        if (u == null) { Http.error(r.ex, 401, "INVALID_SESSION", "Unknown user_id / session_key"); return; }
        Map<String, Object> b = bookingData(poiId);
        if (b == null) { Http.error(r.ex, 404, "NOT_FOUND", "No bookings for this place"); return; }
        String currency = Json.str(st.settings, "currency");
        LocalDate today = LocalDate.now(State.NZ);
        List<Object> acc = new ArrayList<>(), act = new ArrayList<>();
        for (Object o : State.orEmptyList(b.get("accommodation"))) {
            Map<String, Object> p = Json.obj(o);
            Map<String, Object> avail = Json.map();
            for (int i = 0; i < 2; i++) {
                LocalDate day = today.plusDays(i);
                int free = free(poiId, "accommodation", p, day);
                avail.put(i == 0 ? "today" : "tomorrow", Json.map("date", day.toString(), "is_sold_out", free == 0, "spaces", (long) free,
                        "webview_url", free == 0 ? null : checkoutUrl("accommodation", poiId, p.get("id"),
                                "&arrival_date=" + day + "&departure_date=" + day.plusDays(1), u)));
            }
            avail.put("other", Json.map("date", null, "is_sold_out", false, "spaces", p.get("units"), "webview_url", null));
            List<Object> pics = pictures(r, p);
            acc.add(Json.map("name", p.get("name"), "summary", p.get("summary"), "min_sleeps", p.get("min_sleeps"), "max_sleeps", p.get("max_sleeps"),
                    "more_info", p.get("more_info"), "photos", pics, "gallery_link", pics, "availability_id", String.valueOf(p.get("id")),
                    "price", Json.lng(p, "price_cents", 0) / 100.0, "currency", currency, "availability", avail));
        }
        for (Object o : State.orEmptyList(b.get("activities"))) {
            Map<String, Object> p = Json.obj(o);
            double price = Json.lng(p, "price_cents", 0) / 100.0;
            Map<String, Object> session = Json.map();
            LocalTime time = LocalTime.parse(Json.str(p, "session_time") == null ? "10:00" : Json.str(p, "session_time"));
            for (int i = 0; i < 2; i++) {
                LocalDate day = today.plusDays(i);
                int free = free(poiId, "activity", p, day);
                session.put(i == 0 ? "today" : "tomorrow", sessionItem(day.atTime(time).atZone(State.NZ), price, free,
                        checkoutUrl("activity", poiId, p.get("id"), "&date=" + day, u)));
            }
            if (Json.lng(p, "buy_now", 0) != 0) {
                int free = free(poiId, "activity", p, today);
                session.put("buynow", sessionItem(ZonedDateTime.now(State.NZ).withNano(0), price, free, checkoutUrl("activity", poiId, p.get("id"), "&date=" + today, u)));
            }
            session.put("other", Json.map("date", null, "priced_from", price, "spaces_available", p.get("spaces"), "bookings_disabled", false, "webview_url", null));
            List<Object> pics = pictures(r, p);
            act.add(Json.map("name", p.get("name"), "title", p.get("name"), "summary", p.get("summary"), "more_info", p.get("more_info"),
                    "photos", pics, "photo_url", pics.isEmpty() ? null : pics.get(0), "gallery_link", pics,
                    "availability_id", Json.lng(p, "id", 0), "price", price, "currency", currency, "session", session));
        }
        Http.json(r.ex, 200, Json.map("terms_and_conditions", b.get("terms_and_conditions"), "accommodation", acc, "activities_and_attractions", act));
    }

    private static Map<String, Object> sessionItem(ZonedDateTime when, double price, int free, String url) {
        return Json.map("date", State.ISO_OFFSET.format(when), "priced_from", price, "spaces_available", (long) free,
                "bookings_disabled", free == 0, "webview_url", free == 0 ? null : url);
    }

    void bookingAvailability(Http.Req r, long poiId) throws Exception {
        State.User u = st.auth(r.pLong("user_id", 0), r.p("session_key"));
        if (u == null) { Http.error(r.ex, 401, "INVALID_SESSION", "Unknown user_id / session_key"); return; }
        Map<String, Object> b = bookingData(poiId);
        boolean isAcc = r.p("accommodation_type_id") != null;
        String kind = isAcc ? "accommodation" : "activity";
        Map<String, Object> p = b == null ? null : find(b, isAcc ? "accommodation" : "activities", isAcc ? r.p("accommodation_type_id") : r.p("product_id"));
        if (p == null) { Http.error(r.ex, 404, "NOT_FOUND", "No such bookable product"); return; }
        LocalDate today = LocalDate.now(State.NZ);
        long window = Json.lng(p, "window_days", 60);
        List<Object> unavailable = new ArrayList<>();
        for (int i = 0; i <= window; i++) if (free(poiId, kind, p, today.plusDays(i)) == 0) unavailable.add(today.plusDays(i).toString());
        Map<String, Object> out = Json.map();
        if (isAcc) {
            out.put("maximum_booking", p.get("max_nights"));
            out.put("minimum_booking", p.get("min_nights"));
        }
        out.put("maximum_book_date", today.plusDays(window).toString());
        out.put("minimum_book_date", today.toString());
        out.put("webview_url", checkoutUrl(kind, poiId, p.get("id"),
                isAcc ? "&arrival_date=%7Barrival_date%7D&departure_date=%7Bdeparture_date%7D" : "&date=%7Bdate%7D", u));
        out.put("unavailable_dates", unavailable);
        Http.json(r.ex, 200, out);
    }

    // ------------------------------------------------------------------ E16 booking page
    void checkoutPage(Http.Req r) throws Exception {
        State.User u = st.auth(r.pLong("user_id", 0), r.p("session_key"));
        if (u == null) { Http.html(r.ex, 401, AppApi.page("Booking", "<p>Unknown user_id / session_key.</p>")); return; }
        long poiId = r.pLong("poi_id", 0);
        String kind = "accommodation".equals(r.p("type")) ? "accommodation" : "activity";
        String productId = kind.equals("accommodation") ? r.p("accommodation_type_id") : r.p("product_id");
        Map<String, Object> b = bookingData(poiId);
        Map<String, Object> p = b == null || productId == null ? null : find(b, kind.equals("accommodation") ? "accommodation" : "activities", productId);
        if (p == null) { Http.html(r.ex, 404, AppApi.page("Booking", "<p>No such bookable product.</p>")); return; }
        LocalDate from, to = null;
        try {
            from = LocalDate.parse(kind.equals("accommodation") ? r.p("arrival_date") : r.p("date"));
            if (kind.equals("accommodation")) to = LocalDate.parse(r.p("departure_date"));
        } catch (DateTimeParseException | NullPointerException e) {
            Http.html(r.ex, 400, AppApi.page("Booking", "<p>Invalid or missing date.</p>"));
            return;
        }
        String bookingKey = u.id + "|" + poiId + "|" + kind + "|" + productId + "|" + from + "|" + to;
        State.Order o = null;
        for (State.Order x : st.orders.values()) if (bookingKey.equals(x.bookingKey) && !x.state.equals("RELEASED")) o = x;
        if (o == null) {
            long nights = to == null ? 1 : ChronoUnit.DAYS.between(from, to);
            String problem = null;
            if (nights < 1) problem = "Departure must be after arrival.";
            else if (to != null && (nights < Json.lng(p, "min_nights", 1) || (Json.lng(p, "max_nights", 0) > 0 && nights > Json.lng(p, "max_nights", 0))))
                problem = "Stay length not allowed.";
            else for (int i = 0; i < nights; i++) if (free(poiId, kind, p, from.plusDays(i)) == 0) problem = "Not available on " + from.plusDays(i) + ".";
            if (problem != null) { Http.html(r.ex, 409, AppApi.page("Booking", "<p>" + Http.esc(problem) + "</p>")); return; }
            o = st.newOrder(kind, u.id);
            o.bookingKey = bookingKey;
            o.poiId = poiId;
            o.productId = productId;
            o.productName = Json.str(p, "name");
            o.arrival = from;
            o.departure = to;
            o.totalCents = Json.lng(p, "price_cents", 0) * nights;
            List<Object> photos = State.orEmptyList(p.get("photos"));
            o.photo = photos.isEmpty() ? null : r.base() + "/img/" + photos.get(0) + "/800x600.png";
        }
        String receipt = "/api-v1/bookings/receipt?order_id=" + o.id + "&key=" + o.key;
        Map<String, Object> result;
        if (kind.equals("accommodation")) {
            result = Json.map("booking", Json.map("accomodation_type_id", o.productId, "room_type_name", o.productName,
                    "arrival_date", State.MILLIS.format(o.arrival.atTime(14, 0).atZone(State.NZ)),
                    "leave_date", State.MILLIS.format(o.departure.atTime(10, 0).atZone(State.NZ)),
                    "total_price_formatted", State.money(o.totalCents), "photo", o.photo));
        } else {
            LocalTime time = LocalTime.parse(Json.str(p, "session_time") == null ? "10:00" : Json.str(p, "session_time"));
            result = Json.map("activity", Json.map("product_name", o.productName,
                    "date", State.MILLIS.format(o.arrival.atTime(time).atZone(State.NZ)),
                    "total_price_formatted", State.money(o.totalCents), "photo", o.photo));
        }
        result.put("poi_id", poiId);
        result.put("receipt", receipt);
        result.put("order", Json.map("id", o.id));
        String desc = "<p>" + Http.esc(o.productName) + ", " + o.arrival + (to != null ? " &ndash; " + to : "") + ": " + State.money(o.totalCents) + "</p>";
        Http.html(r.ex, 200, billingPage(o, desc, result));
    }
}
