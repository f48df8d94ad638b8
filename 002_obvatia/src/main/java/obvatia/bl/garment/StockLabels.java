/*
 * Records, for a dialog and a stockroom, which label groups are switched on: emblems, garments,
 * general, new and sales. Each group is a plain boolean with a getter and setter. The stockroom is
 * held only as a bare id, not as a StockRoom object.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StockLabels extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String dialogName;
	private boolean emblems;
	private boolean garments;
	private boolean general;
	/**
	 * Named newValue because new is a reserved word in Java and cannot name a field. isNew and
	 * setNew are its accessors.
	 */
	private boolean newValue;
	private boolean sales;
	/**
	 * A zero default means no id has been set yet. This class never looks the stockroom up.
	 */
	private long stockRoomID;

	public StockLabels() {
	}

	public StockLabels(long id) {
		super(id);
	}

	public String getDialogName() {
		return dialogName;
	}

	public void setDialogName(String dialogName) {
		this.dialogName = dialogName;
	}

	public boolean isEmblems() {
		return emblems;
	}

	public void setEmblems(boolean emblems) {
		this.emblems = emblems;
	}

	public boolean isGarments() {
		return garments;
	}

	public void setGarments(boolean garments) {
		this.garments = garments;
	}

	public boolean isGeneral() {
		return general;
	}

	public void setGeneral(boolean general) {
		this.general = general;
	}

	public boolean isNew() {
		return newValue;
	}

	public void setNew(boolean newValue) {
		this.newValue = newValue;
	}

	public boolean isSales() {
		return sales;
	}

	public void setSales(boolean sales) {
		this.sales = sales;
	}

	public long getStockRoomID() {
		return stockRoomID;
	}

	public void setStockRoomID(long stockRoomID) {
		this.stockRoomID = stockRoomID;
	}
}
