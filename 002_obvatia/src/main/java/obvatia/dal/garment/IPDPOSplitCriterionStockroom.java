/*
 * Extends IPDPOChild for POSplitCriterionStockroom and adds a removal keyed by the pair of a
 * stockroom ID and a split criterion type ID, both of which identify what is removed.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.POSplitCriterionStockroom;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of POSplitCriterionStockroom objects.
 */
public interface IPDPOSplitCriterionStockroom extends IPDPOChild<POSplitCriterionStockroom> {

	void removePoSplitCriterionStockroom(long stockroomID, long poSplitCriterionTypeID) throws ServerArchipelException;
}
