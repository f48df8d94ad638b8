/*
 * Caches objects in memory in a map keyed by the toString() of the key or value passed in, so
 * objects with the same string form share one entry. The cache is gated by an enabled flag.
 * Automatic caching through the single-argument addToCache also needs the object's exact class to
 * be registered in a set of cacheable classes. The constructor registers BeanUtils converters and
 * then calls initialize, which enables the cache. clear empties the map and disables the cache
 * until initialize runs again. copyValues fills a caller's instance from the cached entry with the
 * same key; on any failure it evicts that entry and drops the class from the cacheable set. The
 * map and the set are plain HashMap and HashSet with no synchronization.
 */
package obvatia.cache;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.exceptions.ExceptionHandlerServer;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.beanutils.converters.SqlTimeConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;
import org.apache.log4j.Logger;

/**
 * Cache for objects.
 */

public class ObjectsCache implements ICache {

	/**
	 * Starts false, but the constructor's call to initialize turns it on.
	 */
	private boolean isCacheEnabled = false;

	/**
	 * Created on the first initialize; later initialize calls reuse and empty the same map.
	 */
	private HashMap<String, Object> cache = null;

	/**
	 * Holds exact runtime classes: isCacheable tests value.getClass(), so a subclass of a
	 * registered class is not cacheable unless it is registered itself.
	 */
	private HashSet<Class<?>> cacheableObjects = new HashSet<Class<?>>();

	protected Logger logger = Logger.getLogger(this.getClass());

	public ObjectsCache() {

		/**
		 * Register converters with a null default value for the bean property copies
		 */

		BeanUtilsBean beanUtilsBean = BeanUtilsBean.getInstance();
		// With a null default, these converters turn a null BigDecimal or SQL date/time value into
		// null rather than failing the copy. They are registered on the shared BeanUtilsBean
		// instance, so they also affect other BeanUtils use in the same context.
		beanUtilsBean.getConvertUtils().register(new BigDecimalConverter(null), BigDecimal.class);
		beanUtilsBean.getConvertUtils().register(new SqlDateConverter(null), Date.class);
		beanUtilsBean.getConvertUtils().register(new SqlTimestampConverter(null),
				Timestamp.class);
		beanUtilsBean.getConvertUtils().register(new SqlTimeConverter(null), Time.class);

		initialize();
	}

	public boolean isCacheEnabled() {
		return isCacheEnabled;
	}

	public void setCacheEnabled(boolean aIsCacheEnabled) {
		isCacheEnabled = aIsCacheEnabled;
	}

	/**
	 * Adds to the current set rather than replacing it, and repeated classes are absorbed by the
	 * set; the HashSet overload below replaces the set reference instead.
	 */
	public void setCacheableObjects(List<Class<?>> aCacheableObjects) {
		for (int i = 0; i < aCacheableObjects.size(); i++) {
			getCacheableObjects().add(aCacheableObjects.get(i));
			logger.debug("Set cacheable item: " + aCacheableObjects.get(i));
		}
	}

	/**
	 * Classes that are not in the set are skipped, so passing unknown classes has no effect.
	 */
	protected void removeCacheableObjects(List<Class<?>> cacheableObjectsToBeRemoved) {
		for (int idx = 0; idx < cacheableObjectsToBeRemoved.size(); idx++) {
			if (cacheableObjects.contains(cacheableObjectsToBeRemoved.get(idx))) {
				logger.debug("Remove cacheable item: "
						+ cacheableObjectsToBeRemoved.get(idx).toString());
				cacheableObjects.remove(cacheableObjectsToBeRemoved.get(idx));
			}
		}
	}

	/**
	 * Assigns a fresh set rather than clearing the old one, so a set handed in through
	 * setCacheableObjects(HashSet) stays unchanged.
	 */
	protected void clearCacheableObjects() {
		cacheableObjects = new HashSet<Class<?>>();
	}

	/**
	 * Returns false while the cache is disabled; the key must be non-null because its toString()
	 * forms the lookup key.
	 */
	public boolean containsKey(Object key) {
		if (!isCacheEnabled()) {
			return false;
		}
		if (cache != null) {
			return cache.containsKey(key.toString());
		}
		return false;
	}

