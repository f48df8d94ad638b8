/*
 * Keeps a customer's locker settings as a plain bean: two untyped price lists, three integer
 * settings, an obligation switch and a one-character database flag. Each field is read and written
 * only through its own getter and setter, with no checks and no derived values.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerLockerManagement extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The setters keep the list they are given, not a copy, so a caller that changes a list after
	 * setting it changes this object's prices too; a list never set reads as null.
	 */
	private ArrayList allServicePrices;

	private ArrayList allRentPrices;
	private int chargeRent;
	private int chargeService;
	private int fixedNumberBank;
	private boolean useLockerObligated;

	public CustomerLockerManagement() {
	}

	public ArrayList getAllRentPrices() {
		return allRentPrices;
	}

	public void setAllRentPrices(ArrayList allRentPrices) {
		this.allRentPrices = allRentPrices;
	}

	public int getChargeRent() {
		return chargeRent;
	}

	public void setChargeRent(int chargeRent) {
		this.chargeRent = chargeRent;
	}

	public int getChargeService() {
		return chargeService;
	}

	public void setChargeService(int chargeService) {
		this.chargeService = chargeService;
	}

	public int getFixedNumberBank() {
		return fixedNumberBank;
	}

	public void setFixedNumberBank(int fixedNumberBank) {
		this.fixedNumberBank = fixedNumberBank;
	}

	public boolean isUseLockerObligated() {
		return useLockerObligated;
	}

	public void setUseLockerObligated(boolean useLockerObligated) {
		this.useLockerObligated = useLockerObligated;
	}

	public void setAllServicePrices(ArrayList allServicePrices) {
		this.allServicePrices = allServicePrices;
	}

	public ArrayList getAllServicePrices() {
		return allServicePrices;
	}

	/** 'I' while the locker management is not yet stored */
	private char dbFlag = ' ';

	/**
	 * The flag starts as a blank and only setDBFlag changes it, so a new object reports blank
	 * until a caller marks it.
	 */
	public char getDBFlag() {
		return dbFlag;
	}

	public void setDBFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
