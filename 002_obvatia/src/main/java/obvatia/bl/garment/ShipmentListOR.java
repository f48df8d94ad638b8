/*
 * Persistent shipment list header with the shipping and receiving business units, a number, a
 * status, a receive status and two dates. Because java.sql.Date is imported, closeDate is a
 * java.sql.Date while completionDate is declared as java.util.Date. Both setters store the object
 * passed in without copying, unlike ShipmentList.setCompletionDate.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

public class ShipmentListOR extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Date here resolves to java.sql.Date through the import above.
	 */
	private Date closeDate;
	/**
	 * Fully qualified to get java.util.Date, so a value passed in keeps its own runtime type.
	 */
	private java.util.Date completionDate;
	private int receiveStatus;
	private BusinessUnit shipByBusinessUnit;
	private BusinessUnit shipToBusinessUnit;
	private long shipmentListNumber;
	private Status status;

	public ShipmentListOR() {
	}

	public Date getCloseDate() {
		return closeDate;
	}

	public java.util.Date getCompletionDate() {
		return completionDate;
	}

	public int getReceiveStatus() {
		return receiveStatus;
	}

	public BusinessUnit getShipByBusinessUnit() {
		return shipByBusinessUnit;
	}

	public void setShipByBusinessUnit(BusinessUnit shipByBusinessUnit) {
		this.shipByBusinessUnit = shipByBusinessUnit;
	}

	public BusinessUnit getShipToBusinessUnit() {
		return shipToBusinessUnit;
	}

	public void setShipToBusinessUnit(BusinessUnit shipToBusinessUnit) {
		this.shipToBusinessUnit = shipToBusinessUnit;
	}

	public long getShipmentListNumber() {
		return shipmentListNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}

	public void setCompletionDate(java.util.Date completionDate) {
		this.completionDate = completionDate;
	}

	public void setReceiveStatus(int receiveStatus) {
		this.receiveStatus = receiveStatus;
	}

	public void setShipmentListNumber(long shipmentListNumber) {
		this.shipmentListNumber = shipmentListNumber;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
