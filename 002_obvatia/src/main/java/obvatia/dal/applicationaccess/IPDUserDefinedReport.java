package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of UserDefinedReport objects, implemented by PDUserDefinedReport.
 */
public interface IPDUserDefinedReport extends IPersistenceDelegate<UserDefinedReport> {
}
