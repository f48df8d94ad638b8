/*
 * Carries one invoice for a tax request: header ID, number, currency code with two decimal counts,
 * net total, VAT amount in HUF, rounding and amount to pay, plus its lines and VAT summary lines.
 * creditedInvoiceInfo nests another request of the same type, so a request can point at the one it
 * credits.
 */
package obvatia.dto.ws.taxhu;

import java.io.Serializable;
import java.util.List;

public class DTOManageInvoiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Two separate decimal counts are kept; nothing here checks that they agree or rounds any
	 * amount with them.
	 */
	private int invoiceCurrencyDecimals;
	private double roundingAmount;
	private double totalAmountExclVAT;
	private int actualCurrencyDecimals;
	/**
	 * Null until set; a nested request may hold its own nested request, so code walking the chain
	 * should stop at null.
	 */
	private DTOManageInvoiceRequest creditedInvoiceInfo;
	private String currencyCode;
	private long invoiceHeaderID;
	/**
	 * Both lists are stored as the references passed in; they stay null until set, and nothing
	 * here checks that the tax lines match the lines.
	 */
	private List<DTOInvoiceLineRequest> invoiceLines;
	/**
	 * Typed Object, so callers must cast it to whatever type they stored.
	 */
	private Object invoiceNumber;
	private List<DTOInvoiceVATSummary> invoiceTaxLines;
	private double invoiceVatAmountHUF;
	private double payThisAmount;

	public DTOManageInvoiceRequest() {
	}

	public void setActualCurrencyDecimals(int actualCurrencyDecimals) {
		this.actualCurrencyDecimals = actualCurrencyDecimals;
	}

	public void setCreditedInvoiceInfo(DTOManageInvoiceRequest creditedInvoiceInfo) {
		this.creditedInvoiceInfo = creditedInvoiceInfo;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public void setInvoiceNumber(Object invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public DTOManageInvoiceRequest getCreditedInvoiceInfo() {
		return creditedInvoiceInfo;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public List<DTOInvoiceLineRequest> getInvoiceLines() {
		return invoiceLines;
	}

	public void setInvoiceLines(List<DTOInvoiceLineRequest> invoiceLines) {
		this.invoiceLines = invoiceLines;
	}

	public Object getInvoiceNumber() {
		return invoiceNumber;
	}

	public List<DTOInvoiceVATSummary> getInvoiceTaxLines() {
		return invoiceTaxLines;
	}

	public void setInvoiceTaxLines(List<DTOInvoiceVATSummary> invoiceTaxLines) {
		this.invoiceTaxLines = invoiceTaxLines;
	}

	public void setInvoiceVatAmountHUF(double invoiceVatAmountHUF) {
		this.invoiceVatAmountHUF = invoiceVatAmountHUF;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public int getActualCurrencyDecimals() {
		return actualCurrencyDecimals;
	}

	public double getInvoiceVatAmountHUF() {
		return invoiceVatAmountHUF;
	}

	public int getInvoiceCurrencyDecimals() {
		return invoiceCurrencyDecimals;
	}

	public void setInvoiceCurrencyDecimals(int invoiceCurrencyDecimals) {
		this.invoiceCurrencyDecimals = invoiceCurrencyDecimals;
	}

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public void setRoundingAmount(double roundingAmount) {
		this.roundingAmount = roundingAmount;
	}

	public double getTotalAmountExclVAT() {
		return totalAmountExclVAT;
	}

	public void setTotalAmountExclVAT(double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}
}
