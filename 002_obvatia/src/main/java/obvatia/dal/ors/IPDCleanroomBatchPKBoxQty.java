package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatchPKBoxQty;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CleanroomBatchPKBoxQty objects.
 */
public interface IPDCleanroomBatchPKBoxQty extends IPersistenceDelegate<CleanroomBatchPKBoxQty> {
}
