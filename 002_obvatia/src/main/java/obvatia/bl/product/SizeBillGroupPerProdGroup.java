/*
 * Child record (IPOChild) that attaches a size billing group to a product group, with a
 * whole-number surcharge percentage and a one-character database flag.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class SizeBillGroupPerProdGroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space; callers change it through setDbFlag, and this class gives its value no
	 * meaning of its own.
	 */
	private char dbFlag = ' ';

	private SizeBillingGroup sizeBillingGroup;
	/**
	 * An int, so fractions of a percent cannot be held; no range is checked here.
	 */
	private int surchargePercentage;

	public SizeBillGroupPerProdGroup() {
	}

	public SizeBillGroupPerProdGroup(long id) {
		super(id);
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public int getSurchargePercentage() {
		return surchargePercentage;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public void setSurchargePercentage(int surchargePercentage) {
		this.surchargePercentage = surchargePercentage;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
