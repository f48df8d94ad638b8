/*
 * Declares child-object data access for AggSupplierOrderingTerms: three lookups that take the same
 * stockroom and supplier IDs and return lists of DTOSupplierOrderingTerm, named for model, product
 * and product-size terms, plus one integer lookup.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of AggSupplierOrderingTerms objects.
 */
public interface IPDAggSupplierOrderingTerms extends IPDPOChild<AggSupplierOrderingTerms> {

	ArrayList<DTOSupplierOrderingTerm> getSupplierModelOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID)
			throws ServerArchipelException;

	ArrayList<DTOSupplierOrderingTerm> getSupplierProductOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID)
			throws ServerArchipelException;

	ArrayList<DTOSupplierOrderingTerm> getSupplierProductSizeOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID)
			throws ServerArchipelException;

	/**
	 * Takes the ID of one ordering-terms row and returns a whole number.
	 */
	int getTransportChargePercentage(long supplierOrderingTermsID) throws ServerArchipelException;
}
