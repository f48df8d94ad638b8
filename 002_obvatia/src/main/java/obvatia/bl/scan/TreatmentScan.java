/*
 * Records one treatment applied during a scan: its type, its date, free notes and the
 * characteristic values captured with it.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.TreatmentType;

public class TreatmentScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * This class has no setter or add method for this list, so it is null on a new object. Callers
	 * of the getter must allow for null.
	 */
	private ArrayList allTreatmentScanCharacteristics;
	private String notes;
	private Scan scan;
	/**
	 * The java.util.Date is kept as given rather than copied, so the caller and this scan share
	 * the same object.
	 */
	private Date treatmentDate;
	private TreatmentType treatmentType;

	public TreatmentScan() {
	}

	public TreatmentScan(long id) {
		super(id);
	}

	public ArrayList getAllTreatmentScanCharacteristics() {
		return allTreatmentScanCharacteristics;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Scan getScan() {
		return scan;
	}

	public void setScan(Scan scan) {
		this.scan = scan;
	}

	public Date getTreatmentDate() {
		return treatmentDate;
	}

	public void setTreatmentDate(Date treatmentDate) {
		this.treatmentDate = treatmentDate;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}
}
