// Stand-in for android.support.v4.util.LongSparseArray of the old Android support library, which
// transitionseverywhere 1.x (built against it) names; the support library is not served. It is the
// androidx collection of the same name.
package android.support.v4.util;

public class LongSparseArray<E> extends androidx.collection.LongSparseArray<E> {
}
