/*
 * Four named int constants written in hex, with values rising by one from 0x7f090000.
 */
package nz.co.zenteto;

public final class FontIds {
    public static final int axiforma = 0x7f090000;

    public static final int axiforma_bold = 0x7f090001;

    public static final int axiforma_light_italic = 0x7f090002;

    public static final int axiforma_regular = 0x7f090003;

}
