package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;

/**
 * Multi Read Scan Batch of the scan domain, as its callers use it.
 */
public class MultiReadScanBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PackingNote packingNote;
	private int subatch;

	public MultiReadScanBatch() {
	}

	public MultiReadScanBatch(long id) {
		super(id);
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public int getSubatch() {
		return subatch;
	}

	public void setSubatch(int subatch) {
		this.subatch = subatch;
	}
}
