/*
 * Declares data access for volume discount prices, handled as child objects of a parent through
 * IPDPOChild.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SupplierProdVolumeDiscountPrice objects.
 */
public interface IPDSupplierProdVolumeDiscountPrice extends IPDPOChild<SupplierProdVolumeDiscountPrice> {

	/**
	 * The result is a raw ArrayList, so callers cast its elements.
	 */
	ArrayList loadAll(long supplierProductID, Date date, boolean onlyInForce, boolean flag2) throws ServerArchipelException;
}
