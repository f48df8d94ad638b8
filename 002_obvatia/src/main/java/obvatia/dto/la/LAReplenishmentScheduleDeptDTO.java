/*
 * Serializable link row that ties a replenishment schedule to a distribution point for a customer,
 * with its own key and a count sequence. All are long values written by setters and are 0 until
 * set.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAReplenishmentScheduleDeptDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bean tools derive the property name from the setter, so renaming either the field or
	 * setCountsequence changes the property they map.
	 */
	private long countsequence;
	private long customerId;
	private long distributionPointId;
	private long replenishmentScheduleDeptId;
	private long replenishmentScheduleId;

	public LAReplenishmentScheduleDeptDTO() {
	}

	public void setCountsequence(long countsequence) {
		this.countsequence = countsequence;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setDistributionPointId(long distributionPointId) {
		this.distributionPointId = distributionPointId;
	}

	public void setReplenishmentScheduleDeptId(long replenishmentScheduleDeptId) {
		this.replenishmentScheduleDeptId = replenishmentScheduleDeptId;
	}

	public void setReplenishmentScheduleId(long replenishmentScheduleId) {
		this.replenishmentScheduleId = replenishmentScheduleId;
	}
}
