/*
 * Holds one soil ticket line as six values: the line's own id, the ids of its stop, product, size
 * definition and finMethod, and an inventory count. Callers fill it through setters, and with no
 * getters the values leave the object by serialization or reflection.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class SoilTicketLineDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long finMethodId;
	/**
	 * Kept exactly as passed; no check stops a negative or zero count.
	 */
	private int inventory;
	private long productId;
	private long sizeDefinitionId;
	private long soilTicketLineId;
	private long stopId;

	public SoilTicketLineDTO() {
	}

	public void setFinMethodId(long finMethodId) {
		this.finMethodId = finMethodId;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public void setSizeDefinitionId(long sizeDefinitionId) {
		this.sizeDefinitionId = sizeDefinitionId;
	}

	public void setSoilTicketLineId(long soilTicketLineId) {
		this.soilTicketLineId = soilTicketLineId;
	}

	public void setStopId(long stopId) {
		this.stopId = stopId;
	}
}
