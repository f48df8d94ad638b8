/*
 * Persistent line of a ShipmentList recording its work order line, distribution point, quantity
 * shipped, transport unit number and a dnGenerated int. As an IPOChild it carries a dbFlag
 * character that starts as a blank.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

public class ShipmentListLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a single space rather than the char default of zero; this class assigns no other
	 * value except through setDbFlag.
	 */
	private char dbFlag = ' ';

	private DistributionPoint distributionPoint;
	private int dnGenerated;
	private int quantityShipped;
	private ShipmentList shipmentList;
	private int transportUnitNumber;
	private WorkOrderLine workOrderLine;

	public ShipmentListLine() {
	}

	public ShipmentListLine(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public int getDnGenerated() {
		return dnGenerated;
	}

	public void setQuantityShipped(int quantityShipped) {
		this.quantityShipped = quantityShipped;
	}

	public ShipmentList getShipmentList() {
		return shipmentList;
	}

	public void setShipmentList(ShipmentList shipmentList) {
		// Sets only this side of the link; the parent's shipmentListLines list is not updated
		// here.
		this.shipmentList = shipmentList;
	}

	public int getTransportUnitNumber() {
		return transportUnitNumber;
	}

	public void setTransportUnitNumber(int transportUnitNumber) {
		this.transportUnitNumber = transportUnitNumber;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setDnGenerated(int dnGenerated) {
		this.dnGenerated = dnGenerated;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
