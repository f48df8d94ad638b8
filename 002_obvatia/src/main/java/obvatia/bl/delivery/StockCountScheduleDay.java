/*
 * One day of a stock count schedule: the Day counted, the delivery Day, an ordering deadline as
 * java.sql.Time and an int compulsory marker. Setters store values unchecked.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Time;
import obvatia.bl.customer.Day;

public class StockCountScheduleDay implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * StockCountSchedule.isCompulsoryOn treats any nonzero value, negatives included, as
	 * compulsory and 0 as not.
	 */
	private int compulsoryorderday;
	private Day day;
	private Day deliveryDay;
	private Time orderingDeadline;

	public StockCountScheduleDay() {
	}

	public int getCompulsoryorderday() {
		return compulsoryorderday;
	}

	public void setCompulsoryorderday(int compulsoryorderday) {
		this.compulsoryorderday = compulsoryorderday;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public Day getDeliveryDay() {
		return deliveryDay;
	}

	public void setDeliveryDay(Day deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public Time getOrderingDeadline() {
		return orderingDeadline;
	}

	public void setOrderingDeadline(Time orderingDeadline) {
		this.orderingDeadline = orderingDeadline;
	}
}
