package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportServer;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ReportServer objects, implemented by PDReportServer.
 */
public interface IPDReportServer extends IPersistenceDelegate<ReportServer> {
}
