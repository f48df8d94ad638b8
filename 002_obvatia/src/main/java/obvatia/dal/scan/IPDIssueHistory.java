/*
 * Declares IssueHistory storage operations: invoicing selections over several date ranges, marking
 * lines invoiced, in-circulation dates, shipment list and work order lookups, and an export query;
 * every method can throw ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of IssueHistory objects, implemented by PDIssueHistory.
 */
public interface IPDIssueHistory extends IPersistenceDelegate<IssueHistory> {

	/**
	 * Returns a raw ArrayList; only the methods declared with ArrayList<IssueHistory> below are
	 * typed.
	 */
	public ArrayList getCollectionPerf(SelectionCriteria sc) throws ServerArchipelException;

	public void updateInCirculationDate(long uniqueItemID, Date inCircDate) throws ServerArchipelException;

	/**
	 * Three overloads: a start and end date; the same plus a raw customer activity list and an
	 * exportProteus flag; and an end date alone.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList customerActivities, boolean exportProteus)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoiceForSpecialSize(BusinessUnit invoiceBU, Customer customer, Date endDate)
			throws ServerArchipelException;

	/**
	 * Has the same parameter types as getLinesToInvoiceForSpecialSize, so only the method name
	 * separates the two.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date endDate)
			throws ServerArchipelException;

	/**
	 * specialSizeCharge is the boolean switch; the lines come as a raw ArrayList.
	 */
	public void setLinesToInvoiced(ArrayList issueLines, InvoiceHeader invoiceHeader, boolean specialSizeCharge)
			throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date for one StockReservationPerGrade.
	 */
	public Date getMaxAssignDate(StockReservationPerGrade srpg) throws ServerArchipelException;

	public ArrayList<IssueHistory> getAllForCloseShipment(long shipmentListId) throws ServerArchipelException;

	/**
	 * Takes two header IDs and a Language object, and returns a raw list.
	 */
	public ArrayList getLinesStralforsExport_IssueHistory(long invoiceHeaderID, long parentHeaderID, Language language)
			throws ServerArchipelException;

	public ArrayList<IssueHistory> getCollectionMinimalInfo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The IDs come wrapped as DTONumber objects in a typed list.
	 */
	public ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> sllIds) throws ServerArchipelException;

	public ArrayList<IssueHistory> getItemsForWOShipmentList(long woId) throws ServerArchipelException;

	public ArrayList<IssueHistory> getIssuedItemsForWorkOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Returns a single DTONumber2, not a list, for a work order and a substitute product and size.
	 */
	public DTONumber2 getIssuedSubstituteItemsForWorkOrder(long workOrderID, long substituteProductID, long substituteSizeDefinitionID)
			throws ServerArchipelException;
}
