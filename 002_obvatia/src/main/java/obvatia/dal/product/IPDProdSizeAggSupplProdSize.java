/*
 * Declares ProdSizeAggSupplProdSize child persistence through IPDPOChild, plus two existence
 * checks. One check takes a supplier, product and size definition; the other takes a single record
 * ID and concerns SDI supply chain rules.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ProdSizeAggSupplProdSize objects, implemented by PDProdSizeAggSupplProdSize.
 */
public interface IPDProdSizeAggSupplProdSize extends IPDPOChild<ProdSizeAggSupplProdSize> {

	public boolean existPSPSForProduct(long supplierID, long productID, long sizeDefinitionID)
			throws ServerArchipelException;

	public boolean existPSPSWithSDISupplyChainRule(long prodSizeAggProdSizeID) throws ServerArchipelException;
}
