package obvatia.bl;

import obvatia.bl.customer.Day;

/**
 * An amount for one day of the week (delivery, count or maximum order amount). Its ID is the ID
 * of the day; the previous amount is the one that was valid before the last change.
 */
public class AmountPerDay extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int dayNumber;
	private int amount;
	private int previousAmount;

	public AmountPerDay() {
	}

	public AmountPerDay(long dayID, int dayNumber, int amount) {
		super(dayID);
		this.dayNumber = dayNumber;
		this.amount = amount;
	}

	public AmountPerDay(Day day, int amount) {
		this(day.getID(), day.getDayNumber(), amount);
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPreviousAmount() {
		return previousAmount;
	}

	public void setPreviousAmount(int previousAmount) {
		this.previousAmount = previousAmount;
	}

	/** an amount per day also equals the day it is for */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Day)
			return ((Day) obj).getID() == getID();
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
