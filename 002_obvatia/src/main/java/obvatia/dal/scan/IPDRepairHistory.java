/*
 * Declares repair-history reads over the generic RepairHistory delegate: invoicing lines,
 * histories per unique item, and a lookup tied to an OutOfCirculationHistory. As in
 * IPDOutOfCirculationHistory, fetched lines are handed back to setLinesToInvoiced together with an
 * InvoiceHeader.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data access of RepairHistory objects, implemented by PDRepairHistory.
 */
public interface IPDRepairHistory extends IPersistenceDelegate<RepairHistory> {

	/**
	 * There are two getLinesToInvoice overloads. This one takes a start date, an end date and a
	 * typed list of CustomerActivities, and returns Collection<?>. The three-argument one takes a
	 * single invoice date and returns List<?>.
	 */
	public Collection<?> getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	public void setLinesToInvoiced(ArrayList repairLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public List<?> getLinesToInvoice(BusinessUnit currentBusinessUnit, Customer customer, Date invoiceDate)
			throws ServerArchipelException;

	/**
	 * Two booleans follow the repair type ID in the order byUniqueItem, isCustomerOwned. As
	 * positional booleans, they compile in either order.
	 */
	public RepairHistory getRepairHistoryForOutOfCirculation(OutOfCirculationHistory outOfCirculationHistory, long repairTypeID, boolean byUniqueItem, boolean isCustomerOwned)
			throws ServerArchipelException;

	/**
	 * Four arguments of which three are long IDs (customer, distribution point, unique item)
	 * around one java.sql.Date. A swapped pair of IDs still compiles.
	 */
	public ArrayList getAllRepairHistoriesForTsServiceRegistration(long customerId, long distributionPointId, Date date, long uniqueItemId)
			throws ServerArchipelException;

	public ArrayList getRepairsForUniqueItem(long businessUnitID, long uniqueItemID, Date repairDate)
			throws ServerArchipelException;

	public ArrayList getAllVarServHistoryForUniqueItem(long uID) throws ServerArchipelException;

	/**
	 * Returns a long rather than a boolean, despite the exists prefix.
	 */
	public long existsRepairHistoryForUniqueItemAndDate(long currentUniqueItemID, long repairTypeID)
			throws ServerArchipelException;
}
