/*
 * Holds, for one plant and one quality grade, the percentage of returns expected. It is a plain
 * persistent record with getters and setters and no logic of its own.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;

public class PlantQualityGradeSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes any float as given; no range such as 0 to 100 is enforced here.
	 */
	private float expectedReturnPercentage;
	private Plant plant;
	private QualityGrade qualityGrade;

	public PlantQualityGradeSettings() {
	}

	public PlantQualityGradeSettings(long id) {
		super(id);
	}

	public float getExpectedReturnPercentage() {
		return expectedReturnPercentage;
	}

	public void setExpectedReturnPercentage(float expectedReturnPercentage) {
		this.expectedReturnPercentage = expectedReturnPercentage;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
}
