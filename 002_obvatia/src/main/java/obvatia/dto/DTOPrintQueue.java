/*
 * Holds an item's primary ID, a product type of merchandise, a new-garment quality flag and
 * unqueItemId, all read through getters. With only the no-argument constructor shown, they start
 * as 0 and false.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTOPrintQueue implements Serializable {

	private static final long serialVersionUID = 1L;

	private long primaryID;
	private int productTypeOfMerchandise;
	private boolean qualityGradeNewGarment;
	private long unqueItemId;

	public DTOPrintQueue() {
	}

	public long getPrimaryID() {
		return primaryID;
	}

	public int getProductTypeOfMerchandise() {
		return productTypeOfMerchandise;
	}

	public boolean isQualityGradeNewGarment() {
		return qualityGradeNewGarment;
	}

	public long getUnqueItemId() {
		return unqueItemId;
	}
}
