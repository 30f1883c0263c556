// Stand-in for android.support.v4.d.g, the support library's LruCache under its obfuscated name: the
// framework android.util.LruCache.
package android.support.v4.d;

public class g<K, V> extends android.util.LruCache<K, V> {
    public g(int maxSize) {
        super(maxSize);
    }

    /** get(K) */
    public final V a(K key) {
        return get(key);
    }

    /** put(K, V) */
    public final V a(K key, V value) {
        return put(key, value);
    }

    /** evictAll() */
    public final void a() {
        evictAll();
    }
}
