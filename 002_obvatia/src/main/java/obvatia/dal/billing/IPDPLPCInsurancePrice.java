/*
 * Declares persistence for PLPCInsurancePrice objects: a load of every price under one
 * ProductListPerCustomer parent, and a single-price lookup used when building invoice lines.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of PLPCInsurancePrice objects, implemented by PDPLPCInsurancePrice.
 */
public interface IPDPLPCInsurancePrice extends IPersistenceDelegate<PLPCInsurancePrice> {

	public ArrayList getAllPLPCInsurancePrices(ProductListPerCustomer parent) throws ServerArchipelException;

	/**
	 * Keyed by customer, product, size definition, finishing method and a java.sql.Date; it
	 * returns a GenericPrice, not the PLPCInsurancePrice type this delegate is bound to.
	 */
	public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException;
}
