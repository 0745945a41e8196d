// Stand-in for the app's backend, which can't be had here: builds the binary payloads it serves
// (offline map archives as tar.gz holding a small mapsforge binary map file, and plain PNG pictures).
package stubserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class Media {

    static final byte MAP_BASE_ZOOM = 8, MAP_MIN_ZOOM = 0, MAP_MAX_ZOOM = 21;

    /**
     * A mapsforge binary map file (format version 3, written from its published specification) covering
     * bounds {minLat, minLon, maxLat, maxLon}: one sub-file (base zoom 8, zoom levels 0-21) whose tiles
     * hold the given places as named POIs tagged place=village; no ways.
     */
    static byte[] mapFile(double[] bounds, List<Map<String, Object>> places, long createdMillis) throws IOException {
        int left = tileX(bounds[1]), right = tileX(bounds[3]), top = tileY(bounds[2]), bottom = tileY(bounds[0]);
        int tiles = (right - left + 1) * (bottom - top + 1);
        ByteArrayOutputStream index = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                long offset = 5L * tiles + data.size(); // from the sub-file start; an empty tile has the next one's
                for (int i = 4; i >= 0; i--) index.write((int) (offset >>> (8 * i)));
                ByteArrayOutputStream pois = new ByteArrayOutputStream();
                int count = 0;
                for (Map<String, Object> p : places) {
                    double lat = Json.dbl(p, "latitude", 0), lon = Json.dbl(p, "longitude", 0);
                    if (tileX(lon) != x || tileY(lat) != y) continue;
                    count++;
                    signed(pois, Math.round((lat - tileLat(y)) * 1e6));
                    signed(pois, Math.round((lon - tileLon(x)) * 1e6));
                    pois.write((5 << 4) | 1); // layer 0 (+5), one tag
                    unsigned(pois, 0); // POI tag 0: place=village
                    pois.write(0x80); // has a name
                    string(pois, Json.str(p, "name"));
                }
                if (count == 0) continue;
                for (int z = MAP_MIN_ZOOM; z <= MAP_MAX_ZOOM; z++) { // zoom table: POIs and ways new at each level
                    unsigned(data, z == MAP_MIN_ZOOM ? count : 0);
                    unsigned(data, 0);
                }
                unsigned(data, pois.size()); // first way offset
                pois.writeTo(data);
            }
        }
        long subFileSize = index.size() + data.size();
        int headerSize = mapHeader(bounds, createdMillis, 0, 0, subFileSize).length;
        long start = 20 + 4 + headerSize;
        byte[] header = mapHeader(bounds, createdMillis, start + subFileSize, start, subFileSize);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
        d.writeInt(header.length);
        d.write(header);
        index.writeTo(d);
        data.writeTo(d);
        return out.toByteArray();
    }

    /** The file header after the magic bytes and the header size field. */
    private static byte[] mapHeader(double[] bounds, long createdMillis, long fileSize, long subFileStart, long subFileSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(3); // file version
        d.writeLong(fileSize);
        d.writeLong(createdMillis);
        for (int i = 0; i < 4; i++) d.writeInt((int) Math.round(bounds[i] * 1e6));
        d.writeShort(256); // tile size
        string(d, "Mercator");
        d.write(0); // flags: no debug data, start position, start zoom, languages, comment or creator
        d.writeShort(1);
        string(d, "place=village"); // POI tags
        d.writeShort(0); // way tags
        d.write(1); // zoom intervals
        d.write(MAP_BASE_ZOOM);
        d.write(MAP_MIN_ZOOM);
        d.write(MAP_MAX_ZOOM);
        d.writeLong(subFileStart);
        d.writeLong(subFileSize);
        return out.toByteArray();
    }

    /** Web Mercator tile column / row at the base zoom, kept inside the world. */
    private static int tileX(double lon) {
        int n = 1 << MAP_BASE_ZOOM;
        return Math.max(0, Math.min(n - 1, (int) Math.floor((lon + 180) / 360 * n)));
    }

    private static int tileY(double lat) {
        int n = 1 << MAP_BASE_ZOOM;
        double s = Math.sin(Math.toRadians(lat));
        return Math.max(0, Math.min(n - 1, (int) Math.floor((0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * n)));
    }

    /** Longitude / latitude of a base-zoom tile's top-left corner. */
    private static double tileLon(int x) { return x * 360.0 / (1 << MAP_BASE_ZOOM) - 180; }

    private static double tileLat(int y) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / (1 << MAP_BASE_ZOOM))))); }

    /** Variable-byte unsigned int: 7 bits a byte, least significant first, high bit = more follows. */
    private static void unsigned(OutputStream out, long v) throws IOException {
        for (; v > 0x7f; v >>>= 7) out.write((int) (v & 0x7f) | 0x80);
        out.write((int) v);
    }

    /** Variable-byte signed int: as unsigned, but the last byte holds 6 bits and the sign (0x40). */
    private static void signed(OutputStream out, long v) throws IOException {
        long m = Math.abs(v);
        for (; m > 0x3f; m >>>= 7) out.write((int) (m & 0x7f) | 0x80);
        out.write((int) m | (v < 0 ? 0x40 : 0));
    }

    private static void string(OutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        unsigned(out, b.length);
        out.write(b);
    }

    /** A gzip-compressed ustar archive with one regular file entry. */
    static byte[] tarGz(String entryName, byte[] content, long mtimeSeconds) throws IOException {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        byte[] h = new byte[512];
        put(h, 0, 100, entryName);
        put(h, 100, 8, "0000644");
        put(h, 108, 8, "0000000");
        put(h, 116, 8, "0000000");
        put(h, 124, 12, String.format("%011o", content.length));
        put(h, 136, 12, String.format("%011o", mtimeSeconds));
        for (int i = 148; i < 156; i++) h[i] = ' ';
        h[156] = '0';
        put(h, 257, 6, "ustar");
        h[263] = '0'; h[264] = '0';
        put(h, 265, 32, "stub");
        put(h, 297, 32, "stub");
        long sum = 0;
        for (byte b : h) sum += b & 0xff;
        put(h, 148, 7, String.format("%06o", sum));
        h[155] = ' ';
        tar.write(h);
        tar.write(content);
        tar.write(new byte[(512 - content.length % 512) % 512]);
        tar.write(new byte[1024]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) { gz.write(tar.toByteArray()); }
        return out.toByteArray();
    }

    private static void put(byte[] h, int off, int len, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, off, Math.min(len, b.length));
    }

    /** A solid PNG whose colour is derived from the name; size capped to keep it small. */
    static byte[] png(String name, int w, int h) throws IOException {
        w = Math.max(1, Math.min(w, 1024));
        h = Math.max(1, Math.min(h, 1024));
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
