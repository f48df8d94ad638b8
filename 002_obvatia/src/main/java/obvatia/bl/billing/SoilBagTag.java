package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class SoilBagTag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String soilBagTagNumber;
	private SoilTicket soilTicket;
	private int status;

	public SoilBagTag() {
	}

	public SoilTicket getSoilTicket() {
		return soilTicket;
	}

	public void setSoilTicket(SoilTicket soilTicket) {
		this.soilTicket = soilTicket;
	}

	/** the number printed on the bag tag: the soil ticket's number followed by the copy */
	public String getSoilBagTagNumber() {
		return soilBagTagNumber;
	}

	public void setSoilBagTagNumber(String soilBagTagNumber) {
		this.soilBagTagNumber = soilBagTagNumber;
	}

	/** 0 printed, 1 scanned at the soil count */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
