package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Opening hours of a delivery point on one day, as the route assistant's handheld gets them
 * (times in milliseconds).
 */
public class BusinessHoursDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deliveryPointID;
	private long dayID;
	private Long startTime;
	private Long endTime;

	public BusinessHoursDTO() {
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public long getDayID() {
		return dayID;
	}

	public void setDayID(long dayID) {
		this.dayID = dayID;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
}
