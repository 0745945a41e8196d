package nz.co.zenteto;

/**
 * Style resources read through this class. A dot in a style name is an underscore here.
 * Every field is a blank final: its value is given in the static block below, so callers read it
 * from this class at run time instead of holding a copied number. Each value equals the number
 * that res/values/public_res.xml pins for the style of the same name (type byte 0x12), so it
 * matches the generated R. A new field needs a new entry there too, with a number no other field
 * holds.
 */
public final class Styles {
    public static final int CamperMateText_Light;

    private Styles() {
    }

    static {
        CamperMateText_Light = 2131886850;
    }
}
