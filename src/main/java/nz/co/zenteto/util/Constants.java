/*
 * Holds one shared, mutable static integer limit, starting at 200.
 */
package nz.co.zenteto.util;

public class Constants {
    public static int limit = 200;
}
