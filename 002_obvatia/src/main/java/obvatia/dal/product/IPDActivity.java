/*
 * Declares data access for Activity objects: the inherited operations plus one lookup returning a
 * long for a product and a weighing category.
 */
package obvatia.dal.product;

import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Activity objects.
 */
public interface IPDActivity extends IPersistenceDelegate<Activity> {

	long getActivityDefined(long productID, long weighingCategoryID) throws ServerArchipelException;
}
