/*
 * Assigns one unique item to a wearer's employment, with the distribution point it was issued at
 * and a clean issue date. All five values are longs set from outside.
 */
package obvatia.dto.id;

import java.io.Serializable;

public class ItemDispenseWearerAssignmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long rather than a Date, so its unit and epoch are fixed by the code that sets it.
	 */
	private long cleanIssueDate;
	private long employmentId;
	private long id;
	private long issueDistributionPointId;
	private long uniqueItemId;

	public ItemDispenseWearerAssignmentDTO() {
	}

	public void setCleanIssueDate(long cleanIssueDate) {
		this.cleanIssueDate = cleanIssueDate;
	}

	public void setEmploymentId(long employmentId) {
		this.employmentId = employmentId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIssueDistributionPointId(long issueDistributionPointId) {
		this.issueDistributionPointId = issueDistributionPointId;
	}

	public void setUniqueItemId(long uniqueItemId) {
		this.uniqueItemId = uniqueItemId;
	}
}
