// Stand-in for the app's backend, which can't be had here. One JDK HttpServer on 127.0.0.1 serves
// the three hosts the app talks to, under their own paths: the app API (/api-v1/..., /appserver/
// poll.php), the offline map CDN (/offline-maps/...) and the booking API (/api/integrations/...).
// The hosted payment and booking pages stand in for a billing service: they answer UNPAID unless a
// test calls markPaid(orderId), which is not reachable over HTTP.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private final HttpServer server;
    private final ExecutorService pool;
    final State state;
    private final AppApi app;
    private final Billing billing;

    private BackendServer(int port, Path dataDir) throws Exception {
        state = new State(dataDir);
        billing = new Billing(state);
        app = new AppApi(state);
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. dataDir holds backend.json. */
    public static BackendServer start(int port, Path dataDir) throws IOException {
        try {
            return new BackendServer(port, dataDir);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot start stand-in backend: " + e.getMessage(), e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** http://127.0.0.1:PORT, the base for app.service.example and bookings.example. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- test-only API
    /**
     * Reports an order as paid at the billing service (deal reservation or booking). Afterwards its
     * payment / booking page calls GeoZone.paymentSuccessful(json). Returns false for an unknown
     * order or one that is no longer reserved (released or expired).
     */
    public synchronized boolean markPaid(long orderId) { return billing.markPaid(orderId); }

    /** Ids of all orders (deal reservations and bookings) in creation order. */
    public synchronized List<Long> orderIds() { return new ArrayList<>(state.orders.keySet()); }

    /** RESERVED, RELEASED, EXPIRED or PAID; null for an unknown order. */
    public synchronized String orderState(long orderId) {
        State.Order o = state.orders.get(orderId);
        return o == null ? null : o.state;
    }

    /** Voucher codes of a paid deal order. */
    public synchronized List<String> vouchers(long orderId) {
        State.Order o = state.orders.get(orderId);
        return o == null ? List.of() : new ArrayList<>(o.vouchers);
    }

    /** Addresses the receipt of an order was e-mailed to (E8). */
    public synchronized List<String> receiptEmails(long orderId) {
        State.Order o = state.orders.get(orderId);
        return o == null ? List.of() : new ArrayList<>(o.receiptEmails);
    }

    /** Units of a deal that can still be reserved (Integer.MAX_VALUE when unlimited, -1 if unknown). */
    public synchronized int dealAvailability(long dealId) {
        state.expireReservations();
        Map<String, Object> d = state.deals.get(dealId);
        return d == null ? -1 : state.available(d);
    }

    /** The server's change counter, i.e. the update_id a full poll returns. */
    public synchronized long updateId() { return state.counter; }

    /** Session key handed to a registered user, or null. */
    public synchronized String sessionKey(long userId) {
        State.User u = state.users.get(userId);
        return u == null ? null : u.sessionKey;
    }

    /**
     * Creates or replaces a synced record; table is cat, poi, user_comment or suggestion. The id is
     * read from "_id" (or "id" for suggestion). It reaches clients in their next poll.
     */
    public synchronized void putRecord(String table, Map<String, Object> data) {
        Map<String, Object> copy = Json.obj(Json.copy(data));
        state.put(table, Json.lng(copy, table.equals("suggestion") ? "id" : "_id", 0), copy);
    }

    /** Deletes a synced record; clients get action "delete" in their next poll. */
    public synchronized boolean deleteRecord(String table, long id) { return state.delete(table, id); }

    /**
     * Items received from the poll outbox, by kind: user_comment, photo, problem (POI reports and
     * new places), shout_out, user_event. Each is the item JSON as sent plus "received_user_id".
     */
    public synchronized List<Map<String, Object>> submissions(String kind) {
        List<Map<String, Object>> l = state.submissions.get(kind);
        return l == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(l));
    }

    /** Bytes of a file uploaded as part file_&lt;fileId&gt; of a poll, or null. */
    public synchronized byte[] uploadedFile(String fileId) {
        Http.Part p = state.files.get(fileId);
        return p == null ? null : p.data.clone();
    }

    // ---------------------------------------------------------------- routing
    private interface Route { void run(Http.Req r, Matcher m) throws Exception; }

    private final List<Object[]> routes = new ArrayList<>();

    private void on(String method, String regex, Route h) { routes.add(new Object[]{method, Pattern.compile(regex), h}); }

    private void registerRoutes() {
        on("POST", "/api-v1/user/register", (r, m) -> app.register(r));
        on("POST", "/appserver/poll\\.php", (r, m) -> app.poll(r));
        on("GET", "/api-v1/driveway-camping/(\\d+)/availability", (r, m) -> app.driveway(r, Long.parseLong(m.group(1))));
        on("GET", "/api-v1/poi/smartparking/(\\d+)/availability", (r, m) -> app.smartParking(r, Long.parseLong(m.group(1))));
        on("GET", "/api-v1/explore-feed/index", (r, m) -> app.exploreFeed(r));
        on("GET", "/api-v1/explore-feed/article/(\\d+)", (r, m) -> app.article(r, Long.parseLong(m.group(1))));
        on("GET", "/api-v1/photos/list", (r, m) -> app.photoList(r));
        on("GET", "/api-v1/photos/upload/([^/]+)", (r, m) -> app.uploadedPhoto(r, m.group(1)));
        on("GET", "/img/([\\w.-]+)/(\\d+)x(\\d+)\\.png", (r, m) -> Http.send(r.ex, 200, "image/png",
                Media.png(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))), false));
        on("GET", "/api-v1/trip_advisor/poi", (r, m) -> app.tripAdvisor(r));
        on("GET", "/api-v1/poi/link/redirect", (r, m) -> app.linkRedirect(r));
        on("GET", "/api-v1/poi/link/page", (r, m) -> app.linkPage(r));
        on("POST", "/api-v1/deals/reserve", (r, m) -> billing.reserve(r));
        on("POST", "/api-v1/deals/release", (r, m) -> billing.release(r));
        on("GET", "/api-v1/deals/pay", (r, m) -> billing.dealPaymentPage(r));
        on("GET", "/api-v1/(deals|bookings)/receipt", (r, m) -> billing.receipt(r));
        on("GET", "/api-v1/bookings/checkout", (r, m) -> billing.checkoutPage(r));
        on("GET", "/api/integrations/(\\d+)/summary", (r, m) -> billing.bookingSummary(r, Long.parseLong(m.group(1))));
        on("GET", "/api/integrations/(\\d+)/availability", (r, m) -> billing.bookingAvailability(r, Long.parseLong(m.group(1))));
        on("GET", "/offline-maps/android_vector\\.json", (r, m) -> app.offlineMapList(r));
        on("GET", "/offline-maps/([a-z]+/[\\w.-]+\\.tar\\.gz)", (r, m) -> app.offlineMapArchive(r, m.group(1)));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Http.Req r = new Http.Req(ex);
            String method = r.method.equals("HEAD") ? "GET" : r.method;
            boolean pathKnown = false;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(r.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route[0].equals(method)) continue;
                synchronized (this) {
                    ((Route) route[2]).run(r, m);
                }
                return;
            }
            if (pathKnown) Http.error(ex, 405, "METHOD_NOT_ALLOWED", r.method + " not allowed on " + r.path);
            else Http.error(ex, 404, "NOT_FOUND", "No such endpoint: " + r.path);
        } catch (Exception e) {
            e.printStackTrace();
            try { Http.error(ex, 500, "SERVER_ERROR", String.valueOf(e)); } catch (Exception ignored) { ex.close(); }
        }
    }

    /** java -cp CLASSES stubserver.BackendServer PORT [DATA_DIR] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/data");
        BackendServer s = start(port, data);
        System.out.println("Stand-in backend listening on " + s.baseUrl() + " (data " + data.toAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
