package obvatia.dto.la;

import java.io.Serializable;

/**
 * LAReplenishment Schedule DTO of the la domain, as its callers use it.
 */
public class LAReplenishmentScheduleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private long customerId;
	private String description;
	private boolean friday;
	private boolean monday;
	private long replenishmentScheduleId;
	private int replenishmentType;
	private boolean saturday;
	private boolean sunday;
	private boolean thursday;
	private boolean tuesday;
	private boolean wednesday;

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

	public void setMonday(boolean monday) {
		this.monday = monday;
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

	public void setSunday(boolean sunday) {
		this.sunday = sunday;
	}

	public void setThursday(boolean thursday) {
		this.thursday = thursday;
	}

	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday;
	}

	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday;
	}
}
