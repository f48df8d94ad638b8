/*
 * Declares ProductSizePerSupProduct child persistence through IPDPOChild.
 * linkSuppliersToProductSize takes a raw ArrayList of suppliers, so only the implementation fixes
 * its element type.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ProductSizePerSupProduct objects.
 */
public interface IPDProductSizePerSupProduct extends IPDPOChild<ProductSizePerSupProduct> {

	void linkSuppliersToProductSize(long productID, long productSizeID, ArrayList allSuppliers) throws ServerArchipelException;

	void removeAll(long id, boolean flag) throws ServerArchipelException;
}
