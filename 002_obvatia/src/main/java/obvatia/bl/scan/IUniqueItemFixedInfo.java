/*
 * Read-only access to an item's quality grade, with no setter.
 */
package obvatia.bl.scan;

import obvatia.bl.garment.QualityGrade;

public interface IUniqueItemFixedInfo {

	QualityGrade getQualityGrade();
}
