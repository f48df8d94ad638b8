package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;

/**
 * DTOContract Compliancy Details of the contract domain, as its callers use it.
 */
public class DTOContractCompliancyDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean compliant;
	private Object description1;
	private Object description2;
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

	public Object getDescription1() {
		return description1;
	}

	public Object getDescription2() {
		return description2;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public java.util.Date getStartDate() {
		return startDate;
	}
}
