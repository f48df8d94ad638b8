/*
 * Declares persistence for GarmentSalesHistory rows: explicit create and store, lines per packing
 * note or for invoicing, and marking lines invoiced against an InvoiceHeader in three variants. It
 * also updates rows from packing note lines and runs a criteria-driven detail query; the inherited
 * generic operations are typed to PersistentObject.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.util.SelectionCriteria;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.DTOGarmentSalesHistory;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of GarmentSalesHistory objects.
 */
public interface IPDGarmentSalesHistory extends IPersistenceDelegate<PersistentObject> {

	void create(GarmentSalesHistory history) throws ServerArchipelException;

	/**
	 * The parameter is named workOrderID even though the method name refers to a packing note.
	 */
	ArrayList getLinesForPackingNote(long workOrderID) throws ServerArchipelException;

	/**
	 * The two getLinesToInvoice overloads differ. This one takes a single invoice date and returns
	 * ArrayList<?>, while the next takes a date range, a forecast flag and customer activities and
	 * returns GarmentSalesHistory objects.
	 */
	ArrayList<?> getLinesToInvoice(BusinessUnit currentBusinessUnit, Customer customer, Date invoiceDate)
			throws ServerArchipelException;

	ArrayList<GarmentSalesHistory> getLinesToInvoice(BusinessUnit invoiceBusinessUnit, Customer customer, Date startDate, Date endDate, boolean tgForecastGen, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	void setLinesToInvoiced(ArrayList salesHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	void setLinesToInvoicedForWO(ArrayList salesAndCreditNotesInvoiced, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	void updateGarmentSalesHistoryForPackingNote(ArrayList<PackingNoteLine> allPackingNoteLines)
			throws ServerArchipelException;

	void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> salesOrderLines, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	ArrayList getDetailsSalesHistory(SelectionCriteria sc) throws ServerArchipelException;

	void store(GarmentSalesHistory history) throws ServerArchipelException;
}
