package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

@Service
@Scope(value = "prototype")
public class InvoiceConsolidatedGenerator implements Serializable {

	private static final long serialVersionUID = 1L;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDARTransactionType pdARTransactionType;
	private transient IPDCustomer pdCustomer;
	private transient IPDCurrency pdCurrency;

	/** the invoice line types of the plant per type number, null when the plant has none */
	private Map<Integer, InvoiceLineType> invoiceLineTypes;


	public InvoiceConsolidatedGenerator() {
	}

	/**
	 * Consolidates the test invoices of the selection (invoice date testInvoicesDate) whose debtors take consolidated
	 * invoices: the invoices of each debtor become the children of one parent invoice (processCustomer). Returns the
	 * finalized invoices; the week statistics are filled by the caller.
	 */
	public ArrayList generateInvoices(ProxyCallbackProgressListener proxyPL, Date invoiceDate, long clusterID, long frequencyID,
			long minCustomerNumber, long maxCustomerNumber, boolean excludeCustomersInCluster, Date testInvoicesDate, boolean printInvoices,
			boolean includeExternalInvoices, boolean includePayByInvoices, boolean finalizeRevenueInvoices, boolean postRevenueToLedger,
			boolean fillWeekStatistics, boolean downPaymentInvoices) throws ServerArchipelException {
		ArrayList finalized = new ArrayList();
		Session session = AppServer.getCurrentSession();
		long statusTestID = AppServer.getInstance().getStatusID("IN", "1", session.getLocale());
		// the test invoices to finalize (as action 2 of the printing selects them), those of consolidated debtors
		ArrayList testInvoices = pdInvoiceHeader.getInvoicesToPrint(clusterID, frequencyID, minCustomerNumber, maxCustomerNumber, -1, -1,
				testInvoicesDate, testInvoicesDate, statusTestID, true, true, false, true, excludeCustomersInCluster, false, false, 0,
				minCustomerNumber < 0, false, false, -1, -1, includeExternalInvoices, includePayByInvoices, 2,
				session.getCurrentBusinessUnit().getID(), finalizeRevenueInvoices, downPaymentInvoices);
		if (testInvoices == null || testInvoices.isEmpty()) {
			proxyPL.setMessage("No test invoices of consolidated debtors found");
			return finalized;
		}
		Map<Long, ArrayList<InvoiceHeader>> childrenPerDebtor = new LinkedHashMap<>();
		for (Object o : testInvoices) {
			InvoiceHeader ih = o instanceof InvoiceHeader ? (InvoiceHeader) o : new InvoiceHeader(((Long) o).longValue());
			pdInvoiceHeader.load(ih);
			long debtorID = ih.getBillToCustomer() != null ? ih.getBillToCustomer().getID() : ih.getDebtor().getID();
			childrenPerDebtor.computeIfAbsent(debtorID, id -> new ArrayList<>()).add(ih);
		}
		Cluster cluster = clusterID > 0 ? new Cluster(clusterID) : null;
		InvoiceFrequency frequency = frequencyID > 0 ? new InvoiceFrequency(frequencyID) : null;
		proxyPL.setNoOfUnitsBar(childrenPerDebtor.size());
		for (Map.Entry<Long, ArrayList<InvoiceHeader>> e : childrenPerDebtor.entrySet()) {
			Customer debtor = new Customer(e.getKey());
			pdCustomer.loadInfo(debtor);
			pdCustomer.loadCustomerInfoForInvoice(debtor);
			finalized.addAll(processCustomer(proxyPL, debtor, invoiceDate, cluster, frequency, false, e.getValue(), finalizeRevenueInvoices,
					postRevenueToLedger, -1, fillWeekStatistics));
			proxyPL.incrementBar();
		}
		return finalized;
	}

	/** loads the invoice line types of the plant of the session's business unit */
	public void initializeInvoiceLineTypes() throws ServerArchipelException {
		InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
		invoiceLineTypes = utilityBean.retrievePlantInvoiceLineTypes(utilityBean.getAllPlantInvoiceLineTypes());
	}

