package nz.co.zenteto;

/**
 * Colour resources, one int per colour the code reads through this class.
 * Every field is a blank final: its value is given in the static block below, so callers read it
 * from this class at run time instead of holding a copied number. Each value equals the number
 * that res/values/public_res.xml pins for the color of the same name (type byte 0x06), so it
 * matches the generated R. A new field needs a new entry there too, with a number no other field
 * holds.
 */
public final class ColorRes {
    public static final int action_blue;

    public static final int action_green;

    public static final int background;

    public static final int disabled;

    public static final int icon_dark;

    public static final int list_item_selected;

    public static final int primaryLightColor;

    public static final int primaryTextColor;

    public static final int secondaryColor;

    public static final int secondaryDarkColor;

    public static final int text_dark;

    public static final int text_dark_secondary;

    public static final int warning;

    public static final int warning_light;

    public static final int white;

    private ColorRes() {
    }

    static {
        action_blue = 2131099904;

        action_green = 2131099905;

        background = 2131099906;

        disabled = 2131099907;

        icon_dark = 2131099908;

        list_item_selected = 2131099909;

        primaryLightColor = 2131099912;

        primaryTextColor = 2131099913;

        secondaryColor = 2131099914;

        secondaryDarkColor = 2131099915;

        text_dark = 2131099916;

        text_dark_secondary = 2131099917;

        warning = 2131099918;

        warning_light = 2131099919;

        white = 2131099920;
    }
}
