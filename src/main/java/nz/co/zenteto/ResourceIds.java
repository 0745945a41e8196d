/*
 * Holds int resource IDs as public static final fields, one per name, so other code can refer to
 * an ID by name rather than by number. The values rise with the field names in ASCII order
 * (uppercase, then underscore, then lowercase), from 2131361793 in BOTTOM_END up to 2131362507 in
 * wvContent, with some numbers skipped. Some fields are given their value where they are declared,
 * which makes them compile-time constants. The others are blank finals that the static initializer
 * at the end assigns once each, so reading one is a run-time read that first initializes this
 * class. There are no methods and no mutable state, so no call order applies.
 */
package nz.co.zenteto;

/** Helps reference views by resource ID. */
public final class ResourceIds {
  /**
   * Lowest value in the class, since all later names carry larger numbers. It is initialized with
   * a literal, so it is a constant variable. javac copies 2131361793 into each class that reads
   * it, so a change here reaches those classes only once they are recompiled as well.
   */
  public static final int BOTTOM_END = 2131361793;

  /**
   * Comes after BOTTOM_END because 'E' sorts before 'S'. The pair shows the name order that the
   * numbers track: 2131361793, then 2131361794.
   */
  public static final int BOTTOM_START = 2131361794;

  /**
   * Declared without a value, so it is a blank final that the static initializer sets to
   * 2131361796. Such a field is not a constant expression, so it cannot be used as a case label in
   * a switch. Each read from another class happens at run time, and the first one runs this
   * class's static initializer.
   */
  public static final int DrivewayAvailability;

  /**
   * The numbers jump from DrivewayAvailability's 2131361796 to 2131361801, and no field here holds
   * 2131361797 through 2131361800, so the values are ordered but not contiguous. This field is
   * separate from scrollView (2131362260), and the two names are not interchangeable.
   */
  public static final int ScrollView1 = 2131361801;

  /**
   * Names that start with an uppercase letter sort before all lowercase ones. That is why
   * TOP_START at 2131361803 is followed directly by accessibility_action_clickable_span at
   * 2131361804.
   */
  public static final int TOP_END = 2131361802;

  public static final int TOP_START = 2131361803;

  public static final int accessibility_action_clickable_span = 2131361804;

  /**
   * The custom-action IDs fill 2131361805 to 2131361836, but they follow the suffix as text, not
   * as a number: _0, _1, _10 through _19, then _2, _20 and so on.
   */
  public static final int accessibility_custom_action_0 = 2131361805;

  public static final int accessibility_custom_action_1 = 2131361806;

  /**
   * Worked case: _1 is 2131361806 and _10 is 2131361807, while _2 comes only at 2131361817. So
   * adding an index to accessibility_custom_action_0 does not give the matching name. For example,
   * 2131361805 + 2 is 2131361807, which belongs to _10.
   */
  public static final int accessibility_custom_action_10 = 2131361807;

  public static final int accessibility_custom_action_11 = 2131361808;

  public static final int accessibility_custom_action_12 = 2131361809;

  public static final int accessibility_custom_action_13 = 2131361810;

  public static final int accessibility_custom_action_14 = 2131361811;

  public static final int accessibility_custom_action_15 = 2131361812;

  public static final int accessibility_custom_action_16 = 2131361813;

  public static final int accessibility_custom_action_17 = 2131361814;

  public static final int accessibility_custom_action_18 = 2131361815;

  /**
   * _19 at 2131361816 is the last of the teens, and the very next value goes to _2, not to _20.
   */
  public static final int accessibility_custom_action_19 = 2131361816;

  /**
   * Sits after _19 rather than after _1. The 32 suffixes 0 to 31 fill 32 consecutive values,
   * 2131361805 to 2131361836, with none skipped inside the run.
   */
  public static final int accessibility_custom_action_2 = 2131361817;

  public static final int accessibility_custom_action_20 = 2131361818;

  public static final int accessibility_custom_action_21 = 2131361819;

  public static final int accessibility_custom_action_22 = 2131361820;

  public static final int accessibility_custom_action_23 = 2131361821;

  public static final int accessibility_custom_action_24 = 2131361822;

  public static final int accessibility_custom_action_25 = 2131361823;

  public static final int accessibility_custom_action_26 = 2131361824;

  public static final int accessibility_custom_action_27 = 2131361825;

  public static final int accessibility_custom_action_28 = 2131361826;

  public static final int accessibility_custom_action_29 = 2131361827;

  public static final int accessibility_custom_action_3 = 2131361828;

  public static final int accessibility_custom_action_30 = 2131361829;

  /**
   * _31 is the highest suffix but not the highest value, at 2131361830. The names _4 to _9 follow
   * at 2131361831 to 2131361836 because the text "31" sorts before "4".
   */
  public static final int accessibility_custom_action_31 = 2131361830;

  public static final int accessibility_custom_action_4 = 2131361831;

  public static final int accessibility_custom_action_5 = 2131361832;

  public static final int accessibility_custom_action_6 = 2131361833;

  public static final int accessibility_custom_action_7 = 2131361834;

  public static final int accessibility_custom_action_8 = 2131361835;

  public static final int accessibility_custom_action_9 = 2131361836;

  /**
   * Gets the value right after accessibility_custom_action_9 (2131361836) because, at the third
   * character, 'c' in "accessibility" sorts before 't' in "action".
   */
  public static final int action0 = 2131361837;

  public static final int action_bar = 2131361838;

  public static final int action_bar_activity_content = 2131361839;

  public static final int action_bar_container = 2131361840;

  public static final int action_bar_root = 2131361841;

  public static final int action_bar_spinner = 2131361842;

  public static final int action_bar_subtitle = 2131361843;

  public static final int action_bar_title = 2131361844;

  public static final int action_container = 2131361845;

  public static final int action_context_bar = 2131361846;

  public static final int action_divider = 2131361847;

  public static final int action_image = 2131361848;

  public static final int action_menu_divider = 2131361849;

  public static final int action_menu_presenter = 2131361850;

  public static final int action_mode_bar = 2131361851;

  public static final int action_mode_bar_stub = 2131361852;

  public static final int action_mode_close_button = 2131361853;

  /**
   * Separate from menuSettings (2131362151) and menu_settings (2131362155). These three
   * settings-like names hold three different IDs, so passing one where another is meant refers to
   * a different ID.
   */
  public static final int action_settings = 2131361854;

