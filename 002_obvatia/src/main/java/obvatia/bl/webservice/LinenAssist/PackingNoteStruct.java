/*
 * Mutable bean for a packing note header: ID, number, delivery date, timestamp and a list of line
 * entries. Both dates are plain Strings, so no parsing or format check happens here.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class PackingNoteStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deliveryDate;
	private long packingNoteID;
	private ArrayList packingNoteLinesArray;
	private long packingNoteNumber;
	private String timestamp;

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

	/**
	 * Getter and setter pass the list reference through, so lines a caller adds after
	 * setPackingNoteLinesArray appear in this note too.
	 */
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

	/** The note's timestamp as the PDA shows it (MM/dd/yyyy HH:mm). */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
