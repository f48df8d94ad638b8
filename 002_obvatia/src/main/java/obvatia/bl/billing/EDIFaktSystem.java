package obvatia.bl.billing;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Electronic invoice exports: EDI (database NLI, from the invoice print and finalization run),
 * EDIFAKT (the invoices of a master account) and OIOUBL (the database export of the invoices
 * waiting for it, from process 57 and the EDI-FAKT OIO dialog).
 */
// The EDI and EDIFAKT layouts are defined nowhere in the project: the plainest form of InvoiceExportFile,
// into the folders of the settings EXPDIREDI and EXPDIREDIFAKT.
@Service
@Scope("prototype")
public class EDIFaktSystem implements MethodObject {

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDGenericInvoiceHeaderForExport pdGenericInvoiceHeaderForExport;

	public EDIFaktSystem() {
	}

	/**
	 * Exports the finalized invoices (status IN/2) of the selection of the invoice print run
	 * (action 4) to EDI, marks them exported under EDI and returns them.
	 */
	public ArrayList exportInvoicesToEDI(ProxyCallbackProgressListener pl, long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr,
			long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, boolean excludeCustInACluster, boolean excludeManualInvoices) throws ServerArchipelException {
		BusinessUnit bu = AppServer.getCurrentSession().getCurrentBusinessUnit();
		long statusID = AppServer.getInstance().getStatusID("IN", "2", AppServer.getCurrentSession().getLocale());
		// no PWB or client restriction, no external, pay-by, revenue or down-payment invoices
		ArrayList invoices = pdInvoiceHeader.getInvoicesToPrint(clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr,
				fromDate, toDate, statusID, false, false, false, false, excludeCustInACluster, excludeManualInvoices, false, 0, true, false, true, -1, -1,
				false, false, 4, bu.getID(), false, false);
		if (invoices == null || invoices.isEmpty()) {
			InvoiceExportFile.message(pl, "Export to EDI: no invoices to export");
			return invoices;
		}
		InvoiceExportFile.message(pl, "Export to EDI: " + invoices.size() + " invoices");
		InvoiceExportFile.export(bu.getPlant(), "EXPDIREDI", "EDI", invoices, pdInvoiceHeader);
		return invoices;
	}

	/** Exports the finalized invoices of the master account dated from fromDate to toDate that were not exported to EDIFAKT yet. */
	public void exportInvoicesToEDIFakt(ProxyCallbackProgressListener pl, long masterAccountID, Date fromDate, Date toDate) throws ServerArchipelException {
		Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesNotExported("EDIFAKT", plant.getID(), masterAccountID, fromDate, toDate);
		if (invoices == null || invoices.isEmpty()) {
			InvoiceExportFile.message(pl, "Export to EDIFAKT: no invoices to export");
			return;
		}
		InvoiceExportFile.message(pl, "Export to EDIFAKT: " + invoices.size() + " invoices");
		InvoiceExportFile.export(plant, "EXPDIREDIFAKT", "EDIFAKT", invoices, pdInvoiceHeader);
	}

	/**
	 * Runs the database export of the invoices waiting for OIOUBL, as BillingMgr.exportInvoicesOIOUBL
	 * does, of the plant of the scheduled process (else of the session), of the dialog's invoice
	 * dates and bill-to customer numbers (null and -1: all), logging into the log process job part
	 * absLogProcessJobPartID.
	 */
	public void exportInvoicesToEDIFaktOIO(ProxyCallbackProgressListener pl, PlantProcess plantProcess, int ediMethod, Date fromDate, Date toDate,
			long minDebtorNr, long maxDebtorNr, long minPayByNr, long maxPayByNr, long minInvoiceFrequency, long maxInvoiceFrequency,
			String minCluster, String maxCluster, long absLogProcessJobPartID) throws ServerArchipelException {
		InvoiceExportFile.message(pl, "Export to OIOUBL");
		Plant plant = plantProcess != null ? plantProcess.getPlant() : AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		try {
			pdGenericInvoiceHeaderForExport.exportInvoicesOIOUBL(plant.getID(), fromDate, toDate, minDebtorNr, maxDebtorNr, absLogProcessJobPartID);
		} catch (SQLException e) {
			throw new ServerArchipelException("Export to OIOUBL failed: " + e.getMessage(), "");
		}
	}
}
