/*
 * Persistent non-unique item of a wearer inventory, holding its customer both as an object and as
 * a plain custID, a flag with its start date, issue and rent start dates, loss charging, a
 * substitute product, size and work order line, and a replacement work order line. The static
 * makeIssueHistory builds an IssueHistory record for one issued piece without touching any
 * NonUniqueItem; it reads only its arguments, the system clock and the user session's workstation.
 * The selected flag and sequence number are plain stored values.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.UserSession;

public class NonUniqueItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean chargedForLoss;
	/**
	 * Plain customer ID kept beside the customer object; nothing here keeps the two in step.
	 */
	private long custID;
	private Customer customer;
	private Flag flag;
	/**
	 * The date fields are java.sql.Date, the JDBC type for a calendar day without time of day.
	 */
	private java.sql.Date flagStartDate;
	private boolean freeItem;
	private java.sql.Date issueDate;
	private InvoiceLine lossChargeInvoiceLine;
	private ReasonCode reasonCode;
	private WorkOrderLine replacementWorkOrderLine;
	private boolean selected;
	private int sequenceNumber;
	private java.sql.Date startRentDate;
	private Product substituteProduct;
	private SizeDefinition substituteSizeDefinition;
	private WorkOrderLine substituteWorkOrderLine;
	private WearerInventory wearerInventory;

	public NonUniqueItem() {
	}

	public NonUniqueItem(long id) {
		super(id);
	}

	public boolean isChargedForLoss() {
		return chargedForLoss;
	}

	public void setChargedForLoss(boolean chargedForLoss) {
		this.chargedForLoss = chargedForLoss;
	}

	public long getCustID() {
		return custID;
	}

	public void setCustID(long custID) {
		this.custID = custID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public java.sql.Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(java.sql.Date flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public boolean isFreeItem() {
		return freeItem;
	}

	public void setFreeItem(boolean freeItem) {
		this.freeItem = freeItem;
	}

	public java.sql.Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(java.sql.Date issueDate) {
		this.issueDate = issueDate;
	}

	public InvoiceLine getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(InvoiceLine lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public WorkOrderLine getReplacementWorkOrderLine() {
		return replacementWorkOrderLine;
	}

	public void setReplacementWorkOrderLine(WorkOrderLine replacementWorkOrderLine) {
		this.replacementWorkOrderLine = replacementWorkOrderLine;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public java.sql.Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(java.sql.Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public Product getSubstituteProduct() {
		return substituteProduct;
	}

	public void setSubstituteProduct(Product substituteProduct) {
		this.substituteProduct = substituteProduct;
	}

	public SizeDefinition getSubstituteSizeDefinition() {
		return substituteSizeDefinition;
	}

	public void setSubstituteSizeDefinition(SizeDefinition substituteSizeDefinition) {
		this.substituteSizeDefinition = substituteSizeDefinition;
	}

	public WorkOrderLine getSubstituteWorkOrderLine() {
		return substituteWorkOrderLine;
	}

	public void setSubstituteWorkOrderLine(WorkOrderLine substituteWorkOrderLine) {
		this.substituteWorkOrderLine = substituteWorkOrderLine;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}


	/**
	 * The history record of one piece issued now by the session's workstation, processed by the
	 * business unit, for the customer (marked related when a related customer is given), in circulation from the
	 * date. Issue status 1 marks a piece free of charge, 2 a piece that will be sold, 0 a normal
	 * issue.
	 */
	public static IssueHistory makeIssueHistory(UserSession userSession, BusinessUnit processBusinessUnit, Customer customer,
			Customer relatedCustomer, java.sql.Date inCircDate, boolean itemFreeOfCharge, boolean itemWillBeSold,
			QualityGrade issueGrade, QualityGrade requestedGrade, ReasonCode reasonCode, Product product,
			SizeDefinition sizeDefinition, WearerEmployment wearerEmployment) {
		IssueHistory history = new IssueHistory();
		// Taken once, so the assign date and the year, week and day derived from it all describe
		// the same instant.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Uses the default time zone and locale, which decide the week number and which day a week
		// starts on.
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		history.setAssignDate(now);
		history.setAssignYear(cal.get(Calendar.YEAR));
		// WEEK_OF_YEAR follows the locale's week rules while YEAR is the calendar year, so a day
		// late in December can come out as week 1 with the December year.
		history.setAssignWeek(cal.get(Calendar.WEEK_OF_YEAR));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, whatever the locale's first day of
		// week.
		history.setAssignDay(cal.get(Calendar.DAY_OF_WEEK));
		history.setInCircDate(inCircDate);
		// Without an in-circulation date, the null date is stored and the in-circulation year,
		// week and day are not set at all.
		if (inCircDate != null) {
			// Reuses the same calendar and overwrites the assign time, which is safe only because
			// the assign year, week and day were already copied out above.
			cal.setTime(inCircDate);
			history.setInCircYear(cal.get(Calendar.YEAR));
			history.setInCircWeek(cal.get(Calendar.WEEK_OF_YEAR));
			history.setInCircDay(cal.get(Calendar.DAY_OF_WEEK));
		}
		history.setProcessBusinessUnit(processBusinessUnit);
		history.setCustomer(customer);
		// Only whether a related customer was given is recorded, not which customer it is.
		history.setCustomerRelated(relatedCustomer != null);
		// Free of charge wins over sold: with both true the status is 1, with only sold true it is
		// 2, and with neither it is 0.
		history.setIssueStatus(itemFreeOfCharge ? 1 : itemWillBeSold ? 2 : 0);
		history.setIssueGrade(issueGrade);
		history.setRequestedGrade(requestedGrade);
		history.setReasonCode(reasonCode);
		history.setProduct(product);
		history.setSizeDefinition(sizeDefinition);
		history.setWearerEmployment(wearerEmployment);
		// Each record stands for exactly one piece.
		history.setQuantity(1);
		// With no session or no workstation the workstation code is left unset, so the method
		// still works for calls made without a session.
		if (userSession != null && userSession.getWorkstation() != null) {
			history.setWorkstationCode(userSession.getWorkstation().getCode());
		}
		return history;
	}
}
