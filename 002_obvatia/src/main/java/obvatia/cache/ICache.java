package obvatia.cache;

/**
 * A cache of values, looked up by the value itself (its string form) or by an explicit key.
 */
public interface ICache<T> {

	void addToCache(T value);

	void addToCache(Object key, T value);

	T get(T value);

	boolean isCached(T value);

	void removeFromCache(T value);
}
