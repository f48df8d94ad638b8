package obvatia.dto.garment;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * DTOPurchase Order Information of the garment domain, as its callers use it.
 */
public class DTOPurchaseOrderInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private boolean prewashedBySupplier;
	private long purchaseOrderNumber;
	private long systemUserID;
	private Timestamp timestamp;
	private boolean uniqueItem;

	public DTOPurchaseOrderInformation() {
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setPrewashedBySupplier(boolean prewashedBySupplier) {
		this.prewashedBySupplier = prewashedBySupplier;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setUniqueItem(boolean uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
