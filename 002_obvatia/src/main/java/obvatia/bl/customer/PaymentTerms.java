/*
 * Describes one payment term: a code, an active flag, a default marker, a net payment period in
 * days and in months, and up to two discount steps that each pair a number of days with a
 * discount. It extends PersistentObjectDesc and implements IPOCodeMLDescription and IPOActive, so
 * the code and the active flag are reachable through those interfaces. All values are stored as
 * given through plain accessors.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOActive;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class PaymentTerms extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	/**
	 * This class does not check that only one term is marked default.
	 */
	private boolean defaultPaymentTerm;
	/**
	 * discountDays goes with paymentDiscount and discountDays2 with paymentDiscount2; the pairs
	 * are stored independently, so a second step can be set without a first.
	 */
	private int discountDays;
	private int discountDays2;
	/**
	 * Days and months are separate fields and are not combined or converted here.
	 */
	private int netPaymentDays;
	private int netPaymentMonths;
	private double paymentDiscount;
	private double paymentDiscount2;
	/**
	 * Stored as a raw byte; this class defines no meaning for its values.
	 */
	private byte paymentTermType;

	public PaymentTerms() {
	}

	public PaymentTerms(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultPaymentTerm() {
		return defaultPaymentTerm;
	}

	public void setDefaultPaymentTerm(boolean defaultPaymentTerm) {
		this.defaultPaymentTerm = defaultPaymentTerm;
	}

	public int getDiscountDays() {
		return discountDays;
	}

	public void setDiscountDays(int discountDays) {
		this.discountDays = discountDays;
	}

	public int getDiscountDays2() {
		return discountDays2;
	}

	public void setDiscountDays2(int discountDays2) {
		this.discountDays2 = discountDays2;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public int getNetPaymentMonths() {
		return netPaymentMonths;
	}

	public void setNetPaymentMonths(int netPaymentMonths) {
		this.netPaymentMonths = netPaymentMonths;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	public double getPaymentDiscount2() {
		return paymentDiscount2;
	}

	public void setPaymentDiscount2(double paymentDiscount2) {
		this.paymentDiscount2 = paymentDiscount2;
	}

	public byte getPaymentTermType() {
		return paymentTermType;
	}

	public void setPaymentTermType(byte paymentTermType) {
		this.paymentTermType = paymentTermType;
	}
}
