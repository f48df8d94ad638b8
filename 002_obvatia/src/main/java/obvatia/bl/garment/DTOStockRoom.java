/*
 * Holds a stock room's id, its business unit code, the id of the business unit that manages it and
 * an int setting for back orders in the available calculation, as a serializable bean.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class DTOStockRoom implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int rather than a boolean, so it holds whatever value the caller stores; it starts at 0.
	 */
	private int backOrdersInAvailableCalc;
	private String businessUnitCode;
	private long managedByBUID;
	private long stockRoomID;

	public DTOStockRoom() {
	}

	public int getBackOrdersInAvailableCalc() {
		return backOrdersInAvailableCalc;
	}

	public void setBackOrdersInAvailableCalc(int backOrdersInAvailableCalc) {
		this.backOrdersInAvailableCalc = backOrdersInAvailableCalc;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public long getManagedByBUID() {
		return managedByBUID;
	}

	public void setManagedByBUID(long managedByBUID) {
		this.managedByBUID = managedByBUID;
	}

	public void setStockRoomID(long stockRoomID) {
		this.stockRoomID = stockRoomID;
	}
}
