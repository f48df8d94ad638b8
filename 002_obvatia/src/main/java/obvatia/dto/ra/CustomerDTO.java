package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Customer DTO of the ra domain, as its callers use it.
 */
public class CustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private double lastPaymentAmount;
	private String lastPaymentNumber;
	private String routeDays;
	private boolean tooManyWearers;

	public CustomerDTO() {
	}

	public long getId() {
		return id;
	}

	public void setLastPaymentAmount(double lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}

	public void setLastPaymentNumber(String lastPaymentNumber) {
		this.lastPaymentNumber = lastPaymentNumber;
	}

	public void setRouteDays(String routeDays) {
		this.routeDays = routeDays;
	}

	public void setTooManyWearers(boolean tooManyWearers) {
		this.tooManyWearers = tooManyWearers;
	}
}
