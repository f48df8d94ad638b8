/*
 * Holds the settings that tie a StockRoom to a BusinessUnit: a customs declaration flag with its
 * Employee, seven numbered logicalDays values, a priority and a service-day count. Each private
 * field is reached only through its own getter and setter, which store and return values as given.
 * This class applies no range checks and derives no values. The id goes straight to StockRoom's
 * constructor.
 */
package obvatia.bl.garment;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

public class StockRoomServicingBU extends StockRoom {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private boolean customsDeclaration;
	private Employee customsEmployee;
	/**
	 * These seven fields are boxed Integer, so each can be null to mean unset. By contrast,
	 * priority is a primitive and always holds a number.
	 */
	private Integer logicalDaysDay1;
	private Integer logicalDaysDay2;
	private Integer logicalDaysDay3;
	private Integer logicalDaysDay4;
	private Integer logicalDaysDay5;
	private Integer logicalDaysDay6;
	private Integer logicalDaysDay7;
	/**
	 * As a primitive int, priority defaults to 0 and can never be null.
	 */
	private int priority;
	private Integer serviceDays;

	/**
	 * Every field starts at its Java default: null for the references and Integers, false for
	 * customsDeclaration and 0 for priority.
	 */
	public StockRoomServicingBU(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public boolean isCustomsDeclaration() {
		return customsDeclaration;
	}

	public void setCustomsDeclaration(boolean customsDeclaration) {
		this.customsDeclaration = customsDeclaration;
	}

	public Employee getCustomsEmployee() {
		return customsEmployee;
	}

	public void setCustomsEmployee(Employee customsEmployee) {
		this.customsEmployee = customsEmployee;
	}

	public Integer getLogicalDaysDay1() {
		return logicalDaysDay1;
	}

	public void setLogicalDaysDay1(Integer logicalDaysDay1) {
		this.logicalDaysDay1 = logicalDaysDay1;
	}

	public Integer getLogicalDaysDay2() {
		return logicalDaysDay2;
	}

	public void setLogicalDaysDay2(Integer logicalDaysDay2) {
		this.logicalDaysDay2 = logicalDaysDay2;
	}

	public Integer getLogicalDaysDay3() {
		return logicalDaysDay3;
	}

	public void setLogicalDaysDay3(Integer logicalDaysDay3) {
		this.logicalDaysDay3 = logicalDaysDay3;
	}

	public Integer getLogicalDaysDay4() {
		return logicalDaysDay4;
	}

	public void setLogicalDaysDay4(Integer logicalDaysDay4) {
		this.logicalDaysDay4 = logicalDaysDay4;
	}

	public Integer getLogicalDaysDay5() {
		return logicalDaysDay5;
	}

	public void setLogicalDaysDay5(Integer logicalDaysDay5) {
		this.logicalDaysDay5 = logicalDaysDay5;
	}

	public Integer getLogicalDaysDay6() {
		return logicalDaysDay6;
	}

	public void setLogicalDaysDay6(Integer logicalDaysDay6) {
		this.logicalDaysDay6 = logicalDaysDay6;
	}

	public Integer getLogicalDaysDay7() {
		return logicalDaysDay7;
	}

	public void setLogicalDaysDay7(Integer logicalDaysDay7) {
		this.logicalDaysDay7 = logicalDaysDay7;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Returns null when serviceDays was never set, so unboxing the result to an int would throw
	 * NullPointerException.
	 */
	public Integer getServiceDays() {
		return serviceDays;
	}

	public void setServiceDays(Integer serviceDays) {
		this.serviceDays = serviceDays;
	}
}
