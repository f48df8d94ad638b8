/*
 * Root element of a status query: the inherited header and user blocks, plus the ID of the
 * transaction whose invoices are asked about.
 */
package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Asks for the processing status of the invoices of one transaction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceStatusRequest")
@XmlRootElement(name = "QueryInvoiceStatusRequest")
public class QueryInvoiceStatusRequest extends BasicRequestType {

	/**
	 * Null until set; nothing here checks that an ID was given.
	 */
	protected String transactionId;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
