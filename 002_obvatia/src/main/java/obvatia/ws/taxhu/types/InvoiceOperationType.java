/*
 * JAXB bean for one entry of a ManageInvoiceRequest. With FIELD access each field name becomes its
 * XML element name, so renaming a field changes the XML that is sent. ManageInvoiceRequestAdapter
 * builds one of these for each invoice, in list order.
 */
package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One invoice of a submission: its position, the operation (CREATE or MODIFY), its number, currency and VAT summary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceOperationType")
public class InvoiceOperationType {

	/**
	 * Position in the submission, counted from 1 in the order the adapter adds the operations; a
	 * list of three invoices gets 1, 2 and 3.
	 */
	protected int index;
	/**
	 * "CREATE" when the invoice names no credited invoice, "MODIFY" when it does. The adapter
	 * hashes this string together with invoiceNumber into the request signature, so both must be
	 * set before the hash is taken.
	 */
	protected String invoiceOperation;
	/**
	 * Text form of the invoice number; the adapter's String.valueOf turns 1042 into "1042", and
	 * that text is what gets hashed.
	 */
	protected String invoiceNumber;
	protected String currencyCode;
	protected SummaryNormalType invoiceSummary;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getInvoiceOperation() {
		return invoiceOperation;
	}

	public void setInvoiceOperation(String invoiceOperation) {
		this.invoiceOperation = invoiceOperation;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public SummaryNormalType getInvoiceSummary() {
		return invoiceSummary;
	}

	public void setInvoiceSummary(SummaryNormalType invoiceSummary) {
		this.invoiceSummary = invoiceSummary;
	}
}
