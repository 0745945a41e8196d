package nz.co.zenteto;

/**
 * Theme attributes, one int per attribute the code resolves through this class.
 * Every field is a blank final: its value is given in the static block below, so callers read it
 * from this class at run time instead of holding a copied number. Each value equals the number
 * that res/values/public_res.xml pins for the attr of the same name (type byte 0x01), so it
 * matches the generated R. A new field needs a new entry there too, with a number no other field
 * holds.
 */
public final class Attrs {
    public static final int actionBarSize;

    private Attrs() {
    }

    static {
        actionBarSize = 2130772992;
    }
}
