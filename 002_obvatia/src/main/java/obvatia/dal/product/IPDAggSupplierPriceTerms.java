/*
 * Declares child-object data access for AggSupplierPriceTerms. Most lookups identify the terms by
 * an int level together with a parent ID. They differ in the extra inputs they take: delivery
 * days, ordered quantity, a reference date, or two int flags.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.OrderByCriteria;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of AggSupplierPriceTerms objects, implemented by PDAggSupplierPriceTerms.
 */
public interface IPDAggSupplierPriceTerms extends IPDPOChild<AggSupplierPriceTerms> {

	/**
	 * Overload that takes ordering criteria besides the selection criteria.
	 */
	public ArrayList<AggSupplierPriceTerms> getCollection(SelectionCriteria sc, OrderByCriteria oc)
			throws ServerArchipelException;

	public boolean existActivePriceTermsForLevelParent(int level, long parentID) throws ServerArchipelException;

	public AggSupplierPriceTerms getDefaultPriceTermForPurchaseRequisition(int level, long parentID, int deliveryDays, int qtyOrdered)
			throws ServerArchipelException;

	/**
	 * preWash and codeUniquely are passed as int values, not as booleans.
	 */
	public AggSupplierPriceTerms getPriceTermForPurchaseRequisition(int level, long parentID, int deliveryDays, int qtyOrdered, int preWash, int codeUniquely)
			throws ServerArchipelException;

	public boolean isVolumePriceDefinedForPurchaseRequisition(int level, long parentID) throws ServerArchipelException;

	/**
	 * Takes a java.sql.Date, so the reference is a day without time of day.
	 */
	public boolean isVolumePriceDefinedForSupplierProductSize(int level, long parentID, Date referenceDate)
			throws ServerArchipelException;

	public boolean existsSupplierPriceTermsForDelDay(long id) throws ServerArchipelException;

	public int getPriceLevel(long id) throws ServerArchipelException;

	public boolean isVolumePriceDefinedForPurchaseRequisitionQty(int level, long parentID, int quantity)
			throws ServerArchipelException;
}
