package nz.co.zenteto.util;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Uris and intents for links, directions, calls, messages and e-mail.
 */
public class GeoIntents {

    public static Uri parseUri(String uri) {
        return Uri.parse(uri);
    }

    public static Uri toUri(String uri) {
        return parseUri(uri);
    }

    /** A web address; "http://" is put in front when it has no scheme. */
    public static Uri webUri(String url) {
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return Uri.parse(url);
    }

    public static Uri parseWebUri(String url) {
        return webUri(url);
    }

    /** A map location with a label, which map apps offer directions to. */
    public static Uri directionsUri(double latitude, double longitude, String label) {
        String position = String.format(Locale.US, "%f,%f", latitude, longitude);
        return Uri.parse("geo:" + position + "?q=" + Uri.encode(position + "(" + (label != null ? label : "") + ")"));
    }

    public static Uri buildDirectionsUri(double latitude, double longitude, String label) {
        return directionsUri(latitude, longitude, label);
    }

    public static Uri dialUri(String phoneNumber) {
        return Uri.fromParts("tel", phoneNumber, null);
    }

    public static Uri smsUri(String phoneNumber) {
        return Uri.fromParts("sms", phoneNumber, null);
    }

    public static Uri mailtoUri(String email) {
        return Uri.fromParts("mailto", email, null);
    }

    /** An e-mail to one address, with subject, body and an optional copy address. */
    public static Intent createEmailIntent(String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (cc != null && !cc.isEmpty()) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static Intent feedbackIntent(String to, String subject, String body, String cc) {
        return createEmailIntent(to, subject, body, cc);
    }
}
