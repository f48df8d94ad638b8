/*
 * Carries a flat snapshot of an item's figures. The product, size, finishing method and customer
 * are held as bare IDs instead of objects, and the flag is held as its code string. The class has
 * only a no-argument constructor and plain accessors, so every field is filled by setters after
 * creation, and nothing is derived or checked.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class UniqueItemNonPoolDTO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Related records are referenced by long IDs, which stay zero until a setter runs.
	 */
	private long customerID;
	private int daysInCircPrevIssue;
	private long finishingMethodID;
	/**
	 * The replacement prices are ints, matching the types of the same fields in
	 * UniqueItemFixedInfo, while residualValueAmount is a double.
	 */
	private int histReplacementPriceFirstUse;
	private int histReplacementPriceLastUse;
	/**
	 * This is a java.util.Date. Moving a value from here into UniqueItemFixedInfo.setLastIssueDate
	 * needs a java.sql.Date built from it, while the other direction needs no conversion.
	 */
	private Date lastIssueDate;
	private long productID;
	private double residualValueAmount;
	private long sizeDefinitionID;
	private String uniqueItemFlagCode;
	private int washesTotal;

	public UniqueItemNonPoolDTO() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public int getDaysInCircPrevIssue() {
		return daysInCircPrevIssue;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public int getHistReplacementPriceFirstUse() {
		return histReplacementPriceFirstUse;
	}

	public int getHistReplacementPriceLastUse() {
		return histReplacementPriceLastUse;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public long getProductID() {
		return productID;
	}

	public double getResidualValueAmount() {
		return residualValueAmount;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public String getUniqueItemFlagCode() {
		return uniqueItemFlagCode;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDaysInCircPrevIssue(int daysInCircPrevIssue) {
		this.daysInCircPrevIssue = daysInCircPrevIssue;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setHistReplacementPriceFirstUse(int histReplacementPriceFirstUse) {
		this.histReplacementPriceFirstUse = histReplacementPriceFirstUse;
	}

	public void setHistReplacementPriceLastUse(int histReplacementPriceLastUse) {
		this.histReplacementPriceLastUse = histReplacementPriceLastUse;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setResidualValueAmount(double residualValueAmount) {
		this.residualValueAmount = residualValueAmount;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public void setUniqueItemFlagCode(String uniqueItemFlagCode) {
		this.uniqueItemFlagCode = uniqueItemFlagCode;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}
}
