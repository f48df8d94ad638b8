package obvatia.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.PersistentObject;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The transaction cache as PersistenceDelegate uses it: an object of a class the job caches, loaded
 * once, is found again by a new object with the same class and ID and its values are copied into
 * it; storing the object drops it from the caches.
 */
class ObjectsCacheTest {

	public static class Item extends PersistentObject {
		private static final long serialVersionUID = 1L;
		private String name;

		public Item() {
		}

		public Item(long id) {
			super(id);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class Other extends PersistentObject {
		private static final long serialVersionUID = 1L;

		public Other(long id) {
			super(id);
		}
	}

	@Test
	void loadedObjectIsServedFromCacheUntilStored() throws Exception {
		CacheManager cacheManager = new CacheManager();
		cacheManager.setCacheableObjects(List.of(Item.class));
		cacheManager.setEnabled(true);

		Item loaded = new Item(5);
		loaded.setName("Shirt");
		cacheManager.getCache(0).addToCache(loaded);

		// only the classes the job named are cached
		cacheManager.getCache(0).addToCache(new Other(5));
		assertFalse(cacheManager.getCache(0).isCached(new Other(5)));

		Item next = new Item(5);
		assertTrue(cacheManager.getCache(0).isCached(next));
		assertFalse(cacheManager.getCache(0).isCached(new Item(6)));
		cacheManager.getCache(0).copyValues(next, next.getID());
		assertEquals("Shirt", next.getName());

		// store(next) drops a cached object before writing it
		assertTrue(next.isCached());
		cacheManager.removeFromCaches(next);
		assertFalse(cacheManager.getCache(0).isCached(new Item(5)));
	}
}
