/*
 * Carries one customer contact record to the handheld. It links a category, cause, resolution and
 * contact person by id, and adds notes, a number, priority and status. Each of the twelve fields
 * has a setter and none has a getter.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long category_ID;
	private long cause_ID;
	private String contactNotes;
	private long contactPerson_ID;
	private long customerID;
	private String followUpNotes;
	/**
	 * newDate is a plain long whose unit this class does not fix, and it reads 0 until set.
	 */
	private long newDate;
	private long number;
	private long originalID;
	/**
	 * The spelling prioriy is both the serialized field name and the bean property name. With the
	 * unchanged serialVersionUID, a rename would make older streams drop this value instead of
	 * failing.
	 */
	private int prioriy;
	private long resolution_ID;
	private int status;

	public ContactDTO() {
	}

	public void setCategory_ID(long category_ID) {
		this.category_ID = category_ID;
	}

	public void setCause_ID(long cause_ID) {
		this.cause_ID = cause_ID;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public void setContactPerson_ID(long contactPerson_ID) {
		this.contactPerson_ID = contactPerson_ID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	public void setNewDate(long newDate) {
		this.newDate = newDate;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setOriginalID(long originalID) {
		this.originalID = originalID;
	}

	public void setPrioriy(int prioriy) {
		this.prioriy = prioriy;
	}

	public void setResolution_ID(long resolution_ID) {
		this.resolution_ID = resolution_ID;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
