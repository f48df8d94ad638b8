package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Packing Note Struct of the LinenAssist domain, as its callers use it.
 */
public class PackingNoteStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deliveryDate;
	private ArrayList packingNoteLinesArray;

	public PackingNoteStruct() {
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setPackingNoteLinesArray(ArrayList packingNoteLinesArray) {
		this.packingNoteLinesArray = packingNoteLinesArray;
	}
}
