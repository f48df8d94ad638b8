package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Stop Data DTO of the ra domain, as its callers use it.
 */
public class StopDataDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object customerRanking;
	private boolean emergency;
	private double lastPaymentAmount;
	private String lastPaymentNumber;
	private Object lockerManagement;
	private double payThisAmount;
	private Object stopType;
	private int totalCashCollected;
	private Object deliveryNote;

	public StopDataDTO() {
	}

	public void setCustomerRanking(Object customerRanking) {
		this.customerRanking = customerRanking;
	}

	public void setEmergency(boolean emergency) {
		this.emergency = emergency;
	}

	public void setLastPaymentAmount(double lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}

	public void setLastPaymentNumber(String lastPaymentNumber) {
		this.lastPaymentNumber = lastPaymentNumber;
	}

	public void setLockerManagement(Object lockerManagement) {
		this.lockerManagement = lockerManagement;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public void setStopType(Object stopType) {
		this.stopType = stopType;
	}

	public void setTotalCashCollected(int totalCashCollected) {
		this.totalCashCollected = totalCashCollected;
	}

	public void setdeliveryNote(Object deliveryNote) {
		this.deliveryNote = deliveryNote;
	}
}
