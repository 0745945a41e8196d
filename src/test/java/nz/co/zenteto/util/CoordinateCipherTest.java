/*
 * Checks CoordinateCipher round trips. Encoded values are 13 characters long and decode back
 * within 1e-8. Values outside the accepted range throw CypherException. Scrambling with the same
 * seed and the flag flipped restores the original text.
 */
package nz.co.zenteto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CoordinateCipherTest {

    private final CoordinateCipher cipher = new CoordinateCipher();

    @Test
    public void encodedCoordinatesDecodeBackToTheirValue() throws Exception {
        // The accepted range takes -207 and 213, while the next test shows 300 and -250 are
        // refused.
        for (double value : new double[] {-45.0312, 170.123456, 0.0, -207.0, 213.0}) {
            String encoded = cipher.encode(value);
            assertEquals(13, encoded.length());
            assertEquals(value, cipher.decode(encoded), 1e-8);
        }
        // The plain text "0.0" also decodes, to exactly 0.
        assertEquals(0.0, cipher.decode("0.0"), 0.0);
    }

    @Test
    public void coordinatesOutsideTheCipherRangeAreRefused() {
        assertThrows(CypherException.class, () -> cipher.encode(300.0));
        assertThrows(CypherException.class, () -> cipher.encode(-250.0));
    }

    @Test
    public void scrambledTextUnscramblesWithTheSameSeed() {
        String text = "Lake Tekapo campsite, 12 sites (free)";
        String scrambled = cipher.scramble(text, 1234567L, false);
        assertNotEquals(text, scrambled);
        // Scrambling with true and the same seed reverses a scramble made with false.
        assertEquals(text, cipher.scramble(scrambled, 1234567L, true));
        // null scrambles to an empty string rather than throwing.
        assertEquals("", cipher.scramble(null, 1L, false));
    }
}
