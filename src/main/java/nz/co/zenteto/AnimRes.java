package nz.co.zenteto;

/**
 * Animation resources, one int per animation the code loads through this class.
 * Every field is a blank final: its value is given in the static block below, so callers read it
 * from this class at run time instead of holding a copied number. Each value equals the number
 * that res/values/public_res.xml pins for the anim of the same name (type byte 0x04), so it
 * matches the generated R. A new field needs a new entry there too, with a number no other field
 * holds.
 */
public final class AnimRes {
    public static final int slide_out_left;

    private AnimRes() {
    }

    static {
        slide_out_left = 2130968640;
    }
}
