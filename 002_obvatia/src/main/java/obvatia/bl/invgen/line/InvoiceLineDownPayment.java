package obvatia.bl.invgen.line;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDownPayment;
import obvatia.dal.customer.IPDCustomerDownPayment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The down payment lines (line type 32): on the down payment invoice one charge line (sub type 0)
 * per down payment of the date that is not invoiced yet; on the periodical invoice one credit line
 * (sub type 1) per charged down payment that started by the end of the period and is not credited
 * yet. Each line goes with its CustomerDownPaymentInvLine into the processed collections, which
 * the invoice creator stores with the saved lines.
 */
@Service
@Scope("prototype")
public class InvoiceLineDownPayment extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	private IPDCustomerDownPayment pdCustomerDownPayment;

	public InvoiceLineDownPayment() {
		super(32, 0);
	}

	public void doGenerateCreditLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.hasModule("DOWNPAYMENTS") || invoiceEntities.getInvoiceLineTypes().get(32) == null) {
			return;
		}
		for (CustomerDownPaymentInvLine cdpil : pdCustomerDownPayment.getDownPaymentInvLinesToCredit(invoiceHeader.getCustomer().getID(),
				invoiceHeader.getEndDate())) {
			InvoiceLineVarious creditLine = createLine(invoiceHeader, cdpil.getCustomerDownPayment(), -cdpil.getInvoiceLine().getAmount());
			creditLine.setInvoiceLineSubType(1);
			cdpil.setCreditInvoiceLine(creditLine);
			invoiceEntities.getProcessedInvoiceEntities().getAllCdpInvLines().add(cdpil);
		}
	}

	public void doGenerateDebitLines(CustomerInvoiceGeneratorDownPayment customerInvoiceGeneratorDownPayment, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (invoiceEntities.getInvoiceLineTypes().get(32) == null) {
			return;
		}
		ArrayList<CustomerDownPayment> downPayments = pdCustomerDownPayment.getDownPaymentsToInvoice(invoiceHeader.getCustomer().getID(),
				invoiceHeader.getStartDate());
		for (CustomerDownPayment downPayment : downPayments) {
			CustomerDownPaymentInvLine cdpil = new CustomerDownPaymentInvLine();
			cdpil.setCustomerDownPayment(downPayment);
			cdpil.setInvoiceLine(createLine(invoiceHeader, downPayment, downPayment.getAmount()));
			invoiceEntities.getProcessedInvoiceEntities().getAllCdpInvLines().add(cdpil);
		}
	}

	/** a line of the amount on the down payment's cost center, booked in the week of the invoice date */
	private InvoiceLineVarious createLine(InvoiceHeader invoiceHeader, CustomerDownPayment downPayment, double amount) {
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(32);
		String description = getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage());
		InvoiceLineVarious invLine = createVariousInvoiceLine(lineType, invoiceHeader, "", description, amount, 1, true, null, null, null,
				amount, "", downPayment.getCostCenter(), session.getCurrentBusinessUnit().getID(), 0, 0);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setTemporarDummyID(invLine.getLineNumber());
		if (downPayment.getCostCenter() != null) {
			createDefaultCostCenterRecords(invLine, downPayment.getCostCenter(), ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate()),
					ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate()));
		}
		return invLine;
	}
}
