package obvatia.bl.billing;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

/**
 * The maintenance of invoices by hand (lines added, adjusted or removed): the old mechanism's
 * generator, whose line types, settings and currency rules it uses.
 */
@Service
@Scope(value = "prototype")
public class InvoiceManualMaintenance extends InvoiceGenerator {

	private static final long serialVersionUID = 1L;

	private Currency customerInvoiceCurrency;
	private Currency plantCountryCurrency;

	public InvoiceManualMaintenance() {
	}

	public Currency getCustomerInvoiceCurrency() {
		return customerInvoiceCurrency;
	}

	public void setCustomerInvoiceCurrency(Currency customerInvoiceCurrency) {
		this.customerInvoiceCurrency = customerInvoiceCurrency;
	}

	/** the code and description of the line's item in the customer's and the plant's language */
	public ArrayList getInvoiceLineCodeAndDescription(int type, long itemID, long plpcID, long customerID) throws ServerArchipelException {
		Customer customer = new Customer(customerID);
		pdCustomer.load(customer);
		long customerLanguageID = customer.getLanguage() != null ? customer.getLanguage().getID() : -1L;
		long plantLanguageID = plantLanguage != null ? plantLanguage.getID() : -1L;
		return pdInvoiceLine.getInvoiceLineCodeAndDescription(type, itemID, plpcID, customerLanguageID, plantLanguageID);
	}

	/** whether the plant defines the minimum invoice amount line type (17) */
	public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(17);
	}

	/**
	 * The next free line number of the line type on the invoice, in the blocks the generator numbers
	 * lines in: tax lines (18) from 9500, minimum amount (17) and special charge (16) lines in the
	 * blocks 8000 and 9000 (the one first in the plant's sequence gets 8000), other lines below 8000.
	 */
	public int getNextLineNumber(long invoiceHeaderID, int lineType) throws ServerArchipelException {
		int startMin = invoiceLineSequences[17] < invoiceLineSequences[16] ? 8000 : 9000;
		int startSpecial = startMin == 8000 ? 9000 : 8000;
		if (lineType == 18) {
			return pdInvoiceLine.getMaxLineNumber(invoiceHeaderID, 9499, 10000);
		}
		if (lineType == 17 || lineType == 16) {
			int start = lineType == 17 ? startMin : startSpecial;
			return pdInvoiceLine.getMaxLineNumber(invoiceHeaderID, start - 1, start == 8000 ? 9000 : 9500);
		}
		return pdInvoiceLine.getMaxLineNumber(invoiceHeaderID, 0, 8000);
	}

	public Currency getPlantCountryCurrency() {
		return plantCountryCurrency;
	}

	public void setPlantCountryCurrency(Currency plantCountryCurrency) {
		this.plantCountryCurrency = plantCountryCurrency;
	}

	/** with invoice currencies, the rounding of the invoice total is the customer's currency's */
	public void setRoundTotalAmntInvoice(Customer customer) {
		if (hasInvoiceCurrency) {
			roundTotalAmntInvoice = customer.getCurrency().getRoundingMethod();
		}
	}

	public boolean isSettlementActive() throws ServerArchipelException {
		return AppServer.getInstance().isSettlementActive(session);
	}

	public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) {
		return null; // GENERATED: needs its rule
	}

	/** whether the plant defines the special charge line type (16) */
	public boolean isSpecialChargeInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(16);
	}

	/** whether the plant defines the tax line type (18) */
	public boolean isTaxInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(18);
	}

	public InvoiceHeader getVirtualInvoiceHeader(InvoiceLine invoiceLine, boolean flag) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineProduct addManualInvoiceLineProduct(InvoiceLineProduct invoiceLineProduct, boolean flag, boolean flag2, boolean flag3) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineVarious addManualInvoiceLineVarious(InvoiceLineVarious invoiceLineVarious, boolean flag, boolean flag2, boolean flag3) {
		return null; // GENERATED: needs its rule
	}

	/** books the whole line on its cost center (stored with the line) */
	public void createCostCenterRecords(InvoiceLine invoiceLine) {
		Main.getBean(CostCenterReportProcess.class).createDefaultCostCenterRecords(invoiceLine, invoiceLine.getCostCenter());
	}

	public void fillManualInvoiceHeaderInfo(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}

	public void fillManualInvoiceHeaderInfo(InvoiceHeader invoiceHeader, BusinessUnit businessUnit) {
		// GENERATED: needs its rule
	}

	public InvoiceLine fillVirtualInvoiceLineManual(InvoiceLine invoiceLine) {
		return null; // GENERATED: needs its rule
	}

	/** loads the plant, its invoice line types, the statuses and the turnover groups for the maintenance */
	public void refreshDBInfoForManualIH() throws ServerArchipelException {
		initializeGeneralData(null, null, true);
	}

	/** as {@link #refreshDBInfoForManualIH()}, then the rounding of the invoice total for the customer */
	public void refreshDBInfoForManualIH(long customerID) throws ServerArchipelException {
		refreshDBInfoForManualIH();
		Customer customer = new Customer(customerID);
		pdCustomer.load(customer);
		setRoundTotalAmntInvoice(customer);
	}

	public void updateFixedAmountSpecialChargeLines(InvoiceHeader invoiceHeader, boolean flag, boolean flag2, ArrayList arrayList) {
		// GENERATED: needs its rule
	}

	public void updateMinimumInvoiceAmountLines(InvoiceHeader invoiceHeader, boolean flag, boolean flag2, boolean flag3, boolean flag4, Object value) {
		// GENERATED: needs its rule
	}

	public void updatePercentageSpecialChargeLines(InvoiceHeader invoiceHeader, ArrayList arrayList, double amount, boolean flag, boolean flag2, ArrayList arrayList2, ArrayList<Currency> arrayList3) {
		// GENERATED: needs its rule
	}

	public void updateSpChargeAppliedToSpecialChargeInvLine(InvoiceHeader invoiceHeader, boolean flag, boolean flag2, ArrayList arrayList) {
		// GENERATED: needs its rule
	}

	public void updateSpecialChargeInvoiceLineInvAmtDependent(InvoiceHeader invoiceHeader, boolean flag, boolean flag2, ArrayList arrayList) {
		// GENERATED: needs its rule
	}

	public void updateSpecialChargesForInvoiceLine(InvoiceLine invoiceLine, boolean flag, boolean flag2, ArrayList arrayList) {
		// GENERATED: needs its rule
	}

	public void updateSpecialChargesForInvoiceLine(InvoiceLineProduct invoiceLineProduct, boolean flag, boolean flag2, ArrayList arrayList) {
		// GENERATED: needs its rule
	}

	public void updateTaxGroupLines(InvoiceLine invoiceLine, boolean flag, boolean flag2, CostCenter costCenter, ArrayList<Currency> arrayList) {
		// GENERATED: needs its rule
	}
}
