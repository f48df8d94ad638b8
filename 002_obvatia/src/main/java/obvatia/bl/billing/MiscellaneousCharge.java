/*
 * Persistent record of a one-off charge to a customer. It holds who and what is charged (customer,
 * cost center, business units, reason code, tax and turnover groups), the money (price, quantity,
 * discount, amount) and who created it and when. The date setters accept any java.util.Date and
 * keep a java.sql copy; every other value is stored as given.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;

public class MiscellaneousCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored apart from price, quantity and discount; nothing here computes it from them, so
	 * callers must keep the four consistent.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	/**
	 * A plain int code that reads 0 until it is set.
	 */
	private int chargeStatus;
	private CostCenter costCenter;
	private java.sql.Date creationDate;
	private SysUserProfile creationSysUser;
	private java.sql.Timestamp creationTimestamp;
	private Customer customer;
	private String customerReference;
	private String description;
	private double discount;
	/**
	 * A second business unit next to businessUnit; the two may differ, and neither defaults to the
	 * other.
	 */
	private BusinessUnit invoiceBU;
	private double price;
	private int quantity;
	private ReasonCode reasonCode;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;

	public MiscellaneousCharge() {
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getChargeStatus() {
		return chargeStatus;
	}

	public void setChargeStatus(int chargeStatus) {
		this.chargeStatus = chargeStatus;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	/**
	 * Returns the stored object itself, so a caller who changes it changes this charge.
	 */
	public java.sql.Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Null stays null; otherwise a new java.sql.Date with the same millisecond value is kept, so
	 * later changes to the argument do not reach this object. For example, a Date of 86400000 ms
	 * is stored as a java.sql.Date whose getTime() is 86400000.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate == null ? null : new java.sql.Date(creationDate.getTime());
	}

	public SysUserProfile getCreationSysUser() {
		return creationSysUser;
	}

	public void setCreationSysUser(SysUserProfile creationSysUser) {
		this.creationSysUser = creationSysUser;
	}

	public java.sql.Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		// Follows the same copy rule as the creation date and produces a java.sql.Timestamp with
		// the argument's getTime().
		this.creationTimestamp = creationTimestamp == null ? null : new java.sql.Timestamp(creationTimestamp.getTime());
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCustomerReference() {
		return customerReference;
	}

	public void setCustomerReference(String customerReference) {
		this.customerReference = customerReference;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}
}
