/*
 * Records one budget movement of a wearer employment for a product. Each record holds the budget
 * and reserved adjustments next to the resulting actual values, an origin code, a work order
 * number and a date. The class computes nothing: actualBudget is not derived from budgetAdjustment
 * here, and any link between them is kept by the code that fills the record.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

public class WearerBudgetTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * These figures are ints, while WearerEmployment holds its budgets as doubles, so a value
	 * taken from there loses its fraction when cast, for example 12.75 becomes 12.
	 */
	private int actualBudget;
	private int actualReserved;
	private int budgetAdjustment;
	/**
	 * Kept as a byte, so only codes from -128 to 127 fit; casting a wider int to byte keeps only
	 * its low eight bits.
	 */
	private byte origin;
	private Product product;
	private int reservedAdjustment;
	/**
	 * Stored as passed, so the caller and the transaction share one Date object.
	 */
	private Date transactionDate;
	private WearerEmployment wearerEmployment;
	private long workWorderNumber;

	public WearerBudgetTransaction() {
	}

	public WearerBudgetTransaction(long id) {
		super(id);
	}

	public int getActualBudget() {
		return actualBudget;
	}

	public void setActualBudget(int actualBudget) {
		this.actualBudget = actualBudget;
	}

	public int getActualReserved() {
		return actualReserved;
	}

	public void setActualReserved(int actualReserved) {
		this.actualReserved = actualReserved;
	}

	public int getBudgetAdjustment() {
		return budgetAdjustment;
	}

	public void setBudgetAdjustment(int budgetAdjustment) {
		this.budgetAdjustment = budgetAdjustment;
	}

	public byte getOrigin() {
		return origin;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getReservedAdjustment() {
		return reservedAdjustment;
	}

	public void setReservedAdjustment(int reservedAdjustment) {
		this.reservedAdjustment = reservedAdjustment;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setWorkWorderNumber(long workWorderNumber) {
		this.workWorderNumber = workWorderNumber;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public long getWorkWorderNumber() {
		return workWorderNumber;
	}
}
