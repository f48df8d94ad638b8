package obvatia.dal.product;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ProductSizePerSupProduct objects.
 */
public interface IPDProductSizePerSupProduct {

	void linkSuppliersToProductSize(long productID, long productSizeID, ArrayList allSuppliers) throws ServerArchipelException;

	void removeAll(long id, boolean flag) throws ServerArchipelException;
}
