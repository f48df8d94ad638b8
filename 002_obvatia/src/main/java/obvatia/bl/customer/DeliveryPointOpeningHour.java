/*
 * One opening period of a delivery point on one weekday, from a start time to an end time, kept as
 * a child record with a database flag. It can only be created with an ID.
 */
package obvatia.bl.customer;

import java.sql.Time;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class DeliveryPointOpeningHour extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Day day;
	private char dbFlag = ' ';
	private DeliveryPoint deliveryPoint;
	/**
	 * Start and end times are stored as given; nothing here checks that the end lies after the
	 * start.
	 */
	private Time endTime;
	private Time startTime;

	public DeliveryPointOpeningHour(long id) {
		super(id);
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}
}