	@Override
	public Object get(Object key) {
		if (!isCacheEnabled()) {
			return null;
		}
		if (cache != null) {
			Object object = cache.get(key.toString());
			logger.debug("Get object " + (object != null ? object.getClass() : null) + " id: " + key.toString()
					+ " from cache");
			return object;
		}
		return null;
	}

	/**
	 * Disables the cache as well as emptying it, so containsKey, get, copyValues and addToCache do
	 * nothing until initialize is called.
	 */
	public void clear() {
		if (cache != null) {
			cache.clear();
		}
		setCacheEnabled(false);
	}

	public void initialize() {
		setCacheEnabled(true);
		if (cache != null) {
			cache.clear();
		} else {
			cache = new HashMap<String, Object>();
		}
	}

	protected boolean isCacheable(Object value) {
		boolean isCacheable = false;
		if (getCacheableObjects().contains(value.getClass())) {
			isCacheable = true;
		}
		return isCacheable;
	}

	public HashSet<Class<?>> getCacheableObjects() {
		return cacheableObjects;
	}

	public void setCacheableObjects(HashSet<Class<?>> cacheableObjects) {
		this.cacheableObjects = cacheableObjects;
	}

	/**
	 * Unlike get and containsKey, isCached and removeFromCache ignore the enabled flag and act on
	 * the map directly.
	 */
	@Override
	public boolean isCached(Object value) {
		return cache.containsKey(value.toString());
	}

	@Override
	public void removeFromCache(Object key) {
		cache.remove(key.toString());
	}

	/**
	 * The value object itself serves as the lookup key through its toString(), and id appears only
	 * in the log and error text. With no matching entry, orig is null and BeanUtils.copyProperties
	 * throws, which leads to eviction below. Callers should therefore check containsKey first.
	 */
	public void copyValues(Object value, long id) throws Exception {

		// Cache is disabled, nothing to copy.
		if (!isCacheEnabled()) {
			return;
		}

		Object orig = null;

		try {
			orig = get(value);

			logger.debug("Copy object properties " + value.getClass() + " id: " + id
					+ " from cache");

			BeanUtils.copyProperties(value, orig);

			// Descriptions are copied into a new list so the caller's object and the cached one do
			// not share a list. This happens only when the cached list is non-empty, and value
			// must also be a PersistentObjectDesc, or the cast throws into the catch.
			if (orig instanceof PersistentObjectDesc
					&& ((PersistentObjectDesc) orig).getAllDescriptions() != null
					&& !((PersistentObjectDesc) orig).getAllDescriptions().isEmpty()) {
				ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>(
						((PersistentObjectDesc) orig).getAllDescriptions());
				((PersistentObjectDesc) value).setAllDescriptions(descriptions);
			}

		} catch (Exception e) {
			// After any failure the class stops being cacheable, so later single-argument
			// addToCache calls skip it; the original exception is rethrown after logging.
			removeFromCache(value);
			removeCacheableObjects(Arrays.asList(value.getClass()));

			String err = "Unable to retrieve " + value.getClass() + ":" + id + " from cache. ";
			ExceptionHandlerServer.addToLog(err);
			throw e;
		}
	}

	@Override
	public void addToCache(Object aValue) {
		// Only this overload checks the cacheable-class set; the keyed overload below checks only
		// the enabled flag.
		if (!isCacheEnabled() || !isCacheable(aValue)) {
			return;
		}

		logger.debug("Add object " + aValue.getClass() + " id: " + aValue.toString() + " to cache");
		cache.put(aValue.toString(), aValue);
		if (aValue instanceof PersistentObject) {
			((PersistentObject) aValue).setCached(true);
		}
	}

	@Override
	public void addToCache(Object key, Object aValue) {
		if (!isCacheEnabled()) {
			return;
		}

		logger.debug("Add object/key " + aValue.getClass() + " key: " + key.toString() + " to cache");
		cache.put(key.toString(), aValue);
	}

}
