/*
 * Carries the values of a client delivery note for display: delivery date, note number, quantity
 * out, remark, gross and tare weight and a weight sequence number, on a PersistentObject ID.
 */
package obvatia.dto.pwb;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOClientDeliveryNoteForWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date deliveryDate;
	private double grossWeight;
	private long noteNumber;
	private int quantityOut;
	private String remark;
	private double tareWeight;
	/**
	 * A String, so any formatting, including leading zeros, is kept as it was given.
	 */
	private String weightSequenceNumber;

	/**
	 * Only the ID is set here, so the note number and quantity stay 0 and the text fields stay
	 * null.
	 */
	public DTOClientDeliveryNoteForWeb(long id) {
		super(id);
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public void setQuantityOut(int quantityOut) {
		this.quantityOut = quantityOut;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public void setWeightSequenceNumber(String weightSequenceNumber) {
		this.weightSequenceNumber = weightSequenceNumber;
	}
}
