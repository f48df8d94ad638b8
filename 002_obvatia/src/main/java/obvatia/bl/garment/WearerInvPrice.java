/*
 * Holds one price of a wearer inventory line: an amount, the date from which it applies, and the
 * line it belongs to. The typed and the generic parent setters both fill parentPriceObject, a
 * field kept apart from wearerInventory.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WearerInvPrice extends PersistentObject implements IPOPrice, IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private WearerInventory parentPriceObject;
	private double price;
	private Date startDate;
	private WearerInventory wearerInventory;

	public WearerInvPrice() {
	}

	public WearerInvPrice(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setParentPriceObject(WearerInventory parentPriceObject) {
		this.parentPriceObject = parentPriceObject;
	}

	/** The parent of a wearer inventory price is always a wearer inventory. */
	public void setParentPriceObject(obvatia.bl.PersistentObject parentPriceObject) {
		// A parent that is not a WearerInventory makes this cast throw ClassCastException; null
		// passes through as null.
		this.parentPriceObject = (WearerInventory) parentPriceObject;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public java.sql.Date getStartDate() {
		// Null or a stored java.sql.Date is returned as is; any other java.util.Date is wrapped in
		// a new java.sql.Date of the same milliseconds on every call.
		return startDate == null || startDate instanceof java.sql.Date ? (java.sql.Date) startDate
				: new java.sql.Date(startDate.getTime());
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}
}
