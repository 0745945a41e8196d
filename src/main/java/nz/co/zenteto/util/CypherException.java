package nz.co.zenteto.util;

/**
 * Thrown by CoordinateCipher when a value cannot be ciphered; keeps the text that was being
 * ciphered.
 */
public class CypherException extends Exception {

    private final String input;

    public CypherException(String message, Throwable cause, String input) {
        super(message + " (" + input + ")", cause);
        this.input = input;
    }

    public String getInput() {
        return input;
    }
}
