/*
 * Reads and writes BATCHPICKUP rows, keyed by batch and customer in every query, that hold the
 * pick-up date of a customer's items in a batch. It also reads the localised week-day names. All
 * access goes through SqlHelper with its own SQL, and the statement-based hooks inherited from
 * PersistenceDelegate throw UnsupportedOperationException. Each write takes the user from
 * getSysUserID and the timestamp from the clock.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.pwb.BatchPickUp;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of BatchPickUp.
 */
@Repository
public class PDBatchPickUp extends PersistenceDelegate<PersistentObject> implements IPDBatchPickUp {

	@Override
	public void create(BatchPickUp batchPickUp) throws ServerArchipelException {
		// The user comes from getSysUserID rather than from the caller, and the timestamp is the
		// time of the insert.
		SqlHelper.execute("insert into BATCHPICKUP (BATCH_ID, CUSTOMER_ID, PICKUPDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
				batchPickUp.getBatchID(), batchPickUp.getCustomerID(), batchPickUp.getPickUpDate(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public ArrayList determineDayDescriptionsForBPU(long bpulanguageID) throws ServerArchipelException {
		// the descriptions of the week days in the language, from the first day of the week on
		ArrayList<String> result = new ArrayList<String>();
		for (Object[] row : SqlHelper.rows("select DD.DESCRIPTION from DAY D, DAY_DESC DD where DD.DAY_ID = D.DAY_ID and DD.LANGUAGE_ID = ? "
				+ "order by D.DAYNUMBER", bpulanguageID))
			result.add((String) row[0]);
		return result;
	}

	@Override
	public Date determinePickUpDateForBPU(long cdnbatchID, long cdncustomerlinkID) throws ServerArchipelException {
		// the pick-up date of the customer's items in the batch, null when none is set
		Object date = SqlHelper.value("select PICKUPDATE from BATCHPICKUP where BATCH_ID = ? and CUSTOMER_ID = ?", cdnbatchID, cdncustomerlinkID);
		// The value is rebuilt as a java.sql.Date from its milliseconds, so any java.util.Date
		// subtype the driver returns is accepted.
		return date == null ? null : new Date(((java.util.Date) date).getTime());
	}

	@Override
	public void removeBatchPickUpForBatch(long batchID) throws ServerArchipelException {
		// Removes the pick-up dates of every customer in the batch at once.
		SqlHelper.execute("delete from BATCHPICKUP where BATCH_ID = ?", batchID);
	}

	@Override
	public void store(BatchPickUp batchPickUp) throws ServerArchipelException {
		// Only the date, user and timestamp change; batch and customer pick out the row to update.
		SqlHelper.execute("update BATCHPICKUP set PICKUPDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BATCH_ID = ? and CUSTOMER_ID = ?",
				batchPickUp.getPickUpDate(), getSysUserID(), new Timestamp(System.currentTimeMillis()), batchPickUp.getBatchID(),
				batchPickUp.getCustomerID());
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Callers must use the typed create and store above; the same refusal applies to store,
		// loadInfo and getCollection below.
		throw new UnsupportedOperationException("PDBatchPickUp reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDBatchPickUp reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDBatchPickUp reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDBatchPickUp reads and writes with its own queries");
	}
}
