/*
 * Holds a relief driver's ID, employee number and name, built from an Employee by the nested
 * mapper and read back through getters.
 */
package obvatia.dto.ra;

import java.io.Serializable;

import obvatia.bl.plant.Employee;

public class ReliefDriverDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long employeeNumber;
	private String name;

	public ReliefDriverDTO() {
	}

	public long getId() {
		return id;
	}

	public long getEmployeeNumber() {
		return employeeNumber;
	}

	public String getName() {
		return name;
	}

	/** Maps a relief driver of the plant to the DTO sent to the handheld. */
	public static class ReliefDriverMapper {

		/**
		 * Reads three values from the employee and writes them straight into the new DTO's private
		 * fields, which the nested class may access; a null employee throws NullPointerException.
		 */
		public static ReliefDriverDTO convert(Employee employee) {
			ReliefDriverDTO dto = new ReliefDriverDTO();
			dto.id = employee.getID();
			dto.employeeNumber = employee.getEmployeeNumber();
			dto.name = employee.getName();
			return dto;
		}
	}
}