  public static final int action_text = 2131361855;

  public static final int actions = 2131361856;

  public static final int activity_chooser_view_content = 2131361857;

  /**
   * An inline constant at 2131361858. The next two names, addSubline and add_photo, are blank
   * finals at 2131361859 and 2131361860, so a field's numeric neighbours can be of either kind.
   */
  public static final int add = 2131361858;

  /**
   * Precedes add_photo because uppercase 'S' sorts before '_'. The static initializer gives it
   * 2131361859.
   */
  public static final int addSubline;

  public static final int add_photo;

  public static final int adjust_height = 2131361861;

  public static final int adjust_width = 2131361862;

  public static final int alertTitle = 2131361863;

  /**
   * 2131361864 lies between alertTitle's 2131361863 and this field's 2131361865, and no field here
   * holds it.
   */
  public static final int always = 2131361865;

  public static final int anchored = 2131361866;

  public static final int appVersionText;

  public static final int arrivalDateTv;

  public static final int async = 2131361869;

  public static final int auto = 2131361870;

  public static final int availbilityScroll;

  /**
   * Set to 2131361872 in the static initializer. The next name, beginning, is 2131361874, so
   * 2131361873 is skipped here.
   */
  public static final int badge_filter;

  public static final int beginning = 2131361874;

  public static final int blocking = 2131361875;

  /**
   * The four booking fields are blank finals that get 2131361876 to 2131361879 in name order: Now,
   * Other, Today, Tomorrow.
   */
  public static final int bookingNow;

  public static final int bookingOther;

  public static final int bookingToday;

  public static final int bookingTomorrow;

  public static final int booking_accomodation_overview_wrapper;

  public static final int booking_accomodation_type_wrapper;

  public static final int bottom = 2131361882;

  public static final int bottom_navigation;

  public static final int bpProgress;

  /**
   * Starts a run of blank finals that ends at buttonContinue (2131361929), with no inline constant
   * in between. Each one is assigned in the static initializer, in the same order as declared
   * here.
   */
  public static final int btAddPhoto;

  public static final int btAddPhotoCamera;

  public static final int btAddPhotoGallery;

  public static final int btAddPhotos;

  public static final int btAddPoi;

  public static final int btAddReview;

  /**
   * Distinct from bt_agree. This field is 2131361891 and bt_agree is 2131361923. The names differ
   * only in case and an underscore, yet they hold IDs 32 apart.
   */
  public static final int btAgree;

  public static final int btAllReviews;

  public static final int btBookNow;

  public static final int btCheckAvailability;

  public static final int btComment;

  public static final int btDeleteMaps;

  public static final int btDirections;

  public static final int btDownload;

  public static final int btEdit;

  public static final int btEmail;

  public static final int btFacebook;

  public static final int btFilter;

  public static final int btFocusUserLocation;

  public static final int btFullReview;

  public static final int btGallery;

  public static final int btInstagram;

  public static final int btPhone;

  public static final int btPhoto;

  public static final int btReceipt;

  public static final int btReload;

  public static final int btReportProblem;

  public static final int btRestart;

  public static final int btSendReceipt;

  public static final int btShout;

  public static final int btShowOnMap;

  public static final int btSubmit;

  public static final int btTwitter;

  public static final int btTxt;

  public static final int btViewDeals;

  public static final int btViewPoi;

  public static final int btViewVouchers;

  public static final int btWebsite;

  /**
   * Falls after btWebsite and before btnProfileVideo because '_' sits between uppercase and
   * lowercase letters in ASCII. The sequence is btWebsite 2131361922, bt_agree 2131361923,
   * bt_cancel 2131361924, btnProfileVideo 2131361925.
   */
  public static final int bt_agree;

  public static final int bt_cancel;

  public static final int btnProfileVideo;

  public static final int btnSplashTryAgain;

  public static final int btnWalkthroughDone;

  public static final int buttonCaptureLocation;

  public static final int buttonContinue;

  /**
   * An inline constant placed between two blank finals, buttonContinue (2131361929) and
   * buttonSubmit (2131361931). Whether a field is inline or blank cannot be told from its number
   * or its neighbours.
   */
  public static final int buttonPanel = 2131361930;

  public static final int buttonSubmit;

  public static final int calendar_grid = 2131361932;

  /**
   * A blank final at 2131361933, between two inline constants: calendar_grid at 2131361932 and
   * calendar_view_layout at 2131361934. The shorter name sorts before calendar_view_layout because
   * it is that name's prefix.
   */
  public static final int calendar_view;

  public static final int calendar_view_layout = 2131361934;

  public static final int cancel_action = 2131361935;

  public static final int cancel_button = 2131361936;

  public static final int cardContact;

  public static final int cardProfileVideo;

  /**
   * Three similar names hold three IDs: cardView 2131361939, cardView2 2131361940 and card_view
   * 2131361941. A shorter prefix sorts first, and a digit sorts before '_'.
   */
  public static final int cardView = 2131361939;

  public static final int cardView2 = 2131361940;

  public static final int card_view = 2131361941;

  public static final int cat;

  public static final int categoryExpansionPanel;

  public static final int cbDealNotification;

  public static final int cbDownload;

  public static final int center = 2131361946;

  /**
   * The value jumps from center's 2131361946 to 2131361950, leaving 2131361947 to 2131361949
   * unused here.
   */
  public static final int checkbox = 2131361950;

  public static final int checked = 2131361951;

  public static final int childWrapper = 2131361952;

  public static final int chip = 2131361953;

  public static final int chip_group = 2131361954;

  public static final int chronometer = 2131361955;

  /**
   * The static initializer gives it 2131361956, which fits between chronometer (2131361955) and
   * clear_text (2131361957). That is the slot its name takes: 'h' < 'l', then 'a' < 'e'.
   */
  public static final int claimedV;

  public static final int clear_text = 2131361957;

  public static final int collapseActionView = 2131361960;

  public static final int collapsed = 2131361961;

  public static final int commentBoxWrapper = 2131361962;

  public static final int confirm_button = 2131361963;

  public static final int constraintLayout = 2131361964;

  public static final int constraintLayout2 = 2131361965;

  public static final int constraintLayout3 = 2131361966;

  /**
   * The only blank final among the constraintLayout names. constraintLayout, constraintLayout2 and
   * constraintLayout3 are inline at 2131361964 to 2131361966, and this one gets 2131361967 in the
   * static initializer.
   */
  public static final int constraintLayout4;

