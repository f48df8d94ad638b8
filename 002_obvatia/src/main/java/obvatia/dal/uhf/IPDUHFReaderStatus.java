/*
 * Adds two lookups of a UHF reader status to the inherited persistence calls, one by a reader
 * configuration ID and one by the value wID.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UHFReaderStatus objects.
 */
public interface IPDUHFReaderStatus extends IPersistenceDelegate<UHFReaderStatus> {

	public UHFReaderStatus findUHFReaderStatus(long uhfReaderConfigurationId) throws ServerArchipelException;

	public UHFReaderStatus getUHFReaderStatusForWorkstation(long wID) throws ServerArchipelException;
}
