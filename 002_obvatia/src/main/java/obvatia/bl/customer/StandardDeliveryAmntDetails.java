/*
 * Persistent detail row of a StandardDeliveryLine for one day, carrying item number, quantity and
 * instructions. StandardDeliveryLine.getAllAmountsDetails(int) selects these rows by dayID.
 * Setting the line here only sets the back reference; it does not add the row to the line's detail
 * list.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class StandardDeliveryAmntDetails extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The line's filter compares this with an int day number, so only values in int range can ever
	 * match.
	 */
	private long dayID;
	private String instructions;
	private int itemNumber;
	private int quantity;
	private StandardDeliveryLine standardDeliveryLine;

	public StandardDeliveryAmntDetails() {
	}

	public StandardDeliveryAmntDetails(long id) {
		super(id);
	}

	public long getDayID() {
		return dayID;
	}

	public void setDayID(long dayID) {
		this.dayID = dayID;
	}

	public String getInstructions() {
		return instructions;
	}

	public int getItemNumber() {
		return itemNumber;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setItemNumber(int itemNumber) {
		this.itemNumber = itemNumber;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
}
