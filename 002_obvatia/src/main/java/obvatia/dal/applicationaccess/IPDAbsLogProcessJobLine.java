package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of AbsLogProcessJobLine objects.
 */
public interface IPDAbsLogProcessJobLine extends IPersistenceDelegate<AbsLogProcessJobLine> {
}
