package obvatia.dal.product;

import obvatia.bl.product.QualityTestTypePerBU;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of the quality test types used in a business unit, implemented by PDQualityTestTypePerBU.
 */
public interface IPDQualityTestTypePerBU extends IPersistenceDelegate<QualityTestTypePerBU> {
}
