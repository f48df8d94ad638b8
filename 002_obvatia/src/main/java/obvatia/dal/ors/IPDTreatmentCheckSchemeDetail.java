package obvatia.dal.ors;

import obvatia.bl.ors.TreatmentCheckSchemeDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of TreatmentCheckSchemeDetail objects.
 */
public interface IPDTreatmentCheckSchemeDetail extends IPersistenceDelegate<TreatmentCheckSchemeDetail> {
}
