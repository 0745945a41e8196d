package nz.co.zenteto;

/**
 * Layout resources, one int per layout the code inflates through this class.
 * Every field is a blank final: its value is given in the static block below, so callers read it
 * from this class at run time instead of holding a copied number. Each value equals the number
 * that res/values/public_res.xml pins for the layout of the same name (type byte 0x0d), so it
 * matches the generated R. A new field needs a new entry there too, with a number no other field
 * holds.
 */
public final class LayoutRes {
    public static final int activity_add_content_flow;

    public static final int activity_bottom_main;

    public static final int activity_dialog;

    public static final int activity_faq;

    public static final int activity_html_content;

    public static final int activity_offline_map_settings;

    public static final int activity_poi_details;

    public static final int add_poi_category;

    public static final int add_poi_details;

    public static final int add_poi_location;

    public static final int alert_category_filter;

    public static final int alert_claim_many_vouchers;

    public static final int alert_claim_success;

    public static final int alert_date_picker_calendar;

    public static final int alert_deal_settings;

    public static final int alert_place_comment;

    public static final int alert_report_problem;

    public static final int alert_simple_input;

    public static final int alert_simple_message;

    public static final int banner;

    public static final int booking_activity_type;

    public static final int booking_booked_details;

    public static final int button_category;

    public static final int category_list_group_heading;

    public static final int collection_item;

    public static final int fragment_add_content;

    public static final int fragment_add_content_photo;

    public static final int fragment_add_content_review;

    public static final int fragment_add_content_search;

    public static final int fragment_add_content_thanks;

    public static final int fragment_add_shoutout;

    public static final int fragment_comment_list;

    public static final int fragment_deal_info;

    public static final int fragment_deal_new_list;

    public static final int fragment_disclaimer_content;

    public static final int fragment_explore;

    public static final int fragment_favourites;

    public static final int fragment_map;

    public static final int fragment_poi_booking;

    public static final int fragment_poi_details;

    public static final int fragment_tripadvisor_review;

    public static final int gallery;

    public static final int generic_webview_layout;

    public static final int map_info_window;

    public static final int parking_availability_overview;

    public static final int parking_driveway_availability_day;

    public static final int parking_smart_availability;

    public static final int row_booking;

    public static final int row_category;

    public static final int row_category_expandable;

    public static final int row_comment;

    public static final int row_deal;

    public static final int row_facility;

    public static final int row_grid_image;

    public static final int row_offline_map_resource;

    public static final int row_simple_poi;

    public static final int row_simple_text;

    public static final int row_tripadvisor_comment;

    public static final int view_header_placeholder;

    public static final int walkthrough;

    public static final int walkthrough_fragment;

    private LayoutRes() {
    }

    static {
        activity_add_content_flow = 2131558400;

        activity_bottom_main = 2131558401;

        activity_dialog = 2131558403;

        activity_faq = 2131558404;

        activity_html_content = 2131558405;

        activity_offline_map_settings = 2131558406;

        activity_poi_details = 2131558407;

        add_poi_category = 2131558408;

        add_poi_details = 2131558409;

        add_poi_location = 2131558410;

        alert_category_filter = 2131558411;

        alert_claim_many_vouchers = 2131558412;

        alert_claim_success = 2131558413;

        alert_date_picker_calendar = 2131558414;

        alert_deal_settings = 2131558415;

        alert_place_comment = 2131558416;

        alert_report_problem = 2131558417;

        alert_simple_input = 2131558418;

        alert_simple_message = 2131558419;

        banner = 2131558420;

        booking_activity_type = 2131558422;

        booking_booked_details = 2131558424;

        button_category = 2131558425;

        category_list_group_heading = 2131558426;

        collection_item = 2131558427;

        fragment_add_content = 2131558429;

        fragment_add_content_photo = 2131558430;

        fragment_add_content_review = 2131558431;

        fragment_add_content_search = 2131558432;

        fragment_add_content_thanks = 2131558433;

        fragment_add_shoutout = 2131558434;

        fragment_comment_list = 2131558435;

        fragment_deal_info = 2131558436;

        fragment_deal_new_list = 2131558437;

        fragment_disclaimer_content = 2131558438;

        fragment_explore = 2131558439;

        fragment_favourites = 2131558440;

        fragment_map = 2131558442;

        fragment_poi_booking = 2131558443;

        fragment_poi_details = 2131558444;

        fragment_tripadvisor_review = 2131558446;

        gallery = 2131558447;

        generic_webview_layout = 2131558448;

        map_info_window = 2131558449;

        parking_availability_overview = 2131558451;

        parking_driveway_availability_day = 2131558452;

        parking_smart_availability = 2131558453;

        row_booking = 2131558454;

        row_category = 2131558455;

        row_category_expandable = 2131558456;

        row_comment = 2131558457;

        row_deal = 2131558458;

        row_facility = 2131558460;

        row_grid_image = 2131558461;

        row_offline_map_resource = 2131558462;

        row_simple_poi = 2131558464;

        row_simple_text = 2131558465;

        row_tripadvisor_comment = 2131558466;

        view_header_placeholder = 2131558468;

        walkthrough = 2131558469;

        walkthrough_fragment = 2131558470;
    }
}
