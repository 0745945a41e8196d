package nz.co.zenteto;

/**
 * Interpolator resources, one int per interpolator the code loads through this class.
 * Every field is a blank final: its value is given in the static block below, so callers read it
 * from this class at run time instead of holding a copied number. Each value equals the number
 * that res/values/public_res.xml pins for the interpolator of the same name (type byte 0x0c), so it
 * matches the generated R. A new field needs a new entry there too, with a number no other field
 * holds.
 */
public final class InterpolatorRes {
    public static final int msf_interpolator;

    private InterpolatorRes() {
    }

    static {
        msf_interpolator = 2131492896;
    }
}
