/*
 * Persistent row of a TreatmentCheckScheme that pairs a Flag and a TreatmentType with a check
 * percentage, valid for an inclusive range of wash counts. isValidForNumberOfWashes compares a
 * given count with the stored bounds, so both bounds must be set before it is asked.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.TreatmentType;

public class TreatmentCheckSchemeDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain int; nothing here limits it to the range 0 to 100.
	 */
	private int checkPercentage;
	private int numberOfWashesFrom;
	private int numberOfWashesTo;
	private Flag flag;
	private TreatmentType treatmentType;
	private TreatmentCheckScheme treatmentCheckScheme;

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

	/** @return true when the number of washes lies in the range of this detail (bounds included) */
	public boolean isValidForNumberOfWashes(int numberOfWashes) {
		// Example: from 3 and to 10 give true for 3 and 10 but false for 2 and 11. If from exceeds
		// to, no count matches, and with both left at 0 only 0 matches.
		return numberOfWashes >= numberOfWashesFrom && numberOfWashes <= numberOfWashesTo;
	}

	public int getNumberOfWashesFrom() {
		return numberOfWashesFrom;
	}

	public void setNumberOfWashesFrom(int numberOfWashesFrom) {
		this.numberOfWashesFrom = numberOfWashesFrom;
	}

	public int getNumberOfWashesTo() {
		return numberOfWashesTo;
	}

	public void setNumberOfWashesTo(int numberOfWashesTo) {
		this.numberOfWashesTo = numberOfWashesTo;
	}

	public TreatmentCheckScheme getTreatmentCheckScheme() {
		return treatmentCheckScheme;
	}

	public void setTreatmentCheckScheme(TreatmentCheckScheme treatmentCheckScheme) {
		this.treatmentCheckScheme = treatmentCheckScheme;
	}

	public void setCheckPercentage(int checkPercentage) {
		this.checkPercentage = checkPercentage;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}
}
