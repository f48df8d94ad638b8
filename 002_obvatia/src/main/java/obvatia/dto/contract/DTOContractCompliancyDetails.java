/*
 * Holds whether a contract is compliant, together with two descriptions and a start and end date.
 * The first description is plain text; the second is a DTOCodeDescription with ID, code and
 * description. The end date is kept as a java.sql.Date and the start date as a java.util.Date.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;
import obvatia.dto.DTOCodeDescription;

public class DTOContractCompliancyDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean compliant;
	private String description1;
	/**
	 * A full code-and-description object, not a string, so readers get its ID and code as well.
	 */
	private DTOCodeDescription description2;
	private Date endDate;
	private java.util.Date startDate;

	public DTOContractCompliancyDetails() {
	}

	public boolean isCompliant() {
		return compliant;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}

	public String getDescription1() {
		return description1;
	}

	public DTOCodeDescription getDescription2() {
		return description2;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Copies the epoch millis into a new java.sql.Date, and null stays null. By contrast,
	 * setStartDate keeps the caller's object as it is.
	 */
	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public java.util.Date getStartDate() {
		return startDate;
	}

	public void setDescription1(String description1) {
		this.description1 = description1;
	}

	public void setDescription2(DTOCodeDescription description2) {
		this.description2 = description2;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}
}
