package obvatia.forms.contract;

import obvatia.bl.PersistentObject;

/**
 * A purchase order line shown without changing it, for USPS purchase orders (type 2) whose lines
 * come from the imported order.
 */
public class JContractPurchaseOrderLineRedisplayOnly extends JContractPurchaseOrderLine {

	private static final long serialVersionUID = 1L;

	protected void mapObjectToScreen(PersistentObject po) {
		super.mapObjectToScreen(po);
		setEnabled(false);
	}
}
