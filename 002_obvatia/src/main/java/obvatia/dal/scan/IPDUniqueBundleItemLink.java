package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of UniqueBundleItemLink objects, implemented by PDUniqueBundleItemLink.
 */
public interface IPDUniqueBundleItemLink extends IPersistenceDelegate<UniqueBundleItemLink> {
}
