/*
 * Stores a residential client: birth date and deceseadDate, category, department room, label name,
 * contact persons, number of locations and whether it takes part in laundry services. The two date
 * setters take any java.util.Date and store a new java.sql.Date built from its milliseconds, so
 * later changes to the passed object do not reach the stored value.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import java.util.Date;

public class ClientResident extends Client {

	private static final long serialVersionUID = 1L;

	/** the "used for" options of the client's category, filled when the client is loaded */
	public Boolean[] usedForOptionSelected;

	/**
	 * A raw ArrayList, null until set; the getter returns the stored list itself, so changes
	 * through it affect this client.
	 */
	private ArrayList allContactPersons;
	private java.sql.Date birthDate;
	private ClientCategory clientCategory;
	private java.sql.Date deceseadDate;
	private DepartmentRoom departmentRoom;
	private String labelName;
	private boolean laundryServicesParticipant;
	private int numberOfLocations;

	public ClientResident() {
	}

	public ClientResident(long id) {
		super(id);
	}

	public ArrayList getAllContactPersons() {
		return allContactPersons;
	}

	public void setAllContactPersons(ArrayList allContactPersons) {
		this.allContactPersons = allContactPersons;
	}

	public java.sql.Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(java.util.Date birthDate) {
		// Null clears the field; otherwise a new java.sql.Date is made even when a java.sql.Date
		// is passed, so the argument itself is never kept. The getter, by contrast, hands out the
		// stored object.
		this.birthDate = birthDate == null ? null : new java.sql.Date(birthDate.getTime());
	}

	public ClientCategory getClientCategory() {
		return clientCategory;
	}

	public void setClientCategory(ClientCategory clientCategory) {
		this.clientCategory = clientCategory;
	}

	public java.sql.Date getDeceseadDate() {
		return deceseadDate;
	}

	public void setDeceseadDate(java.util.Date deceseadDate) {
		this.deceseadDate = deceseadDate == null ? null : new java.sql.Date(deceseadDate.getTime());
	}

	public DepartmentRoom getDepartmentRoom() {
		return departmentRoom;
	}

	public void setDepartmentRoom(DepartmentRoom departmentRoom) {
		this.departmentRoom = departmentRoom;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public boolean isLaundryServicesParticipant() {
		return laundryServicesParticipant;
	}

	public void setLaundryServicesParticipant(boolean laundryServicesParticipant) {
		this.laundryServicesParticipant = laundryServicesParticipant;
	}

	public int getNumberOfLocations() {
		return numberOfLocations;
	}

	public void setNumberOfLocations(int numberOfLocations) {
		this.numberOfLocations = numberOfLocations;
	}
}
