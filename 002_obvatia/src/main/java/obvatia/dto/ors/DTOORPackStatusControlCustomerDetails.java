/*
 * Holds one product line of a customer's OR pack status detail. It carries product, size and
 * finishing method codes and descriptions, a finishing method colour, a phase-out flag, origin,
 * packing note line, packing instruction remark, and the assembled, delivered and to-be-delivered
 * amounts. Each is stored and returned unchanged, with no derived values.
 */
package obvatia.dto.ors;

import java.io.Serializable;

public class DTOORPackStatusControlCustomerDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The amounts are long and start at 0 on a new instance; no setter checks sign.
	 */
	private long assambledAmount;
	private long deliveredAmount;
	private String finishingMethodCode;
	private String finishingMethodColor;
	private String finishingMethodDesc;
	/**
	 * The boolean field is named isPhaseOut, so its accessors are isIsPhaseOut and setIsPhaseOut,
	 * and bean tools that derive names from accessors see a property called isPhaseOut.
	 */
	private boolean isPhaseOut;
	private long origin;
	private long packingNoteLineID;
	private String productCode;
	private String productDescription;
	private String remarkForPackingInstructions;
	private String sizeCode;
	private String sizeDescription;
	/**
	 * Set on its own through setToBeDelivered; nothing here computes it from assambledAmount or
	 * deliveredAmount, so the three agree only as far as the caller keeps them so.
	 */
	private long toBeDelivered;

	public DTOORPackStatusControlCustomerDetails() {
	}

	public long getAssambledAmount() {
		return assambledAmount;
	}

	public long getDeliveredAmount() {
		return deliveredAmount;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public String getFinishingMethodColor() {
		return finishingMethodColor;
	}

	public String getFinishingMethodDesc() {
		return finishingMethodDesc;
	}

	public boolean isIsPhaseOut() {
		return isPhaseOut;
	}

	public long getOrigin() {
		return origin;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getRemarkForPackingInstructions() {
		return remarkForPackingInstructions;
	}

	public void setRemarkForPackingInstructions(String remarkForPackingInstructions) {
		this.remarkForPackingInstructions = remarkForPackingInstructions;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public long getToBeDelivered() {
		return toBeDelivered;
	}

	public void setToBeDelivered(long toBeDelivered) {
		this.toBeDelivered = toBeDelivered;
	}

	public void setAssambledAmount(long assambledAmount) {
		this.assambledAmount = assambledAmount;
	}

	public void setDeliveredAmount(long deliveredAmount) {
		this.deliveredAmount = deliveredAmount;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setFinishingMethodColor(String finishingMethodColor) {
		this.finishingMethodColor = finishingMethodColor;
	}

	public void setFinishingMethodDesc(String finishingMethodDesc) {
		this.finishingMethodDesc = finishingMethodDesc;
	}

	public void setIsPhaseOut(boolean isPhaseOut) {
		this.isPhaseOut = isPhaseOut;
	}

	public void setOrigin(long origin) {
		this.origin = origin;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}
}
