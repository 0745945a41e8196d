-- Schema of assets/geozonepois.db, the POI database that DatabaseUpdater copies into place.
-- Tables and columns are the ones the DAOs read and write (StatusDao, PoiDao2, PoiDao,
-- CategoryDao, SuggestionDao, UserCommentDao). It ships without POIs: they arrive by sync.
-- Coordinates are stored as CoordinateCipher-encoded text and several text columns scrambled,
-- so those columns are TEXT.

CREATE TABLE status (
    poll_version INTEGER NOT NULL DEFAULT 0,
    update_id INTEGER NOT NULL DEFAULT 0,
    update_timestamp INTEGER NOT NULL DEFAULT 0
);
-- The shipped database carries the time it was built (Unix seconds, as StatusDao stores it).
INSERT INTO status (poll_version, update_id, update_timestamp) VALUES (0, 0, CAST(strftime('%s', 'now') AS INTEGER));

CREATE TABLE poi (
    _id INTEGER PRIMARY KEY,
    poi_icon_id INTEGER,
    latitude TEXT,
    longitude TEXT,
    priority REAL,
    name TEXT,
    address TEXT,
    hours TEXT,
    fees TEXT,
    details_en TEXT,
    details_de TEXT,
    details_fr TEXT,
    details_zh TEXT,
    directions TEXT,
    comment TEXT,
    website TEXT,
    image TEXT,
    rating INTEGER,
    begins INTEGER,
    ends INTEGER,
    expires INTEGER,
    show_booking_link INTEGER DEFAULT 0,
    locality TEXT,
    contact_phone_number TEXT,
    contact_email_address TEXT,
    contact_mobile_number TEXT,
    show_contact_details INTEGER DEFAULT 0,
    country_id INTEGER,
    show_social_media_links INTEGER DEFAULT 0,
    instagram_url TEXT,
    twitter_url TEXT,
    facebook_url TEXT,
    nzmca_directory_id INTEGER,
    profile_video_url TEXT,
    show_profile_video INTEGER DEFAULT 0,
    show_trip_advisor INTEGER DEFAULT 0,
    featured INTEGER DEFAULT 0,
    recommended INTEGER DEFAULT 0,
    maximum_stay TEXT,
    promotional_text TEXT,
    show_mobile_bookings INTEGER DEFAULT 0
);
CREATE INDEX poi_latitude_longitude ON poi (latitude, longitude);

CREATE TABLE poicat (
    poi__id INTEGER NOT NULL,
    cat__id INTEGER NOT NULL,
    major INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX poicat_poi ON poicat (poi__id);
CREATE INDEX poicat_cat ON poicat (cat__id);

CREATE TABLE cat (
    _id INTEGER PRIMARY KEY,
    parent__id INTEGER,
    menu_icon_id INTEGER,
    display TEXT,
    display_full TEXT,
    display_full_de TEXT,
    display_full_fr TEXT,
    display_full_zh TEXT,
    subtitle TEXT,
    subtitle_de TEXT,
    subtitle_fr TEXT,
    subtitle_zh TEXT,
    cat_ad TEXT,
    cat_image TEXT,
    flags INTEGER NOT NULL DEFAULT 0,
    custom TEXT,
    major_color TEXT,
    coef INTEGER
);

CREATE TABLE suggestion (
    id INTEGER PRIMARY KEY,
    poi_id INTEGER,
    type INTEGER,
    title_en TEXT,
    title_de TEXT,
    title_fr TEXT,
    title_zh TEXT,
    url TEXT,
    image_url TEXT,
    text_color TEXT,
    menu_icon_id INTEGER,
    cooldown REAL,
    previous_suggestion_id INTEGER,
    show_distance INTEGER DEFAULT 0,
    latitude REAL,
    longitude REAL,
    outer_radius REAL,
    inner_radius REAL,
    expires_at INTEGER,
    description_en TEXT,
    description_de TEXT,
    description_fr TEXT,
    description_zh TEXT,
    install_delay REAL,
    parameters TEXT,
    disabled INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE user_comment (
    _id INTEGER PRIMARY KEY,
    poi_id INTEGER,
    user_id INTEGER,
    modified INTEGER,
    comment_text_en TEXT,
    comment_text_de TEXT,
    comment_text_fr TEXT,
    comment_text_zh TEXT,
    reply_text_en TEXT,
    reply_text_de TEXT,
    reply_text_fr TEXT,
    reply_text_zh TEXT,
    rating INTEGER,
    photo_id INTEGER,
    comment_text_language TEXT,
    reply_text_language TEXT
);
CREATE INDEX user_comment_poi ON user_comment (poi_id);
