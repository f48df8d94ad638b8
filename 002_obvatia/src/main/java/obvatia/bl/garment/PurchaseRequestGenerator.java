package obvatia.bl.garment;

import java.sql.Date;

import obvatia.bl.MethodObject;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the purchase requests of the stock rooms: the supplier products they are bought as.
 */
@Service
@Scope("prototype")
public class PurchaseRequestGenerator implements MethodObject {

	private IPDSupplierProduct pdSupplierProduct;

	/**
	 * The supplier product through which a supplier delivers a product in a size.
	 *
	 * @param onlyActive true: only an active supplier product, with its price and volume discounts
	 *        of today; false: any supplier product, with its actual price
	 * @return null when the supplier does not deliver the product in that size
	 */
	public SupplierProduct getSupplierProduct(long supplierID, long productID, long sizeDefinitionID, boolean onlyActive)
			throws ServerArchipelException {
		if (onlyActive)
			return (SupplierProduct) pdSupplierProduct.getSupplierProductAndPriceForDate(supplierID, productID, sizeDefinitionID,
					new Date(System.currentTimeMillis()));
		return pdSupplierProduct.getSupplierProductForPurchasing(supplierID, productID, sizeDefinitionID);
	}
}
