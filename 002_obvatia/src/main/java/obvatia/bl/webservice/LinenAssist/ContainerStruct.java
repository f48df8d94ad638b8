/*
 * Mutable bean that groups one container's data: its ID, a distribution point, a packing note, a
 * status code, a stock levels list and a version string. Nested objects and the list are stored by
 * reference, so this object shares state with whoever built them.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class ContainerStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private long containerID;
	private DistributionPointStruct distrPointStruct;
	private PackingNoteStruct packingNote;
	/**
	 * Plain int with no range check; 0 until setStatusCode is called.
	 */
	private int statusCode;
	/**
	 * Raw ArrayList, so nothing here fixes the type of its elements.
	 */
	private ArrayList stockLevelsArray;
	private String version;

	public ContainerStruct() {
	}

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public DistributionPointStruct getDistrPointStruct() {
		return distrPointStruct;
	}

	public void setDistrPointStruct(DistributionPointStruct distrPointStruct) {
		this.distrPointStruct = distrPointStruct;
	}

	public PackingNoteStruct getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNoteStruct packingNote) {
		this.packingNote = packingNote;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public ArrayList getStockLevelsArray() {
		return stockLevelsArray;
	}

	public void setStockLevelsArray(ArrayList stockLevelsArray) {
		this.stockLevelsArray = stockLevelsArray;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
