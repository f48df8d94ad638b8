/*
 * Persistent record of an item's wash count and percentage for one week of one year; it is a plain
 * holder whose getters return each field exactly as set.
 */
package obvatia.bl.scan;

public class InternalValueHistory extends obvatia.bl.PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds both a non-unique and a unique item reference, each set on its own; nothing here
	 * requires exactly one of them or clears the other.
	 */
	private NonUniqueItem nonUniqueItem;
	private int numberOfWashes;
	private double percentage;
	private UniqueItem uniqueItem;
	/**
	 * Week and year are separate ints with no range check, and both are 0 on a new record.
	 */
	private int week;
	private int year;

	public InternalValueHistory() {
	}

	public void setNonUniqueItem(NonUniqueItem nonUniqueItem) {
		this.nonUniqueItem = nonUniqueItem;
	}

	public int getNumberOfWashes() {
		return numberOfWashes;
	}

	public void setNumberOfWashes(int numberOfWashes) {
		this.numberOfWashes = numberOfWashes;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public NonUniqueItem getNonUniqueItem() {
		return nonUniqueItem;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}
}
