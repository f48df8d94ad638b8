/*
 * Persistent sort rule for a customer at a plant: a sort field code, a descending flag, a
 * stack-change flag and a short sequence number. As an IPOChild it keeps a dbFlag char that starts
 * as a blank and changes only through setDbFlag.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;

public class SortingDefinition extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private char dbFlag = ' ';
	private Plant plant;
	/**
	 * Held as a short, so it ranges from -32768 to 32767; an int cast down beyond that wraps
	 * around before it is stored.
	 */
	private short sequenceNumber;
	private boolean sortDescending;
	private int sortfield;
	private boolean stackChange;

	public SortingDefinition() {
	}

	public SortingDefinition(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isSortDescending() {
		return sortDescending;
	}

	public void setSortDescending(boolean sortDescending) {
		this.sortDescending = sortDescending;
	}

	public int getSortfield() {
		return sortfield;
	}

	public void setSortfield(int sortfield) {
		this.sortfield = sortfield;
	}

	public boolean isStackChange() {
		return stackChange;
	}

	public void setStackChange(boolean stackChange) {
		this.stackChange = stackChange;
	}
}
