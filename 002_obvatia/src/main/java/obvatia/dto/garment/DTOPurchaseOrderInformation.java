/*
 * Holds header data of a purchase order: its ID and number, a system user ID and a timestamp,
 * whether items are unique and prewashed by the supplier, and up to three modification codes. The
 * flags, the number, the ID and the three modifications can be read back, while the user ID and
 * timestamp can only be set through this class.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.dto.DTOCode;

public class DTOPurchaseOrderInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private boolean prewashedBySupplier;
	private long purchaseOrderNumber;
	private long systemUserID;
	/**
	 * Stored by reference, so a caller who later changes this Timestamp changes the value held
	 * here too.
	 */
	private Timestamp timestamp;
	private boolean uniqueItem;
	/**
	 * Three fixed slots rather than a list, so a fourth modification has no place. Each slot may
	 * be null and holds the DTOCode reference it was given.
	 */
	private DTOCode modification1;
	private DTOCode modification2;
	private DTOCode modification3;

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

	public void setModification1(DTOCode modification1) {
		this.modification1 = modification1;
	}

	public void setModification2(DTOCode modification2) {
		this.modification2 = modification2;
	}

	public void setModification3(DTOCode modification3) {
		this.modification3 = modification3;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public boolean isUniqueItem() {
		return uniqueItem;
	}

	public boolean isPrewashedBySupplier() {
		return prewashedBySupplier;
	}

	public DTOCode getModification1() {
		return modification1;
	}

	public DTOCode getModification2() {
		return modification2;
	}

	public DTOCode getModification3() {
		return modification3;
	}
}
