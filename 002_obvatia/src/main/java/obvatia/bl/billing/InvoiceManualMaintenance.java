package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

/**
 * Invoice Manual Maintenance of the billing domain, as its callers use it.
 */
public class InvoiceManualMaintenance implements Serializable {

	private static final long serialVersionUID = 1L;

	private Currency customerInvoiceCurrency;
	private boolean minInvAmountInvoiceLineTypeDefinedForPlant;
	private Currency plantCountryCurrency;
	private Customer roundTotalAmntInvoice;
	private boolean settlementActive;
	private boolean specialChargeInvoiceLineTypeDefinedForPlant;
	private boolean taxInvoiceLineTypeDefinedForPlant;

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

	public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
		return minInvAmountInvoiceLineTypeDefinedForPlant;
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

	public void setRoundTotalAmntInvoice(Customer roundTotalAmntInvoice) {
		this.roundTotalAmntInvoice = roundTotalAmntInvoice;
	}

	public boolean isSettlementActive() {
		return settlementActive;
	}

	public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) {
		return null; // GENERATED: needs its rule
	}

	public boolean isSpecialChargeInvoiceLineTypeDefinedForPlant() {
		return specialChargeInvoiceLineTypeDefinedForPlant;
	}

	public boolean isTaxInvoiceLineTypeDefinedForPlant() {
		return taxInvoiceLineTypeDefinedForPlant;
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

	public void createOrUpdateInvoiceHeaderCurrencyWithLines(InvoiceHeader invoiceHeader, boolean flag) {
		// GENERATED: needs its rule
	}

	public void createOrUpdateInvoiceLineCurrency(InvoiceLine invoiceLine, boolean flag, Currency currency, int number, boolean flag2) {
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

	public void loadStatesTaxGroup(States states) {
		// GENERATED: needs its rule
	}

	public void refreshDBInfoForManualIH() {
		// GENERATED: needs its rule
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
