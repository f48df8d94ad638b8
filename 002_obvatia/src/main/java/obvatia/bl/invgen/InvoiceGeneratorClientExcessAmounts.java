/*
 * Each customer goes through doGenerateAndCommit in a transaction of its own, so a customer that
 * fails or is skipped leaves the others' invoices in place. The outer generator reads the client
 * rest amounts and adds them up into one excess amount line. It then hands that line to the nested
 * generator, which puts it on a one-day direct invoice instead of generating sales lines. Only
 * once that line has been stored are the client lines linked to it. The invoice frequency set in
 * initializeFixedData reaches the nested generator through the shared invoiceEntities.
 */
package obvatia.bl.invgen;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesOrder;
import obvatia.bl.invgen.cust.InvoiceHeaderCreator;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the invoices of the clients' excess amounts (rest amounts) of the selected customers:
 * each customer gets one direct invoice with an excess amount line (type 29) over the rest amounts
 * of its clients' finalized invoices that are not invoiced to it yet; those client lines are then
 * marked as invoiced to the customer on that line. Each customer is committed on its own.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorClientExcessAmounts extends AbstractInvoiceGenerator<Customer> {

	/**
	 * Used only in doGenerateAndCommit: first to read the client rest amounts, then to link their
	 * excess lines to the new line.
	 */
	private IPDInvoiceLine pdInvoiceLine;

	/**
	 * Lets the EU direct invoice parameters drive the run; the cast picks the base run that takes
	 * the global parameters.
	 */
	public ArrayList<InvoiceHeader> doGenerate(ArrayList<Customer> customers, InvoiceParametersForDirectInvoiceEUDTO param) throws ServerArchipelException {
		return super.doGenerate(customers, (InvoiceParametersForGlobalUseDTO) param);
	}

	/**
	 * The nested generator reads this frequency through getDirectInvoiceFrequency when it builds
	 * the header.
	 */
	@Override
	protected void initializeFixedData(List<Customer> objects, InvoiceParametersForGlobalUseDTO parameters) throws ServerArchipelException {
		// the excess amount invoices are direct invoices (frequency 0)
		invoiceEntities.setInvoiceFrequency(new InvoiceFrequency(0L));
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(Customer customer) throws ServerArchipelException {
		pdCustomer.loadInfo(customer);
		pdCustomer.loadCustomerInfoForInvoice(customer);
	}

	@Override
	public ArrayList doGenerate(Customer customer) throws ServerArchipelException {
		// Going through self(this) rather than a direct call is what gives each customer its own
		// new transaction with a commit.
		self(this).doGenerateAndCommit(customer);
		return invoicesGenerated;
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doGenerateAndCommit(Customer customer) throws ServerArchipelException {
		writeProcessLOG("Process Customer " + customer.getNumber());
		SelectionCriteria sc = new SelectionCriteria();
		// Selects the rest amounts whose invoice customer link is this customer.
		sc.addCondition("invoicecustomer_link_id", 1, Long.valueOf(customer.getID()), 9);
		ArrayList<?> restAmounts = pdInvoiceLine.getCollectionForClientRestExcessAmounts(sc);
		// With nothing to invoice, the customer gets no invoice and nothing is written.
		if (restAmounts == null || restAmounts.isEmpty()) {
			writeProcessLOG("\t\tCustomer " + customer.getNumber() + ": no client rest amounts to invoice");
			return;
		}
		// A plant without line type 29 only gets an error logged for this customer; no invoice is
		// built.
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(29);
		if (lineType == null) {
			writeErrorLOG("Invoice line type 29 (excess amounts) is not defined for the plant");
			return;
		}
		// Each result is a client invoice header: its line sum adds to the total, and its excess
		// line ID is kept for the marking at the end. For example, 10.004 and 5.003 give 15.007,
		// rounded to 15.01 below.
		double total = 0;
		ArrayList<Long> clientExcessLineIDs = new ArrayList<>();
		for (Object o : restAmounts) {
			InvoiceHeader clientInvoice = (InvoiceHeader) o;
			total += clientInvoice.getSumInvoiceLineAmounts();
			clientExcessLineIDs.add(clientInvoice.getInvoicelineExcess().getID());
		}
		InvoiceLineExcessAmount line = new InvoiceLineExcessAmount(-999);
		line.setInvoiceLineType(lineType);
		line.setDescription(lineType.getDescription(customer.getLanguage()) != null ? lineType.getDescription(customer.getLanguage()).getDescription()
				: lineType.getFactoryDescription());
		// With a billed quantity of 1, the price and the amount are the same rounded total.
		line.setBilledQty(1);
		line.setPrice(ABSUtil.round(total, 2));
		line.setAmount(ABSUtil.round(total, 2));
		line.setExtend(true);
		line.setInvoiceCustomer(customer);
		line.setInvoicedToCustomer(true);

		// The nested generator is created with new, so its dependencies are injected explicitly
		// and its parent is set before doGenerate runs.
		CustomerInvoiceGeneratorExcessAmounts cig = new CustomerInvoiceGeneratorExcessAmounts(line);
		DependencyInjector.injectDependencies(cig);
		cig.setParentAbstractInvoiceGenerator(this);
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(customer);
		custParams.setInvoiceBU(session.getCurrentBusinessUnit());
		// the invoice address and extra names are the customer's when it has its own invoice
		// address, else its debtor's
		Customer invoiceTo = customer.getInvoiceAddress() != null ? customer : customer.getDebtor();
		custParams.setAddress(invoiceTo.getInvoiceAddress());
		custParams.setExtraName1(invoiceTo.getExtraname1());
		custParams.setExtraName2(invoiceTo.getExtraname2());
		custParams.setInvoiceType(4);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		cig.doGenerate(customer, invoiceEntities, custParams);
		// Only a line that was stored with its header (both IDs positive) marks the client lines,
		// so unsaved amounts stay open for a later run.
		if (line.getInvoiceHeader() != null && line.getInvoiceHeader().getID() > 0 && line.getID() > 0) {
			pdInvoiceLine.updateInvoiceLineExcessAmount(clientExcessLineIDs, line.getID());
		}
	}

	@Override
	protected List<?> collect(Customer customer, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		// This generator uses no global collection, so any request for one is rejected.
		throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
	}

	@Override
	public void doUpdateStatusOfPersistentObject(Customer customer) throws ServerArchipelException {
		// the client lines are marked as invoiced to the customer in doGenerateAndCommit
	}

	@Override
	protected void endOperations(List<Customer> inputParams) throws ServerArchipelException {
		writeMessage(res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
	}

	/**
	 * The customer invoice generator of the excess amounts: the direct invoice of one day holding
	 * the given excess amount line instead of sales lines.
	 */
	static class CustomerInvoiceGeneratorExcessAmounts extends CustomerInvoiceGeneratorSalesOrder {

		/**
		 * Built and priced by the outer generator; it is attached to the header when the header is
		 * created.
		 */
		private final InvoiceLineExcessAmount excessAmountLine;

		CustomerInvoiceGeneratorExcessAmounts(InvoiceLineExcessAmount excessAmountLine) {
			this.excessAmountLine = excessAmountLine;
		}

		@Override
		protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
				InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
			// Start and end are both the invoice date, and the status is code "2" (final).
			// Splitting is turned off so the invoice stays a single one holding the excess line.
			InvoiceHeader invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, getInvoiceEntities().getDirectInvoiceFrequency());
			invoiceHeader.setInvoiceType(4);
			invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
			invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
			customer.setSplitInvoices(0);
			parameters.setDirect(true);
			invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
			excessAmountLine.setInvoiceHeader(invoiceHeader);
			// Adding the line here is why doGenerateInvoiceLines has nothing left to add.
			invoiceHeader.getInvoiceLines().add(excessAmountLine);
			return invoiceHeader;
		}

		@Override
		protected void doGenerateInvoiceLines(Customer customer) throws ServerArchipelException {
			// the excess amount line is the invoice's line
		}

		@Override
		protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
			// Only cost centers are collected through the sales order generator; every other
			// collection yields null.
			return name == CustomerCollection.COSTCENTERS ? super.collect(name) : null;
		}
	}
}
