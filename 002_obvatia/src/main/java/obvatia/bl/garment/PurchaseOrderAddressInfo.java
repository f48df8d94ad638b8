/*
 * A persistent purchase order child whose only state here is a one-character dbFlag, which starts
 * as a space and is read and written through its accessors.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class PurchaseOrderAddressInfo extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	public PurchaseOrderAddressInfo(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
