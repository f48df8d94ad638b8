package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Carries one invoice line to the handheld: delivered, invoiced and adjusted quantities, price,
 * minimum rules, loss and special charges, tax settings and wearer data. Every field has a setter
 * and none has a getter, so values leave the object only through serialization. No setter checks
 * ranges or consistency between fields.
 */
public class InvoiceLineDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * adjAmt, adjReason_id, maxAmount and minAmount are typed Object and accept any value. A
	 * non-null value that is not Serializable makes serialization throw NotSerializableException.
	 */
	private Object adjAmt;
	/**
	 * adjDelQty, adjQty, delQty and invQty are independent ints. Setting an adjustment does not
	 * change the delivered or invoiced quantity.
	 */
	private int adjDelQty;
	private int adjQty;
	private Object adjReason_id;
	private int billingMethod;
	private String code;
	private int delQty;
	private String description;
	private boolean extend;
	private String finMethodCode;
	private String frequencyCode;
	private int invQty;
	/**
	 * Because the field and setter both start with is, bean tools see the property as
	 * isFixedAmountSpecialCharge, not fixedAmountSpecialCharge.
	 */
	private boolean isFixedAmountSpecialCharge;
	/**
	 * Nothing here makes lineNumber unique within an invoice.
	 */
	private int lineNumber;
	private int lineType;
	private String lineTypeDesc;
	private String lossSpecialCharge;
	private int lossWeeksToGo;
	/**
	 * maxAmount and minAmount can be null, but minPerc and minQty are primitives that read 0.0
	 * when unset. For those two, an explicit 0 cannot be told apart from a value never set.
	 */
	private Object maxAmount;
	private Object minAmount;
	private int minFreq;
	private double minPerc;
	/**
	 * minQty and pickUpQty are doubles, while delQty and invQty are ints, so fractional values
	 * such as 2.5 are kept only in the double fields.
	 */
	private double minQty;
	private long original_id;
	private double overAmt;
	private double percentage;
	private double pickUpQty;
	private double prebilledAmt;
	private int prebilledQty;
	private double price;
	/**
	 * qtyToPick is a long, unlike the int quantities, so it can hold values above
	 * Integer.MAX_VALUE.
	 */
	private long qtyToPick;
	private int ser;
	private String sizeCode;
	/**
	 * The five single special charge codes and the specialChargeCodes array are independent
	 * fields. For example, setting an array of two codes leaves specialChargeCode1 still null.
	 */
	private String specialChargeCode1;
	private String specialChargeCode2;
	private String specialChargeCode3;
	private String specialChargeCode4;
	private String specialChargeCode5;
	/**
	 * The array is stored by reference, so later writes by the caller into it show up here. It
	 * stays null until set.
	 */
	private String[] specialChargeCodes;
	private int srcMethod;
	private double srcPercentage;
	private boolean subjectToMin;
	/**
	 * suppressStateTax and taxType are stored separately, and the class does not reconcile one
	 * with the other.
	 */
	private boolean suppressStateTax;
	private int taxType;
	private long transactionDate;
	private String wearerLocker;
	private String wearerName;
	/**
	 * wearerNumber, wearerName and wearerLocker are copies of wearer data. Nothing here keeps them
	 * in step with each other or with extWearerInventoryID.
	 */
	private long wearerNumber;
	private long extWearerInventoryID;

	public InvoiceLineDTO() {
	}

	public void setAdjAmt(Object adjAmt) {
		this.adjAmt = adjAmt;
	}

	public void setAdjDelQty(int adjDelQty) {
		this.adjDelQty = adjDelQty;
	}

	public void setAdjQty(int adjQty) {
		this.adjQty = adjQty;
	}

	public void setAdjReason_id(Object adjReason_id) {
		this.adjReason_id = adjReason_id;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDelQty(int delQty) {
		this.delQty = delQty;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public void setFinMethodCode(String finMethodCode) {
		this.finMethodCode = finMethodCode;
	}

	public void setFrequencyCode(String frequencyCode) {
		this.frequencyCode = frequencyCode;
	}

	public void setInvQty(int invQty) {
		this.invQty = invQty;
	}

	public void setIsFixedAmountSpecialCharge(boolean isFixedAmountSpecialCharge) {
		this.isFixedAmountSpecialCharge = isFixedAmountSpecialCharge;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
	}

	public void setLineTypeDesc(String lineTypeDesc) {
		this.lineTypeDesc = lineTypeDesc;
	}

	public void setLossSpecialCharge(String lossSpecialCharge) {
		this.lossSpecialCharge = lossSpecialCharge;
	}

	public void setLossWeeksToGo(int lossWeeksToGo) {
		this.lossWeeksToGo = lossWeeksToGo;
	}

	public void setMaxAmount(Object maxAmount) {
		this.maxAmount = maxAmount;
	}

	public void setMinAmount(Object minAmount) {
		this.minAmount = minAmount;
	}

	public void setMinFreq(int minFreq) {
		this.minFreq = minFreq;
	}

	public void setMinPerc(double minPerc) {
		this.minPerc = minPerc;
	}

	public void setMinQty(double minQty) {
		this.minQty = minQty;
	}

	public void setOriginal_id(long original_id) {
		this.original_id = original_id;
	}

	public void setOverAmt(double overAmt) {
		this.overAmt = overAmt;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setPickUpQty(double pickUpQty) {
		this.pickUpQty = pickUpQty;
	}

	public void setPrebilledAmt(double prebilledAmt) {
		this.prebilledAmt = prebilledAmt;
	}

	public void setPrebilledQty(int prebilledQty) {
		this.prebilledQty = prebilledQty;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setQtyToPick(long qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public void setSer(int ser) {
		this.ser = ser;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSpecialChargeCode1(String specialChargeCode1) {
		this.specialChargeCode1 = specialChargeCode1;
	}

	public void setSpecialChargeCode2(String specialChargeCode2) {
		this.specialChargeCode2 = specialChargeCode2;
	}

	public void setSpecialChargeCode3(String specialChargeCode3) {
		this.specialChargeCode3 = specialChargeCode3;
	}

	public void setSpecialChargeCode4(String specialChargeCode4) {
		this.specialChargeCode4 = specialChargeCode4;
	}

	public void setSpecialChargeCode5(String specialChargeCode5) {
		this.specialChargeCode5 = specialChargeCode5;
	}

	public void setSpecialChargeCodes(String[] specialChargeCodes) {
		this.specialChargeCodes = specialChargeCodes;
	}

	public void setSrcMethod(int srcMethod) {
		this.srcMethod = srcMethod;
	}

	public void setSrcPercentage(double srcPercentage) {
		this.srcPercentage = srcPercentage;
	}

	public void setSubjectToMin(boolean subjectToMin) {
		this.subjectToMin = subjectToMin;
	}

	public void setSuppressStateTax(boolean suppressStateTax) {
		this.suppressStateTax = suppressStateTax;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public void setTransactionDate(long transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setWearerLocker(String wearerLocker) {
		this.wearerLocker = wearerLocker;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public void setExtWearerInventoryID(long extWearerInventoryID) {
		this.extWearerInventoryID = extWearerInventoryID;
	}
}
