package obvatia.bl.ors;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * ORDeliver Business Unit of the ors domain, as its callers use it.
 */
public class ORDeliverBusinessUnit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private BusinessUnit deliverToBU;
	private BusinessUnit orBU;
	private int serviceDays;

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
}
