package obvatia.bl.scan;

import obvatia.bl.garment.QualityGrade;

/**
 * IUnique Item Fixed Info of the scan domain, as its callers use it.
 */
public interface IUniqueItemFixedInfo {

	QualityGrade getQualityGrade();
}
