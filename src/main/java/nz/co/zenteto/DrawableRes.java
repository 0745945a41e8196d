package nz.co.zenteto;

/**
 * Drawable resources, one int per drawable the code reads through this class.
 * Every field is a blank final: its value is given in the static block below, so callers read it
 * from this class at run time instead of holding a copied number. Each value equals the number
 * that res/values/public_res.xml pins for the drawable of the same name (type byte 0x08), so it
 * matches the generated R. A new field needs a new entry there too, with a number no other field
 * holds.
 */
public final class DrawableRes {
    public static final int abc_ic_ab_back_material;

    public static final int add_content_background_au;

    public static final int add_content_background_nz;

    public static final int add_content_background_nz_au;

    public static final int ic_check_circle;

    public static final int ic_circle;

    public static final int ic_error;

    public static final int ic_notification_deal;

    public static final int ic_rating_negative;

    public static final int ic_rating_neutral;

    public static final int ic_rating_positive;

    public static final int ic_stat_notification;

    public static final int icon_round;

    public static final int image_background_repeat;

    public static final int menu_icon_20005;

    public static final int menu_icon_20019;

    public static final int menu_icon_20020;

    public static final int menu_icon_20021;

    public static final int menu_icon_21000;

    public static final int menu_icon_21001;

    public static final int selector_listview_item;

    public static final int walkthrough_add;

    public static final int walkthrough_deals;

    public static final int walkthrough_explore;

    public static final int walkthrough_find;

    public static final int walkthrough_msc;

    public static final int walkthrough_suggestions;

    public static final int walkthrough_tiaki;

    private DrawableRes() {
    }

    static {
        abc_ic_ab_back_material = 2131230976;

        add_content_background_au = 2131230977;

        add_content_background_nz = 2131230978;

        add_content_background_nz_au = 2131230979;

        ic_check_circle = 2131230984;

        ic_circle = 2131230985;

        ic_error = 2131230994;

        ic_notification_deal = 2131231002;

        ic_rating_negative = 2131231007;

        ic_rating_neutral = 2131231008;

        ic_rating_positive = 2131231009;

        ic_stat_notification = 2131231011;

        icon_round = 2131231014;

        image_background_repeat = 2131231015;

        menu_icon_20005 = 2131231016;

        menu_icon_20019 = 2131231021;

        menu_icon_20020 = 2131231022;

        menu_icon_20021 = 2131231023;

        menu_icon_21000 = 2131231024;

        menu_icon_21001 = 2131231025;

        selector_listview_item = 2131231026;

        walkthrough_add = 2131231027;

        walkthrough_deals = 2131231028;

        walkthrough_explore = 2131231029;

        walkthrough_find = 2131231030;

        walkthrough_msc = 2131231031;

        walkthrough_suggestions = 2131231032;

        walkthrough_tiaki = 2131231033;
    }
}
