package obvatia.dal.scan;

import obvatia.bl.scan.RagReason;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of RagReason objects, implemented by PDRagReason.
 */
public interface IPDRagReason extends IPersistenceDelegate<RagReason> {

	public RagReason getRagReasonForImportShuttleProcess() throws ServerArchipelException;
}
