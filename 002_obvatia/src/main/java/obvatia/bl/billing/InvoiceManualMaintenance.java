package obvatia.bl.billing;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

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

	public ArrayList getInvoiceLineCodeAndDescription(int number, long id, long id2, long id3) {
		return null; // GENERATED: needs its rule
	}

	/** whether the plant defines the minimum invoice amount line type (17) */
	public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(17);
	}

	public int getNextLineNumber(long id, int number) {
		return 0; // GENERATED: needs its rule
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

	public void createCostCenterRecords(InvoiceLine invoiceLine) {
		// GENERATED: needs its rule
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

	public void refreshDBInfoForManualIH(long id) {
		// GENERATED: needs its rule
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
