/*
 * Mutable bean for one packing note line: a product, an fm and a size, each as code plus
 * description, along with a packing sequence number and an amount to deliver. Unlike the other
 * types here it extends PersistentObject instead of implementing Serializable directly.
 */
package obvatia.bl.webservice.LinenAssist;

import obvatia.bl.PersistentObject;

public class PackingNoteLineStruct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String fmCode;
	private String fmDescription;
	/**
	 * Plain int with no ordering check; equal or negative values are stored as given.
	 */
	private int packingSeq;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String sizeDescription;
	/**
	 * An int, so it can hold negatives and there is no upper check below Integer.MAX_VALUE; 0 by
	 * default.
	 */
	private int toBeDeliveredAmount;

	public PackingNoteLineStruct() {
	}

	public String getFMCode() {
		return fmCode;
	}

	public void setFMCode(String fmCode) {
		this.fmCode = fmCode;
	}

	public String getFMDescription() {
		return fmDescription;
	}

	public void setFMDescription(String fmDescription) {
		this.fmDescription = fmDescription;
	}

	public int getPackingSeq() {
		return packingSeq;
	}

	public void setPackingSeq(int packingSeq) {
		this.packingSeq = packingSeq;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public int getToBeDeliveredAmount() {
		return toBeDeliveredAmount;
	}

	public void setToBeDeliveredAmount(int toBeDeliveredAmount) {
		this.toBeDeliveredAmount = toBeDeliveredAmount;
	}
}
