package nz.co.zenteto.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import nz.co.zenteto.app_component.profile.booking.model.BookingType;
import nz.co.zenteto.IntegerIds;

public class UserDataHelper extends SQLiteOpenHelper implements DatabaseProvider {
    private final static String tag = UserDataHelper.class.getName();
    private static UserDataHelper instance = null;

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static UserDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataHelper(context);
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void close() {
        getDatabase().close();
        super.close();
    }

    private UserDataHelper (Context context) {
        // The version comes from a resource, so adding a new upgrade step also means raising that
        // integer.
        super(context, "userdata.db", null, context.getResources().getInteger(IntegerIds.userDBVersion));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids are never reused, even after rows are deleted; isSent is a 0/1 flag
        // stored as an integer.
        String SQL_CREATE_USER_DATA = "CREATE TABLE IF NOT EXISTS user_input " +
                "(_id integer PRIMARY KEY AUTOINCREMENT," +
                "isSent integer NOT NULL ," +
                "content text NOT NULL ," +
                "poi_id INTEGER," +
                "type text NOT NULL);";

        db.execSQL(SQL_CREATE_USER_DATA);

        // Unlike the other tables this one has no IF NOT EXISTS; it relies on onCreate running
        // only on a file with no schema. Upgraded files gain is_inrange, original_price,
        // discount_price and promo_lines through ALTER TABLE, which appends them at the end, so
        // column positions differ between fresh and upgraded files.
        String SQL_CREATE_DEAL_TABLE = "CREATE TABLE deal " +
                "(id  INTEGER   PRIMARY KEY, " +
                "poi_id INTEGER, " +
                "title TEXT, " +
                "description TEXT, " +
                "terms_and_conditions TEXT, " +
                "price TEXT," +
                "discount REAL, " +
                "starts_at TEXT," +
                "ends_at TEXT, " +
                "claimed_count INTEGER ," +
                "redemptions INTEGER , " +
                "maximum_redemptions INTEGER, " +
                "maximum_redemptions_per_user INTEGER, " +
                "longitude REAL, " +
                "latitude REAL, " +
                "poi_icon INTEGER, " +
                "claimed_date TEXT, " +
                "original_price TEXT, " +
                "discount_price TEXT, " +
                "has_notified_user INTEGER DEFAULT 0," +
                "is_seen INTEGER DEFAULT 0," +
                "is_inrange INTEGER DEFAULT 1," +
                "promo_lines TEXT," +
                "is_claimed INTEGER DEFAULT 0);";
        db.execSQL(SQL_CREATE_DEAL_TABLE);
        // order_id is an INTEGER PRIMARY KEY, so it aliases the rowid; a row inserted without one
        // gets the next rowid. dealId is not a declared foreign key.
        String SQL_CREATE_ORDER_TABLE = "CREATE TABLE IF NOT EXISTS product_order " +
                "(order_id INTEGER  PRIMARY KEY ," +
                "dealId INTEGER ," +
                "total_price TEXT , " +
                "receipt_url TEXT, " +
                "order_date TEXT," +
                "email_sent INTEGER DEFAULT 0);";
        db.execSQL(SQL_CREATE_ORDER_TABLE);
        // There is no primary key, so identical voucher rows are all kept.
        String SQL_CREATE_VOUCHER_TABLE = "CREATE TABLE IF NOT EXISTS voucher " +
                "(dealId INTEGER ," +
                "order_id INTEGER ," +
                "voucher_code TEXT);";
        db.execSQL(SQL_CREATE_VOUCHER_TABLE);
        // The helper methods use IF NOT EXISTS, so onUpgrade can share them without failing on
        // tables that already exist.
        createSuggestionTable(db);
        createFavouriteItemTable(db);
        createOfflineMapTable(db);
        createMapsforgeMapTable(db);
        createCategoryFilterTable(db);
        createBookingTable(db);
    }

