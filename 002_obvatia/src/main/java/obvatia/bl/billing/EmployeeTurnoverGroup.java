/*
 * Persistent child record linking an employee to a turnover group with a commission percentage;
 * the id goes to PersistentObject and every other field is set through accessors.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;

public class EmployeeTurnoverGroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private double commissionPercentage;
	/**
	 * Starts as a space until setDbFlag stores another character; nothing else in this class reads
	 * or changes it.
	 */
	private char dbFlag = ' ';
	private Employee employee;
	private TurnoverGroup turnoverGroup;

	public EmployeeTurnoverGroup(long id) {
		super(id);
	}

	public double getCommissionPercentage() {
		return commissionPercentage;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public void setCommissionPercentage(double commissionPercentage) {
		this.commissionPercentage = commissionPercentage;
	}
}
