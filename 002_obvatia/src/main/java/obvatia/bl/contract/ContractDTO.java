/*
 * Carries a contract's code, description, duration and three dates as a flat persistable object;
 * the end and renegotiation dates are stored as java.sql.Date copies.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ContractDTO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private short duration;
	private Date endDate;
	private Date renegotiationDate;
	private java.util.Date startDate;

	public ContractDTO() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public short getDuration() {
		return duration;
	}

	public void setDuration(short duration) {
		this.duration = duration;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public Date getRenegotiationDate() {
		return renegotiationDate;
	}

	public void setRenegotiationDate(java.util.Date renegotiationDate) {
		this.renegotiationDate = renegotiationDate == null ? null : new Date(renegotiationDate.getTime());
	}

	public java.util.Date getStartDate() {
		return startDate;
	}

	/**
	 * No copy is made here: if the caller later moves the Date it passed, for example from day 1
	 * to day 5, getStartDate reports day 5 too, whereas a later change to a Date passed to
	 * setEndDate does not show.
	 */
	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}
}
