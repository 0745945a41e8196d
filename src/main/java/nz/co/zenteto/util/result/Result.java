/*
 * Holds the outcome of an operation: a success flag, an optional value and a message that starts
 * empty.
 */
package nz.co.zenteto.util.result;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.StringResources;

public class Result<E> {
    /**
     * Read from the application's resources when the class is first loaded, so the app context
     * must exist before Result is first used.
     */
    public static String defaultErrorMessage = GeoZoneApplication.getAppContext().getResources().getString(StringResources.error_something_went_wrong);
    private E value;
    private String message = "";
    private boolean success;

    public Result() {
    }

    public String getMessage() {
        return this.message;
    }

    public E getValue() {
        return this.value;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(E value) {
        this.value = value;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Result(boolean success, E value) {
        this.success = success;
        this.setValue(value);
    }
}
