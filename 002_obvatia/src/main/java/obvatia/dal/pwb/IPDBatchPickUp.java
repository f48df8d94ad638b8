/*
 * Declares BatchPickUp data access. Its generic type is PersistentObject, so it adds create and
 * store methods that take a BatchPickUp directly, plus lookups keyed by batch, customer link and
 * language IDs.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.pwb.BatchPickUp;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of BatchPickUp objects.
 */
public interface IPDBatchPickUp extends IPersistenceDelegate<PersistentObject> {

	public void create(BatchPickUp batchPickUp) throws ServerArchipelException;

	public ArrayList determineDayDescriptionsForBPU(long bpulanguageID) throws ServerArchipelException;

	public Date determinePickUpDateForBPU(long cdnbatchID, long cdncustomerlinkID) throws ServerArchipelException;

	public void removeBatchPickUpForBatch(long batchID) throws ServerArchipelException;

	public void store(BatchPickUp batchPickUp) throws ServerArchipelException;
}
