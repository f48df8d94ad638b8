/*
 * A contract purchase order: number, value and invoiced amount, start and expiration dates,
 * warning thresholds, its customers, invoice line types and lines, and the business unit and
 * contract it belongs to. The contract service creates one and writes the new ID back. When a
 * contract is terminated, it loads all of that contract's orders and ends each order's customers.
 * It also offers the open orders of the current business unit as choices for moving invoice lines.
 * Dates are held as java.sql.Date, converted from any java.util.Date on entry.
 */
package obvatia.bl.contract;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;

public class ContractPurchaseOrder extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private int closeAction;
	private Contract contract;
	/**
	 * The customer links come as DTOs; the getter and setter hand over the list itself, so changes
	 * made through either show in this order.
	 */
	private ArrayList<DTOContractPurchaseOrderCustomers> contractPOCustomers;
	/**
	 * A raw list, so its element type is not checked at compile time.
	 */
	private ArrayList contractPOInvoiceLineTypes;
	/**
	 * Each line can point back to its order through
	 * ContractPurchaseOrderLine.setContractPurchaseOrder; nothing here sets that link.
	 */
	private ArrayList<ContractPurchaseOrderLine> contractPurchaseOrderLines;
	private char dbFlag = ' ';
	private int estimatedWeeksRemaining;
	private Date expirationDate;
	private boolean invoiceLineTypesPerPo;
	/**
	 * value, invoicedAmount, maxPercentage and warnPercentage are doubles stored as given; no
	 * relation between them is checked here.
	 */
	private double invoicedAmount;
	private double maxPercentage;
	private long oldContractPurchaseOrderID;
	private String purchaseOrderNumber;
	private boolean replacePONumber;
	private boolean singleCustomerPO;
	private Date startDate;
	private double value;
	private int warnDays;
	private double warnPercentage;

	public ContractPurchaseOrder() {
	}

	public ContractPurchaseOrder(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getCloseAction() {
		return closeAction;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public ArrayList<DTOContractPurchaseOrderCustomers> getContractPOCustomers() {
		return contractPOCustomers;
	}

	public void setContractPOCustomers(ArrayList<DTOContractPurchaseOrderCustomers> contractPOCustomers) {
		this.contractPOCustomers = contractPOCustomers;
	}

	public ArrayList getContractPOInvoiceLineTypes() {
		return contractPOInvoiceLineTypes;
	}

	public ArrayList<ContractPurchaseOrderLine> getContractPurchaseOrderLines() {
		return contractPurchaseOrderLines;
	}

	public void setContractPurchaseOrderLines(ArrayList<ContractPurchaseOrderLine> contractPurchaseOrderLines) {
		this.contractPurchaseOrderLines = contractPurchaseOrderLines;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getEstimatedWeeksRemaining() {
		return estimatedWeeksRemaining;
	}

	public void setEstimatedWeeksRemaining(int estimatedWeeksRemaining) {
		this.estimatedWeeksRemaining = estimatedWeeksRemaining;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(java.util.Date expirationDate) {
		// Copies the millisecond time into a new java.sql.Date, so a later change to the caller's
		// object does not alter this field. The null check keeps null as null, since calling
		// getTime on null would throw.
		this.expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
	}

	public boolean isInvoiceLineTypesPerPo() {
		return invoiceLineTypesPerPo;
	}

	public void setInvoiceLineTypesPerPo(boolean invoiceLineTypesPerPo) {
		this.invoiceLineTypesPerPo = invoiceLineTypesPerPo;
	}

	public double getInvoicedAmount() {
		return invoicedAmount;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public double getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(double maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public long getOldContractPurchaseOrderID() {
		return oldContractPurchaseOrderID;
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public boolean isReplacePONumber() {
		return replacePONumber;
	}

	public boolean isSingleCustomerPO() {
		return singleCustomerPO;
	}

	public void setSingleCustomerPO(boolean singleCustomerPO) {
		this.singleCustomerPO = singleCustomerPO;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		// Same conversion as setExpirationDate: a new java.sql.Date from the same milliseconds, or
		// null.
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getWarnDays() {
		return warnDays;
	}

	public void setWarnDays(int warnDays) {
		this.warnDays = warnDays;
	}

	public double getWarnPercentage() {
		return warnPercentage;
	}

	public void setWarnPercentage(double warnPercentage) {
		this.warnPercentage = warnPercentage;
	}

	public void setContractPOInvoiceLineTypes(ArrayList contractPOInvoiceLineTypes) {
		this.contractPOInvoiceLineTypes = contractPOInvoiceLineTypes;
	}
}
