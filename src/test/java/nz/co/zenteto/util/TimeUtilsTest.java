/*
 * Checks that TimeUtils.toMillis scales by the unit, so 1.5 days gives 129,600,000 ms and 3
 * minutes gives 180,000, and that a null unit turns 1.5 into 1 ms.
 */
package nz.co.zenteto.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void toMillisConvertsEachUnitAndTakesNoUnitAsMillis() {
        assertEquals(129_600_000L, TimeUtils.INSTANCE.toMillis(1.5f, TimeUtils.DurationUnit.DAYS));
        assertEquals(180_000L, TimeUtils.INSTANCE.toMillis(3f, TimeUtils.DurationUnit.MINUTES));
        assertEquals(10_000L, TimeUtils.INSTANCE.toMillis(10f, TimeUtils.DurationUnit.SECONDS));
        assertEquals(1L, TimeUtils.INSTANCE.toMillis(1.5f, null));
    }
}
