package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GarmentSalesHistory.
 */
@Repository
public class PDGarmentSalesHistory implements IPDGarmentSalesHistory {


	@Override
	public void create(GarmentSalesHistory history) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getLinesForPackingNote(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<?> getLinesToInvoice(BusinessUnit currentBusinessUnit, Customer customer, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<GarmentSalesHistory> getLinesToInvoice(BusinessUnit invoiceBusinessUnit, Customer customer, Date startDate, Date endDate, boolean tgForecastGen, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoiced(ArrayList salesHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoicedForWO(ArrayList salesAndCreditNotesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateGarmentSalesHistoryForPackingNote(ArrayList<PackingNoteLine> allPackingNoteLines) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> salesOrderLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getDetailsSalesHistory(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void store(GarmentSalesHistory history) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
