// Stand-in for the app's backend, which can't be had here: the data it keeps. Synced records
// (categories, POIs, comments, suggestions) carry the update id at which they last changed; users,
// deals with their availability, orders (deal reservations and bookings) and uploads live here.
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads the backend data from backend.json in the data directory, copying categories, POIs,
 * comments, suggestions, deals and photos into in-memory maps, and then builds a tar.gz map
 * archive for each offline-map entry from the POIs inside its bounds, so the POI table has to be
 * loaded before the archives are made. Each put or delete bumps the shared counter and stamps the
 * record with it as its update id; deleted records stay in their table flagged as deleted, get
 * returns null for them, and putting one again creates a fresh record with a new created id.
 * Register reuses a user only when the given session key matches, otherwise it issues a new id and
 * key. A deal's availability subtracts redemptions and reserved quantities, and expireReservations
 * hands back the quantity of reservations whose time has run out.
 */
final class State {
    static final ZoneId NZ = ZoneId.of("Pacific/Auckland");
    static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneId.of("GMT"));
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx");
    static final DateTimeFormatter ISO_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    static final String[] TABLES = {"cat", "poi", "user_comment", "suggestion"};

    /** One synced record. */
    static final class Rec {
        final long id;
        Map<String, Object> data;
        long uid, createdUid;
        boolean deleted;
        Rec(long id) { this.id = id; }
    }

    static final class User {
        final long id;
        final String sessionKey;
        String notificationAddress, language, rentalId;
        User(long id, String key) { this.id = id; this.sessionKey = key; }
    }

    static final class Order {
        final long id;
        final String kind; // deal, accommodation, activity
        final long userId;
        final String key = token(8);
        String state = "RESERVED"; // RESERVED, RELEASED, EXPIRED, PAID
        long dealId, poiId, untilMillis;
        int quantity = 1;
        long totalCents;
        String productId, productName, photo, bookingKey;
        LocalDate arrival, departure; // departure == null for an activity
        final List<String> vouchers = new ArrayList<>();
        final List<String> receiptEmails = new ArrayList<>();
        Order(long id, String kind, long userId) { this.id = id; this.kind = kind; this.userId = userId; }
    }

    final Map<String, Object> settings;
    final Map<String, Map<Long, Rec>> tables = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> deals = new TreeMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<String, List<Map<String, Object>>> submissions = new LinkedHashMap<>();
    final Map<String, Http.Part> files = new LinkedHashMap<>();
    final Map<Long, List<Map<String, Object>>> photos = new LinkedHashMap<>();
    final Map<String, Object> tripAdvisor, driveway, smartParking, bookings;
    final List<Object> articles, offlineMaps;
    final Map<String, byte[]> archives = new LinkedHashMap<>(); // "cc/file.tar.gz" -> bytes
    final Map<String, Integer> mapFileSizes = new LinkedHashMap<>();
    long counter;
    private long nextUserId = 100001, nextOrderId = 5001, nextPhotoId = 900001;

    State(Path dataDir) throws Exception {
        Map<String, Object> d = Json.obj(Json.parse(Files.readString(dataDir.resolve("backend.json"))));
        settings = orEmpty(Json.obj(d.get("settings")));
        for (String t : TABLES) tables.put(t, new LinkedHashMap<>());
        load("cat", d.get("categories"), "_id");
        load("poi", d.get("pois"), "_id");
        load("user_comment", d.get("user_comments"), "_id");
        load("suggestion", d.get("suggestions"), "id");
        for (Object o : orEmptyList(d.get("deals"))) {
            Map<String, Object> m = Json.obj(Json.copy(o));
            m.putIfAbsent("reserved", 0L);
            deals.put(Json.lng(m, "id", 0), m);
        }
        Map<String, Object> ph = orEmpty(Json.obj(d.get("photos")));
        for (Map.Entry<String, Object> e : ph.entrySet()) {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Object o : orEmptyList(e.getValue())) l.add(Json.obj(Json.copy(o)));
            photos.put(Long.parseLong(e.getKey()), l);
        }
        tripAdvisor = orEmpty(Json.obj(d.get("tripadvisor")));
        driveway = orEmpty(Json.obj(d.get("driveway")));
        smartParking = orEmpty(Json.obj(d.get("smartparking")));
        bookings = orEmpty(Json.obj(d.get("bookings")));
        articles = orEmptyList(d.get("explore_articles"));
        offlineMaps = orEmptyList(d.get("offline_maps"));
        for (Object c : offlineMaps) {
            Map<String, Object> country = Json.obj(c);
            for (Object mo : orEmptyList(country.get("maps"))) {
                Map<String, Object> m = Json.obj(mo);
                String file = Json.str(m, "file");
                double[] bounds = bounds(m);
                byte[] map = Media.mapFile(bounds, placesIn(bounds), 1_700_000_000_000L);
                String path = Json.str(country, "country_code").toLowerCase() + "/" + file + ".tar.gz";
                archives.put(path, Media.tarGz(file + ".map", map, 1_700_000_000L));
                mapFileSizes.put(path, map.length);
            }
        }
    }

    /** A catalogue entry's "bounds": minLat, minLon, maxLat, maxLon. */
    private static double[] bounds(Map<String, Object> map) {
        List<Object> b = orEmptyList(map.get("bounds"));
        double[] d = new double[4];
        for (int i = 0; i < 4; i++) d[i] = ((Number) b.get(i)).doubleValue();
        return d;
    }

    /** The places (POI records) inside the bounds. */
    private List<Map<String, Object>> placesIn(double[] b) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Rec r : tables.get("poi").values()) {
            double lat = Json.dbl(r.data, "latitude", 0), lon = Json.dbl(r.data, "longitude", 0);
            if (!r.deleted && lat >= b[0] && lon >= b[1] && lat <= b[2] && lon <= b[3]) l.add(r.data);
        }
        return l;
    }

    private void load(String table, Object list, String idKey) {
        for (Object o : orEmptyList(list)) {
            Map<String, Object> m = Json.obj(Json.copy(o));
            put(table, Json.lng(m, idKey, 0), m);
        }
    }

    static Map<String, Object> orEmpty(Map<String, Object> m) { return m == null ? new LinkedHashMap<>() : m; }

    static List<Object> orEmptyList(Object o) { List<Object> l = Json.arr(o); return l == null ? new ArrayList<>() : l; }

    private static final SecureRandom RND = new SecureRandom();

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    long setting(String k, long def) { return Json.lng(settings, k, def); }

    // --- synced records ---
    /** Creates or replaces a record; it gets the next update id. */
    Rec put(String table, long id, Map<String, Object> data) {
        Map<Long, Rec> t = tables.get(table);
        if (t == null) throw new IllegalArgumentException("unknown table " + table);
        Rec r = t.get(id);
        counter++;
        if (r == null || r.deleted) {
            r = new Rec(id);
            r.createdUid = counter;
            t.put(id, r);
        }
        r.data = data;
        r.deleted = false;
        r.uid = counter;
        return r;
    }

    boolean delete(String table, long id) {
        Rec r = tables.get(table).get(id);
        if (r == null || r.deleted) return false;
        counter++;
        r.deleted = true;
        r.uid = counter;
        return true;
    }

    Rec get(String table, long id) {
        Rec r = tables.get(table).get(id);
        return r == null || r.deleted ? null : r;
    }

    long nextId(String table) {
        long max = 0;
        for (long id : tables.get(table).keySet()) max = Math.max(max, id);
        return max + 1;
    }

    // --- users ---
    User register(long userId, String sessionKey) {
        User u = users.get(userId);
        if (u != null && sessionKey != null && u.sessionKey.equals(sessionKey)) return u;
        u = new User(nextUserId++, token(16));
        users.put(u.id, u);
        return u;
    }

    User auth(long userId, String sessionKey) {
        User u = users.get(userId);
        return u != null && sessionKey != null && u.sessionKey.equals(sessionKey) ? u : null;
    }

    // --- deals ---
    /** Releases reservations whose time ran out. */
    void expireReservations() {
        long now = System.currentTimeMillis();
        for (Order o : orders.values()) {
            if (o.kind.equals("deal") && o.state.equals("RESERVED") && o.untilMillis < now) {
                o.state = "EXPIRED";
                Map<String, Object> d = deals.get(o.dealId);
                if (d != null) d.put("reserved", Math.max(0, Json.lng(d, "reserved", 0) - o.quantity));
            }
        }
    }

    int available(Map<String, Object> deal) {
        long max = Json.lng(deal, "maximum_redemptions", 0);
        if (max <= 0) return Integer.MAX_VALUE; // unlimited
        return (int) Math.max(0, max - Json.lng(deal, "redemptions", 0) - Json.lng(deal, "reserved", 0));
    }

    ZonedDateTime dealTime(Map<String, Object> deal, String days, String fixed) {
        if (deal.get(fixed) != null) return java.time.LocalDateTime.parse(Json.str(deal, fixed)).atZone(ZoneId.of("GMT"));
        return LocalDate.now(NZ).plusDays(Json.lng(deal, days, 0)).atStartOfDay(NZ);
    }

    boolean dealExpired(Map<String, Object> deal) {
        ZonedDateTime now = ZonedDateTime.now(NZ);
        return Json.lng(deal, "active", 1) == 0 || dealTime(deal, "ends_in_days", "ends_at").isBefore(now);
    }

    boolean dealStarted(Map<String, Object> deal) {
        return !dealTime(deal, "starts_in_days", "starts_at").isAfter(ZonedDateTime.now(NZ));
    }

    Order newOrder(String kind, long userId) {
        Order o = new Order(nextOrderId++, kind, userId);
        orders.put(o.id, o);
        return o;
    }

    long nextPhotoId() { return nextPhotoId++; }

    void submit(String kind, Map<String, Object> item) {
        submissions.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
    }

    static String money(long cents) { return String.format("$%d.%02d", cents / 100, cents % 100); }
}
