/*
 * Twenty-three named int constants and nothing else, with values rising by one down the list from
 * 2131034112 to 2131034134.
 */
package nz.co.zenteto;

public final class BoolIds {
    /**
     * Names run in ASCII order, capitals before underscores, which is why hasTiakiPromise comes
     * before has_faq; each value is the first plus the constant's index, so canSubmitPhoto,
     * fourth, is 2131034112 + 3 = 2131034115.
     */
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int canSubmitPhoto = 2131034115;
    public static final int default_circle_indicator_centered = 2131034116;
    public static final int default_circle_indicator_snap = 2131034117;
    public static final int default_line_indicator_centered = 2131034118;
    public static final int default_title_indicator_selected_bold = 2131034119;
    public static final int default_underline_indicator_fades = 2131034120;
    public static final int disableGalleryForCategory = 2131034121;
    public static final int hasCampingFineGuarantee = 2131034122;
    public static final int hasMobileBookings = 2131034123;
    public static final int hasOfflineMaps = 2131034124;
    public static final int hasTiakiPromise = 2131034125;
    public static final int has_faq = 2131034126;
    public static final int isChineseSupported = 2131034127;
    public static final int isFrenchSupported = 2131034128;
    public static final int isGermanSupported = 2131034129;
    public static final int mtrl_btn_textappearance_all_caps = 2131034130;
    public static final int pollDealsEnabled = 2131034131;
    public static final int sb__is_phone = 2131034132;
    public static final int sb__is_swipeable = 2131034133;
    /**
     * showCampResponsibleVideo, the twenty-third, closes the run at 2131034112 + 22 = 2131034134.
     */
    public static final int showCampResponsibleVideo = 2131034134;

}
