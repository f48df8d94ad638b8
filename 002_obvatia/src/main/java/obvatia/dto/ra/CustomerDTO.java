package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Customer DTO of the ra domain, as its callers use it.
 */
public class CustomerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private double aging120;
	private double aging30;
	private double aging60;
	private double aging90;
	private double agingCurent;
	private long id;
	private double lastPaymentAmount;
	private long lastPaymentDate;
	private String lastPaymentNumber;
	private double openCredit;
	private String routeDays;
	private boolean tooManyWearers;

	public CustomerDTO() {
	}

	public void setAging120(double aging120) {
		this.aging120 = aging120;
	}

	public void setAging30(double aging30) {
		this.aging30 = aging30;
	}

	public void setAging60(double aging60) {
		this.aging60 = aging60;
	}

	public void setAging90(double aging90) {
		this.aging90 = aging90;
	}

	public void setAgingCurent(double agingCurent) {
		this.agingCurent = agingCurent;
	}

	public long getId() {
		return id;
	}

	public void setLastPaymentAmount(double lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}

	public void setLastPaymentDate(long lastPaymentDate) {
		this.lastPaymentDate = lastPaymentDate;
	}

	public void setLastPaymentNumber(String lastPaymentNumber) {
		this.lastPaymentNumber = lastPaymentNumber;
	}

	public void setOpenCredit(double openCredit) {
		this.openCredit = openCredit;
	}

	public void setRouteDays(String routeDays) {
		this.routeDays = routeDays;
	}

	public void setTooManyWearers(boolean tooManyWearers) {
		this.tooManyWearers = tooManyWearers;
	}
}
