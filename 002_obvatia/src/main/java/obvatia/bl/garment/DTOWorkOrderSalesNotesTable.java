/*
 * Carries one row of a work order sales notes table and turns it into a WorkOrder. The row is a
 * PersistentObject whose fields are filled through setters. The static toWO then builds a new
 * WorkOrder, a new Customer and two new BusinessUnit objects from the row's ids and values, so
 * later changes to the row do not reach the result.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

public class DTOWorkOrderSalesNotesTable extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String activePickListNumbers;
	private int availability;
	private boolean blocked;
	/**
	 * businessUnitID and invoiceBusinessUnitID are separate ids, and toWO maps them to separate
	 * BusinessUnit objects.
	 */
	private long businessUnitID;
	private long customerID;
	private String customerName;
	private long customerNumber;
	private int deliverFrom;
	private boolean directInvoice;
	private boolean driverSales;
	/**
	 * activePickListNumbers and historyPickListNumbers are single Strings holding pick list
	 * numbers as text; toWO passes them on unchanged.
	 */
	private String historyPickListNumbers;
	private long invoiceBusinessUnitID;
	private int invoiceHeaderNumber;
	private int origin;
	private long processingStockRoomManagedByBUID;
	private String statusCode;
	private long workOrderNumber;
	private boolean workOrderPicked;

	/**
	 * This constructor passes no id. toWO uses whatever getID returns as the work order id.
	 */
	public DTOWorkOrderSalesNotesTable() {
	}

	public String getActivePickListNumbers() {
		return activePickListNumbers;
	}

	public int getAvailability() {
		return availability;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public int getDeliverFrom() {
		return deliverFrom;
	}

	public boolean isDirectInvoice() {
		return directInvoice;
	}

	public boolean isDriverSales() {
		return driverSales;
	}

	public String getHistoryPickListNumbers() {
		return historyPickListNumbers;
	}

	public long getInvoiceBusinessUnitID() {
		return invoiceBusinessUnitID;
	}

	public int getInvoiceHeaderNumber() {
		return invoiceHeaderNumber;
	}

	public int getOrigin() {
		return origin;
	}

	public long getProcessingStockRoomManagedByBUID() {
		return processingStockRoomManagedByBUID;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public boolean isWorkOrderPicked() {
		return workOrderPicked;
	}

	/** @return the work order of a row of the sales notes table, with the values the row holds */
	public static WorkOrder toWO(DTOWorkOrderSalesNotesTable dto) {
		// The work order takes the row's own id through getID, so the row id and the work order id
		// are the same value. A null dto fails here with a NullPointerException.
		WorkOrder wo = new WorkOrder(dto.getID());
		wo.setWorkOrderNumber(dto.workOrderNumber);
		// The customer is a new object holding only the id, number and name from the row. For
		// example, customerID 42 gives a Customer built with 42 and no other data set here.
		Customer customer = new Customer(dto.customerID);
		customer.setNumber(dto.customerNumber);
		customer.setName(dto.customerName);
		wo.setCustomer(customer);
		// Both business units are new objects built from ids alone; an unset id gives a
		// BusinessUnit built with 0.
		wo.setBusinessUnit(new BusinessUnit(dto.businessUnitID));
		wo.setInvoiceBusinessUnit(new BusinessUnit(dto.invoiceBusinessUnitID));
		wo.setOrigin(dto.origin);
		wo.setDeliverFrom(dto.deliverFrom);
		wo.setDirectInvoice(dto.directInvoice);
		wo.setDriverSales(dto.driverSales);
		wo.setBlocked(dto.blocked);
		wo.setWorkOrderPicked(dto.workOrderPicked);
		wo.setActivePickListNumbers(dto.activePickListNumbers);
		wo.setHistoryPickListNumbers(dto.historyPickListNumbers);
		// availability, invoiceHeaderNumber, processingStockRoomManagedByBUID and statusCode are
		// not copied to the work order, so code that needs them must keep the row.
		return wo;
	}

	public void setActivePickListNumbers(String activePickListNumbers) {
		this.activePickListNumbers = activePickListNumbers;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setDeliverFrom(int deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public void setDirectInvoice(boolean directInvoice) {
		this.directInvoice = directInvoice;
	}

	public void setDriverSales(boolean driverSales) {
		this.driverSales = driverSales;
	}

	public void setHistoryPickListNumbers(String historyPickListNumbers) {
		this.historyPickListNumbers = historyPickListNumbers;
	}

	public void setInvoiceBusinessUnitID(long invoiceBusinessUnitID) {
		this.invoiceBusinessUnitID = invoiceBusinessUnitID;
	}

	public void setInvoiceHeaderNumber(int invoiceHeaderNumber) {
		this.invoiceHeaderNumber = invoiceHeaderNumber;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setProcessingStockRoomManagedByBUID(long processingStockRoomManagedByBUID) {
		this.processingStockRoomManagedByBUID = processingStockRoomManagedByBUID;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public void setWorkOrderPicked(boolean workOrderPicked) {
		this.workOrderPicked = workOrderPicked;
	}
}
