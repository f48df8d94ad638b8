/*
 * Serializable record pairing a consumption point with a product, finishing method and size key. A
 * new instance reports 0 for all four until the fields are filled some other way, such as by
 * deserialization.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAProductSeqChangesTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long consumptionPointID;
	private long finishingMethodID;
	private long productID;
	private long sizeID;

	public LAProductSeqChangesTransactionDTO() {
	}

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeID() {
		return sizeID;
	}
}
