/*
 * Holds a work order reference number for a BusinessUnit: the number as text, a description, an
 * inactive date and a raw list of referenced customers. Apart from plain accessors, the number can
 * also be set from a long, which is turned into its decimal text.
 */
package obvatia.bl.garment;

import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class WorkOrderReferenceNumber extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;

	/**
	 * Raw list, stored and returned as the same object; the compiler does not check its element
	 * types.
	 */
	private ArrayList allWorkOrderRefereceCustomers;
	private Date dateInactive;
	private String description;
	private String referenceNumber;

	/** a reference number to load by its ID, as the generic load makes it */
	public WorkOrderReferenceNumber() {
	}

	public WorkOrderReferenceNumber(long id) {
		super(id);
	}

	public ArrayList getAllWorkOrderRefereceCustomers() {
		return allWorkOrderRefereceCustomers;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public String getDescription() {
		return description;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setAllWorkOrderRefereceCustomers(ArrayList allWorkOrderRefereceCustomers) {
		this.allWorkOrderRefereceCustomers = allWorkOrderRefereceCustomers;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	/** The number as the form reads it from its number field. */
	public void setReferenceNumber(long referenceNumber) {
		// Gives the decimal text of the long, so 42 becomes "42" and -7 becomes "-7"; no padding
		// or leading zeros are added.
		this.referenceNumber = String.valueOf(referenceNumber);
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}
}