  public static final int container = 2131361968;

  public static final int content = 2131361969;

  public static final int contentPanel = 2131361970;

  public static final int coordinator = 2131361971;

  public static final int countryButton = 2131361972;

  public static final int custom = 2131361973;

  public static final int customPanel = 2131361974;

  public static final int cut = 2131361975;

  public static final int cvCampResponsible;

  public static final int dark = 2131361977;

  public static final int date_picker_actions = 2131361978;

  public static final int dayWrapper = 2131361979;

  public static final int day_view_adapter_class = 2131361980;

  public static final int dealIcon = 2131361981;

  public static final int dealsPager;

  public static final int decor_content_parent = 2131361983;

  public static final int default_activity_button = 2131361984;

  public static final int depatureDateTv;

  public static final int design_bottom_sheet = 2131361986;

  public static final int design_menu_item_action_area = 2131361987;

  public static final int design_menu_item_action_area_stub = 2131361988;

  public static final int design_menu_item_text = 2131361989;

  public static final int design_navigation_view = 2131361990;

  public static final int dialog_button = 2131361991;

  public static final int dialog_rating_button_feedback_cancel = 2131361992;

  public static final int dialog_rating_button_feedback_submit = 2131361993;

  public static final int dialog_rating_button_negative = 2131361994;

  public static final int dialog_rating_button_positive = 2131361995;

  public static final int dialog_rating_buttons = 2131361996;

  public static final int dialog_rating_feedback = 2131361997;

  public static final int dialog_rating_feedback_buttons = 2131361998;

  public static final int dialog_rating_feedback_title = 2131361999;

  public static final int dialog_rating_icon = 2131362000;

  public static final int dialog_rating_rating_bar = 2131362001;

  public static final int dialog_rating_title = 2131362002;

  /**
   * The value skips from dialog_rating_title's 2131362002 to 2131362005, so 2131362003 and
   * 2131362004 belong to no field here.
   */
  public static final int disableHome = 2131362005;

  public static final int down = 2131362006;

  public static final int dragView = 2131362007;

  public static final int drawer_layout;

  public static final int dropdown_menu = 2131362009;

  public static final int editText_contact_email;

  public static final int editText_contact_phone;

  public static final int editText_details;

  public static final int editText_name;

  public static final int edit_query = 2131362014;

  public static final int end = 2131362015;

  public static final int end_padder = 2131362016;

  public static final int englishExpansionPanel;

  public static final int englishReplyExpansionPanel;

  public static final int etComment;

  public static final int etEmail;

  public static final int etInput;

  /**
   * Comes before expand_activities_button (2131362026) even though a lowercase sort would place it
   * later, because uppercase 'T' is below 'a' in ASCII. It gets 2131362025.
   */
  public static final int expand_TandC;

  public static final int expand_activities_button = 2131362026;

  public static final int expand_indicator;

  public static final int expand_moreInfo;

  public static final int expanded = 2131362029;

  public static final int expanded_menu = 2131362030;

  /**
   * fMap (2131362031) comes before fabMapType (2131362032) because 'M' is below 'a'. Both are
   * blank finals, and the inline fab_expand_menu_button follows at 2131362033.
   */
  public static final int fMap;

  public static final int fabMapType;

  public static final int fab_expand_menu_button = 2131362033;

  public static final int fab_label = 2131362034;

  public static final int fab_sheet;

  public static final int fade = 2131362036;

  public static final int faq_webview;

  public static final int fill = 2131362038;

  public static final int filled = 2131362041;

  public static final int filter_chip = 2131362042;

  public static final int fixed = 2131362044;

  public static final int flHeaderContainer = 2131362045;

  public static final int forever = 2131362046;

  /**
   * fragment_container (2131362047) and frame_container (2131362048) differ at the fourth letter,
   * 'g' against 'm'. They are separate IDs.
   */
  public static final int fragment_container;

  public static final int frame_container;

  public static final int geozoneLogo;

  public static final int ghost_view = 2131362050;

  public static final int ghost_view_holder = 2131362051;

  public static final int glide_custom_view_target_tag = 2131362052;

  public static final int gone = 2131362053;

  public static final int gridview;

  public static final int group_divider = 2131362055;

  public static final int guideline2 = 2131362057;

  public static final int guideline5 = 2131362058;

  public static final int guideline6 = 2131362059;

  public static final int hidden = 2131362060;

  public static final int home = 2131362062;

  public static final int homeAsUp = 2131362063;

  public static final int hybrid = 2131362064;

  public static final int icInfoIcon;

  public static final int icon = 2131362066;

  public static final int icon_group = 2131362067;

  public static final int icon_only = 2131362068;

  public static final int ifRoom = 2131362069;

  public static final int image = 2131362070;

  public static final int image0 = 2131362071;

  public static final int image1 = 2131362072;

  public static final int imagePager;

  public static final int imageView;

  public static final int imageView2 = 2131362075;

  public static final int imageViewTarget = 2131362076;

  public static final int include = 2131362077;

  public static final int indicator;

  public static final int info = 2131362079;

  public static final int inputLayout;

  public static final int into_tab_layout;

  public static final int invisible = 2131362082;

  public static final int italic = 2131362083;

  public static final int item_touch_helper_previous_elevation = 2131362084;

  public static final int ivBannerIcon;

  public static final int ivBannerImage;

  public static final int ivBookable;

  public static final int ivCategroyIcon;

  public static final int ivCheck;

  public static final int ivDetails;

  public static final int ivFilter;

  public static final int ivFineGuarantee;

  public static final int ivImage;

  /**
   * The only inline constant in the run of iv names, at 2131362094. ivImage (2131362093) just
   * before it and ivMainCategroyIcon (2131362095) just after it are both set in the static
   * initializer.
   */
  public static final int ivLogo = 2131362094;

  public static final int ivMainCategroyIcon;

  public static final int ivMove;

  public static final int ivPhoto;

  public static final int ivPoiImage;

  public static final int ivRating;

  public static final int ivSyncIcon;

  public static final int ivUpdateWarning;

  public static final int ivWalkthroughPage;

  public static final int lBanner = 2131362103;

  public static final int lFabSheetContent;

  public static final int lWrapperCategorySelection = 2131362105;

  public static final int labeled = 2131362106;

  public static final int largeLabel = 2131362107;

  public static final int layoutWrapper;

