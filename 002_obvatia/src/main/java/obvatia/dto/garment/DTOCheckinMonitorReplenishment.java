/*
 * Holds one replenishment row for the check-in monitor. It ties a purchase order line to a work
 * order and its line, and carries back-order line IDs, the customer's details and several
 * quantities. The put-away target is given as area, row and location text, plus a selected
 * stockroom location ID and a grade. Area, row, location, customer details, order date and id can
 * only be set. The quantities, IDs and put-away grade can also be read. All values are stored as
 * given, and nothing here computes one quantity from another.
 */
package obvatia.dto.garment;

import obvatia.dto.DTOCode;
import java.io.Serializable;
import java.util.Date;

public class DTOCheckinMonitorReplenishment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * area, row and location are stored as three separate strings, with setters only.
	 * selectedStockroomLocationID is the readable way to get at the chosen location.
	 */
	private String area;
	/**
	 * Both back-order line IDs are plain longs that stay 0 until set. This class doesn't relate
	 * them to workOrderLineID.
	 */
	private long backOrderExecutionWolID;
	private long backOrderWolID;
	/**
	 * The four quantities are independent: cancelled, put away, replenishment and to put away.
	 * With replenishmentQty set to 10 and putAwayQty set to 4, toPutAwayQty still reads whatever
	 * was last set, or 0, rather than 6.
	 */
	private int cancelledQty;
	private String customerName;
	private long customerNumber;
	/**
	 * Set-only flag, false until set.
	 */
	private boolean customerOwned;
	private String customerRanking;
	private long id;
	private String location;
	private Date orderDate;
	private long purchaseOrderLineID;
	/**
	 * Stored as passed and null until set. This class doesn't check it against any other grade.
	 */
	private DTOCode putAwayGrade;
	private int putAwayQty;
	private int replenishmentQty;
	private String row;
	private long selectedStockroomLocationID;
	private int toPutAwayQty;
	/**
	 * workOrderID and workOrderNumber are separate values. Setting one doesn't fill in the other.
	 */
	private long workOrderID;
	private long workOrderLineID;
	private long workOrderNumber;

	public DTOCheckinMonitorReplenishment() {
	}

	public void setArea(String area) {
		this.area = area;
	}

	public long getBackOrderExecutionWolID() {
		return backOrderExecutionWolID;
	}

	public void setBackOrderExecutionWolID(long backOrderExecutionWolID) {
		this.backOrderExecutionWolID = backOrderExecutionWolID;
	}

	public long getBackOrderWolID() {
		return backOrderWolID;
	}

	public void setBackOrderWolID(long backOrderWolID) {
		this.backOrderWolID = backOrderWolID;
	}

	public int getCancelledQty() {
		return cancelledQty;
	}

	public void setCancelledQty(int cancelledQty) {
		this.cancelledQty = cancelledQty;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public void setCustomerRanking(String customerRanking) {
		this.customerRanking = customerRanking;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}

	public DTOCode getPutAwayGrade() {
		return putAwayGrade;
	}

	public int getPutAwayQty() {
		return putAwayQty;
	}

	public void setPutAwayQty(int putAwayQty) {
		this.putAwayQty = putAwayQty;
	}

	public int getReplenishmentQty() {
		return replenishmentQty;
	}

	public void setReplenishmentQty(int replenishmentQty) {
		this.replenishmentQty = replenishmentQty;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public long getSelectedStockroomLocationID() {
		return selectedStockroomLocationID;
	}

	public void setSelectedStockroomLocationID(long selectedStockroomLocationID) {
		this.selectedStockroomLocationID = selectedStockroomLocationID;
	}

	public int getToPutAwayQty() {
		return toPutAwayQty;
	}

	public void setToPutAwayQty(int toPutAwayQty) {
		this.toPutAwayQty = toPutAwayQty;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public void setPutAwayGrade(DTOCode putAwayGrade) {
		this.putAwayGrade = putAwayGrade;
	}
}
