/*
 * Reads typed values from org.json objects, turning a missing or JSON-null key into a default (0,
 * false or null) instead of an error. It also parses date strings in several fixed formats.
 * Numbers are read as text and then parsed, so both 5 and "5" give 5. Some methods declare
 * JSONException; others pass any throwable through rethrowUnchecked, which lets checked exceptions
 * escape without a throws clause. readAsset loads an asset file as UTF-8 text.
 */
package nz.co.zenteto.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nz.co.zenteto.GeoZoneApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    //json value getters
    public static int optInt( JSONObject object, String key ) throws JSONException {
        // Absent or null gives 0; text such as "5.0" or "abc" makes parseInt throw
        // NumberFormatException.
        if( object.isNull( key ) ) {
            return 0;
        }
        return Integer.parseInt( object.getString( key ) );
    }

    public static float optFloat( JSONObject object, String key ) {
        try {
            return object.isNull( key ) ? 0f : Float.parseFloat( object.getString( key ) );
        } catch( Throwable $ex ) {
            throw rethrowUnchecked( $ex );
        }
    }

    public static double optDouble( JSONObject object, String key ) throws JSONException {
        return object.isNull( key ) ? 0 : Double.parseDouble( object.getString( key ) );
    }

    /**
     * A JSON boolean is returned as is; any other value goes through optInt, so 1 gives true and 0
     * gives false, and it must parse as an integer.
     */
    public static boolean optBoolean( JSONObject object, String key ) throws JSONException {
        if( object.isNull( key ) ) {
            return false;
        }

        Object value = object.get( key );

        if( value instanceof Boolean ) {
            return object.getBoolean( key );
        } else {
            return optInt( object, key ) != 0;
        }
    }

    public static long optLong( JSONObject object, String key ) {
        try {
            return object.isNull( key ) ? 0L : Long.parseLong( object.getString( key ) );
        } catch( Throwable $ex ) {
            throw rethrowUnchecked( $ex );
        }
    }

    public static String optString( JSONObject object, String key ) {
        try {
            return object.isNull( key ) ? null : object.getString( key );
        } catch( Throwable $ex ) {
            throw rethrowUnchecked( $ex );
        }
    }

    public static JSONArray optJsonArray( JSONObject object, String key ) throws JSONException {
        return object.isNull( key ) ? null : object.getJSONArray( key );
    }


    /**
     * A null value or one that reads as empty text gives null instead of an object.
     */
    public static JSONObject optJsonObject( JSONObject object, String key ) throws JSONException {
        if( object.isNull( key ) || object.getString( key ).isEmpty() ) {
            return null;
        }

        JSONObject jsonObject;

        try {
            jsonObject = object.getJSONObject( key );
        } catch( JSONException e ) {
            // Covers a value stored as a string holding JSON text, e.g. "{\"a\":1}", which
            // getJSONObject rejects.
            jsonObject = new JSONObject( optString( object, key ) );
        }
        return jsonObject;
    }

    //date getters
    public static Date optUnixDate( JSONObject object, String key ) throws JSONException {
        // The value is in seconds and Date takes milliseconds, e.g. 1500000000 becomes
        // 1500000000000.
        return object.isNull( key ) ? null : new Date( object.getLong( key ) * 1000L );
    }

    public static Date optGmtDate( JSONObject object, String key ) {
        try {
            if( object.isNull( key ) ) {
                return null;
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH );
            // Reads the fields as GMT; parseDate below uses the same pattern in the device's
            // default time zone.
            simpleDateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

            try {
                return simpleDateFormat.parse( object.getString( key ) );
            } catch( ParseException e ) {
                e.printStackTrace();
                return null;
            }
        } catch( Throwable $ex ) {
            throw rethrowUnchecked( $ex );
        }
    }

    public static Date parseDate( JSONObject object, String key ) throws JSONException {
        if( object.isNull( key ) ) {
            return null;
        }

        SimpleDateFormat resultDate = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH );

        try {
            return resultDate.parse( object.getString( key ) );
        } catch( ParseException e ) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date parseDateWithOffset( JSONObject object, String key ) throws JSONException {
        if( object.isNull( key ) ) {
            return null;
        }

        // Z expects an RFC 822 offset such as +1200 right after the seconds.
        SimpleDateFormat resultDate = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH );

        try {
            return resultDate.parse( object.getString( key ) );
        } catch( ParseException e ) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date parseDateMillis( JSONObject object, String key ) throws JSONException {
        if( object.isNull( key ) ) {
            return null;
        }

        // Like parseDateWithOffset but with three millisecond digits before the offset.
        SimpleDateFormat resultDate = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH );

        try {
            return resultDate.parse( object.getString( key ) );
        } catch( ParseException e ) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * T is inferred as RuntimeException at each call site and the cast is erased, so the original
     * checked exception is thrown unchanged; the declared return type only lets callers write
     * throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable throwable ) throws T {
        throw (T) throwable;
    }

    public static String readAsset( Context context, String path ) {
        try {
            // Uses the application context from GeoZoneApplication, not the context argument.
            InputStream is = GeoZoneApplication.getAppContext().getAssets().open( path );

            int size = is.available();

            byte[] buffer = new byte[ size ];

            is.read( buffer );

            is.close();

            return new String( buffer, StandardCharsets.UTF_8 );

        } catch( IOException e ) {
            e.printStackTrace();
            return null;
        }
    }


}
