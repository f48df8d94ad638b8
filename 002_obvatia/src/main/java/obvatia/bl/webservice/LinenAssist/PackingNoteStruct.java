package obvatia.bl.webservice.LinenAssist;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Packing Note Struct of the LinenAssist domain, as its callers use it.
 */
public class PackingNoteStruct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String deliveryDate;
	private long packingNoteID;
	private ArrayList packingNoteLinesArray;
	private long packingNoteNumber;

	public PackingNoteStruct() {
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public ArrayList getPackingNoteLinesArray() {
		return packingNoteLinesArray;
	}

	public void setPackingNoteLinesArray(ArrayList packingNoteLinesArray) {
		this.packingNoteLinesArray = packingNoteLinesArray;
	}

	public long getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(long packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}
}
