/*
 * Links a treatment type to a subcontractor and a plant as one persistent child row, with a DB
 * flag carried alongside.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class TreatmentsPerSubcontractor extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space rather than the char default of zero.
	 */
	private char dbFlag = ' ';
	private Plant plant;
	private Subcontractor subcontractor;
	private TreatmentType treatmentType;

	/**
	 * The only constructor, so every instance needs an ID when it is created.
	 */
	public TreatmentsPerSubcontractor(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Subcontractor getSubcontractor() {
		return subcontractor;
	}

	public void setSubcontractor(Subcontractor subcontractor) {
		this.subcontractor = subcontractor;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
