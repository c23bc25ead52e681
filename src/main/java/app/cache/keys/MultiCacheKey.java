/*
 * Combines several cache keys into one: equality and hashing compare the whole list in order,
 * while the string key comes from the first entry only.
 */
package app.cache.keys;

import java.util.List;

public class MultiCacheKey implements CacheKey {
    public List<CacheKey> keys;

    @Override
    public String getKey() {
        // keys must be non-null and hold at least one entry, or get(0) throws.
        return keys.get(0).getKey();
    }

    public List<CacheKey> getKeys() {
        return keys;
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) return true;

        if (that instanceof MultiCacheKey) {
            MultiCacheKey thatCacheKey = (MultiCacheKey) that;
            return keys.equals(thatCacheKey.keys);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        return "MultiCacheKey:" + keys.toString();
    }
}
