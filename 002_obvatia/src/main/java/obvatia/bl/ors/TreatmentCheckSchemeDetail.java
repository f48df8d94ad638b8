package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.TreatmentType;

/**
 * Treatment Check Scheme Detail of the ors domain, as its callers use it.
 */
public class TreatmentCheckSchemeDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int checkPercentage;
	private Flag flag;
	private TreatmentType treatmentType;

	public TreatmentCheckSchemeDetail() {
	}

	public int getCheckPercentage() {
		return checkPercentage;
	}

	public Flag getFlag() {
		return flag;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public boolean isValidForNumberOfWashes(int number) {
		return false; // GENERATED: needs its rule
	}
}
