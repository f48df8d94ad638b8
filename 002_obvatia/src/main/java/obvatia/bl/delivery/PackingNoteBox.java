/*
 * Links a numbered box to the packing note it belongs to and to a container, persisted through
 * PersistentObject. The fields only hold what callers set, and boxNumber reads 0 until it is
 * assigned.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class PackingNoteBox extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int boxNumber;
	private Container container;
	private PackingNote packingNote;

	public PackingNoteBox() {
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}
}
