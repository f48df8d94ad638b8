package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Where a unique item waits in the UHF process buffer of a plant (UNIQUEITEMBUFFERINFO): the plant, and the
 * product and size the buffer sorts it by.
 */
public class UniqueItemBufferInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long plantID;
	private long productID;
	private long sizeDefinitionID;

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
}
