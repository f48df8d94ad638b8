/*
 * Builds a down-payment invoice for one customer as a plug-in of the abstract customer invoice
 * generator. createInvoiceHeaderObject pins the invoice period to the global down-payment date and
 * stores the header in the shared invoiceHeader field. doGenerateInvoiceLines and
 * saveInvoiceHeaderAndLines then read that field, so the header must be created first. Saving
 * attaches taxes, then creates and possibly splits the invoice. collect supplies cost-center data
 * for the customer in the parameters.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineDownPayment;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a fresh instance, so the invoiceHeader state belongs to
 * a single run.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorDownPayment extends AbstractCustomerInvoiceGenerator<Customer> {

	private IPDCustomerDownPaymentInvLine	pdCustomerDownPaymentInvLine;
	

	@Override
	protected void resetInvoiceEntities() {}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		// Taxes are attached only when the line-type map has an entry under key 18; otherwise the
		// lines are saved without tax lines.
		boolean isTaxTypeDefined = getInvoiceEntities().getInvoiceLineTypes().get(18) != null;
		InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
		if (isTaxTypeDefined) {
			invLineTax.attachTaxesToInvoiceLines(this, invoiceHeader, invoiceEntities);
		}

		// CREATE THE INVOICE HEADER
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		ArrayList<InvoiceHeader> generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		// When nothing is generated, the customer is logged at level 3 as number;name;last invoice
		// date, the parent's not-invoiced counter goes up, and null is returned.
		if (generatedInvoices == null || generatedInvoices.isEmpty()) {
			addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers,
					invoiceHeader.getCustomer().getNumber() + ";" + invoiceHeader.getCustomer().getName() + ";" + pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()), 3);
			getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
			return (null);
		}
		// If the invoice was split into several, only the first is returned.
		return (generatedInvoices.get(0));
	}

	@Override
	protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException {
		InvoiceLineDownPayment line = Main.getBean(InvoiceLineDownPayment.class);
		line.doGenerateDebitLines(this, this.invoiceHeader);
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO param, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// This overwrites the payment terms on the customer's own billing info, not on a copy.
		customer.getDebtor().getCustomerBillingInfo().setPaymentTerms(param.getPaymentTerms());
		
		// Set the "from" and "to" date equal to downPaymentsDate
		param.setStartDate(((InvoiceParametersForPeriodicalInvoiceDTO)getGlobalParam()).getDownPaymentsDate());
		param.setEndDate(((InvoiceParametersForPeriodicalInvoiceDTO)getGlobalParam()).getDownPaymentsDate());
		param.setCreateSpecialChargeLines(false);
		
		this.invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, param, customer.getInvoiceFrequency());
		
		this.invoiceHeader.setSplitLevel(customer.getSplitInvoices());
		this.invoiceHeader.setStatus((Status) getInvoiceEntities().getStatusInvoice().get("1"));
		
		// The header has already taken split level 4 above, so it keeps 4 while the customer
		// object now reports 2.
		if (customer.getSplitInvoices() == 4)
			customer.setSplitInvoices(2);

		return this.invoiceHeader;
	}

	@Override
	protected boolean validateCustomerAndLogInfo(Customer po, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// Every customer passes, with nothing logged.
		return (true);
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		Customer customer = getParam().getCustomer();
		switch (name) {
			case COSTCENTERS:
				return (pdCostCenter.getInfoCollection(customer.getID()));
			case COSTCENTERGROUPS:
				return (pdCostCenterGroup.getInfoCollection(customer.getID()));
			default:
				// Any collection other than the two cost-center kinds throws.
				throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
		}
	}

	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {

	}

}
