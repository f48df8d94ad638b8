/*
 * Holds one customer's version of a general user instruction: the customer, the instruction, a
 * code, active and inactive dates and descriptions, with a database flag for IPOChild.
 * IApplicationAccessMgr.deleteGeneralUserInstructionPerCust takes the instruction ID and customer
 * ID pair.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class GeneralUserInstructionPerCust extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions;
	private String code;
	private Customer customer;
	private Date dateActive;
	/**
	 * Unlike GeneralUserInstruction, the setter stores the caller's Date object itself, so later
	 * changes to it show here.
	 */
	private Date dateInactive;
	private char dbFlag = ' ';
	private GeneralUserInstruction generalUserInstruction;

	/**
	 * The only constructor, so every instance is built with an ID.
	 */
	public GeneralUserInstructionPerCust(long id) {
		super(id);
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public GeneralUserInstruction getGeneralUserInstruction() {
		return generalUserInstruction;
	}

	public void setGeneralUserInstruction(GeneralUserInstruction generalUserInstruction) {
		this.generalUserInstruction = generalUserInstruction;
	}
}
