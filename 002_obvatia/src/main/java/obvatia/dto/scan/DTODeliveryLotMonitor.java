/*
 * Carries a set of delivery lot monitor values: business unit, customer, delivery point and plant
 * department ids, a selectPeriod value, a specific date, a status, and a week and year number.
 * Each value has a plain getter and setter.
 */
package obvatia.dto.scan;

import java.io.Serializable;

public class DTODeliveryLotMonitor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a primitive, so an unset id reads 0 and a caller cannot tell it from a real
	 * 0.
	 */
	private long businessUnitID;
	private long customerID;
	private long deliveryPointID;
	private long plantDepartmentID;
	private int selectPeriod;
	/**
	 * A long with no unit fixed here; weekNo and yearNo are separate ints, and nothing keeps them
	 * consistent with it.
	 */
	private long specificDate;
	private int status;
	private int weekNo;
	private int yearNo;

	public DTODeliveryLotMonitor() {
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public int getSelectPeriod() {
		return selectPeriod;
	}

	public void setSelectPeriod(int selectPeriod) {
		this.selectPeriod = selectPeriod;
	}

	public long getSpecificDate() {
		return specificDate;
	}

	public void setSpecificDate(long specificDate) {
		this.specificDate = specificDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getWeekNo() {
		return weekNo;
	}

	public void setWeekNo(int weekNo) {
		this.weekNo = weekNo;
	}

	public int getYearNo() {
		return yearNo;
	}

	public void setYearNo(int yearNo) {
		this.yearNo = yearNo;
	}
}
