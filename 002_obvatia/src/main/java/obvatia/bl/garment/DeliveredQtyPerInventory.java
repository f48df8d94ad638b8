package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.IPOChild;

/**
 * Delivered Qty Per Inventory of the garment domain, as its callers use it.
 */
public class DeliveredQtyPerInventory implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	public DeliveredQtyPerInventory() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
