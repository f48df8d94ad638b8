package obvatia.dto.garment;

import java.io.Serializable;

/**
 * DTOPurchase Order Priority Info of the garment domain, as its callers use it.
 */
public class DTOPurchaseOrderPriorityInfo implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOPurchaseOrderPriorityInfo(long id) {
	}
}
