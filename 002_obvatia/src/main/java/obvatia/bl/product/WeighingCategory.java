/*
 * Holds one weighing category as a described persistent object: a code, EAN number, activity,
 * registration unit, tax and turnover groups, an MIS product, flags for extra input, residential
 * laundry, rewash and active, an internal calculation percentage, a weighing use byte, special
 * charges and dialog flex fields. The class implements interfaces for flex fields and special
 * charges alongside the plain accessors, which store values as given.
 */
package obvatia.bl.product;

import obvatia.bl.IPOActive;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.billing.ISpecialCharge;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;

public class WeighingCategory extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive, IFlexFieldsAwarePO, ISpecialCharge {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Activity activity;
	private String code;
	/**
	 * Held as a long, so a code with leading zeros loses them when the number is turned back into
	 * text.
	 */
	private long eanNumber;
	private boolean extraInput;
	/**
	 * A double, so fractional values are kept.
	 */
	private double internalCalcPercentage;
	private String legacyWeighingCategoryCode;
	private MISProduct misProduct;
	/**
	 * An ID kept as a plain long rather than an object reference. It stays zero until set.
	 */
	private long processBU_ID;
	private RegistrationUnit registrationUnit;
	private boolean residentialLaundry;
	private boolean rewash;
	/**
	 * A raw list, so the element type is not checked when the list is set. The setter replaces the
	 * reference and does not copy the list.
	 */
	private java.util.ArrayList specialCharges;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;
	/**
	 * A byte, so only values from -128 to 127 fit.
	 */
	private byte weightingUse;

	public WeighingCategory() {
	}

	public WeighingCategory(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getEANNumber() {
		return eanNumber;
	}

	public void setEANNumber(long eanNumber) {
		this.eanNumber = eanNumber;
	}

	public boolean isExtraInput() {
		return extraInput;
	}

	public void setExtraInput(boolean extraInput) {
		this.extraInput = extraInput;
	}

	public double getInternalCalcPercentage() {
		return internalCalcPercentage;
	}

	public void setInternalCalcPercentage(double internalCalcPercentage) {
		this.internalCalcPercentage = internalCalcPercentage;
	}

	public String getLegacyWeighingCategoryCode() {
		return legacyWeighingCategoryCode;
	}

	public MISProduct getMisProduct() {
		return misProduct;
	}

	public void setMisProduct(MISProduct misProduct) {
		this.misProduct = misProduct;
	}

	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public RegistrationUnit getRegistrationUnit() {
		return registrationUnit;
	}

	public void setRegistrationUnit(RegistrationUnit registrationUnit) {
		this.registrationUnit = registrationUnit;
	}

	public boolean isResidentialLaundry() {
		return residentialLaundry;
	}

	public void setResidentialLaundry(boolean residentialLaundry) {
		this.residentialLaundry = residentialLaundry;
	}

	public boolean isRewash() {
		return rewash;
	}

	public void setRewash(boolean rewash) {
		this.rewash = rewash;
	}

	public java.util.ArrayList getSpecialCharges() {
		return specialCharges;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public byte getWeightingUse() {
		return weightingUse;
	}

	public void setWeightingUse(byte weightingUse) {
		this.weightingUse = weightingUse;
	}

	public void setLegacyWeighingCategoryCode(String legacyWeighingCategoryCode) {
		this.legacyWeighingCategoryCode = legacyWeighingCategoryCode;
	}

	public void setProcessBU_ID(long processBU_ID) {
		this.processBU_ID = processBU_ID;
	}

	public void setSpecialCharges(java.util.ArrayList specialCharges) {
		this.specialCharges = specialCharges;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	/** the flex fields of the weighing category's dialog */
	private java.util.ArrayList<DialogFlexFields> allDialogFlexFields;

	public java.util.ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public void setAllDialogFlexFields(java.util.ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}
}
