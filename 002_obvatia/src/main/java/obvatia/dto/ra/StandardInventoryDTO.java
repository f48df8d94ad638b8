/*
 * Pairs a wearer function id with a product id and an emblem template id, plus a changes-per-week
 * count and a putInUse int, each set through a setter. With no getters, the values leave the
 * object only by serialization or reflection.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class StandardInventoryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int changesPerWeek;
	private long emblemTemplateID;
	private long id;
	private long productID;
	private int putInUse;
	private long wearerFunctionID;

	public StandardInventoryDTO() {
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setEmblemTemplateID(long emblemTemplateID) {
		this.emblemTemplateID = emblemTemplateID;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setPutInUse(int putInUse) {
		this.putInUse = putInUse;
	}

	public void setWearerFunctionID(long wearerFunctionID) {
		this.wearerFunctionID = wearerFunctionID;
	}
}
