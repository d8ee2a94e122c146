// Stand-in for android.support.v4.util.SimpleArrayMap of the old Android support library, which
// transitionseverywhere 1.x (built against it) names; the support library is not served. It is the
// androidx ArrayMap, so that the support ArrayMap below is both a SimpleArrayMap (its copy
// constructor takes one) and a java.util.Map (transitionseverywhere uses it as one).
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {

    public SimpleArrayMap() {
    }

    public SimpleArrayMap(SimpleArrayMap<K, V> map) {
        super(map);
    }
}
