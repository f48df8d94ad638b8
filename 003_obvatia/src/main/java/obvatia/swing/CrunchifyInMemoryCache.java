/*
 * Keeps values in a HashMap keyed by K, each stored with the time it was last stored or read, and
 * drops entries that have been idle longer than the time to live. Every public method locks on the
 * map, so put, get, remove, size and cleanup can be called from any thread, including the eviction
 * thread. When the time to live is positive, the constructor starts a daemon thread that calls
 * cleanup once per time-to-live interval. Otherwise entries stay until they are removed.
 */
package obvatia.swing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * In-memory cache whose entries are evicted once they have not been accessed
 * for longer than the time to live.
 */
public class CrunchifyInMemoryCache<K, T> {

    private static Logger logger = Logger.getLogger(CrunchifyInMemoryCache.class);

    /**
     * Milliseconds, because it is added to System.currentTimeMillis values; zero or less means no
     * eviction thread is started.
     */
    private long timeToLive;

    private HashMap<K, CrunchifyCacheObject> crunchifyCacheMap;

    protected class CrunchifyCacheObject {

        /**
         * Set at creation, so a put counts as an access, and putting an existing key again resets
         * its age.
         */
        private long lastAccessed = System.currentTimeMillis();

        private T value;

        protected CrunchifyCacheObject(T value) {
            this.value = value;
        }
    }

    public CrunchifyInMemoryCache(final long crunchifyTimeToLive) {
        this.timeToLive = crunchifyTimeToLive;
        crunchifyCacheMap = new HashMap<>();

        if (timeToLive > 0L) {
            // The sleep interval equals the time to live, so an idle entry can survive up to about
            // twice that long before a pass removes it; the loop never ends, and each cache
            // instance starts its own thread.
            new EvictionThread(crunchifyTimeToLive).start();
        }
    }

    public void put(final K key, final T value) {
        synchronized (crunchifyCacheMap) {
            if (logger.isDebugEnabled()) {
                logger.debug("put for key: " + key);
            }
            crunchifyCacheMap.put(key, new CrunchifyCacheObject(value));
        }
    }

    public T get(final K key) {
        synchronized (crunchifyCacheMap) {
            if (logger.isDebugEnabled()) {
                logger.debug("get for key: " + key);
            }

            CrunchifyCacheObject c = crunchifyCacheMap.get(key);

            if (c == null) {
                return null;
            } else {
                // Reading refreshes the age; an entry past its time to live is still returned
                // until a cleanup pass has removed it.
                c.lastAccessed = System.currentTimeMillis();
                return c.value;
            }
        }
    }

    public void remove(final K key) {
        synchronized (crunchifyCacheMap) {
            crunchifyCacheMap.remove(key);
        }
    }

    public int size() {
        synchronized (crunchifyCacheMap) {
            return crunchifyCacheMap.size();
        }
    }

    public void cleanup() {
        synchronized (crunchifyCacheMap) {
            long now = System.currentTimeMillis();
            // Keys are collected first and removed afterwards, because removing from the map while
            // iterating its key set would throw ConcurrentModificationException.
            ArrayList<K> deleteKeys = new ArrayList<>((crunchifyCacheMap.size() / 2) + 1);

            Set<K> keys = crunchifyCacheMap.keySet();
            Iterator<K> itr = keys.iterator();
            while (itr.hasNext()) {
                K key = itr.next();

                CrunchifyCacheObject c = crunchifyCacheMap.get(key);

                // The comparison is strict: with a time to live of 1000 and a last access at 5000,
                // the entry survives a pass at 6000 and is dropped at 6001.
                if (c != null && (now > (timeToLive + c.lastAccessed))) {
                    deleteKeys.add(key);
                }
            }

            for (K deleteKey : deleteKeys) {
                crunchifyCacheMap.remove(deleteKey);
                if (logger.isDebugEnabled()) {
                    logger.debug("delete key: " + deleteKey);
                }
            }
        }
    }

    private class EvictionThread
            extends Thread {

        private long crunchifyTimerInterval;

        EvictionThread(final long interval) {
            super("ABS-Thread-CacheEviction");
            setDaemon(true);
            this.crunchifyTimerInterval = interval;
            if (logger.isDebugEnabled()) {
                logger.debug("CacheEvictionThread.init " + interval);
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(crunchifyTimerInterval);
                } catch (InterruptedException ex) {
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("CacheEvictionThread.run");
                }
                cleanup();
            }
        }
    }
}
