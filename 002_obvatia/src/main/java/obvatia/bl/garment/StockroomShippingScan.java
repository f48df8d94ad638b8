/*
 * Groups one scanned unique item with the work order line and workstation of a stock room shipping
 * scan. It is only Serializable, has no ID, and starts with all three links null.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.UniqueItemLink;

import java.io.Serializable;
import obvatia.bl.applicationaccess.Workstation;

public class StockroomShippingScan implements Serializable {

	private static final long serialVersionUID = 1L;

	private UniqueItemLink uniqueItem;

	private WorkOrderLine workOrderLine;
	private Workstation workstation;

	public StockroomShippingScan() {
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public void setUniqueItem(UniqueItemLink uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public UniqueItemLink getUniqueItem() {
		return uniqueItem;
	}
}
