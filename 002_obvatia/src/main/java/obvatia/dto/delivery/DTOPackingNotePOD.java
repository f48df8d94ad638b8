/*
 * Holds what one packing note needs for its POD handling: the note's ID and number, the customer's
 * number and name, an email address string, and two flags, podInfoExists and contanctPersonExists.
 * There are getters and no setters.
 */
package obvatia.dto.delivery;

import java.io.Serializable;

public class DTOPackingNotePOD implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean contanctPersonExists;
	private String customerName;
	private long customerNumber;
	private String emailAddresses;
	private long id;
	private long noteNumber;
	private boolean podInfoExists;

	public DTOPackingNotePOD() {
	}

	/**
	 * The only way to fill the fields. After this constructor they can't be changed through the
	 * class. The no-argument constructor leaves them all at 0, false or null.
	 */
	public DTOPackingNotePOD(long id, long noteNumber, long customerNumber, String customerName, String emailAddresses, boolean podInfoExists,
			boolean contanctPersonExists) {
		this.id = id;
		this.noteNumber = noteNumber;
		this.customerNumber = customerNumber;
		this.customerName = customerName;
		this.emailAddresses = emailAddresses;
		this.podInfoExists = podInfoExists;
		this.contanctPersonExists = contanctPersonExists;
	}

	public boolean isContanctPersonExists() {
		return contanctPersonExists;
	}

	public String getCustomerName() {
		return customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getEmailAddresses() {
		return emailAddresses;
	}

	public long getID() {
		return id;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public boolean isPodInfoExists() {
		return podInfoExists;
	}
}
