/* Stand-in for the Android support library's ArraySet: the framework's android.util.ArraySet. */
package android.support.v4.util;

public class ArraySet<E> extends java.util.AbstractSet<E> {
    /**
     * android.util.ArraySet needs API 23, while the support ArraySet does not.
     */
    private final android.util.ArraySet<E> set = new android.util.ArraySet<E>();

    @Override public boolean add(E e) { return set.add(e); }
    @Override public boolean remove(Object o) { return set.remove(o); }
    @Override public boolean contains(Object o) { return set.contains(o); }
    @Override public java.util.Iterator<E> iterator() { return set.iterator(); }
    @Override public int size() { return set.size(); }
}
