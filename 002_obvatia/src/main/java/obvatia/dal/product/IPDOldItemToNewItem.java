package obvatia.dal.product;

import obvatia.bl.product.OldItemToNewItem;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of OldItemToNewItem objects.
 */
public interface IPDOldItemToNewItem extends IPersistenceDelegate<OldItemToNewItem> {
}
