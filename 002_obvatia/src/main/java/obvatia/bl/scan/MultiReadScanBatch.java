/*
 * Persistent multi-read scan batch holding the business unit and workstation linked to it, an
 * optional packing note and a sub-batch number. Contents records point back to it through their
 * multiReadScanBatch field and carry their own sub-batch number.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;

public class MultiReadScanBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private PackingNote packingNote;
	/**
	 * Sub-batch number of the batch, zero until set.
	 */
	private int subatch;
	private Workstation workstation;

	public MultiReadScanBatch() {
	}

	public MultiReadScanBatch(long id) {
		super(id);
	}

	public PackingNote getPackingNote() {
		return packingNote;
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

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
