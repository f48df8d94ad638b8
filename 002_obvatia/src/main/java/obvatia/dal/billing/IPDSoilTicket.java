/*
 * Declares persistence for SoilTicket objects, tying tickets to route controls and invoices:
 * reasonability updates, ticket number lists, linking, locking, copy counts and disconnecting.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SoilTicket objects, implemented by PDSoilTicket.
 */
public interface IPDSoilTicket extends IPersistenceDelegate<SoilTicket> {

	/**
	 * Takes the generic PersistentObject type, not SoilTicket.
	 */
	public void updateSoilReasonability(PersistentObject obj) throws ServerArchipelException;

	/**
	 * The second argument is a boolean despite its name, so it is a flag, not an ID.
	 */
	public ArrayList getSoilTicketNumbersForRouteControls(ArrayList routeControls, boolean soilTicketID)
			throws ServerArchipelException;

	/**
	 * Links by invoice number, RouteControl and Stop together.
	 */
	public void updateRouteControl(long invoiceNumber, RouteControl routeControl, Stop stop)
			throws ServerArchipelException;

	public void lockSoilTicketsAndLines(long routeControlID) throws ServerArchipelException;

	public int getNoOfCopiesToPrint(long ticketID) throws ServerArchipelException;

	/**
	 * Disconnects by invoice number and customer ID, matching the invoice number used when
	 * linking.
	 */
	public void disconnectSoilTicketFromRouteControl(long invoiceNumber, long customerID) throws ServerArchipelException;

	/**
	 * No modifier, but it is implicitly public like every interface method.
	 */
	ArrayList getOutstandingTickets(long customerID, long buID) throws ServerArchipelException;
}
