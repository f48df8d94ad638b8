/*
 * Records one application of an amount between a credit and a debit AR transaction, with who
 * applied it and when, and, once unapplied, who undid it and when. An origin code and an unapplied
 * flag sit alongside these fields. Each date setter accepts any java.util.Date and stores a new
 * java.sql.Date or Timestamp built from its milliseconds, keeping null as null.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class CashApplication extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double amount;
	/**
	 * A date-only SQL type, while applyTimestamp keeps the full instant; both are set separately
	 * and nothing keeps them consistent.
	 */
	private java.sql.Date applyDate;
	private long applySystemUserID;
	private java.sql.Timestamp applyTimestamp;
	private ARTransaction creditARTransaction;
	private ARTransaction debitARTransaction;
	private byte origin;
	/**
	 * Set independently of the unapply date, user and timestamp; no setter here updates them
	 * together.
	 */
	private boolean unapplied_YN;
	private java.sql.Date unapplyDate;
	private long unapplySystemUserID;
	private java.sql.Timestamp unapplyTimestamp;

	public CashApplication() {
	}

	/**
	 * The ID goes to PersistentObject unchanged.
	 */
	public CashApplication(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public java.sql.Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		// A new object is built, so later changes to the argument do not reach this field; for
		// example, a Timestamp passed in is stored as a java.sql.Date with the same milliseconds.
		this.applyDate = applyDate == null ? null : new java.sql.Date(applyDate.getTime());
	}

	public long getApplySystemUserID() {
		return applySystemUserID;
	}

	public void setApplySystemUserID(long applySystemUserID) {
		this.applySystemUserID = applySystemUserID;
	}

	public java.sql.Timestamp getApplyTimestamp() {
		return applyTimestamp;
	}

	public void setApplyTimestamp(Date applyTimestamp) {
		// The value is stored as a java.sql.Timestamp built from the argument's milliseconds, so
		// the time of day is kept.
		this.applyTimestamp = applyTimestamp == null ? null : new java.sql.Timestamp(applyTimestamp.getTime());
	}

	public ARTransaction getCreditARTransaction() {
		return creditARTransaction;
	}

	public void setCreditARTransaction(ARTransaction creditARTransaction) {
		this.creditARTransaction = creditARTransaction;
	}

	public ARTransaction getDebitARTransaction() {
		return debitARTransaction;
	}

	public void setDebitARTransaction(ARTransaction debitARTransaction) {
		this.debitARTransaction = debitARTransaction;
	}

	public byte getOrigin() {
		return origin;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}

	public boolean isUnapplied_YN() {
		return unapplied_YN;
	}

	public void setUnapplied_YN(boolean unapplied_YN) {
		this.unapplied_YN = unapplied_YN;
	}

	public java.sql.Date getUnapplyDate() {
		return unapplyDate;
	}

	public void setUnapplyDate(Date unapplyDate) {
		this.unapplyDate = unapplyDate == null ? null : new java.sql.Date(unapplyDate.getTime());
	}

	public long getUnapplySystemUserID() {
		return unapplySystemUserID;
	}

	public void setUnapplySystemUserID(long unapplySystemUserID) {
		this.unapplySystemUserID = unapplySystemUserID;
	}

	public java.sql.Timestamp getUnapplyTimestamp() {
		return unapplyTimestamp;
	}

	public void setUnapplyTimestamp(Date unapplyTimestamp) {
		this.unapplyTimestamp = unapplyTimestamp == null ? null : new java.sql.Timestamp(unapplyTimestamp.getTime());
	}
}
