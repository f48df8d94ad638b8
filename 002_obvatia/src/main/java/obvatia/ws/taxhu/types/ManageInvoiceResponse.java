package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer to a submission of invoices: the ID of the transaction that processes them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ManageInvoiceResponse")
@XmlRootElement(name = "ManageInvoiceResponse")
public class ManageInvoiceResponse extends BasicResponseType {

	protected String transactionId;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
