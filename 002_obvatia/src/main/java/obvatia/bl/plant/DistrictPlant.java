/*
 * A District tied to a plant and an employee, with a dbFlag that starts as a blank character; each
 * field is read and written through plain accessors.
 */
package obvatia.bl.plant;

import obvatia.bl.delivery.District;
import obvatia.bl.IPOChild;

public class DistrictPlant extends District implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private Employee employee;
	private Plant plant;

	public DistrictPlant() {
	}

	/**
	 * Passes the ID on to District.
	 */
	public DistrictPlant(long id) {
		super(id);
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

}
