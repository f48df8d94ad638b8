/*
 * Carries one row of price update history as a plain Serializable bean rather than a
 * PersistentObject, so it has no inherited id and only the referenced AbsLogProcessJobPart ties it
 * to a job. Every field is set and read through a plain accessor with no conversion, check or
 * derived value. The old and new values, the codes and the descriptions are all filled by whoever
 * builds the row.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;

/**
 * One price change of a price update job (the job part that logged it) with the old and new
 * values and the codes and descriptions of what it priced, as the price update history shows it.
 */
public class PriceUpdateHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field that refers to another object of this program; every other field is a
	 * primitive, a String or a date.
	 */
	private AbsLogProcessJobPart absLogProcessJobPart;
	private String chainCode;
	/**
	 * Customers appear by number as a long and chains by a String code; the matching names sit in
	 * chainName and customerName further down.
	 */
	private long customerNumber;
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
	private double oldPrice;
	private double newPrice;
	/**
	 * A long, while the prices are doubles: a caller holding 2.5 has to convert it, and a plain
	 * cast would store 2.
	 */
	private long percentage;
	/**
	 * Free-form String; this class attaches no set of allowed values to it.
	 */
	private String adjustmentType;
	/**
	 * Every date here is a java.sql.Date kept as the reference passed in, so changing that Date
	 * object afterwards changes the value held in the row.
	 */
	private java.sql.Date startDatePriceUpdate;
	/**
	 * The old and new price index codes, like the old and new lock dates, are stored separately;
	 * nothing here requires the two to differ or both to be set.
	 */
	private String oldPriceIndexCode;
	private String newPriceIndexCode;
	private java.sql.Date oldLockDate;
	private java.sql.Date newLockDate;
	/**
	 * Stored like the other dates, and nothing compares it with startDatePriceUpdate.
	 */
	private java.sql.Date undoPriceUpdateForDate;
	/**
	 * The names and descriptions sit beside the codes above; each may be null if the builder of
	 * the row leaves it unset.
	 */
	private String chainName;
	private String customerName;
	private String productDescription;
	private String sizeDescription;
	private String finishingMethodDescription;
	/**
	 * wcCode pairs with wcDescription and rtCode with rtDescription; scCode and spDescription have
	 * no matching field in this class.
	 */
	private String wcCode;
	private String scCode;
	private String rtCode;
	private String wcDescription;
	private String spDescription;
	private String rtDescription;

	public PriceUpdateHistory() {
	}

	public AbsLogProcessJobPart getAbsLogProcessJobPart() {
		return absLogProcessJobPart;
	}

	public void setAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
		this.absLogProcessJobPart = absLogProcessJobPart;
	}

	public String getChainCode() {
		return chainCode;
	}

	public void setChainCode(String chainCode) {
		this.chainCode = chainCode;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public double getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(double newPrice) {
		this.newPrice = newPrice;
	}

	public long getPercentage() {
		return percentage;
	}

	public void setPercentage(long percentage) {
		this.percentage = percentage;
	}

	public String getAdjustmentType() {
		return adjustmentType;
	}

	public void setAdjustmentType(String adjustmentType) {
		this.adjustmentType = adjustmentType;
	}

	public java.sql.Date getStartDatePriceUpdate() {
		return startDatePriceUpdate;
	}

	public void setStartDatePriceUpdate(java.sql.Date startDatePriceUpdate) {
		this.startDatePriceUpdate = startDatePriceUpdate;
	}

	public String getOldPriceIndexCode() {
		return oldPriceIndexCode;
	}

	public void setOldPriceIndexCode(String oldPriceIndexCode) {
		this.oldPriceIndexCode = oldPriceIndexCode;
	}

	public String getNewPriceIndexCode() {
		return newPriceIndexCode;
	}

	public void setNewPriceIndexCode(String newPriceIndexCode) {
		this.newPriceIndexCode = newPriceIndexCode;
	}

	public java.sql.Date getOldLockDate() {
		return oldLockDate;
	}

	public void setOldLockDate(java.sql.Date oldLockDate) {
		this.oldLockDate = oldLockDate;
	}

	public java.sql.Date getNewLockDate() {
		return newLockDate;
	}

	public void setNewLockDate(java.sql.Date newLockDate) {
		this.newLockDate = newLockDate;
	}

	public java.sql.Date getUndoPriceUpdateForDate() {
		return undoPriceUpdateForDate;
	}

	public void setUndoPriceUpdateForDate(java.sql.Date undoPriceUpdateForDate) {
		this.undoPriceUpdateForDate = undoPriceUpdateForDate;
	}

	public String getChainName() {
		return chainName;
	}

	public void setChainName(String chainName) {
		this.chainName = chainName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public String getFinishingMethodDescription() {
		return finishingMethodDescription;
	}

	public void setFinishingMethodDescription(String finishingMethodDescription) {
		this.finishingMethodDescription = finishingMethodDescription;
	}

	public String getWcCode() {
		return wcCode;
	}

	public void setWcCode(String wcCode) {
		this.wcCode = wcCode;
	}

	public String getScCode() {
		return scCode;
	}

	public void setScCode(String scCode) {
		this.scCode = scCode;
	}

	public String getRtCode() {
		return rtCode;
	}

	public void setRtCode(String rtCode) {
		this.rtCode = rtCode;
	}

	public String getWcDescription() {
		return wcDescription;
	}

	public void setWcDescription(String wcDescription) {
		this.wcDescription = wcDescription;
	}

	public String getSpDescription() {
		return spDescription;
	}

	public void setSpDescription(String spDescription) {
		this.spDescription = spDescription;
	}

	public String getRtDescription() {
		return rtDescription;
	}

	public void setRtDescription(String rtDescription) {
		this.rtDescription = rtDescription;
	}
}
