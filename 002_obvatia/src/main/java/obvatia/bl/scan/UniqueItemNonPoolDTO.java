package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Unique Item Non Pool DTO of the scan domain, as its callers use it.
 */
public class UniqueItemNonPoolDTO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private Object daysInCircPrevIssue;
	private long finishingMethodID;
	private Object histReplacementPriceFirstUse;
	private Object histReplacementPriceLastUse;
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

	public Object getDaysInCircPrevIssue() {
		return daysInCircPrevIssue;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public Object getHistReplacementPriceFirstUse() {
		return histReplacementPriceFirstUse;
	}

	public Object getHistReplacementPriceLastUse() {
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
}
