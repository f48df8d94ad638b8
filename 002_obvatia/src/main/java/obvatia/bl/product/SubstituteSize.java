/*
 * Serializable pair of a quality grade and a size definition; it does not extend PersistentObject,
 * so it carries no ID, and both references start null and are set separately.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.garment.QualityGrade;

public class SubstituteSize implements Serializable {

	private static final long serialVersionUID = 1L;

	private QualityGrade qualityGrade;
	private SizeDefinition size;

	public SubstituteSize() {
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}
}
