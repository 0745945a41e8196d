/*
 * Checked exception that carries no message or fields of its own.
 */
package nz.co.zenteto.util.storage;

public class StorageException extends Exception {
}
