// Stand-in for the app's backend, which can't be had here: builds the binary payloads it serves
// (offline map archives as tar.gz holding a small .map file, and plain PNG pictures).
package stubserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

final class Media {

    /** Contents of a stand-in .map file: the mapsforge magic text, then a note. Only a few bytes. */
    static byte[] mapFile(String name) {
        return ("mapsforge binary OSM\nstand-in map file " + name + "\n").getBytes(StandardCharsets.UTF_8);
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
