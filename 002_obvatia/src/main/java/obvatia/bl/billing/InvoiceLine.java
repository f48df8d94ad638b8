/*
 * Models one invoice line as persistent state: quantity, price, amount and adjustment values,
 * discount, tax and turnover grouping, contract purchase order links, cost center and processing
 * business unit, a back link to its InvoiceHeader, and many raw lists of child records such as
 * activities, additions, details and special charges. Almost every member stores a value with no
 * derivation; the two switch methods hold the only logic. getInvoiceLineTypeTypeFromService turns
 * a special order service number into a line type number, and getServiceFromInvoiceLineType maps
 * the line's InvoiceLineType back, checking whether the line is an InvoiceLineProduct to tell
 * related from unrelated sales.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * The three adjustment values are stored on their own; adjustmentAmount is not computed here
	 * from adjustmentPrice and adjustmentBilledQty.
	 */
	private double adjustmentAmount;
	private double adjustmentBilledQty;
	private double adjustmentPrice;
	private ReasonCode adjustmentReason;
	/**
	 * Every list and the map below use raw types, so elements are not type-checked; setters keep
	 * the caller's collection itself rather than a copy, and each is null until set.
	 */
	private ArrayList allAdjustments;
	private ArrayList allBusinessUnitsForInvoiceLineActivities;
	private ArrayList allCostCenterInvoiceLines;
	private ArrayList allCostCenterReportLines;
	private ArrayList allCostReportExtraInfoLines;
	private ArrayList allInvoiceLineActivities;
	private ArrayList allInvoiceLineAdditions;
	private ArrayList allInvoiceLineClientRents;
	private ArrayList allInvoiceLineDetails;
	private ArrayList allSpecialCharges;
	/**
	 * Stored as given: changing price, billedQty or discountPercentage leaves amount and
	 * originalAmount unchanged.
	 */
	private double amount;
	/**
	 * Raw HashMap with no key or value types; this class neither fills it nor reads it.
	 */
	private HashMap amountPerCustomerTurnoverGroupAndBU;
	private double billedQty;
	private String budgetCode;
	private String code;
	/**
	 * Contract coefficient, discount percentage and price are independent doubles; nothing here
	 * bounds them, so a negative discount or one above 100 is stored as is.
	 */
	private double contractCoefficient;
	private ContractPurchaseOrder contractPO;
	private ContractPurchaseOrderLine contractPOLine;
	private CostCenter costCenter;
	/**
	 * credit and creditedInvoiceLine are set separately: marking a line as credit does not link it
	 * to another line, and linking does not set the flag.
	 */
	private boolean credit;
	/**
	 * Points at another InvoiceLine, so lines can form chains; this class never follows the link.
	 */
	private InvoiceLine creditedInvoiceLine;
	/**
	 * Starts as a space character rather than the char zero default; its values are interpreted
	 * outside this class.
	 */
	private char dbFlag = ' ';
	private String description;
	private double discountPercentage;
	private boolean extend;
	private boolean generated;
	private String inventoryCategoryCode;
	private long inventoryCategoryID;
	/**
	 * setInvoiceHeader changes only this field, so the header side is not touched.
	 */
	private InvoiceHeader invoiceHeader;
	/**
	 * A plain long kept apart from invoiceLineType; the two are never checked for agreement.
	 */
	private long invoiceLineSubType;
	private InvoiceLineType invoiceLineType;
	private String invoicelineSubTypeDescription;
	/**
	 * 0 until set; nothing here keeps line numbers unique or in order across a header's lines.
	 */
	private int lineNumber;
	/**
	 * An int counter stored as given; this class never decrements it.
	 */
	private int lossWeeksToGo;
	private double originalAmount;
	private String pnReference;
	private double price;
	private BusinessUnit processingBusinessUnit;
	private String remark;
	/**
	 * Minutes and price per minute are stored separately; this class does not write their product
	 * into amount or price.
	 */
	private int repairNumberOfMinutes;
	private double repairPricePerMinute;
	/**
	 * Holds a special order service number of the kind the two mapping methods use; the setter
	 * does not update invoiceLineType, and getServiceFromInvoiceLineType reads the type, not this
	 * field.
	 */
	private int service;
	private boolean subjectToMinimum;
	private TaxGroup taxGroup;
	private int taxType;
	/**
	 * A long kept next to the PersistentObject id and 0 until set; this class gives it no other
	 * role.
	 */
	private long temporarDummyID;
	private TurnoverGroup turnoverGroup;
	private ArrayList allInvoiceLineCurrency;

	public InvoiceLine() {
	}

	/**
	 * Passes the id to PersistentObject.
	 */
	public InvoiceLine(long id) {
		super(id);
	}

	public double getAdjustmentAmount() {
		return adjustmentAmount;
	}

	public void setAdjustmentAmount(double adjustmentAmount) {
		this.adjustmentAmount = adjustmentAmount;
	}

	public double getAdjustmentBilledQty() {
		return adjustmentBilledQty;
	}

	public void setAdjustmentBilledQty(double adjustmentBilledQty) {
		this.adjustmentBilledQty = adjustmentBilledQty;
	}

	public double getAdjustmentPrice() {
		return adjustmentPrice;
	}

	public void setAdjustmentPrice(double adjustmentPrice) {
		this.adjustmentPrice = adjustmentPrice;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public ArrayList getAllAdjustments() {
		return allAdjustments;
	}

	public void setAllAdjustments(ArrayList allAdjustments) {
		this.allAdjustments = allAdjustments;
	}

	public void setAllBusinessUnitsForInvoiceLineActivities(ArrayList allBusinessUnitsForInvoiceLineActivities) {
		this.allBusinessUnitsForInvoiceLineActivities = allBusinessUnitsForInvoiceLineActivities;
	}

	public ArrayList getAllCostCenterInvoiceLines() {
		return allCostCenterInvoiceLines;
	}

	public void setAllCostCenterInvoiceLines(ArrayList allCostCenterInvoiceLines) {
		this.allCostCenterInvoiceLines = allCostCenterInvoiceLines;
	}

	public ArrayList getAllCostCenterReportLines() {
		return allCostCenterReportLines;
	}

	public void setAllCostCenterReportLines(ArrayList allCostCenterReportLines) {
		this.allCostCenterReportLines = allCostCenterReportLines;
	}

	public ArrayList getAllCostReportExtraInfoLines() {
		return allCostReportExtraInfoLines;
	}

	public ArrayList getAllInvoiceLineActivities() {
		return allInvoiceLineActivities;
	}

	public void setAllInvoiceLineActivities(ArrayList allInvoiceLineActivities) {
		this.allInvoiceLineActivities = allInvoiceLineActivities;
	}

	public ArrayList getAllInvoiceLineAdditions() {
		return allInvoiceLineAdditions;
	}

	public ArrayList getAllInvoiceLineClientRents() {
		return allInvoiceLineClientRents;
	}

	public ArrayList getAllInvoiceLineDetails() {
		return allInvoiceLineDetails;
	}

	public void setAllInvoiceLineDetails(ArrayList<InvoiceLineDetail> allInvoiceLineDetails) {
		// no field of this type
	}

	public ArrayList getAllSpecialCharges() {
		return allSpecialCharges;
	}

	public void setAllSpecialCharges(ArrayList allSpecialCharges) {
		this.allSpecialCharges = allSpecialCharges;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public HashMap getAmountPerCustomerTurnoverGroupAndBU() {
		return amountPerCustomerTurnoverGroupAndBU;
	}

	public void setAmountPerCustomerTurnoverGroupAndBU(HashMap amountPerCustomerTurnoverGroupAndBU) {
		this.amountPerCustomerTurnoverGroupAndBU = amountPerCustomerTurnoverGroupAndBU;
	}

	public double getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(double billedQty) {
		this.billedQty = billedQty;
	}

	public String getBudgetCode() {
		return budgetCode;
	}

	public void setBudgetCode(String budgetCode) {
		this.budgetCode = budgetCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getContractCoefficient() {
		return contractCoefficient;
	}

	public void setContractCoefficient(double contractCoefficient) {
		this.contractCoefficient = contractCoefficient;
	}

	public ContractPurchaseOrder getContractPO() {
		return contractPO;
	}

	public void setContractPO(ContractPurchaseOrder contractPO) {
		this.contractPO = contractPO;
	}

	public ContractPurchaseOrderLine getContractPOLine() {
		return contractPOLine;
	}

	public void setContractPOLine(ContractPurchaseOrderLine contractPOLine) {
		this.contractPOLine = contractPOLine;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public boolean isCredit() {
		return credit;
	}

	public void setCredit(boolean credit) {
		this.credit = credit;
	}

	public InvoiceLine getCreditedInvoiceLine() {
		return creditedInvoiceLine;
	}

	public void setCreditedInvoiceLine(InvoiceLine creditedInvoiceLine) {
		this.creditedInvoiceLine = creditedInvoiceLine;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public String getInventoryCategoryCode() {
		return inventoryCategoryCode;
	}

	public void setInventoryCategoryCode(String inventoryCategoryCode) {
		this.inventoryCategoryCode = inventoryCategoryCode;
	}

	public long getInventoryCategoryID() {
		return inventoryCategoryID;
	}

	public void setInventoryCategoryID(long inventoryCategoryID) {
		this.inventoryCategoryID = inventoryCategoryID;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getInvoiceLineSubType() {
		return invoiceLineSubType;
	}

	public void setInvoiceLineSubType(long invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	/**
	 * Static and independent of any instance, so it can be called before a line has a type; for
	 * example, service 4 returns 5, and service 0 or 12 returns 0.
	 */
	public static long getInvoiceLineTypeTypeFromService(int number) {
		// the services of a special order: 1 and 2 loans (unrelated, related), 3 and 4 sales
		// (unrelated, related), 5 rent, 6 loss, 7 special charge, 8 miscellaneous, 9 wash; each
		// is billed on the line type of its kind (0 for no service)
		switch (number) {
		// Loans and rent share a line type, so 1, 2 and 5 all return 1; mapping back through
		// getServiceFromInvoiceLineType gives 5 for each, so a loan service does not survive the
		// round trip.
		case 1:
		case 2:
		case 5:
			return 1;
		// Both sale services give 5; the reverse mapping separates them again only through the
		// related-product check on the line.
		case 3:
		case 4:
			return 5;
		case 6:
			return 9;
		case 7:
			return 16;
		case 8:
			return 15;
		case 9:
			return 2;
		// Any other number, negative ones included, falls through to here and returns 0.
		default:
			return 0;
		}
	}

	public String getInvoicelineSubTypeDescription() {
		return invoicelineSubTypeDescription;
	}

	public void setInvoicelineSubTypeDescription(String invoicelineSubTypeDescription) {
		this.invoicelineSubTypeDescription = invoicelineSubTypeDescription;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLossWeeksToGo() {
		return lossWeeksToGo;
	}

	public void setLossWeeksToGo(int lossWeeksToGo) {
		this.lossWeeksToGo = lossWeeksToGo;
	}

	public double getOriginalAmount() {
		return originalAmount;
	}

	public void setOriginalAmount(double originalAmount) {
		this.originalAmount = originalAmount;
	}

	public String getPnReference() {
		return pnReference;
	}

	public void setPnReference(String pnReference) {
		this.pnReference = pnReference;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRepairNumberOfMinutes() {
		return repairNumberOfMinutes;
	}

	public void setRepairNumberOfMinutes(int repairNumberOfMinutes) {
		this.repairNumberOfMinutes = repairNumberOfMinutes;
	}

	public double getRepairPricePerMinute() {
		return repairPricePerMinute;
	}

	public void setRepairPricePerMinute(double repairPricePerMinute) {
		this.repairPricePerMinute = repairPricePerMinute;
	}

	public int getService() {
		return service;
	}

	public void setService(int service) {
		this.service = service;
	}

	/**
	 * An instance method because the sales case depends on the runtime class and product of this
	 * line; it reads the type through getInvoiceLineType, so an override of that getter changes
	 * the result.
	 */
	public int getServiceFromInvoiceLineType() {
		// the special order service of the line's type (see getInvoiceLineTypeTypeFromService);
		// rent lines count as rent, sales lines as related sales when the product is related
		if (getInvoiceLineType() == null) {
			// Without a type there is nothing to map, so 0 is returned before getType() would be
			// called on null.
			return 0;
		}
		switch (getInvoiceLineType().getType()) {
		case 1:
			return 5;
		case 5:
			// Example: a type 5 line that is an InvoiceLineProduct with getRelatedProduct() equal
			// to 1 returns 4; any other type 5 line, a plain InvoiceLine included, returns 3. The
			// instanceof test guards the cast.
			return (this instanceof InvoiceLineProduct && ((InvoiceLineProduct) this).getRelatedProduct() == 1) ? 4 : 3;
		case 9:
			return 6;
		case 16:
			return 7;
		case 15:
			return 8;
		case 2:
			return 9;
		// Any type number not listed above returns 0, the same result as a missing type.
		default:
			return 0;
		}
	}

	public boolean isSubjectToMinimum() {
		return subjectToMinimum;
	}

	public void setSubjectToMinimum(boolean subjectToMinimum) {
		this.subjectToMinimum = subjectToMinimum;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public long getTemporarDummyID() {
		return temporarDummyID;
	}

	public void setTemporarDummyID(long temporarDummyID) {
		this.temporarDummyID = temporarDummyID;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public void setAllInvoiceLineCurrency(ArrayList allInvoiceLineCurrency) {
		this.allInvoiceLineCurrency = allInvoiceLineCurrency;
	}
}
