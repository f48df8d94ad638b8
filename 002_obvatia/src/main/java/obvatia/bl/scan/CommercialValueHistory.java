package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * The commercial value of a unique item in a week: the value and the percentage of the
 * replacement price that it is.
 */
public class CommercialValueHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int year;
	private int week;
	private double commercialValue;
	private double percentage;

	public CommercialValueHistory() {
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public double getCommercialValue() {
		return commercialValue;
	}

	public void setCommercialValue(double commercialValue) {
		this.commercialValue = commercialValue;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
