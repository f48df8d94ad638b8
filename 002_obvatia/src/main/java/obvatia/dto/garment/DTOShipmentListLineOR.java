/*
 * Groups unique items under one shipment list line ID and transport unit number. The setter keeps
 * the caller's ArrayList and the getter hands that same list back, so adding to the returned list
 * changes this object. The list is null until set.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.scan.UniqueItem;

public class DTOShipmentListLineOR implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int transportUnitNumber;
	private ArrayList<UniqueItem> uniqueItems;

	public DTOShipmentListLineOR() {
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public int getTransportUnitNumber() {
		return transportUnitNumber;
	}

	public ArrayList<UniqueItem> getUniqueItems() {
		return uniqueItems;
	}

	public void setTransportUnitNumber(int transportUnitNumber) {
		this.transportUnitNumber = transportUnitNumber;
	}

	public void setUniqueItems(ArrayList<UniqueItem> uniqueItems) {
		this.uniqueItems = uniqueItems;
	}
}
