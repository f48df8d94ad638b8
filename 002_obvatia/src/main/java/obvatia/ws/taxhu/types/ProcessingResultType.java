/*
 * Result for one invoice within a QueryInvoiceStatusResponse. index is an int, so it reads 0 when
 * the element is absent. invoiceStatus stays null until it is set.
 */
package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The processing result of one invoice of a transaction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessingResultType")
public class ProcessingResultType {

	protected int index;
	protected InvoiceStatusType invoiceStatus;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public InvoiceStatusType getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(InvoiceStatusType invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
	}
}
