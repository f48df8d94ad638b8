/*
 * A depot of a plant with a code, description, address, phone and fax numbers, and a dbFlag that
 * starts as a blank character. It meets IPOCodeDescription through getCode and getDescription.
 */
package obvatia.bl.plant;

import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;

public class Depot extends PersistentObject implements IPOChild, IPOCodeDescription {

	private static final long serialVersionUID = 1L;

	private Address address;
	private String code;
	/**
	 * Changes only through setDbFlag; this class gives the characters no meaning of its own.
	 */
	private char dbFlag = ' ';
	private String description;
	private String faxNo;
	private String phoneNo;
	private Plant plant;

	public Depot() {
	}

	public Depot(long id) {
		super(id);
	}

	/**
	 * Sets only the ID and code; description, address and plant stay null until their setters run.
	 */
	public Depot(long id, String code) {
		super(id);
		this.code = code;
	}

	public Address getAddress() {
		return address;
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

	public String getFaxNo() {
		return faxNo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}
