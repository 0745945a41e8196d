/*
 * Converts an int distance in meters or kilometers to meters.
 */
package nz.co.zenteto.util;

public class DistanceUtils {

    /**
     * Meters are returned as they are and kilometers are multiplied by 1000, so inputs above
     * 2147483 km overflow int.
     */
    public static final int toMeters(int value, DistanceUnit fromWhat) {
        int result = value * 1;
        switch (fromWhat) {
            case KILOMETERS:
                result = result * 1000;
        }

        return result;
    }

    public enum DistanceUnit {
        METERS,
        KILOMETERS
    }
}
