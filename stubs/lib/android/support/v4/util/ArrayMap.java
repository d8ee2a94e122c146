// Stand-in for android.support.v4.util.ArrayMap of the old Android support library, which
// transitionseverywhere 1.x (built against it) names; the support library is not served.
package android.support.v4.util;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> {

    public ArrayMap() {
    }

    public ArrayMap(SimpleArrayMap<K, V> map) {
        super(map);
    }
}
