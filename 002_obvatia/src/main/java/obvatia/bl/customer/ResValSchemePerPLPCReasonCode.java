/*
 * Ties a ProductListPerCustomer and a ReasonCode to a ResidualValueScheme in one persistent
 * object. It only stores the three references and does no lookup or check.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class ResValSchemePerPLPCReasonCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;
	private ReasonCode reasonCode;
	private ResidualValueScheme residualValueScheme;

	/**
	 * Leaves all three references null until their setters run.
	 */
	public ResValSchemePerPLPCReasonCode() {
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}
}
