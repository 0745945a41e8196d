package nz.co.zenteto;

/**
 * Dimension resources, one int per dimension the code reads through this class.
 * Every field is a blank final: its value is given in the static block below, so callers read it
 * from this class at run time instead of holding a copied number. Each value equals the number
 * that res/values/public_res.xml pins for the dimen of the same name (type byte 0x07), so it
 * matches the generated R. A new field needs a new entry there too, with a number no other field
 * holds.
 */
public final class Dimens {
    public static final int header_height;

    public static final int icon_size;

    public static final int slider_title_min_height;

    private Dimens() {
    }

    static {
        header_height = 2131165696;

        icon_size = 2131165697;

        slider_title_min_height = 2131165698;
    }
}
