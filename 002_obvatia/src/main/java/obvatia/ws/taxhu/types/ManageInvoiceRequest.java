/*
 * Root element of an invoice submission: the inherited header and user blocks, the decoded
 * exchange token and the invoice operations. ManageInvoiceRequestAdapter fills the list through
 * the getter and sets the token from a HuTaxToken.
 */
package obvatia.ws.taxhu.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Submits invoices to the tax authority with the decoded exchange token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ManageInvoiceRequest")
@XmlRootElement(name = "ManageInvoiceRequest")
public class ManageInvoiceRequest extends BasicRequestType {

	/**
	 * Plain decrypted token text, as TokenExchangeResponseAdapter produces it.
	 */
	protected String exchangeToken;
	protected List<InvoiceOperationType> invoiceOperation;

	public String getExchangeToken() {
		return exchangeToken;
	}

	public void setExchangeToken(String exchangeToken) {
		this.exchangeToken = exchangeToken;
	}

	/** @return the live list, never null */
	public List<InvoiceOperationType> getInvoiceOperation() {
		// There is no setter for the list, so callers add operations through this getter. JAXB
		// field access writes the field directly when reading XML.
		if (invoiceOperation == null) {
			invoiceOperation = new ArrayList<InvoiceOperationType>();
		}
		return invoiceOperation;
	}
}
