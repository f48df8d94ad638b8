/*
 * Declares child-object data access for AggSupplierProductSize: collections by selection criteria,
 * single long IDs for a back-order WOL or WOLE ID with a supplier, and a list for a manual PREQ.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierProductSize;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of AggSupplierProductSize objects, implemented by PDAggSupplierProductSize.
 */
public interface IPDAggSupplierProductSize extends IPDPOChild<AggSupplierProductSize> {

	public ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(SelectionCriteria sc)
			throws ServerArchipelException;

	public long getAggSupplierProductSizeForBackOrderWOL(long boWOLID, long supplierID) throws ServerArchipelException;

	public long getAggSupplierProductSizeForBackOrderWOLE(long boWOLEID, long supplierID) throws ServerArchipelException;

	public ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria condition)
			throws ServerArchipelException;

	/**
	 * Returns a List, while the other collection methods return ArrayList.
	 */
	public List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID, long laundryProductID, long laundrySizeID)
			throws ServerArchipelException;

	/**
	 * Returns one long value for a supplier, product and size.
	 */
	public long getAggSupplierProductSizesForSupplier(long supplierID, long laundryProductID, long laundrySizeID)
			throws ServerArchipelException;
}
