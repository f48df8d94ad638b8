/*
 * Extends Employee with a name, number, function description, plant name and a DTONumber for a
 * mobile device, so an employee row can carry these display values.
 */
package obvatia.dto.plant;

import obvatia.bl.plant.Employee;
import obvatia.dto.DTONumber;

public class DTOEmployee extends Employee {

	private static final long serialVersionUID = 1L;

	private DTONumber dtoMobile;
	private String functionDesc;
	private String name;
	private long number;
	private String plantName;

	/**
	 * The ID goes to the Employee constructor, and number and name are stored in this class's
	 * fields.
	 */
	public DTOEmployee(long id, long number, String name) {
		super(id);
		this.number = number;
		this.name = name;
	}

	/**
	 * Leaves number 0 and name, function, plant name and mobile null.
	 */
	public DTOEmployee(long id) {
		super(id);
	}

	/** the mobile device the employee (a driver) is logged in on, or null */
	public DTONumber getDTOMobile() {
		return dtoMobile;
	}

	public void setDTOMobile(DTONumber dtoMobile) {
		this.dtoMobile = dtoMobile;
	}

	public void setFunctionDesc(String functionDesc) {
		this.functionDesc = functionDesc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}
}
