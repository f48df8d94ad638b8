/*
 * Holds a pay-by customer's number, name, search name, phone number, active flag and active and
 * inactive dates. The constructor sets the number and setters fill or overwrite each value.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.util.Date;

public class DTOPayByCustomer implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Date dateActive;
	private Date dateInactive;
	private String name;
	private long number;
	private String phoneNo;
	private String searchName;

	/**
	 * The number given here can later be replaced through setNumber.
	 */
	public DTOPayByCustomer(long number) {
		this.number = number;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}
}