  public static final int left = 2131362109;

  public static final int left_drawer_list = 2131362110;

  public static final int light = 2131362111;

  public static final int line1 = 2131362112;

  public static final int line3 = 2131362113;

  public static final int listMode = 2131362114;

  /**
   * listView 2131362115, listViewCategories 2131362116 and list_item 2131362117 show two sort
   * rules at once: the shorter prefix sorts first, and 'V' sorts before '_'.
   */
  public static final int listView;

  public static final int listViewCategories;

  public static final int list_item = 2131362117;

  public static final int llAvailavilityDaysWrapper;

  public static final int llCategroyRow = 2131362119;

  public static final int llCommentWrapper = 2131362120;

  public static final int llContainer = 2131362121;

  public static final int llFacilitiesIcons;

  public static final int llHeadingWrapper = 2131362123;

  public static final int llTabWrapper = 2131362124;

  public static final int llTripAdvisorCommentRow = 2131362125;

  public static final int llwrapperRegion = 2131362126;

  public static final int loadingBar = 2131362127;

  public static final int lvCategories;

  public static final int lvCategory;

  public static final int lvDealList;

  public static final int lvList;

  public static final int lvPoiList;

  public static final int lvRecommendations;

  public static final int lvSearchResults;

  public static final int lvTileSources;

  public static final int lwrapperPhoto;

  public static final int lwrapperRegisterError;

  /** Layout wrapper for send email. */
  public static final int lwrapperSendEmail = 2131362138;

  /**
   * A blank final at 2131362139, one above lwrapperSendEmail's inline 2131362138.
   */
  public static final int map;

  public static final int mapsUpdateInfoTv;

  public static final int markwon_drawables_scheduler = 2131362141;

  public static final int markwon_drawables_scheduler_last_text_hashcode = 2131362142;

  public static final int masked = 2131362143;

  public static final int media_actions = 2131362144;

  public static final int menuAddFavourite;

  public static final int menuBooking;

  public static final int menuDeals;

  public static final int menuFaq;

  public static final int menuFavourite;

  public static final int menuOfflineMaps;

  public static final int menuSettings;

  /**
   * Follows menuSettings (2131362151) because '_' sorts after all uppercase letters. The menu_
   * names then run from 2131362152 to 2131362155.
   */
  public static final int menu_badge_icon = 2131362152;

  public static final int menu_badge_text = 2131362153;

  public static final int menu_categories;

  /**
   * At 2131362155, apart from menuSettings at 2131362151. The two names reach different IDs.
   */
  public static final int menu_settings;

  public static final int mep_content_container = 2131362156;

  public static final int mep_content_container_text = 2131362157;

  public static final int mep_expand_button = 2131362158;

  public static final int mep_expandable_content = 2131362159;

  public static final int mep_header_container = 2131362160;

  public static final int mep_progress = 2131362161;

  public static final int mep_subtitle = 2131362162;

  public static final int mep_title = 2131362163;

  public static final int message = 2131362164;

  public static final int middle = 2131362165;

  public static final int mini = 2131362166;

  public static final int month_grid = 2131362167;

  public static final int month_navigation_bar = 2131362168;

  public static final int month_navigation_fragment_toggle = 2131362169;

  public static final int month_navigation_next = 2131362170;

  public static final int month_navigation_previous = 2131362171;

  public static final int month_title = 2131362172;

  public static final int mtrl_calendar_day_selector_frame = 2131362173;

  public static final int mtrl_calendar_days_of_week = 2131362174;

  public static final int mtrl_calendar_frame = 2131362175;

  public static final int mtrl_calendar_main_pane = 2131362176;

  public static final int mtrl_calendar_months = 2131362177;

  public static final int mtrl_calendar_selection_frame = 2131362178;

  public static final int mtrl_calendar_text_input_frame = 2131362179;

  public static final int mtrl_calendar_year_selector_frame = 2131362180;

  public static final int mtrl_card_checked_layer_id = 2131362181;

  public static final int mtrl_child_content_container = 2131362182;

  public static final int mtrl_internal_children_alpha_tag = 2131362183;

  public static final int mtrl_picker_fullscreen = 2131362184;

  public static final int mtrl_picker_header = 2131362185;

  public static final int mtrl_picker_header_selection_text = 2131362186;

  public static final int mtrl_picker_header_title_and_selection = 2131362187;

  public static final int mtrl_picker_header_toggle = 2131362188;

  public static final int mtrl_picker_text_input_date = 2131362189;

  public static final int mtrl_picker_text_input_range_end = 2131362190;

  public static final int mtrl_picker_text_input_range_start = 2131362191;

  public static final int mtrl_picker_title_text = 2131362192;

  public static final int multiply = 2131362193;

  public static final int navigation_header_container = 2131362194;

  public static final int never = 2131362195;

  public static final int none = 2131362197;

  public static final int normal = 2131362198;

  public static final int notification_background = 2131362199;

  public static final int notification_main_column = 2131362200;

  public static final int notification_main_column_container = 2131362201;

  public static final int off = 2131362202;

  public static final int on = 2131362203;

  public static final int outline = 2131362204;

  public static final int overlay;

  public static final int packed = 2131362206;

  public static final int pager;

  public static final int panel_button_negative = 2131362208;

  public static final int panel_button_positive = 2131362209;

  public static final int panel_button_wrapper = 2131362210;

  public static final int parallax = 2131362211;

  public static final int parent = 2131362212;

  public static final int parentPanel = 2131362213;

  public static final int parentWrapper = 2131362214;

  public static final int parent_matrix = 2131362215;

  public static final int password_toggle = 2131362216;

  public static final int pbLoading;

  public static final int pbPoiLoading;

  public static final int pbProgress;

  /**
   * The only inline pb name, at 2131362220, after the blank finals pbLoading, pbPoiLoading and
   * pbProgress (2131362217 to 2131362219). The next value, percent, is 2131362222, so 2131362221
   * is skipped.
   */
  public static final int pbSplash = 2131362220;

  public static final int percent = 2131362222;

  public static final int pin = 2131362223;

  public static final int powered = 2131362224;

  /**
   * progress (2131362225) and progressBar (2131362226) are blank finals, while progress_circular
   * (2131362227) is inline. They are three different IDs.
   */
  public static final int progress;

  public static final int progressBar;

  public static final int progress_circular = 2131362227;

  public static final int progress_horizontal = 2131362228;

