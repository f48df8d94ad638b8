package obvatia.cache;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.util.List;

/**
 * The caches of one transaction. Cache 0 holds loaded object info, cache 1 loaded object details,
 * cache 2 searched values, caches 4 and 5 values stored under a key that the caller builds.
 * The lists name, for the jobs that start caching with them, the classes whose objects are cached
 * when added without a key.
 */
public class CacheManager {

	/** When a job registered its caching (see Transaction.startCaching). */
	public enum WHEN_CALL {
	}

	public static final List<Class<?>> OBJECTS = List.of(Plant.class, BusinessUnit.class,
			Customer.class, Address.class, DeliveryPoint.class, Product.class, SizeDefinition.class,
			FinishingMethod.class);

	public static final List<Class<?>> BATCHDELIVERYNOTES = List.of(Customer.class, Address.class,
			DeliveryPoint.class, Route.class, RouteStop.class, Product.class, SizeDefinition.class,
			FinishingMethod.class);

	public static final List<Class<?>> SCAN_MULTI_READ_DELIVERY_NOTE = List.of(Customer.class,
			DeliveryPoint.class, Product.class, SizeDefinition.class, FinishingMethod.class);

	public static final List<Class<?>> PROC_INVOICE_JOB = List.of(Plant.class, BusinessUnit.class,
			Language.class, Customer.class, Address.class, Product.class);

	public static final List<Class<?>> CONTACTPERSON = List.of(ContactPerson.class, Address.class);

	private static final int NUMBER_OF_CACHES = 6;

	private final ObjectsCache[] caches = new ObjectsCache[NUMBER_OF_CACHES];

	public CacheManager() {
		for (int i = 0; i < NUMBER_OF_CACHES; i++) {
			caches[i] = new ObjectsCache();
		}
	}

	public ObjectsCache getCache(int index) {
		return caches[index];
	}

	/**
	 * Replaces the cacheable classes of every cache.
	 */
	public void setCacheableObjects(List<Class<?>> cacheableObjects) {
		for (ObjectsCache cache : caches) {
			cache.clearCacheableObjects();
			cache.setCacheableObjects(cacheableObjects);
		}
	}

	public void removeCacheableObjects(List<Class<?>> cacheableObjects) {
		for (ObjectsCache cache : caches) {
			cache.removeCacheableObjects(cacheableObjects);
		}
	}

	public void setEnabled(boolean enabled) {
		for (ObjectsCache cache : caches) {
			cache.setCacheEnabled(enabled);
		}
	}

	/**
	 * Drops the value from every cache, e.g. before it is stored.
	 */
	public void removeFromCaches(Object value) {
		for (ObjectsCache cache : caches) {
			cache.removeFromCache(value);
		}
	}

	public void clear() {
		for (ObjectsCache cache : caches) {
			cache.clear();
		}
	}
}
