/*
 * Extends Flag with the date from which the flag applies to a wearer.
 */
package obvatia.bl.garment;

import java.sql.Date;

public class WearerFlag extends Flag {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	/** the given flag as attached to a wearer since startDate */
	public WearerFlag(Flag flag, java.util.Date startDate) {
		// Only the flag's ID is passed on, and a null flag gives the id -1.
		super(flag == null ? -1 : flag.getID());
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Stores the java.sql.Date as given, without the conversion to a new object that the
	 * constructor makes.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
