// Stand-in for the app's backend, which can't be had here: registration, the poll sync, the
// explore feed, photos, TripAdvisor summaries, driveway / smart-parking availability, the booking
// link redirect and the offline map CDN.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppApi {
    private final State st;
    AppApi(State st) { this.st = st; }

    // ------------------------------------------------------------------ E1 registration
    void register(Http.Req r) throws Exception {
        String key = r.p("secure_key");
        String expected = Json.str(st.settings, "api_key");
        if (key == null || key.isEmpty() || (expected != null && !expected.isEmpty() && !expected.equals(key))) {
            Http.error(r.ex, 403, "INVALID_KEY", "secure_key missing or wrong");
            return;
        }
        State.User u = st.register(r.pLong("user_id", 0), r.p("session_key"));
        if (r.p("notification_address") != null) u.notificationAddress = r.p("notification_address");
        if (r.p("language") != null) u.language = r.p("language");
        if (r.p("thl_rental_id") != null) u.rentalId = r.p("thl_rental_id");
        Http.json(r.ex, 200, Json.map("user_id", u.id, "session_key", u.sessionKey));
    }

    // ------------------------------------------------------------------ E2 poll
    void poll(Http.Req r) throws Exception {
        String raw = r.parts.containsKey("jsondata") ? r.parts.get("jsondata").text() : r.p("jsondata");
        Map<String, Object> in = raw == null ? null : Json.obj(Json.parse(raw));
        if (in == null) { Http.error(r.ex, 400, "BAD_REQUEST", "jsondata missing"); return; }
        State.User user = st.auth(Json.lng(in, "user_id", 0), Json.str(in, "session_key"));
        if (user == null) { Http.error(r.ex, 401, "INVALID_SESSION", "Unknown user_id / session_key"); return; }

        for (Http.Part p : r.parts.values())
            if (p.name.startsWith("file_")) st.files.put(p.name.substring(5), p);
        String lang = Json.str(in, "language");
        lang = lang == null ? "en" : lang.split("[-_]")[0].toLowerCase();
        for (Object o : State.orEmptyList(in.get("user_comment"))) storeComment(user, Json.obj(o), lang);
        for (Object o : State.orEmptyList(in.get("poi"))) storePoiItem(user, Json.obj(o));
        for (Object o : State.orEmptyList(in.get("shout_out"))) submit("shout_out", user, Json.obj(o));
        for (Object o : State.orEmptyList(in.get("user_event"))) submit("user_event", user, Json.obj(o));

        long since = Json.lng(in, "update_id", 0);
        if (since > st.counter || since < 0) since = 0; // client is ahead of this server: resend all
        List<State.Rec> changed = new ArrayList<>();
        Map<State.Rec, String> tableOf = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Long, State.Rec>> t : st.tables.entrySet())
            for (State.Rec rec : t.getValue().values())
                if (rec.uid > since && !(since == 0 && rec.deleted)) { changed.add(rec); tableOf.put(rec, t.getKey()); }
        changed.sort(Comparator.comparingLong(x -> x.uid));
        int page = (int) st.setting("poll_page_size", 500);
        boolean full = changed.size() > page;
        if (full) changed = changed.subList(0, page);

        Map<String, Object> out = new LinkedHashMap<>();
        for (String t : State.TABLES) out.put(t, new ArrayList<>());
        for (State.Rec rec : changed) Json.arr(out.get(tableOf.get(rec))).add(syncRow(tableOf.get(rec), rec, since));
        if (Json.lng(in, "deals", 1) != 0) out.put("deal", dealsFor(in));
        String msg = Json.str(st.settings, "message");
        if (msg != null && !msg.isEmpty()) out.put("message", msg);
        out.put("deal_radius", st.setting("deal_radius", 50));
        out.put("update_id", full ? changed.get(changed.size() - 1).uid : st.counter);
        out.put("buffer_full", full);
        Http.send(r.ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8), true);
    }

    private void submit(String kind, State.User u, Map<String, Object> item) {
        if (item == null) return;
        Map<String, Object> copy = Json.obj(Json.copy(item));
        copy.put("received_user_id", u.id);
        st.submit(kind, copy);
    }

    /** Outbox comment: addOrReplace the user's comment on the POI, or delete it. */
    private void storeComment(State.User u, Map<String, Object> c, String lang) {
        if (c == null) return;
        submit("user_comment", u, c);
        long poiId = Json.lng(c, "poi_id", 0);
        State.Rec own = null;
        for (State.Rec rec : st.tables.get("user_comment").values())
            if (!rec.deleted && Json.lng(rec.data, "poi_id", -1) == poiId && Json.lng(rec.data, "user_id", -1) == u.id) own = rec;
        if ("delete".equalsIgnoreCase(Json.str(c, "action"))) {
            if (own != null) st.delete("user_comment", own.id);
            return;
        }
        if (!lang.matches("en|de|fr|zh")) lang = "en";
        Map<String, Object> row = own != null ? Json.obj(Json.copy(own.data)) : new LinkedHashMap<>();
        long id = own != null ? own.id : st.nextId("user_comment");
        row.put("_id", id);
        row.put("poi_id", poiId);
        row.put("user_id", u.id);
        for (String l : new String[]{"en", "de", "fr", "zh"}) row.put("comment_text_" + l, null);
        row.put("comment_text_" + lang, Json.str(c, "comment_text"));
        row.put("comment_text_language", lang);
        row.put("modified", Json.lng(c, "timestamp", Instant.now().getEpochSecond()));
        row.put("rating", Json.lng(c, "rating", 0));
        row.put("photo_id", Json.lng(c, "photo_id", 0));
        st.put("user_comment", id, row);
    }

    /** Outbox poi bucket: a photo (has file_id) or a problem report / new place. */
    private void storePoiItem(State.User u, Map<String, Object> item) {
        if (item == null) return;
        String fileId = Json.str(item, "file_id");
        if (fileId == null) { submit("problem", u, item); return; }
        submit("photo", u, item);
        long poiId = Json.lng(item, "poi_id", 0);
        if (poiId == 0 || st.get("poi", poiId) == null || !st.files.containsKey(fileId)) return;
        List<Map<String, Object>> list = st.photos.computeIfAbsent(poiId, k -> new ArrayList<>());
        list.add(Json.map("id", st.nextPhotoId(), "title", Json.str(item, "photo_title"), "file_id", fileId,
                "created_at", State.GMT.format(Instant.now()), "position", (long) list.size()));
    }

    private static final String[] CAT_TEXT = {"display", "display_full", "display_full_de", "display_full_fr", "display_full_zh",
            "subtitle", "subtitle_de", "subtitle_fr", "subtitle_zh", "cat_ad", "cat_image", "major_color"};
    private static final String[] POI_TEXT = {"name", "contact_email_address", "contact_mobile_number", "contact_phone_number",
            "address", "hours", "fees", "details_en", "details_fr", "details_de", "details_zh", "directions", "comment", "website",
            "image", "facebook_url", "twitter_url", "instagram_url", "locality", "profile_video_url", "maximum_stay", "promotional_text"};
    private static final String[] POI_INT = {"poi_icon_id", "rating", "begins", "ends", "expires", "show_booking_link", "category_major",
            "show_contact_details", "country_id", "show_social_media_links", "show_trip_advisor", "show_profile_video", "featured",
            "recommended", "show_mobile_bookings"};

    private Map<String, Object> syncRow(String table, State.Rec rec, long since) {
        String idKey = table.equals("suggestion") ? "id" : "_id";
        if (rec.deleted) return Json.map("action", "delete", idKey, rec.id);
        Map<String, Object> row = Json.obj(Json.copy(rec.data));
        row.put(idKey, rec.id);
        switch (table) {
            case "cat":
                for (String k : CAT_TEXT) row.putIfAbsent(k, null);
                for (String k : new String[]{"parent__id", "menu_icon_id", "flags", "coef"}) row.putIfAbsent(k, 0L);
                Object custom = row.get("custom");
                row.put("custom", custom == null ? "" : custom instanceof String ? custom : Json.write(custom));
                break;
            case "poi":
                for (String k : POI_TEXT) row.putIfAbsent(k, null);
                for (String k : POI_INT) row.putIfAbsent(k, 0L);
                row.putIfAbsent("priority", 0L);
                row.putIfAbsent("category_others", new ArrayList<>());
                break;
            case "user_comment":
                for (String k : new String[]{"comment_text_en", "comment_text_zh", "comment_text_de", "comment_text_fr", "reply_text_en",
                        "reply_text_zh", "reply_text_de", "reply_text_fr", "comment_text_language", "reply_text_language"}) row.putIfAbsent(k, null);
                for (String k : new String[]{"poi_id", "user_id", "photo_id", "rating", "modified"}) row.putIfAbsent(k, 0L);
                break;
            case "suggestion":
                Object days = row.remove("expires_in_days");
                if (days != null) row.put("expires_at", Instant.now().getEpochSecond() + ((Number) days).longValue() * 86400);
                break;
            default:
        }
        row.put("action", rec.createdUid > since ? "new" : "update");
        return row;
    }

    /** All current deals near the client (all of them when it sent no location). */
    private List<Object> dealsFor(Map<String, Object> in) {
        st.expireReservations();
        boolean located = in.get("latitude") != null && in.get("longitude") != null;
        double lat = Json.dbl(in, "latitude", 0), lon = Json.dbl(in, "longitude", 0);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : st.deals.values()) {
            if (st.dealExpired(d) || !st.dealStarted(d)) continue;
            Map<String, Object> j = dealJson(d);
            if (located) {
                double km = distanceKm(lat, lon, Json.dbl(j, "latitude", 0), Json.dbl(j, "longitude", 0));
                double radius = Json.dbl(d, "radius", 0);
                if (radius > 0 && km > radius) continue;
                j.put("distance", Math.round(km * 10) / 10.0);
            }
            out.add(j);
        }
        return out;
    }

    /** A deal as the app parses it (poll deal[] and the explore feed's openDealForPoi). */
    Map<String, Object> dealJson(Map<String, Object> d) {
        State.Rec poi = st.get("poi", Json.lng(d, "poi_id", 0));
        Map<String, Object> j = new LinkedHashMap<>();
        for (String k : new String[]{"id", "poi_id", "title", "description", "terms_and_conditions", "price", "discount"})
            j.put(k, d.getOrDefault(k, ""));
        j.put("starts_at", State.GMT.format(st.dealTime(d, "starts_in_days", "starts_at")));
        j.put("ends_at", State.GMT.format(st.dealTime(d, "ends_in_days", "ends_at")));
        j.put("claimed_count", Json.lng(d, "claimed_count", 0));
        j.put("redemptions", Json.lng(d, "redemptions", 0));
        j.put("maximum_redemptions", Json.lng(d, "maximum_redemptions", 0));
        j.put("maximum_redemptions_per_user", Json.lng(d, "maximum_redemptions_per_user", 0));
        j.put("available", Math.min(st.available(d), 1_000_000));
        j.put("radius", d.getOrDefault("radius", 0L));
        j.put("active", st.dealExpired(d) ? 0L : 1L);
        j.put("distance", 0L);
        j.put("latitude", d.getOrDefault("latitude", poi == null ? 0L : poi.data.get("latitude")));
        j.put("longitude", d.getOrDefault("longitude", poi == null ? 0L : poi.data.get("longitude")));
        j.put("redemption_redirect_type", d.getOrDefault("redemption_redirect_type", "voucher"));
        j.put("original_price", d.get("original_price"));
        j.put("discount_price", d.get("discount_price"));
        j.put("presentation", Json.map("promotional_lines", d.getOrDefault("promotional_lines", new ArrayList<>())));
        return j;
    }

    static double distanceKm(double la1, double lo1, double la2, double lo2) {
        double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2), dp = p2 - p1, dl = Math.toRadians(lo2 - lo1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ E3 / E4 availability
    void driveway(Http.Req r, long poiId) throws Exception {
        Map<String, Object> d = Json.obj(st.driveway.get(String.valueOf(poiId)));
        if (d == null || st.get("poi", poiId) == null) { Http.error(r.ex, 400, "NO_AVAILABILITY", "No driveway availability"); return; }
        Map<String, Object> booked = State.orEmpty(Json.obj(d.get("booked_days")));
        List<Object> days = new ArrayList<>();
        LocalDate today = LocalDate.now(State.NZ);
        for (int i = 0; i < Json.lng(d, "days", 14); i++) {
            long free = Math.max(0, Json.lng(d, "spots", 1) - Json.lng(booked, String.valueOf(i), 0));
            days.add(Json.map("date", State.LOCAL.format(today.plusDays(i).atStartOfDay()), "available", free, "rate", d.get("rate")));
        }
        Http.json(r.ex, 200, days);
    }

    void smartParking(Http.Req r, long poiId) throws Exception {
        Map<String, Object> d = Json.obj(st.smartParking.get(String.valueOf(poiId)));
        if (d == null || st.get("poi", poiId) == null) { Http.error(r.ex, 400, "NO_AVAILABILITY", "No parking availability"); return; }
        long spots = Json.lng(d, "spots", 0), booked = Json.lng(d, "booked", 0);
        Map<String, Object> row = Json.map("spots", spots, "booked", booked, "available", Math.max(0, spots - booked), "rate", d.get("rate"));
        if (d.get("description") != null) row.put("description", d.get("description"));
        row.put("date", State.OFFSET.format(ZonedDateTime.now(State.NZ).withNano(0)));
        Http.json(r.ex, 200, List.of(row));
    }

    // ------------------------------------------------------------------ E5 explore feed
    void exploreFeed(Http.Req r) throws Exception {
        if (st.auth(r.pLong("user_id", 0), r.p("session_key")) == null) {
            Http.html(r.ex, 401, page("Not signed in", "<p>Unknown user_id / session_key.</p>"));
            return;
        }
        StringBuilder b = new StringBuilder();
        StringBuilder js = new StringBuilder("var DEALS = {};\n");
        if (!"nearbydeals".equals(r.p("exclude"))) {
            st.expireReservations();
            b.append("<h2>Deals</h2><p><a id=\"all-deals\" href=\"#\" onclick=\"GeoZone.openAllDeals();return false\">All deals</a></p><ul>");
            for (Map<String, Object> d : st.deals.values()) {
                if (st.dealExpired(d) || !st.dealStarted(d)) continue;
                long id = Json.lng(d, "id", 0), poi = Json.lng(d, "poi_id", 0);
                js.append("DEALS[").append(id).append("] = ").append(Json.write(dealJson(d))).append(";\n");
                b.append("<li class=\"deal\" data-deal-id=\"").append(id).append("\"><a href=\"#\" onclick=\"GeoZone.openDealForPoi(JSON.stringify(DEALS[")
                        .append(id).append("]));return false\">").append(Http.esc(d.get("title"))).append("</a> &middot; <a class=\"poi-deals\" href=\"#\" onclick=\"GeoZone.openDealsForPoi(")
                        .append(poi).append(");return false\">All deals here</a></li>");
            }
            b.append("</ul>");
        }
        b.append("<h2>Featured places</h2><ul>");
        for (State.Rec p : st.tables.get("poi").values()) {
            if (p.deleted || Json.lng(p.data, "featured", 0) == 0) continue;
            b.append("<li class=\"poi\" data-poi-id=\"").append(p.id).append("\"><a href=\"#\" onclick=\"GeoZone.openPOI(").append(p.id)
                    .append(");return false\">").append(Http.esc(p.data.get("name"))).append("</a> <small>").append(Http.esc(p.data.get("locality"))).append("</small></li>");
        }
        b.append("</ul><h2>Stories</h2><ul>");
        for (Object o : st.articles) {
            Map<String, Object> a = Json.obj(o);
            String url = r.base() + "/api-v1/explore-feed/article/" + Json.lng(a, "id", 0);
            b.append("<li class=\"link\"><a href=\"#\" onclick=\"GeoZone.openLink(").append(Http.esc(Json.write(url)))
                    .append(");return false\">").append(Http.esc(a.get("title"))).append("</a></li>");
        }
        b.append("</ul><script>").append(js).append("</script>");
        Http.html(r.ex, 200, page("Explore", b.toString()));
    }

    void article(Http.Req r, long id) throws Exception {
        for (Object o : st.articles) {
            Map<String, Object> a = Json.obj(o);
            if (Json.lng(a, "id", 0) == id) { Http.html(r.ex, 200, page(Json.str(a, "title"), "<p>" + Http.esc(a.get("body")) + "</p>")); return; }
        }
        Http.html(r.ex, 404, page("Not found", "<p>No such story.</p>"));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + Http.esc(title) + "</title></head><body><h1>" + Http.esc(title) + "</h1>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------ E10 photos, E11 TripAdvisor
    void photoList(Http.Req r) throws Exception {
        long poiId = r.pLong("poi_id", 0);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : st.photos.getOrDefault(poiId, List.of())) {
            Map<String, Object> j = Json.obj(Json.copy(p));
            String fileId = (String) j.remove("file_id");
            j.put("poi_id", poiId);
            j.put("url", fileId != null ? r.base() + "/api-v1/photos/upload/" + Http.enc(fileId)
                    : r.base() + "/img/photo-" + Json.lng(j, "id", 0) + "/WxH.png");
            out.add(j);
        }
        Http.json(r.ex, 200, out);
    }

    void uploadedPhoto(Http.Req r, String fileId) throws Exception {
        Http.Part p = st.files.get(java.net.URLDecoder.decode(fileId, StandardCharsets.UTF_8));
        if (p == null) { Http.error(r.ex, 404, "NOT_FOUND", "No such upload"); return; }
        String n = p.filename == null ? "" : p.filename.toLowerCase();
        Http.send(r.ex, 200, n.endsWith(".png") ? "image/png" : "image/jpeg", p.data, false);
    }

    void tripAdvisor(Http.Req r) throws Exception {
        String id = r.p("id");
        Map<String, Object> t = id == null ? null : Json.obj(st.tripAdvisor.get(id));
        if (t == null) { Http.error(r.ex, 404, "NOT_FOUND", "No TripAdvisor data for this place"); return; }
        Map<String, Object> out = Json.obj(Json.copy(t));
        String img = r.base() + "/img/rating-" + Json.str(out, "rating") + "/119x20.png";
        out.put("rating_image_png", img);
        out.putIfAbsent("url", r.base() + "/api-v1/poi/link/page?poi_id=" + id + "&type=tripadvisor");
        out.putIfAbsent("review_url", r.base() + "/api-v1/poi/link/page?poi_id=" + id + "&type=tripadvisor_review");
        List<Object> reviews = State.orEmptyList(out.get("reviews"));
        out.put("total_reviews", Math.max(Json.lng(out, "total_reviews", 0), reviews.size()));
        for (Object o : reviews) {
            Map<String, Object> rv = Json.obj(o);
            rv.put("rating_image_png", r.base() + "/img/rating-" + Json.str(rv, "rating") + "/119x20.png");
            rv.putIfAbsent("url", out.get("review_url"));
            Object days = rv.remove("days_ago");
            if (days != null) rv.put("date", State.MILLIS.format(ZonedDateTime.now(State.NZ).withNano(0).minusDays(((Number) days).longValue())));
        }
        Http.json(r.ex, 200, out);
    }

    // ------------------------------------------------------------------ E12 booking link
    void linkRedirect(Http.Req r) throws Exception {
        long poiId = r.pLong("poi_id", 0);
        if (st.get("poi", poiId) == null) { Http.html(r.ex, 404, page("Not found", "<p>Unknown place.</p>")); return; }
        Http.redirect(r.ex, r.base() + "/api-v1/poi/link/page?poi_id=" + poiId + "&type=" + Http.enc(r.p("type")));
    }

    void linkPage(Http.Req r) throws Exception {
        State.Rec p = st.get("poi", r.pLong("poi_id", 0));
        if (p == null) { Http.html(r.ex, 404, page("Not found", "<p>Unknown place.</p>")); return; }
        Http.html(r.ex, 200, page(Json.str(p.data, "name"), "<p>Link type: " + Http.esc(r.p("type")) + "</p><p>"
                + Http.esc(p.data.get("website")) + "</p>"));
    }

    // ------------------------------------------------------------------ E18 / E19 offline maps (CDN)
    void offlineMapList(Http.Req r) throws Exception {
        List<Object> countries = new ArrayList<>();
        for (Object c : st.offlineMaps) {
            Map<String, Object> country = Json.obj(c);
            String cc = Json.str(country, "country_code");
            List<Object> maps = new ArrayList<>();
            for (Object mo : State.orEmptyList(country.get("maps"))) {
                Map<String, Object> m = Json.obj(mo);
                String path = cc.toLowerCase() + "/" + Json.str(m, "file") + ".tar.gz";
                maps.add(Json.map("map_id", m.get("map_id"), "name", m.get("name"), "url", r.base() + "/offline-maps/" + path,
                        "file_size", (long) st.mapFileSizes.get(path), "download_size", (long) st.archives.get(path).length,
                        "updated_at", m.get("updated_at")));
            }
            countries.add(Json.map("country_code", cc, "maps", maps));
        }
        Http.json(r.ex, 200, Json.map("countries", countries));
    }

    void offlineMapArchive(Http.Req r, String path) throws Exception {
        byte[] a = st.archives.get(path);
        if (a == null) { Http.error(r.ex, 404, "NOT_FOUND", "No such map"); return; }
        Http.send(r.ex, 200, "application/gzip", a, false);
    }
}
