/*
 * Extends the persistence delegate for ProductSortGroupPerPlant with one query that returns an int
 * sequence maximum for the given ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ProductSortGroupPerPlant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ProductSortGroupPerPlant objects, implemented by PDProductSortGroupPerPlant.
 */
public interface IPDProductSortGroupPerPlant extends IPersistenceDelegate<ProductSortGroupPerPlant> {

	public int getMaxSequencePerPlant(long id) throws ServerArchipelException;
}
