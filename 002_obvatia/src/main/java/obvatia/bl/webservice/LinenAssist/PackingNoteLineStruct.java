package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

/**
 * Packing Note Line Struct of the LinenAssist domain, as its callers use it.
 */
public class PackingNoteLineStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object fmDescription;
	private Object packingSeq;
	private Object productDescription;
	private Object sizeDescription;

	public PackingNoteLineStruct() {
	}

	public void setFMDescription(Object fmDescription) {
		this.fmDescription = fmDescription;
	}

	public Object getPackingSeq() {
		return packingSeq;
	}

	public void setPackingSeq(Object packingSeq) {
		this.packingSeq = packingSeq;
	}

	public void setProductDescription(Object productDescription) {
		this.productDescription = productDescription;
	}

	public void setSizeDescription(Object sizeDescription) {
		this.sizeDescription = sizeDescription;
	}
}
