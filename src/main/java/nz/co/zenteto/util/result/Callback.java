/*
 * Receives a Result whose value type is chosen per call, not per implementation.
 */
package nz.co.zenteto.util.result;

public interface Callback {
    <E> void onResult(Result<E> result);
}
