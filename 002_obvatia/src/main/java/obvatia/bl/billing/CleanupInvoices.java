package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

@Service
@Scope("prototype")
public class CleanupInvoices implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDPackingNote pdPackingNote;

	public CleanupInvoices() {
	}

	/**
	 * Removes the invoices that the delegate selects for the clean-up action (1 test invoices, 2 revenue
	 * invoices of a run that finalized, 3 old final invoices up to toDate), in the order BillingMgr removes
	 * a test invoice: additional info, headers, route control amounts and status, packing note status.
	 */
	public void cleanupInvoices(ProxyCallbackProgressListener proxyPL, int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, boolean isRestore, boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean cleanRevenueInvoices) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesToDelete(actionType, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate, toDate, excludeCustInACluster, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo, maxClientNo, cleanRevenueInvoices);
		if (invoices == null || invoices.isEmpty()) {
			return;
		}
		if (proxyPL != null) {
			proxyPL.setMessage("Removing " + invoices.size() + " invoices");
		}
		pdInvoiceHeader.cleanAdditionalInfo(invoices, false);
		pdInvoiceHeader.removeInvoiceHeaders(invoices);
		pdInvoiceHeader.updateRCPrebillAndPayThisAmount(invoices);
		pdInvoiceHeader.resetRCInvoiceStatus(invoices);
		pdPackingNote.updateInvoiceStatus(pdPackingNote.getPackingNotesForDeletedTestInvoices(invoices));
	}
}
