/*
 * Declares data access for SQItemInCirculation data. It is typed as IPersistenceDelegate of the
 * general PersistentObject rather than of a specific class. One pair of methods returns
 * in-circulation quantities for a ProductListPerCustomer as either a list or a single int. The
 * other methods return lines to invoice for a customer, by week range or by invoice date.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SQItemInCirculation objects.
 */
public interface IPDSQItemInCirculation extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Takes the same parameters as getRealQtyInCirculationPerPLPC below but returns a raw list
	 * instead of a single int.
	 */
	ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDateForILA, Date endUnderUse, long dpID)
			throws ServerArchipelException;

	ArrayList<DTOSQItemsInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQItemsInCirculation, int lastWeekSQItemsInCirculation, ArrayList sqSubTypesRegularOrCombined)
			throws ServerArchipelException;

	/**
	 * Identical to the overload above except for the extra list of CustomerActivities.
	 */
	ArrayList<DTOSQItemsInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQItemsInCirculation, int lastWeekSQItemsInCirculation, ArrayList sqSubTypesRegularOrCombined, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM(long customerID, Date invoiceDate)
			throws ServerArchipelException;

	/**
	 * Has the same parameters and return type as the per-PSFM method above, so only the name tells
	 * the two apart.
	 */
	ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM_MaxQty(long customerID, Date invoiceDate)
			throws ServerArchipelException;

	int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDate, Date endUnderUse, long dpID)
			throws ServerArchipelException;
}
