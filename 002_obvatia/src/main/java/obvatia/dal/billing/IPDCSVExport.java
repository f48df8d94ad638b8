package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDCSVExport.
 */
public interface IPDCSVExport {

	public long getCsvExportSessionNo() throws ServerArchipelException;
}
