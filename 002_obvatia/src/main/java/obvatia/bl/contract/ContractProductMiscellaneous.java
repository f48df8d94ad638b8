/*
 * Miscellaneous part of a contract product: commission, custom code and description, article
 * numbers, purchase order links, gain and loss details, a remark and two sales employees, all held
 * as plain fields with getters and setters. The contract service loads it by the contract
 * product's ID and reports its compliancy rule as group 13. Nothing here checks the fields or
 * links them to each other.
 */
package obvatia.bl.contract;

import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;

public class ContractProductMiscellaneous extends ContractProduct {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false on a new instance, as does productInABrand.
	 */
	private boolean commissionPayable;
	private int compliancyRule;
	/**
	 * The purchase order and one of its lines are set independently; nothing here checks that the
	 * line belongs to this order, and either may be null.
	 */
	private ContractPurchaseOrder contractPurchaseOrder;
	private ContractPurchaseOrderLine contractPurchaseOrderLine;
	private String customCode;
	private String customDescription;
	/**
	 * Held as a long, so leading zeros of a number are not kept, and 0 is the value when unset;
	 * the same holds for nanNumber.
	 */
	private long eanNumber;
	/**
	 * Gain and loss each pair a competitor with a reason; the two pairs are independent, and any
	 * of the four may be null.
	 */
	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	private long nanNumber;
	private boolean productInABrand;
	private String remark;
	/**
	 * The two sales employees are held side by side, and either may be null.
	 */
	private Employee salesEmployee;
	private Employee salesEmployee2;

	public ContractProductMiscellaneous() {
	}

	public ContractProductMiscellaneous(long id) {
		super(id);
	}

	public boolean isCommissionPayable() {
		return commissionPayable;
	}

	public void setCommissionPayable(boolean commissionPayable) {
		this.commissionPayable = commissionPayable;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public ContractPurchaseOrderLine getContractPurchaseOrderLine() {
		return contractPurchaseOrderLine;
	}

	public void setContractPurchaseOrderLine(ContractPurchaseOrderLine contractPurchaseOrderLine) {
		this.contractPurchaseOrderLine = contractPurchaseOrderLine;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public long getEanNumber() {
		return eanNumber;
	}

	public void setEanNumber(long eanNumber) {
		this.eanNumber = eanNumber;
	}

	public Competitor getGainCompetitor() {
		return gainCompetitor;
	}

	public void setGainCompetitor(Competitor gainCompetitor) {
		this.gainCompetitor = gainCompetitor;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public Competitor getLostCompetitor() {
		return lostCompetitor;
	}

	public void setLostCompetitor(Competitor lostCompetitor) {
		this.lostCompetitor = lostCompetitor;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public long getNanNumber() {
		return nanNumber;
	}

	public void setNanNumber(long nanNumber) {
		this.nanNumber = nanNumber;
	}

	public boolean isProductInABrand() {
		return productInABrand;
	}

	public void setProductInABrand(boolean productInABrand) {
		this.productInABrand = productInABrand;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Employee getSalesEmployee() {
		return salesEmployee;
	}

	public void setSalesEmployee(Employee salesEmployee) {
		this.salesEmployee = salesEmployee;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}
}
