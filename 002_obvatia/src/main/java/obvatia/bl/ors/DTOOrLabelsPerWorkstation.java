/*
 * Carries a quantity for one combination of product, size definition, finishing method and
 * workstation as bare long IDs rather than objects. It is Serializable but not a PersistentObject,
 * so it has no ID of its own.
 */
package obvatia.bl.ors;

import java.io.Serializable;

public class DTOOrLabelsPerWorkstation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long finishingMethodID;
	private long productID;
	/**
	 * A double, unlike the int quantities of the batch count and box records.
	 */
	private double quantity;
	private long sizeDefinitionID;
	private long workstationID;

	public DTOOrLabelsPerWorkstation() {
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}
}
