/*
 * Serializable weekly replenishment schedule for a customer: a code, a description, a type and,
 * for each of the seven weekdays, a boolean flag plus a deadline value. A fresh instance has every
 * day flag false and every deadline 0.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAReplenishmentScheduleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private long customerId;
	private String description;
	/**
	 * Each day's flag and deadline are set independently. A deadline may be nonzero on a day whose
	 * flag is false, and nothing here checks the pair.
	 */
	private boolean friday;
	/**
	 * The class fixes no unit for deadlines, so both ends must share the encoding.
	 */
	private long fridayDeadline;
	private boolean monday;
	private long mondayDeadline;
	private long replenishmentScheduleId;
	/**
	 * Held as an int while the keys are long. The class gives its values no meaning or range.
	 */
	private int replenishmentType;
	private boolean saturday;
	private long saturdayDeadline;
	private boolean sunday;
	private long sundayDeadline;
	private boolean thursday;
	private long thursdayDeadline;
	private boolean tuesday;
	private long tuesdayDeadline;
	private boolean wednesday;
	private long wednesdayDeadline;

	public LAReplenishmentScheduleDTO() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFriday(boolean friday) {
		this.friday = friday;
	}

	public void setFridayDeadline(long fridayDeadline) {
		this.fridayDeadline = fridayDeadline;
	}

	public void setMonday(boolean monday) {
		this.monday = monday;
	}

	public void setMondayDeadline(long mondayDeadline) {
		this.mondayDeadline = mondayDeadline;
	}

	public void setReplenishmentScheduleId(long replenishmentScheduleId) {
		this.replenishmentScheduleId = replenishmentScheduleId;
	}

	public void setReplenishmentType(int replenishmentType) {
		this.replenishmentType = replenishmentType;
	}

	public void setSaturday(boolean saturday) {
		this.saturday = saturday;
	}

	public void setSaturdayDeadline(long saturdayDeadline) {
		this.saturdayDeadline = saturdayDeadline;
	}

	public void setSunday(boolean sunday) {
		this.sunday = sunday;
	}

	public void setSundayDeadline(long sundayDeadline) {
		this.sundayDeadline = sundayDeadline;
	}

	public void setThursday(boolean thursday) {
		this.thursday = thursday;
	}

	public void setThursdayDeadline(long thursdayDeadline) {
		this.thursdayDeadline = thursdayDeadline;
	}

	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday;
	}

	public void setTuesdayDeadline(long tuesdayDeadline) {
		this.tuesdayDeadline = tuesdayDeadline;
	}

	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday;
	}

	public void setWednesdayDeadline(long wednesdayDeadline) {
		this.wednesdayDeadline = wednesdayDeadline;
	}
}
