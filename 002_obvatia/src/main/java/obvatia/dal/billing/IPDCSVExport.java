package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDCSVExport.
 */
public interface IPDCSVExport extends IPersistenceDelegate<PersistentObject> {

	public long getCsvExportSessionNo() throws ServerArchipelException;
}
