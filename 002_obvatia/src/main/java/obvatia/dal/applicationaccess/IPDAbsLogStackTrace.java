package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogStackTrace;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of AbsLogStackTrace objects.
 */
public interface IPDAbsLogStackTrace extends IPersistenceDelegate<AbsLogStackTrace> {
}
