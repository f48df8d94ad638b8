package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.customer.CostCenter;

/**
 * Cost Center Invoice Amounts of the billing domain, as its callers use it.
 */
public class CostCenterInvoiceAmounts implements Serializable {

	private static final long serialVersionUID = 1L;

	private CostCenter costCenter;

	public CostCenterInvoiceAmounts(CostCenter costCenter, int number, int number2) {
		this.costCenter = costCenter;
	}

	public Object getAmount(int number, int number2) {
		return null; // GENERATED: needs its rule
	}

	public void setAmount(int number, int number2, double amount) {
		// GENERATED: needs its rule
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}
}
