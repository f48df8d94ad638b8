/*
 * Carries a stop's money and handling data: aging amounts, open credit, the amount to pay, last
 * payment details, cash collected and payment method. It also holds flags for emergency,
 * signature, on-site soil scan and satisfaction survey, plus several Object-typed values. Every
 * value is set through a setter and stored unchecked.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class StopDataDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Money values are doubles, so sums of them may carry binary rounding; totalCashCollected is
	 * an int and holds only whole numbers.
	 */
	private double aging120;
	private double aging30;
	private double aging60;
	private double aging90;
	private double agingCurent;
	/**
	 * The Object fields customerRanking, lockerManagement, stopType and deliveryNote take any
	 * value, but each must be serializable or writing this DTO fails with
	 * NotSerializableException.
	 */
	private Object customerRanking;
	private boolean emergency;
	private double lastPaymentAmount;
	private long lastPaymentDate;
	private String lastPaymentNumber;
	private Object lockerManagement;
	private boolean onSiteSoilScanAllowed;
	private double openCredit;
	private double payThisAmount;
	/**
	 * A bare int code with no range check here.
	 */
	private int paymentMethod;
	private boolean signatureRequired;
	private Object stopType;
	private int totalCashCollected;
	private Object deliveryNote;
	private boolean satisfactionSurvey;

	public StopDataDTO() {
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

	public void setCustomerRanking(Object customerRanking) {
		this.customerRanking = customerRanking;
	}

	public void setEmergency(boolean emergency) {
		this.emergency = emergency;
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

	public void setLockerManagement(Object lockerManagement) {
		this.lockerManagement = lockerManagement;
	}

	public void setOnSiteSoilScanAllowed(boolean onSiteSoilScanAllowed) {
		this.onSiteSoilScanAllowed = onSiteSoilScanAllowed;
	}

	public void setOpenCredit(double openCredit) {
		this.openCredit = openCredit;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public void setStopType(Object stopType) {
		this.stopType = stopType;
	}

	public void setTotalCashCollected(int totalCashCollected) {
		this.totalCashCollected = totalCashCollected;
	}

	/**
	 * Despite the lower-case d after set, JavaBeans introspection still maps this setter to the
	 * property deliveryNote.
	 */
	public void setdeliveryNote(Object deliveryNote) {
		this.deliveryNote = deliveryNote;
	}

	public void setSatisfactionSurvey(boolean satisfactionSurvey) {
		this.satisfactionSurvey = satisfactionSurvey;
	}
}