	/**
	 * Consolidates the debtor's child invoices into one parent invoice of the debtor: the parent is its own parent (as
	 * the printing and e-mailing tell a consolidated invoice), carries the children's total amounts and period, and is
	 * finalized with a number from the invoice sequence of the session's business unit and an open debit AR transaction
	 * over its amount; each child points to the parent and is finalized with its own number. With an invoice job, the
	 * invoices are linked to the job's schedule. Returns the parent, then the children. The export of revenues and the
	 * week statistics are the caller's.
	 */
	public ArrayList processCustomer(Object proxyPL, Customer debtor, java.util.Date invoiceDate, Cluster cluster, Object invoiceFrequency,
			boolean flag, ArrayList childInvoices, boolean revenueRun, boolean exportRevenue, long invoiceJobSchedID, boolean weekStatistics)
			throws ServerArchipelException {
		ArrayList<InvoiceHeader> finalized = new ArrayList<>();
		if (childInvoices == null || childInvoices.isEmpty()) {
			return finalized;
		}
		Session session = AppServer.getCurrentSession();
		BusinessUnit bu = session.getCurrentBusinessUnit();
		Status statusFinalized = new Status(AppServer.getInstance().getStatusID("IN", "2", session.getLocale()));
		InvoiceHeader first = (InvoiceHeader) childInvoices.get(0);
		InvoiceHeader parent = new InvoiceHeader();
		parent.setDocumentType(1);
		parent.setInvoiceType(first.getInvoiceType());
		parent.setInvoiceDate(new Date(invoiceDate.getTime()));
		parent.setInvoiceFrequency(invoiceFrequency instanceof InvoiceFrequency ? (InvoiceFrequency) invoiceFrequency : first.getInvoiceFrequency());
		parent.setCluster(cluster);
		parent.setCustomer(debtor);
		parent.setBillToCustomer(debtor);
		parent.setDebtor(first.getDebtor());
		parent.setAddress(debtor.getInvoiceAddress() != null ? debtor.getInvoiceAddress() : first.getAddress());
		parent.setInvoiceBusinessUnit(bu);
		parent.setCurrency(first.getCurrency());
		if (parent.getCurrency() != null) {
			pdCurrency.loadInfo(parent.getCurrency());
		}
		parent.setStatus(statusFinalized);
		double preBilled = 0;
		double payThis = 0;
		double exclVAT = 0;
		for (Object o : childInvoices) {
			InvoiceHeader child = (InvoiceHeader) o;
			preBilled += child.getPreBilledAmount();
			payThis += child.getPayThisAmount();
			exclVAT += child.getTotalAmountExclVAT();
			if (parent.getStartDate() == null || (child.getStartDate() != null && child.getStartDate().before(parent.getStartDate()))) {
				parent.setStartDate(child.getStartDate());
			}
			if (parent.getEndDate() == null || (child.getEndDate() != null && child.getEndDate().after(parent.getEndDate()))) {
				parent.setEndDate(child.getEndDate());
			}
		}
		int decimals = parent.getCurrency() != null ? parent.getCurrency().getInvoiceAmountDecimals() : 2;
		parent.setPreBilledAmount(ABSUtil.round(preBilled, decimals));
		parent.setPayThisAmount(ABSUtil.round(payThis, decimals));
		parent.setTotalAmountExclVAT(ABSUtil.round(exclVAT, decimals));
		parent.setInvoiceNumber(pdInvoiceHeader.getSequenceNextVal("SEQ_INVOICE_" + bu.getCode()));
		pdInvoiceHeader.create(parent);
		parent.setParentInvoiceHeaderID(parent.getID());
		pdInvoiceHeader.store(parent);
		finalized.add(parent);
		for (Object o : childInvoices) {
			InvoiceHeader child = (InvoiceHeader) o;
			child.setParentInvoiceHeaderID(parent.getID());
			child.setStatus(statusFinalized);
			child.setInvoiceNumber(pdInvoiceHeader.getSequenceNextVal("SEQ_INVOICE_" + bu.getCode()));
			pdInvoiceHeader.store(child);
			finalized.add(child);
		}
		pdARTransaction.create(createARTransaction(parent));
		if (invoiceJobSchedID > 0) {
			ArrayList<Long> ids = new ArrayList<>();
			for (InvoiceHeader ih : finalized) {
				ids.add(ih.getID());
			}
			pdInvoiceHeader.updateInvoiceJob(ids, invoiceJobSchedID);
		}
		if (proxyPL instanceof ProxyCallbackProgressListener) {
			((ProxyCallbackProgressListener) proxyPL).setMessage("Consolidated invoice " + parent.getInvoiceNumber() + " for debtor "
					+ debtor.getNumber() + ": " + childInvoices.size() + " invoices, " + parent.getPreBilledAmount());
		}
		return finalized;
	}

	/** the open debit of the parent invoice over its amount, as a direct invoice's finalization books it */
	private ARTransaction createARTransaction(InvoiceHeader parent) throws ServerArchipelException {
		ARTransaction arTransaction = new ARTransaction();
		arTransaction.setBusinessUnit(parent.getInvoiceBusinessUnit());
		arTransaction.setBillToCustomerLinK(new CustomerLink(parent.getCustomer().getID()));
		arTransaction.setDelToCustomerLink(new CustomerLink(parent.getCustomer().getID()));
		arTransaction.setArtransactionDate(parent.getInvoiceDate());
		arTransaction.setDebitCredit("D");
		arTransaction.setARTransactionType((ARTransactionType) pdARTransactionType.getARTransactionType("D", 1));
		arTransaction.setCurrency(parent.getCurrency());
		arTransaction.setAmount(parent.getPreBilledAmount());
		arTransaction.setInvoiceNumber(parent.getInvoiceNumber());
		arTransaction.setTotalAppliedAmount(0);
		arTransaction.setIsOpen_YN(true);
		arTransaction.setInvoiceHeader(parent);
		arTransaction.setExportStatus(0);
		arTransaction.setProcessBusinessUnitID(parent.getInvoiceBusinessUnit());
		return arTransaction;
	}

	/** shows the selection of the print run (as BillingMgr hands it over) in the progress window */
	public void writeSelections(ProxyCallbackProgressListener proxyPL, Date invoiceDate, long clusterID, long frequencyID,
			long minCustomerNumber, long maxCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber, Date fromInvoiceDate,
			Date toInvoiceDate) {
		proxyPL.setMessage("Invoice date: " + invoiceDate + ", cluster ID: " + clusterID + ", invoice frequency ID: " + frequencyID);
		proxyPL.setMessage("Customers: " + minCustomerNumber + " - " + maxCustomerNumber + ", invoice numbers: " + fromInvoiceNumber
				+ " - " + toInvoiceNumber + ", invoice dates: " + fromInvoiceDate + " - " + toInvoiceDate);
	}
}
