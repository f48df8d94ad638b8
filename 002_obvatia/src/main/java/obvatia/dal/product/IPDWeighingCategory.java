/*
 * Declares data access for weighing categories with one extra count query.
 */
package obvatia.dal.product;

import obvatia.bl.product.WeighingCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WeighingCategory objects.
 */
public interface IPDWeighingCategory extends IPersistenceDelegate<WeighingCategory> {

	/**
	 * Returns a count as a long for a weighing category and a new tax group ID.
	 */
	long getNoOfCustGDefTaxChangedForWeighingCategory(long weighingCategoryID, long newTaxGroupID) throws ServerArchipelException;
}
