/*
 * Records a free-of-charge adjustment of a quantity on a product list of a distribution point,
 * with an adjustment date, an expiration date, a type, a remark and flags for automatic processing
 * and renewal at expiry. The two date setters accept any java.util.Date and store a java.sql.Date
 * copy of it.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class FreeOfChargeAdjustment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Date adjustmentDate;
	private int adjustmentType;
	private int autoProcessed;
	/**
	 * Starts as a space character until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private Date expirationDate;
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private int quantity;
	private String remark;
	private int renewOnExpirationDate;

	public FreeOfChargeAdjustment() {
	}

	public FreeOfChargeAdjustment(long id) {
		super(id);
	}

	public Date getAdjustmentDate() {
		return adjustmentDate;
	}

	/**
	 * Builds a new java.sql.Date from the millisecond value, so later changes to the caller's Date
	 * object do not reach this adjustment; null clears the date. The getter returns the stored
	 * object itself.
	 */
	public void setAdjustmentDate(java.util.Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate == null ? null : new Date(adjustmentDate.getTime());
	}

	public int getAdjustmentType() {
		return adjustmentType;
	}

	public void setAdjustmentType(int adjustmentType) {
		this.adjustmentType = adjustmentType;
	}

	public int getAutoProcessed() {
		return autoProcessed;
	}

	public void setAutoProcessed(int autoProcessed) {
		this.autoProcessed = autoProcessed;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Same copying as setAdjustmentDate: null clears the expiration date, any other value is
	 * stored as a fresh java.sql.Date.
	 */
	public void setExpirationDate(java.util.Date expirationDate) {
		this.expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRenewOnExpirationDate() {
		return renewOnExpirationDate;
	}

	public void setRenewOnExpirationDate(int renewOnExpirationDate) {
		this.renewOnExpirationDate = renewOnExpirationDate;
	}
}
