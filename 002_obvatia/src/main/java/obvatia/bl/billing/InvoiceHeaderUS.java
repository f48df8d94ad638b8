package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Invoice Header US of the billing domain, as its callers use it.
 */
public class InvoiceHeaderUS implements Serializable {

	private static final long serialVersionUID = 1L;

	private String taxCity;
	private Object taxCounty;
	private States taxStates;

	public InvoiceHeaderUS() {
	}

	public String getTaxCity() {
		return taxCity;
	}

	public void setTaxCity(String taxCity) {
		this.taxCity = taxCity;
	}

	public Object getTaxCounty() {
		return taxCounty;
	}

	public void setTaxCounty(Object taxCounty) {
		this.taxCounty = taxCounty;
	}

	public States getTaxStates() {
		return taxStates;
	}

	public void setTaxStates(States taxStates) {
		this.taxStates = taxStates;
	}
}
