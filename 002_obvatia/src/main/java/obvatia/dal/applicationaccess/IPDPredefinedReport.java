package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PredefinedReport objects.
 */
public interface IPDPredefinedReport extends IPersistenceDelegate<PredefinedReport> {
}
