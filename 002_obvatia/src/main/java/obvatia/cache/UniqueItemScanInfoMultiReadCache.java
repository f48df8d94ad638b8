/*
 * Holds scan-info objects, each paired with the time it was added, and matches entries by
 * comparing getId() rather than by map key lookup. Every get, isCached and removeFromCache walks
 * all keys in turn and acts on the first entry with an equal ID. Adding an object first removes
 * any entry with the same ID and then stamps the current time. clearOldItems drops entries more
 * than an hour old. The ConcurrentHashMap lets entries be removed during these walks without a
 * ConcurrentModificationException, because its key enumeration is weakly consistent.
 */
package obvatia.cache;

import obvatia.bl.scan.UniqueItemScanInfoMultiRead;

import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class UniqueItemScanInfoMultiReadCache
    implements ICache<UniqueItemScanInfoMultiRead> {

  protected Logger logger = Logger.getLogger(this.getClass());

  /**
   * Maps each cached object to its insertion time; lookups compare IDs across the keys, and the
   * map's own key lookup is used only to read a timestamp in clearOldItems.
   */
  private ConcurrentHashMap<UniqueItemScanInfoMultiRead, Date> allCaches =
      new ConcurrentHashMap<UniqueItemScanInfoMultiRead, Date>();

  public UniqueItemScanInfoMultiReadCache() {

  }

  public void clear() {
    allCaches.clear();
    if (logger.isDebugEnabled()) {
      logger.debug("CLEAR CACHE");
    }
  }

  @Override
  public void addToCache(UniqueItemScanInfoMultiRead aValue) {
    if (aValue == null) {
      return;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Add object id: " + aValue.getId() + " to cache");
    }
    // Removing by ID first keeps at most one entry per ID, whatever the class's equals method
    // does.
    removeFromCache(aValue);
    // The timestamp is refreshed on every add, so re-adding an object restarts its one-hour age.
    allCaches.put(aValue, new Date(System.currentTimeMillis()));
  }

  @Override
  public UniqueItemScanInfoMultiRead get(UniqueItemScanInfoMultiRead aValue) {
    if (aValue == null) {
      return null;
    }
    UniqueItemScanInfoMultiRead po = null;

    UniqueItemScanInfoMultiRead ui = null;

    Enumeration<UniqueItemScanInfoMultiRead> it =
        allCaches.keys();
    while (it.hasMoreElements()) {
      ui = it.nextElement();
      // Returns the first key with an equal ID, which may be a different instance than the
      // argument, or null when none matches.
      if (ui.getId() == aValue.getId()) {
        po = ui;
        break;
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Get object id: " + aValue.getId() + " from cache");
    }
    return po;
  }

  @Override
  public void removeFromCache(UniqueItemScanInfoMultiRead aValue) {
    if (aValue == null) {
      return;
    }

    UniqueItemScanInfoMultiRead ui = null;
    Enumeration<UniqueItemScanInfoMultiRead> it =
        allCaches.keys();
    while (it.hasMoreElements()) {
      ui = it.nextElement();
      if (ui.getId() == aValue.getId()) {
        // Only the first match is removed before returning.
        allCaches.remove(ui);
        if (logger.isDebugEnabled()) {
          logger.debug("Remove object id: " + aValue.getId() + " from cache");
        }
        return;
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Remove object id: " + aValue.getId() + " from cache failed because it was not found!");

    }

  }

  @Override
  public boolean isCached(UniqueItemScanInfoMultiRead aValue) {
    if (aValue == null) {
      return false;
    }
    UniqueItemScanInfoMultiRead ui = null;
    Enumeration<UniqueItemScanInfoMultiRead> it =
        allCaches.keys();
    while (it.hasMoreElements()) {
      ui = it.nextElement();
      if (ui.getId() == aValue.getId()) {
        return true;
      }
    }

    return false;
  }

  /**
   * With age = now − added, an entry added at t and checked at t + 3,600,001 ms is removed, while
   * one checked at exactly t + 3,600,000 ms stays because the test is strict. The null check on
   * date covers a key removed by another thread between enumeration and get.
   */
  public void clearOldItems() {
    UniqueItemScanInfoMultiRead ui = null;
    Date date = null;

    Enumeration<UniqueItemScanInfoMultiRead> it =
        allCaches.keys();
    while (it.hasMoreElements()) {
      ui = it.nextElement();
      date = allCaches.get(ui);
      // entries older than one hour are dropped
      if (date != null && (System.currentTimeMillis() - date.getTime()) > 3600000L) {
        allCaches.remove(ui);
      }
    }
  }

  @Override
  public void addToCache(Object key, UniqueItemScanInfoMultiRead aValue) {
    // keyed insertion is not supported by this cache
  }

}
