package obvatia.dal.product;

import obvatia.bl.product.QualityTestType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of QualityTestType objects, implemented by PDQualityTestType.
 */
public interface IPDQualityTestType extends IPersistenceDelegate<QualityTestType> {
}
