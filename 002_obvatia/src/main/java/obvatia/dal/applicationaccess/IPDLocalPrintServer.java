package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of LocalPrintServer objects, implemented by PDLocalPrintServer.
 */
public interface IPDLocalPrintServer extends IPersistenceDelegate<LocalPrintServer> {
}
