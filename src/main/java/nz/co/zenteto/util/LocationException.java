package nz.co.zenteto.util;

/**
 * Thrown when a stored location is asked for but none has been stored yet; callers fall back to
 * another location.
 */
public class LocationException extends Exception {

    public LocationException(String message) {
        super(message);
    }
}