  public static final int psaHeaderImage;

  public static final int psaHeaderLayout;

  public static final int psaPager;

  public static final int psaTabs;

  public static final int psaTitleTv;

  public static final int psaToolbar;

  public static final int radio = 2131362235;

  public static final int radioButton = 2131362236;

  public static final int ratingGroup;

  public static final int ratingInfo;

  public static final int ratingNegative;

  public static final int ratingNeutral;

  public static final int ratingPositive;

  /**
   * An inline constant at 2131362242. It is separate from rvPois (2131362249), which is a blank
   * final.
   */
  public static final int recyclerView = 2131362242;

  public static final int refresh_fab;

  public static final int right = 2131362244;

  public static final int right_icon = 2131362245;

  public static final int right_side = 2131362246;

  public static final int rootView;

  public static final int rounded = 2131362248;

  public static final int rvPois;

  public static final int satellite = 2131362250;

  public static final int save_non_transition_alpha = 2131362251;

  public static final int save_overlay_view = 2131362252;

  public static final int sb__action = 2131362253;

  public static final int sb__text = 2131362254;

  public static final int scale = 2131362255;

  public static final int screen = 2131362256;

  public static final int scrollIndicatorDown = 2131362258;

  public static final int scrollIndicatorUp = 2131362259;

  public static final int scrollView = 2131362260;

  public static final int scrollable = 2131362261;

  /**
   * A blank final at 2131362262, the start of the search names. The search_ names that follow are
   * inline, except search_src_text.
   */
  public static final int search;

  public static final int search_badge = 2131362263;

  public static final int search_bar = 2131362264;

  public static final int search_button = 2131362265;

  public static final int search_close_btn = 2131362266;

  public static final int search_edit_frame = 2131362267;

  public static final int search_go_btn = 2131362268;

  public static final int search_mag_icon = 2131362269;

  public static final int search_plate = 2131362270;

  /**
   * The single blank final among the search_ names, at 2131362271. search_plate (2131362270)
   * before it and search_voice_btn (2131362272) after it are inline.
   */
  public static final int search_src_text;

  public static final int search_voice_btn = 2131362272;

  public static final int select_dialog_listview = 2131362273;

  public static final int selected = 2131362274;

  public static final int sendReceiptExpansionPanel;

  public static final int shortcut = 2131362276;

  public static final int showCustom = 2131362277;

  public static final int showHome = 2131362278;

  public static final int showTitle = 2131362279;

  public static final int slide = 2131362281;

  public static final int sliding_layout;

  public static final int smallLabel = 2131362283;

  public static final int snackbar_action = 2131362284;

  public static final int snackbar_text = 2131362285;

  public static final int spacer = 2131362288;

  public static final int spinner1;

  public static final int split_action_bar = 2131362290;

  public static final int spread = 2131362291;

  public static final int spread_inside = 2131362292;

  public static final int src_atop = 2131362293;

  public static final int src_in = 2131362294;

  public static final int src_over = 2131362295;

  public static final int standard = 2131362296;

  public static final int start = 2131362297;

  public static final int status_bar_latest_event_content = 2131362298;

  public static final int stretch = 2131362299;

  public static final int submenuarrow = 2131362300;

  public static final int submit_area = 2131362301;

  public static final int subtitle_tv;

  public static final int svContact;

  public static final int svDetails;

  public static final int svFacilities = 2131362305;

  public static final int svMain;

  public static final int svWrapper;

  public static final int svWrapperCategories = 2131362308;

  public static final int syncLayout;

  public static final int tabLayout;

  public static final int tabMode = 2131362311;

  public static final int tab_add;

  public static final int tab_deals;

  public static final int tab_explore;

  public static final int tab_map;

  public static final int tab_recomendation;

  public static final int tabs = 2131362317;

  public static final int tag_accessibility_actions = 2131362318;

  public static final int tag_accessibility_clickable_spans = 2131362319;

  public static final int tag_accessibility_heading = 2131362320;

  public static final int tag_accessibility_pane_title = 2131362321;

  public static final int tag_on_apply_window_listener = 2131362322;

  public static final int tag_on_receive_content_listener = 2131362323;

  public static final int tag_on_receive_content_mime_types = 2131362324;

  public static final int tag_screen_reader_focusable = 2131362325;

  public static final int tag_state_description = 2131362326;

  public static final int tag_transition_group = 2131362327;

  public static final int tag_unhandled_key_event_manager = 2131362328;

  public static final int tag_unhandled_key_listeners = 2131362329;

  public static final int tag_window_insets_animation_callback = 2131362330;

  public static final int tbMapType;

  public static final int tbToolbar;

  public static final int terrain = 2131362333;

  public static final int test_checkbox_android_button_tint = 2131362334;

  public static final int test_checkbox_app_button_tint = 2131362335;

  public static final int text = 2131362336;

  public static final int text2 = 2131362337;

  public static final int textSpacerNoButtons = 2131362339;

  public static final int textSpacerNoTitle = 2131362340;

  /**
   * The value skips 2131362341 after textSpacerNoTitle's 2131362340. The numbered names then
   * follow text order: textView 2131362342, textView10 to textView12 at 2131362343 to 2131362345,
   * then textView2 at 2131362346.
   */
  public static final int textView = 2131362342;

  public static final int textView10 = 2131362343;

  public static final int textView11 = 2131362344;

  public static final int textView12 = 2131362345;

  public static final int textView2 = 2131362346;

  public static final int textView3 = 2131362347;

  public static final int textView4 = 2131362348;

  public static final int textView5 = 2131362349;

  /**
   * A blank final at 2131362350, while textView5 and textView7 on either side are inline.
   * textView8, textView9 and textViewTitle that follow are also blank finals.
   */
  public static final int textView6;

  public static final int textView7 = 2131362351;

  public static final int textView8;

  public static final int textView9;

  public static final int textViewTitle;

  public static final int text_input_end_icon = 2131362355;

  public static final int text_input_start_icon = 2131362356;

  public static final int textinput_counter = 2131362357;

  public static final int textinput_error = 2131362358;

  public static final int textinput_helper_text = 2131362359;

  public static final int time = 2131362360;

  public static final int title = 2131362361;

  public static final int titleDividerNoCustom = 2131362362;

  public static final int title_template = 2131362363;

  public static final int toolbarIcon;

  public static final int toolbarTitle;

  public static final int top = 2131362366;

