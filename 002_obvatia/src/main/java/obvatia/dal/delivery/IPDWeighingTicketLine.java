/*
 * Declares data access for weighing ticket lines. It covers a clean return weight for a container,
 * returned as a DTODouble, and filling a caller's list with lines to invoice from tickets, with or
 * without customer activities. It also covers reading lines to invoice by customer, status,
 * business unit and invoice date.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of WeighingTicketLine objects, implemented by PDWeighingTicketLine.
 */
public interface IPDWeighingTicketLine extends IPersistenceDelegate<WeighingTicketLine> {

	public DTODouble getCleanReturnWeight(long containerID) throws ServerArchipelException;

	/**
	 * The results go into the list passed as the last argument, which is why the method returns
	 * void.
	 */
	public void fillLinesToInvoice(ArrayList tickets, ArrayList<CustomerActivities> customerActivities, ArrayList list)
			throws ServerArchipelException;

	public void fillLinesToInvoice(ArrayList tickets, ArrayList list) throws ServerArchipelException;

	public List<?> getLinesToInvoice(long customerID, long statusWTicketID, boolean flag, long currentBusinessUnitID, Date invoiceDate)
			throws ServerArchipelException;
}
