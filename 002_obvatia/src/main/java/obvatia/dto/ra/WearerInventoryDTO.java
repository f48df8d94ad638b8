/*
 * Describes one inventory line of a wearer. It holds the product, size, finishing method, emblem
 * template and special grade ids, and circInv and maxInv counts. It also has changes per week, a
 * replacement price, active and inactive dates, an external loss charge invoice line id, a state
 * tax loss flag and a list of modifications. Only productID has a getter; the rest is set through
 * setters and stored unchecked.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class WearerInventoryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int changesPerWeek;
	/**
	 * circInv and maxInv are independent ints; nothing keeps circInv at or below maxInv or either
	 * of them above zero.
	 */
	private int circInv;
	private long customerID;
	private long dateActive;
	private long dateInactive;
	private long emblemTemplateID;
	private long extLossChargeInvoiceLineID;
	private long finishingMethodID;
	private int maxInv;
	private long productID;
	/**
	 * A double, so a price such as 12.10 is held as the nearest binary value rather than exactly.
	 */
	private double replacementPrice;
	private long sizeID;
	private long specialGradeId;
	private boolean suppressStateTaxLoss;
	private long wearerEmploymentID;
	private long wearerID;
	/**
	 * Holds the caller's list, not a copy; nothing here orders its WearerInventoryModDTO entries
	 * by sequenceNumber.
	 */
	private List<WearerInventoryModDTO> wearerInvModifications;
	private long wearerInventoryID;

	public WearerInventoryDTO() {
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setCircInv(int circInv) {
		this.circInv = circInv;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDateActive(long dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(long dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setEmblemTemplateID(long emblemTemplateID) {
		this.emblemTemplateID = emblemTemplateID;
	}

	public void setExtLossChargeInvoiceLineID(long extLossChargeInvoiceLineID) {
		this.extLossChargeInvoiceLineID = extLossChargeInvoiceLineID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setMaxInv(int maxInv) {
		this.maxInv = maxInv;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public void setSpecialGradeId(long specialGradeId) {
		this.specialGradeId = specialGradeId;
	}

	public void setSuppressStateTaxLoss(boolean suppressStateTaxLoss) {
		this.suppressStateTaxLoss = suppressStateTaxLoss;
	}

	public void setWearerEmploymentID(long wearerEmploymentID) {
		this.wearerEmploymentID = wearerEmploymentID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

	public void setWearerInvModifications(List<WearerInventoryModDTO> wearerInvModifications) {
		this.wearerInvModifications = wearerInvModifications;
	}

	public void setWearerInventoryID(long wearerInventoryID) {
		this.wearerInventoryID = wearerInventoryID;
	}
}
