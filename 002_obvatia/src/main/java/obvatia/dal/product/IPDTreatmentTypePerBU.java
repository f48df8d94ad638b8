package obvatia.dal.product;

import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of TreatmentTypePerBU objects.
 */
public interface IPDTreatmentTypePerBU extends IPersistenceDelegate<TreatmentTypePerBU> {
}
