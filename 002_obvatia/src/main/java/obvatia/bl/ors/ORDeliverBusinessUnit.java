/*
 * Holds one link between an OR business unit and a business unit it delivers to, with service
 * days, a packing department, and sterile and non-sterile deposit location strings; IOrsMgr
 * returns it for an ID pair.
 */
package obvatia.bl.ors;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;

public class ORDeliverBusinessUnit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space, and this class changes it only through setDbFlag.
	 */
	private char dbFlag = ' ';
	private BusinessUnit deliverToBU;
	private BusinessUnit orBU;
	/**
	 * Defaults to 0 until setServiceDays is called.
	 */
	private int serviceDays;
	private PlantDepartment packingDepartment;
	/**
	 * IOrsMgr's deposit location checks and updates address these as old and new strings with an
	 * int locationType.
	 */
	private String depositLocationSterile;
	private String depositLocationNonSterile;

	public ORDeliverBusinessUnit() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public BusinessUnit getDeliverToBU() {
		return deliverToBU;
	}

	public void setDeliverToBU(BusinessUnit deliverToBU) {
		this.deliverToBU = deliverToBU;
	}

	public BusinessUnit getOrBU() {
		return orBU;
	}

	public void setOrBU(BusinessUnit orBU) {
		this.orBU = orBU;
	}

	public void setServiceDays(int serviceDays) {
		this.serviceDays = serviceDays;
	}

	public int getServiceDays() {
		return serviceDays;
	}

	/** @return the department of the deliver-to plant that packs for this link, null for none */
	public PlantDepartment getPackingDepartment() {
		return packingDepartment;
	}

	public void setPackingDepartment(PlantDepartment packingDepartment) {
		this.packingDepartment = packingDepartment;
	}

	public String getDepositLocationSterile() {
		return depositLocationSterile;
	}

	public void setDepositLocationSterile(String depositLocationSterile) {
		this.depositLocationSterile = depositLocationSterile;
	}

	public String getDepositLocationNonSterile() {
		return depositLocationNonSterile;
	}

	public void setDepositLocationNonSterile(String depositLocationNonSterile) {
		this.depositLocationNonSterile = depositLocationNonSterile;
	}
}
