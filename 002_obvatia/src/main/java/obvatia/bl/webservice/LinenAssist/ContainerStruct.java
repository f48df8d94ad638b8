package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Container Struct of the LinenAssist domain, as its callers use it.
 */
public class ContainerStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPointStruct distrPointStruct;
	private PackingNoteStruct packingNote;
	private int statusCode;
	private ArrayList stockLevelsArray;
	private String version;

	public ContainerStruct() {
	}

	public void setDistrPointStruct(DistributionPointStruct distrPointStruct) {
		this.distrPointStruct = distrPointStruct;
	}

	public void setPackingNote(PackingNoteStruct packingNote) {
		this.packingNote = packingNote;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setStockLevelsArray(ArrayList stockLevelsArray) {
		this.stockLevelsArray = stockLevelsArray;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
