/*
 * Holds a single signature string for an invoice header; its setter stores the value, and Java
 * serialization keeps it.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class InvoiceHeaderXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private String signatureStr;

	public InvoiceHeaderXML() {
	}

	public void setSignatureStr(String signatureStr) {
		this.signatureStr = signatureStr;
	}
}
