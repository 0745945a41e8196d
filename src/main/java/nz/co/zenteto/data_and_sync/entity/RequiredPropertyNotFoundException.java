/*
 * Checked exception whose only state is the message its thrower supplies.
 */
package nz.co.zenteto.data_and_sync.entity;

public class RequiredPropertyNotFoundException extends Exception {

    public RequiredPropertyNotFoundException(String message) {
        super(message);
    }
}
