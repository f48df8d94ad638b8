/*
 * Keeps lists of persistent objects under string names in one process-wide in-memory cache with a
 * fixed time-to-live. Callers fetch the shared instance through getInstance and then call put and
 * get.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;

import java.util.List;

public class CacheUtils {

	/**
	 * 30 * 60 * 1000 = 1,800,000, handed to the cache as its time-to-live.
	 */
	private static final int TIME_TO_LIVE = 30 * 60 * 1000;
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile CacheUtils instance;
	private static final Object LOCK = new Object();

	private CrunchifyInMemoryCache<String, List<? extends PersistentObject>> poListCache;

	private CacheUtils() {
		poListCache = new CrunchifyInMemoryCache<>(TIME_TO_LIVE);
	}

	public static CacheUtils getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (instance == null) {
					instance = new CacheUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * The cast is unchecked. A list stored with another element type comes back without error and
	 * fails only when an element is used as T.
	 */
	public <T extends PersistentObject> List<T> get(String cacheName) {
		return (List<T>) this.poListCache.get(cacheName);
	}

	public void put(String cacheName, List<? extends PersistentObject> items) {
		this.poListCache.put(cacheName, items);
	}
}
