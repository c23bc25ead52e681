/*
 * Contract for objects that expose a string cache key.
 */
package app.cache.keys;

public interface CacheKey {
    String getKey();
}
