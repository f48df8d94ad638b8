/*
 * Persistent cost center of a customer. It holds a code, description, accounting string, EAN, PO
 * and requisition numbers, its invoice address and contact person, its group and benchmark
 * category, flags for budget relevance and specific special charges, and an EDI export value. As
 * an IPOChild it carries a dbFlag; as an IFlexFieldsAwarePO it keeps its flex fields as a list of
 * DialogFlexFields. Every member stores and returns values as given.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;

public class CostCenter extends PersistentObject implements IPOChild, IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	private String accountingString;
	/**
	 * The getter returns this list itself, not a copy, so a caller's changes show up in this cost
	 * center; null until set.
	 */
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	private BenchmarkCategory benchmarkCategory;
	private boolean budgetRelevant;
	private String code;
	private ContactPerson contactPerson;
	private CostCenterGroup costCenterGroup;
	private Customer customer;
	/**
	 * Starts as a blank space character until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private String description;
	private String eanNumber;
	/**
	 * An int stored as set, with no range check; 0 until set.
	 */
	private int exportEdi;
	/**
	 * A reference to an Address object; null when none is set, so callers reading it must check.
	 */
	private Address invoiceAddress;
	/**
	 * Read and written through getPONumber and setPONumber, with PO in capitals.
	 */
	private String poNumber;
	private String requisitionNumber;
	private boolean specificSpecialCharge;
	private long transferId;

	public CostCenter() {
	}

	public CostCenter(long id) {
		super(id);
	}

	public String getAccountingString() {
		return accountingString;
	}

	public void setAccountingString(String accountingString) {
		this.accountingString = accountingString;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public BenchmarkCategory getBenchmarkCategory() {
		return benchmarkCategory;
	}

	public void setBenchmarkCategory(BenchmarkCategory benchmarkCategory) {
		this.benchmarkCategory = benchmarkCategory;
	}

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public CostCenterGroup getCostCenterGroup() {
		return costCenterGroup;
	}

	public void setCostCenterGroup(CostCenterGroup costCenterGroup) {
		this.costCenterGroup = costCenterGroup;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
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

	public String getEanNumber() {
		return eanNumber;
	}

	public void setEanNumber(String eanNumber) {
		this.eanNumber = eanNumber;
	}

	public int getExportEdi() {
		return exportEdi;
	}

	public void setExportEdi(int exportEdi) {
		this.exportEdi = exportEdi;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public String getPONumber() {
		return poNumber;
	}

	public void setPONumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getRequisitionNumber() {
		return requisitionNumber;
	}

	public void setRequisitionNumber(String requisitionNumber) {
		this.requisitionNumber = requisitionNumber;
	}

	public boolean isSpecificSpecialCharge() {
		return specificSpecialCharge;
	}

	public void setSpecificSpecialCharge(boolean specificSpecialCharge) {
		this.specificSpecialCharge = specificSpecialCharge;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}
}
