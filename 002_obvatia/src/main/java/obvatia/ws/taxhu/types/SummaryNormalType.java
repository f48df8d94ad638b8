/*
 * JAXB bean for the VAT summary of one invoice: the invoice totals in three BigDecimal fields and
 * one SummaryByVatRateType per VAT rate. ManageInvoiceRequestAdapter attaches one of these to each
 * InvoiceOperationType it builds.
 */
package obvatia.ws.taxhu.types;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The VAT summary of an invoice: net and VAT amounts and one line per VAT rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryNormalType")
public class SummaryNormalType {

	/**
	 * Per-rate lines in the order they are added; nothing here checks that their net amounts add
	 * up to invoiceNetAmount.
	 */
	protected List<SummaryByVatRateType> summaryByVatRate;
	protected BigDecimal invoiceNetAmount;
	protected BigDecimal invoiceVatAmount;
	protected BigDecimal invoiceVatAmountHUF;

	/** @return the live list, never null */
	public List<SummaryByVatRateType> getSummaryByVatRate() {
		// There is no setter for the list, so callers add lines through the returned list. JAXB
		// field access fills the field directly when reading XML.
		if (summaryByVatRate == null) {
			summaryByVatRate = new ArrayList<SummaryByVatRateType>();
		}
		return summaryByVatRate;
	}

	public BigDecimal getInvoiceNetAmount() {
		return invoiceNetAmount;
	}

	public void setInvoiceNetAmount(BigDecimal invoiceNetAmount) {
		this.invoiceNetAmount = invoiceNetAmount;
	}

	public BigDecimal getInvoiceVatAmount() {
		return invoiceVatAmount;
	}

	public void setInvoiceVatAmount(BigDecimal invoiceVatAmount) {
		this.invoiceVatAmount = invoiceVatAmount;
	}

	public BigDecimal getInvoiceVatAmountHUF() {
		return invoiceVatAmountHUF;
	}

	public void setInvoiceVatAmountHUF(BigDecimal invoiceVatAmountHUF) {
		this.invoiceVatAmountHUF = invoiceVatAmountHUF;
	}
}
