/*
 * Holds eight independent on/off switches and an integer charge type. The switches cover four
 * stock kinds (COG, CR, general and leased), each split into new and used. No setter reads or
 * adjusts another field, so nothing here keeps the flags consistent with the charge type.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerStockChargeInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All eight flags start false and stay false until their own setters are called.
	 */
	private boolean chargeCOGStockNew;
	private boolean chargeCOGStockUsed;
	private boolean chargeCRStockNew;
	private boolean chargeCRStockUsed;
	private boolean chargeGeneralStockNew;
	private boolean chargeGeneralStockUsed;
	private boolean chargeLeasedStockNew;
	private boolean chargeLeasedStockUsed;
	/**
	 * Starts at 0 and is stored as given, with no range check. The meaning of each value is left
	 * to the code that reads it.
	 */
	private int stockChargeType;

	/**
	 * This is the only constructor, so every instance needs an ID, which is passed on to
	 * PersistentObject.
	 */
	public CustomerStockChargeInfo(long id) {
		super(id);
	}

	public boolean isChargeCOGStockNew() {
		return chargeCOGStockNew;
	}

	public void setChargeCOGStockNew(boolean chargeCOGStockNew) {
		this.chargeCOGStockNew = chargeCOGStockNew;
	}

	public boolean isChargeCOGStockUsed() {
		return chargeCOGStockUsed;
	}

	public void setChargeCOGStockUsed(boolean chargeCOGStockUsed) {
		this.chargeCOGStockUsed = chargeCOGStockUsed;
	}

	public boolean isChargeCRStockNew() {
		return chargeCRStockNew;
	}

	public void setChargeCRStockNew(boolean chargeCRStockNew) {
		this.chargeCRStockNew = chargeCRStockNew;
	}

	public boolean isChargeCRStockUsed() {
		return chargeCRStockUsed;
	}

	public void setChargeCRStockUsed(boolean chargeCRStockUsed) {
		this.chargeCRStockUsed = chargeCRStockUsed;
	}

	public boolean isChargeGeneralStockNew() {
		return chargeGeneralStockNew;
	}

	public void setChargeGeneralStockNew(boolean chargeGeneralStockNew) {
		this.chargeGeneralStockNew = chargeGeneralStockNew;
	}

	public boolean isChargeGeneralStockUsed() {
		return chargeGeneralStockUsed;
	}

	public void setChargeGeneralStockUsed(boolean chargeGeneralStockUsed) {
		this.chargeGeneralStockUsed = chargeGeneralStockUsed;
	}

	public boolean isChargeLeasedStockNew() {
		return chargeLeasedStockNew;
	}

	public void setChargeLeasedStockNew(boolean chargeLeasedStockNew) {
		this.chargeLeasedStockNew = chargeLeasedStockNew;
	}

	public boolean isChargeLeasedStockUsed() {
		return chargeLeasedStockUsed;
	}

	public void setChargeLeasedStockUsed(boolean chargeLeasedStockUsed) {
		this.chargeLeasedStockUsed = chargeLeasedStockUsed;
	}

	public int getStockChargeType() {
		return stockChargeType;
	}

	public void setStockChargeType(int stockChargeType) {
		this.stockChargeType = stockChargeType;
	}
}