  public static final int topPanel = 2131362367;

  public static final int touch_outside = 2131362368;

  public static final int transition_current_scene = 2131362369;

  public static final int transition_layout_save = 2131362370;

  public static final int transition_position = 2131362371;

  public static final int transition_scene_layoutid_cache = 2131362372;

  public static final int transition_transform = 2131362373;

  public static final int translationExpansionPanel;

  public static final int translationReplyExpansionPanel;

  public static final int triangle = 2131362376;

  public static final int tvAvailable;

  public static final int tvBannerText;

  public static final int tvBusinessInfo;

  public static final int tvCategoryListGroupHeading;

  public static final int tvCategorySubtitle;

  public static final int tvCategroyName;

  public static final int tvComment;

  public static final int tvCommentSubmissionInfo;

  public static final int tvCoordinates;

  /**
   * An inline constant at 2131362386, between the blank finals tvCoordinates (2131362385) and
   * tvCosts (2131362387). It sorts before tvCosts because 'L' is below 's'.
   */
  public static final int tvCostLabel = 2131362386;

  public static final int tvCosts;

  public static final int tvCustomInfo;

  public static final int tvDate;

  public static final int tvDates;

  public static final int tvDay;

  public static final int tvDealInfo;

  public static final int tvDealListHeading;

  public static final int tvDealManaged;

  public static final int tvDealManagementInfo = 2131362395;

  public static final int tvDealName;

  public static final int tvDescription;

  public static final int tvDetailsMinimumCharacters;

  public static final int tvDialogHeading;

  public static final int tvDirectionsAddress;

  public static final int tvDirectionsInfo;

  public static final int tvDisclaimeerText;

  public static final int tvDisclaimerIntro;

  public static final int tvDistance;

  public static final int tvDownloadStatus;

  public static final int tvError;

  public static final int tvErrorInfo;

  /**
   * The inline middle of three error names. tvErrorInfo is 2131362407 and tvErrorTitle is
   * 2131362409, both assigned in the static initializer, and this one is 2131362408.
   */
  public static final int tvErrorMessage = 2131362408;

  public static final int tvErrorTitle;

  public static final int tvExpiry;

  public static final int tvExpiryOn;

  public static final int tvExpiryOnTime;

  public static final int tvFeatured;

  public static final int tvFeeNote;

  public static final int tvFees;

  public static final int tvFeesTitle;

  public static final int tvFilterCount;

  public static final int tvHTML;

  public static final int tvHours;

  public static final int tvHoursTitle;

  public static final int tvImageName = 2131362421;

  public static final int tvInfo;

  public static final int tvIntro;

  public static final int tvMaxStay;

  public static final int tvMessage;

  public static final int tvName;

  public static final int tvNoAvailabilty;

  public static final int tvNoContactDetails;

  public static final int tvNoDealInfo;

  /**
   * Follows tvNoDealInfo (2131362429) because uppercase 'D' sorts before lowercase 'c'. The order
   * is case-sensitive ASCII, not dictionary order. It is inline at 2131362430.
   */
  public static final int tvNoconnection = 2131362430;

  public static final int tvNotes;

  public static final int tvNzmcaDirectoryId;

  public static final int tvOSMCopyright;

  public static final int tvPoiDescription;

  public static final int tvPoiId;

  public static final int tvPoiName;

  public static final int tvPrice;

  public static final int tvPriceIn;

  public static final int tvPriceOriginal;

  public static final int tvPromotion;

  public static final int tvRecommendationInfo = 2131362441;

  public static final int tvReply;

  public static final int tvReviewBased;

  public static final int tvReviewDate;

  public static final int tvRibbonText;

  public static final int tvSearchResultsInfo;

  public static final int tvSleeps;

  public static final int tvSpinnerLable = 2131362448;

  public static final int tvSubText;

  public static final int tvSummary;

  public static final int tvSyncLast;

  public static final int tvTandCInfo;

  public static final int tvText;

  public static final int tvTitle;

  public static final int tvUpdateMessage;

  public static final int tvUserCommentInfo;

  public static final int tvVoucherCodes;

  /**
   * Distinct from tvError (2131362406). A lowercase 'e' sorts after every uppercase letter, so
   * this name lands after tvVoucherCodes (2131362457) and gets 2131362458.
   */
  public static final int tverror;

  public static final int txtFromCurrency;

  public static final int txtFromPrice;

  public static final int type_tv;

  /**
   * Resumes the inline constants at 2131362462, straight after the blank final type_tv at
   * 2131362461.
   */
  public static final int unchecked = 2131362462;

  public static final int underline = 2131362463;

  public static final int uniform = 2131362464;

  public static final int unlabeled = 2131362465;

  public static final int up = 2131362466;

  public static final int useLogo = 2131362467;

  public static final int vPlaceHolder = 2131362468;

  public static final int view_offset_helper = 2131362469;

  public static final int visible = 2131362470;

  public static final int walkthroughContainer = 2131362471;

  public static final int walkthroughIndicator;

  public static final int walkthroughPager;

  public static final int webView;

  public static final int wide = 2131362475;

  public static final int withText = 2131362476;

  public static final int wrap = 2131362477;

  public static final int wrap_content = 2131362478;

  public static final int wrapper = 2131362479;

  /**
   * Gets 2131362480, one above wrapper's inline 2131362479, because a name that is a prefix of
   * another sorts first.
   */
  public static final int wrapperBanner;

  public static final int wrapperBusiness;

  public static final int wrapperButton = 2131362482;

  public static final int wrapperCampgroundAds;

  public static final int wrapperCountries = 2131362484;

  public static final int wrapperCustomMenu;

  public static final int wrapperDescription;

  public static final int wrapperDetails = 2131362487;

  public static final int wrapperDirections;

  public static final int wrapperDownload = 2131362489;

  public static final int wrapperDriveway;

  public static final int wrapperFees;

  public static final int wrapperHours;

  public static final int wrapperLoading;

  public static final int wrapperMenuIcons;

  public static final int wrapperNearby;

  public static final int wrapperOpenDeal;

  public static final int wrapperPrice = 2131362497;

  public static final int wrapperPromo;

  public static final int wrapperRating;

  public static final int wrapperReply;

  public static final int wrapperReviews;

  public static final int wrapperSleeps;

  public static final int wrapperTripAdvisor;

  public static final int wrapperUser = 2131362504;

