package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Invoice Header XML of the billing domain, as its callers use it.
 */
public class InvoiceHeaderXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private String signatureStr;

	public InvoiceHeaderXML() {
	}

	public void setSignatureStr(String signatureStr) {
		this.signatureStr = signatureStr;
	}
}
