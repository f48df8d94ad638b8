package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.Map;
import obvatia.bl.billing.TurnoverGroup;

/**
 * Invoice Utility Bean of the invgen domain, as its callers use it.
 */
public class InvoiceUtilityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object allPlantInvoiceLineTypes;

	public InvoiceUtilityBean() {
	}

	public Object getAllPlantInvoiceLineTypes() {
		return allPlantInvoiceLineTypes;
	}

	public Map<Integer, TurnoverGroup> retrievTurnoverGroupPerInvoiceLineType() {
		return null; // GENERATED: needs its rule
	}

	public void retrievePlantInvoiceLineTypes(Object value) {
		// GENERATED: needs its rule
	}
}