  /**
   * Inline at 2131362505, after wrapperUser (2131362504) because '_' sorts above uppercase
   * letters. The next name, wrapper_depature, is a blank final at 2131362506.
   */
  public static final int wrapper_arrival = 2131362505;

  public static final int wrapper_depature;

  /**
   * The last field and the highest value, 2131362507, set in the static initializer.
   */
  public static final int wvContent;

  static {
    // Assigns each blank final exactly once. The compiler rejects the class if any of them is left
    // unassigned at the end of this block or is assigned twice, so a new field declared without a
    // value needs a matching line here. Nothing in the block reads these fields, so the order of
    // the lines does not change any value. It mirrors the declaration order.
    DrivewayAvailability = 2131361796;

    addSubline = 2131361859;

    add_photo = 2131361860;

    appVersionText = 2131361867;

    arrivalDateTv = 2131361868;

    availbilityScroll = 2131361871;

    badge_filter = 2131361872;

    bookingNow = 2131361876;

    bookingOther = 2131361877;

    bookingToday = 2131361878;

    bookingTomorrow = 2131361879;

    booking_accomodation_overview_wrapper = 2131361880;

    booking_accomodation_type_wrapper = 2131361881;

    bottom_navigation = 2131361883;

    bpProgress = 2131361884;

    // Starts the run of button-like assignments from 2131361885 upward. Each line adds one to the
    // last up to buttonContinue at 2131361929.
    btAddPhoto = 2131361885;

    btAddPhotoCamera = 2131361886;

    btAddPhotoGallery = 2131361887;

    btAddPhotos = 2131361888;

    btAddPoi = 2131361889;

    btAddReview = 2131361890;

    btAgree = 2131361891;

    btAllReviews = 2131361892;

    btBookNow = 2131361893;

    btCheckAvailability = 2131361894;

    btComment = 2131361895;

    btDeleteMaps = 2131361896;

    btDirections = 2131361897;

    btDownload = 2131361898;

    btEdit = 2131361899;

    btEmail = 2131361900;

    btFacebook = 2131361901;

    btFilter = 2131361902;

    btFocusUserLocation = 2131361903;

    btFullReview = 2131361904;

    btGallery = 2131361905;

    btInstagram = 2131361906;

    btPhone = 2131361907;

    btPhoto = 2131361908;

    btReceipt = 2131361909;

    btReload = 2131361910;

    btReportProblem = 2131361911;

    btRestart = 2131361912;

    btSendReceipt = 2131361913;

    btShout = 2131361914;

    btShowOnMap = 2131361915;

    btSubmit = 2131361916;

    btTwitter = 2131361917;

    btTxt = 2131361918;

    btViewDeals = 2131361919;

    btViewPoi = 2131361920;

    btViewVouchers = 2131361921;

    btWebsite = 2131361922;

    bt_agree = 2131361923;

    bt_cancel = 2131361924;

    btnProfileVideo = 2131361925;

    btnSplashTryAgain = 2131361926;

    btnWalkthroughDone = 2131361927;

    buttonCaptureLocation = 2131361928;

    buttonContinue = 2131361929;

    // Jumps from buttonContinue's 2131361929 straight to 2131361931, because 2131361930 is held by
    // the inline buttonPanel. The values set in this block are therefore not contiguous.
    buttonSubmit = 2131361931;

    calendar_view = 2131361933;

    cardContact = 2131361937;

    cardProfileVideo = 2131361938;

    cat = 2131361942;

    categoryExpansionPanel = 2131361943;

    cbDealNotification = 2131361944;

    cbDownload = 2131361945;

    claimedV = 2131361956;

    constraintLayout4 = 2131361967;

    cvCampResponsible = 2131361976;

    dealsPager = 2131361982;

    depatureDateTv = 2131361985;

    drawer_layout = 2131362008;

    editText_contact_email = 2131362010;

    editText_contact_phone = 2131362011;

    editText_details = 2131362012;

    editText_name = 2131362013;

    englishExpansionPanel = 2131362017;

    englishReplyExpansionPanel = 2131362018;

    etComment = 2131362021;

    etEmail = 2131362022;

    etInput = 2131362023;

    expand_TandC = 2131362025;

    expand_indicator = 2131362027;

    expand_moreInfo = 2131362028;

    fMap = 2131362031;

    fabMapType = 2131362032;

    fab_sheet = 2131362035;

    faq_webview = 2131362037;

    fragment_container = 2131362047;

    frame_container = 2131362048;

    geozoneLogo = 2131362049;

    gridview = 2131362054;

    icInfoIcon = 2131362065;

    imagePager = 2131362073;

    imageView = 2131362074;

    indicator = 2131362078;

    inputLayout = 2131362080;

    into_tab_layout = 2131362081;

    ivBannerIcon = 2131362085;

    ivBannerImage = 2131362086;

    ivBookable = 2131362087;

    ivCategroyIcon = 2131362088;

    ivCheck = 2131362089;

    ivDetails = 2131362090;

    ivFilter = 2131362091;

    ivFineGuarantee = 2131362092;

    ivImage = 2131362093;

    ivMainCategroyIcon = 2131362095;

    ivMove = 2131362096;

    ivPhoto = 2131362097;

    ivPoiImage = 2131362098;

    ivRating = 2131362099;

    ivSyncIcon = 2131362100;

    ivUpdateWarning = 2131362101;

    ivWalkthroughPage = 2131362102;

    lFabSheetContent = 2131362104;

    layoutWrapper = 2131362108;

    listView = 2131362115;

    listViewCategories = 2131362116;

    llAvailavilityDaysWrapper = 2131362118;

    llFacilitiesIcons = 2131362122;

    lvCategories = 2131362128;

    lvCategory = 2131362129;

    lvDealList = 2131362130;

    lvList = 2131362131;

    lvPoiList = 2131362132;

    lvRecommendations = 2131362133;

    lvSearchResults = 2131362134;

    lvTileSources = 2131362135;

    lwrapperPhoto = 2131362136;

    lwrapperRegisterError = 2131362137;

    // Comes right after lwrapperRegisterError at 2131362137 here, because the 2131362138 in
    // between belongs to the inline lwrapperSendEmail.
    map = 2131362139;

    mapsUpdateInfoTv = 2131362140;

    menuAddFavourite = 2131362145;

    menuBooking = 2131362146;

    menuDeals = 2131362147;

    menuFaq = 2131362148;

    menuFavourite = 2131362149;

    menuOfflineMaps = 2131362150;

    menuSettings = 2131362151;

    menu_categories = 2131362154;

    menu_settings = 2131362155;

    overlay = 2131362205;

    pager = 2131362207;

    pbLoading = 2131362217;

    pbPoiLoading = 2131362218;

    pbProgress = 2131362219;

    progress = 2131362225;

    progressBar = 2131362226;

    psaHeaderImage = 2131362229;

    psaHeaderLayout = 2131362230;

    psaPager = 2131362231;

    psaTabs = 2131362232;

    psaTitleTv = 2131362233;

    psaToolbar = 2131362234;

    ratingGroup = 2131362237;

    ratingInfo = 2131362238;

    ratingNegative = 2131362239;

    ratingNeutral = 2131362240;

    ratingPositive = 2131362241;

    refresh_fab = 2131362243;

    rootView = 2131362247;

    rvPois = 2131362249;

    search = 2131362262;

    search_src_text = 2131362271;

    sendReceiptExpansionPanel = 2131362275;

    sliding_layout = 2131362282;

    spinner1 = 2131362289;

    subtitle_tv = 2131362302;

    svContact = 2131362303;

    svDetails = 2131362304;

    svMain = 2131362306;

    svWrapper = 2131362307;

    syncLayout = 2131362309;

    tabLayout = 2131362310;

    tab_add = 2131362312;

    tab_deals = 2131362313;

    tab_explore = 2131362314;

    tab_map = 2131362315;

    tab_recomendation = 2131362316;

    tbMapType = 2131362331;

    tbToolbar = 2131362332;

    // textView6 is the first of four textView blank finals set here, at 2131362350, 2131362352,
    // 2131362353 and 2131362354. The inline textView7 fills 2131362351.
    textView6 = 2131362350;

    textView8 = 2131362352;

    textView9 = 2131362353;

    textViewTitle = 2131362354;

    toolbarIcon = 2131362364;

    toolbarTitle = 2131362365;

    translationExpansionPanel = 2131362374;

    translationReplyExpansionPanel = 2131362375;

    tvAvailable = 2131362377;

    tvBannerText = 2131362378;

    tvBusinessInfo = 2131362379;

    tvCategoryListGroupHeading = 2131362380;

    tvCategorySubtitle = 2131362381;

    tvCategroyName = 2131362382;

    tvComment = 2131362383;

    tvCommentSubmissionInfo = 2131362384;

    tvCoordinates = 2131362385;

    tvCosts = 2131362387;

    tvCustomInfo = 2131362388;

    tvDate = 2131362389;

    tvDates = 2131362390;

    tvDay = 2131362391;

    tvDealInfo = 2131362392;

    tvDealListHeading = 2131362393;

    tvDealManaged = 2131362394;

    tvDealName = 2131362396;

    tvDescription = 2131362397;

    tvDetailsMinimumCharacters = 2131362398;

    tvDialogHeading = 2131362399;

    tvDirectionsAddress = 2131362400;

    tvDirectionsInfo = 2131362401;

    tvDisclaimeerText = 2131362402;

    tvDisclaimerIntro = 2131362403;

    tvDistance = 2131362404;

    tvDownloadStatus = 2131362405;

    tvError = 2131362406;

    tvErrorInfo = 2131362407;

    tvErrorTitle = 2131362409;

    tvExpiry = 2131362410;

    tvExpiryOn = 2131362411;

    tvExpiryOnTime = 2131362412;

    tvFeatured = 2131362413;

    tvFeeNote = 2131362414;

    tvFees = 2131362415;

    tvFeesTitle = 2131362416;

    tvFilterCount = 2131362417;

    tvHTML = 2131362418;

    tvHours = 2131362419;

    tvHoursTitle = 2131362420;

    tvInfo = 2131362422;

    tvIntro = 2131362423;

    tvMaxStay = 2131362424;

    tvMessage = 2131362425;

    tvName = 2131362426;

    tvNoAvailabilty = 2131362427;

    tvNoContactDetails = 2131362428;

    tvNoDealInfo = 2131362429;

    tvNotes = 2131362431;

    tvNzmcaDirectoryId = 2131362432;

    tvOSMCopyright = 2131362433;

    tvPoiDescription = 2131362434;

    tvPoiId = 2131362435;

    tvPoiName = 2131362436;

    tvPrice = 2131362437;

    tvPriceIn = 2131362438;

    tvPriceOriginal = 2131362439;

    tvPromotion = 2131362440;

    tvReply = 2131362442;

    tvReviewBased = 2131362443;

    tvReviewDate = 2131362444;

    tvRibbonText = 2131362445;

    tvSearchResultsInfo = 2131362446;

    tvSleeps = 2131362447;

    tvSubText = 2131362449;

    tvSummary = 2131362450;

    tvSyncLast = 2131362451;

    tvTandCInfo = 2131362452;

    tvText = 2131362453;

    tvTitle = 2131362454;

    tvUpdateMessage = 2131362455;

    tvUserCommentInfo = 2131362456;

    tvVoucherCodes = 2131362457;

    // Keeps tverror far from tvError's 2131362406 because the two names sort apart in
    // case-sensitive order.
    tverror = 2131362458;

    txtFromCurrency = 2131362459;

    txtFromPrice = 2131362460;

    type_tv = 2131362461;

    walkthroughIndicator = 2131362472;

    walkthroughPager = 2131362473;

    webView = 2131362474;

    wrapperBanner = 2131362480;

    wrapperBusiness = 2131362481;

    wrapperCampgroundAds = 2131362483;

    wrapperCustomMenu = 2131362485;

    wrapperDescription = 2131362486;

    wrapperDirections = 2131362488;

    wrapperDriveway = 2131362490;

    wrapperFees = 2131362491;

    wrapperHours = 2131362492;

    wrapperLoading = 2131362493;

    wrapperMenuIcons = 2131362494;

    wrapperNearby = 2131362495;

    wrapperOpenDeal = 2131362496;

    wrapperPromo = 2131362498;

    wrapperRating = 2131362499;

    wrapperReply = 2131362500;

    wrapperReviews = 2131362501;

    wrapperSleeps = 2131362502;

    wrapperTripAdvisor = 2131362503;

    wrapper_depature = 2131362506;

    // The final assignment and the highest value in the class. Once this block finishes, every
    // field holds its value for the life of the class.
    wvContent = 2131362507;
  }
}
