package obvatia.dal.ors;

import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of TreatmentCheckScheme objects.
 */
public interface IPDTreatmentCheckScheme extends IPersistenceDelegate<TreatmentCheckScheme> {
}
