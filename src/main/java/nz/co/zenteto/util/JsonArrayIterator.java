/*
 * Wraps a JSONArray so it can be used in a for-each loop, returning each element cast to E.
 */
package nz.co.zenteto.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * iterator() returns this same object, so an instance can be walked only once; the inherited
 * JSONArray state is not used, since all reads go to the wrapped array.
 */
public class JsonArrayIterator<E> extends JSONArray implements Iterable<E>, Iterator<E> {

    private JSONArray array;
    private int length;
    private int position;

    public JsonArrayIterator( JSONArray array ) {
        this.array = array;
        // A missing array (null) iterates as an empty one.
        this.length = array != null ? array.length() : 0;
        this.position = 0;
    }

    @Override
    public boolean hasNext() {
        return this.position < length;
    }

    @Override
    public E next() {
        try {
            // The cast is unchecked, so a wrong E only fails where the caller uses the element; a
            // JSONException still advances nothing and yields null.
            E obj = (E) array.get( this.position );
            this.position++;
            return obj;
        } catch( JSONException e ) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException( "Operation not Supported" );
    }

    @Override
    public Iterator<E> iterator() {
        return this;
    }
}
