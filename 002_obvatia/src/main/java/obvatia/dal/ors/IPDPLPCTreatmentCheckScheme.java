package obvatia.dal.ors;

import obvatia.bl.ors.PLPCTreatmentCheckScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PLPCTreatmentCheckScheme objects.
 */
public interface IPDPLPCTreatmentCheckScheme extends IPersistenceDelegate<PLPCTreatmentCheckScheme> {
}
