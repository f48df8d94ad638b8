/*
 * Persistent header of a shipment list: a number, a status, a completion date, the supplying stock
 * room, the ship-to business unit, a receiveOnLocalStock int and the raw list of its lines. The
 * lines are held as a list reference only; this class neither builds them nor sets their parent,
 * so ShipmentListLine.setShipmentList has to be kept consistent by the callers.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

public class ShipmentList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private java.sql.Date completionDate;
	private int receiveOnLocalStock;
	private BusinessUnit shipToBusinessUnit;
	private ArrayList shipmentListLines;
	private long shipmentListNumber;
	private Status status;
	private StockRoom supplyingStockroom;

	public ShipmentList() {
	}

	public ShipmentList(long id) {
		super(id);
	}

	public java.sql.Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(java.util.Date completionDate) {
		// Accepts any java.util.Date and keeps a new java.sql.Date with the same millisecond
		// value, so the caller's object is not shared; null clears the date.
		this.completionDate = completionDate == null ? null : new java.sql.Date(completionDate.getTime());
	}

	public int getReceiveOnLocalStock() {
		return receiveOnLocalStock;
	}

	public void setReceiveOnLocalStock(int receiveOnLocalStock) {
		this.receiveOnLocalStock = receiveOnLocalStock;
	}

	public BusinessUnit getShipToBusinessUnit() {
		return shipToBusinessUnit;
	}

	public void setShipToBusinessUnit(BusinessUnit shipToBusinessUnit) {
		this.shipToBusinessUnit = shipToBusinessUnit;
	}

	public ArrayList getShipmentListLines() {
		// Returns the stored list itself, so caller edits change this object's lines; it is null
		// until setShipmentListLines is called.
		return shipmentListLines;
	}

	public long getShipmentListNumber() {
		return shipmentListNumber;
	}

	public void setShipmentListNumber(long shipmentListNumber) {
		this.shipmentListNumber = shipmentListNumber;
	}

	public Status getStatus() {
		return status;
	}

	public StockRoom getSupplyingStockroom() {
		return supplyingStockroom;
	}

	public void setSupplyingStockroom(StockRoom supplyingStockroom) {
		this.supplyingStockroom = supplyingStockroom;
	}

	public void setShipmentListLines(ArrayList shipmentListLines) {
		this.shipmentListLines = shipmentListLines;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