    @TargetApi(11)
    @Override
    public void onOpen(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Turn off synchronous writes on SQLite.
            cursor  = db.rawQuery("PRAGMA synchronous=OFF", null);
            cursor.moveToFirst();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Cursor can now be reset to null.
        cursor = null;

        // API level 11 is where write ahead logging was introduced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Allows reading and writing to the database at the same time.
            if (db.enableWriteAheadLogging()) {
                Log.d(tag, "Write Ahead Logging Enabled");
            } else {
                Log.d(tag, "WAL Failed to start");
            }
        } else {
            try {
                cursor = db.rawQuery("PRAGMA journal_mode=PERSIST", null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Each block runs when the stored version is at or below the step's previous version and the
     * target reaches that step. A file at 15 opened by version 23 therefore runs the steps for 16
     * through 23 in sequence. SQLiteOpenHelper wraps the call in a transaction, so an exception in
     * any step rolls back every step, and the file keeps its old version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // deal table update
        if (oldVersion <= 10 && newVersion >= 11) {
            String SQL_CREATE_DEAL_VALID_IN_RANGE = "ALTER TABLE deal " +
                    "ADD COLUMN is_inrange INTEGER DEFAULT 1;";

            db.execSQL(SQL_CREATE_DEAL_VALID_IN_RANGE);
        }

        if (oldVersion <= 11 && newVersion >= 12) {
            // For files older than 12 this creates suggestion, which the step for 17 later alters. The
            // table already has date_activated, so the step for 21 skips these files.
            createSuggestionTable(db);
            String SQL_ADD_DEAL_ORIGINAL_PRICE_COLUMN = "ALTER TABLE deal ADD COLUMN original_price TEXT;";
            String SQL_ADD_DEAL_DISCOUNT_PRICE_COLUMN = "ALTER TABLE deal ADD COLUMN discount_price TEXT;";
            db.execSQL(SQL_ADD_DEAL_ORIGINAL_PRICE_COLUMN);
            db.execSQL(SQL_ADD_DEAL_DISCOUNT_PRICE_COLUMN);
        }

        // CREATE TABLE IF NOT EXISTS lets this step run even when the table is already present.
        if (oldVersion <= 12 && newVersion >= 13) {
            createFavouriteItemTable(db);
        }
        if (oldVersion <= 13 && newVersion >= 14) {
            createOfflineMapTable(db);
        }

        if (oldVersion <= 14 && newVersion >= 15) {
            createMapsforgeMapTable(db);
        }
        if (oldVersion <= 15 && newVersion >= 16) {
            createCategoryFilterTable(db);
        }

        // suggestion exists here either from an older onCreate or from the step for 12. ALTER
        // TABLE ADD COLUMN fails on a column that already exists, so each of these columns must be
        // added only once.
        if (oldVersion <= 16 && newVersion >= 17) {
            String addImageUrl = "ALTER TABLE suggestion ADD COLUMN image_url TEXT;";
            String addTextColor = "ALTER TABLE suggestion ADD COLUMN text_color TEXT;";
            String addMenuIcon = "ALTER TABLE suggestion ADD COLUMN menu_icon_id INTEGER";
            db.execSQL(addImageUrl);
            db.execSQL(addTextColor);
            db.execSQL(addMenuIcon);
        }

        // user_input from files created before 18 lacks poi_id, which onCreate now includes.
        if (oldVersion <= 17 && newVersion >= 18) {
            String addPoiId = "ALTER TABLE user_input ADD COLUMN poi_id INTEGER;";
            db.execSQL(addPoiId);
        }
        if (oldVersion <= 18 && newVersion >= 19) {
            String addPromoLines = "ALTER TABLE deal ADD COLUMN promo_lines TEXT";
            db.execSQL(addPromoLines);
        }

        if (oldVersion <= 19 && newVersion >= 20) {
            String addLinkUrl = "ALTER TABLE suggestion ADD COLUMN link_url TEXT";
            db.execSQL(addLinkUrl);
        }

        // The extra lower bound matters. A file at 11 going to 23 gets suggestion from the step
        // for 12 with date_activated already in it, so adding that column again would throw a
        // duplicate-column error and abort the upgrade. A file at 15 gets the column here.
        if (oldVersion <= 20 && newVersion >= 21 && oldVersion >= 12) {
            String addActivatedDate = "ALTER TABLE suggestion ADD COLUMN date_activated TEXT;";
            db.execSQL(addActivatedDate);
        }

        // createBookingTable already includes type and photo_url.
        if (oldVersion <= 21 && newVersion >= 22) {
            createBookingTable(db);
        }

        // Together the two bounds mean only a file at exactly 22 runs this step. A file at 21
        // going to 23 gets booking at the step for 22 with both columns already present, so this
        // step is skipped for it.
        if (oldVersion <= 22 && newVersion >= 23 && oldVersion >= 22) {
            // Rows already in booking take the enum name as their type through the column default.
            String addType = "ALTER TABLE booking ADD type TEXT DEFAULT " + BookingType.ACCOMMODATION.name() + ";";
            String addPhotoUrl = "ALTER TABLE booking ADD photo_url TEXT";
            db.execSQL(addType);
            db.execSQL(addPhotoUrl);
        }
    }

    /**
     * Shared by onCreate and the step for 12. Neither path adds the columns from the steps for 17
     * and 20.
     */
    private void createSuggestionTable(SQLiteDatabase sqLiteDatabase) {
        String createSuggestionTable ="CREATE TABLE IF NOT EXISTS suggestion " +
                "(id INTEGER PRIMARY KEY, " +
                "is_seen INTEGER DEFAULT 0," +
                "date_received TEXT, " +
                "date_activated TEXT) ";
        sqLiteDatabase.execSQL(createSuggestionTable);
    }

    private void createFavouriteItemTable(SQLiteDatabase sqLiteDatabase) {
        String createFavouriteItemTable ="CREATE TABLE IF NOT EXISTS favourite_item " +
                "(id integer PRIMARY KEY AUTOINCREMENT," +
                "poi_id integer NOT NULL ," +
                "date_created text NOT NULL);";
        sqLiteDatabase.execSQL(createFavouriteItemTable);
    }

    /**
     * The composite key allows one row per region name within a country; region_id is not part of
     * the key.
     */
    private void createOfflineMapTable(SQLiteDatabase sqLiteDatabase){
        String createOfflineMapTable = "CREATE TABLE IF NOT EXISTS offline_map " +
                "(country_id integer NOT NULL, " +
                "country_name text NOT NULL, " +
                "region_name text NOT NULL, " +
                "region_id integer NOT NULL, " +
                "last_updated text, " +
                "PRIMARY KEY (country_id, region_name));";

        sqLiteDatabase.execSQL(createOfflineMapTable);
    }

    /**
     * The same file_name may appear under different map_id values, but each pair appears only
     * once.
     */
    private void createMapsforgeMapTable(SQLiteDatabase sqLiteDatabase) {
        String createMapsforgeTable = "CREATE TABLE IF NOT EXISTS mapsforge_map " +
                "(name text NOT NULL, " +
                "file_name text NOT NULL, " +
                "map_id INTEGER NOT NULL, " +
                "PRIMARY KEY (file_name, map_id));";
        sqLiteDatabase.execSQL(createMapsforgeTable);
    }

    /**
     * Each category-to-filter pair can be stored only once; inserting it again violates the key.
     */
    private void createCategoryFilterTable(SQLiteDatabase sqLiteDatabase) {
        String createCategoryFilterTable = "CREATE TABLE IF NOT EXISTS category_filter " +
                "(category_id INTEGER, " +
                "filter_category_id INTEGER, " +
                "PRIMARY KEY (category_id, filter_category_id))";
        sqLiteDatabase.execSQL(createCategoryFilterTable);
    }

    /**
     * Created at the step for 22 and by onCreate with type and photo_url, which the step for 23
     * adds only for files already at 22.
     */
    private void createBookingTable(SQLiteDatabase sqLiteDatabase) {
        String createBookingTable = "CREATE TABLE IF NOT EXISTS booking " +
                "(order_id INTEGER  PRIMARY KEY ," +
                "poi_id INTEGER ," +
                "accomodation_type_id TEXT, " +
                "total_price TEXT , " +
                "receipt_url TEXT, " +
                "room_type TEXT," +
                "arrival_date TEXT," +
                "depature_date TEXT," +
                "guest_count_adult INTEGER, " +
                "guest_count_children INTEGER, " +
                "guest_count_infants INTEGER, " +
                "type TEXT, " +
                "photo_url TEXT);";
        sqLiteDatabase.execSQL(createBookingTable);
    }

}
