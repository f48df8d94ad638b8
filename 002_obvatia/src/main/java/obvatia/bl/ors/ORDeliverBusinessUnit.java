package obvatia.bl.ors;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * ORDeliver Business Unit of the ors domain, as its callers use it.
 */
public class ORDeliverBusinessUnit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private Object deliverToBU;
	private Object orBU;
	private int serviceDays;

	public ORDeliverBusinessUnit() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Object getDeliverToBU() {
		return deliverToBU;
	}

	public void setDeliverToBU(Object deliverToBU) {
		this.deliverToBU = deliverToBU;
	}

	public Object getOrBU() {
		return orBU;
	}

	public void setOrBU(Object orBU) {
		this.orBU = orBU;
	}

	public void setServiceDays(int serviceDays) {
		this.serviceDays = serviceDays;
	}
}
