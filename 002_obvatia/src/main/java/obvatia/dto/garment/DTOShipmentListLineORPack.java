/*
 * Describes one pack of a shipment list line: the line it belongs to, the unique item and its
 * primary ID, a business unit ID, a Stay and a sterile flag. Every value is stored as given; none
 * is looked up or checked against the others.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import obvatia.bl.garment.Stay;

public class DTOShipmentListLineORPack implements Serializable {

	private static final long serialVersionUID = 1L;

	private long buID;
	private long id;
	private String primaryID;
	/**
	 * A plain long link; nothing here checks that a line with this ID exists.
	 */
	private long shipmentlistlineORId;
	private Stay stay;
	private boolean sterile;
	private long uniqueItemID;

	public DTOShipmentListLineORPack() {
	}

	public long getBuID() {
		return buID;
	}

	public long getID() {
		return id;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public long getShipmentlistlineORId() {
		return shipmentlistlineORId;
	}

	public Stay getStay() {
		return stay;
	}

	public boolean isSterile() {
		return sterile;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setBuID(long buID) {
		this.buID = buID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public void setShipmentlistlineORId(long shipmentlistlineORId) {
		this.shipmentlistlineORId = shipmentlistlineORId;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public void setSterile(boolean sterile) {
		this.sterile = sterile;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}
}
