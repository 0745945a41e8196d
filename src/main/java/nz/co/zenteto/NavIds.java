/*
 * Five named int constants in alphabetical order, with values rising by one from 2131623936.
 */
package nz.co.zenteto;

public final class NavIds {
    public static final int bottom_navigation = 2131623936;
    public static final int deal = 2131623937;
    public static final int offline_maps = 2131623938;
    public static final int profile = 2131623939;
    public static final int search = 2131623940;

}
