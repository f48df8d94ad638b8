/*
 * A serializable holder for four IDs and a packing sequence; no method here assigns a field, so an
 * instance built with the constructor reports 0 for every getter.
 */
package obvatia.bl.delivery;

import java.io.Serializable;

public class ExportInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deliverySchemeID;
	private long finMethodID;
	private int packingSequence;
	private long productID;
	private long sizeID;

	public ExportInfoVO() {
	}

	public long getDeliverySchemeID() {
		return deliverySchemeID;
	}

	public long getFinMethodID() {
		return finMethodID;
	}

	public int getPackingSequence() {
		return packingSequence;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeID() {
		return sizeID;
	}
}
