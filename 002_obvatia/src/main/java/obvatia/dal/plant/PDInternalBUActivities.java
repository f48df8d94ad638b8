/*
 * Finds the internal processing business unit that handles an activity for a given business unit,
 * using its own query on INTERNALBUACTIVITIES. The generic create, store, loadInfo and
 * getCollection methods all throw UnsupportedOperationException, so
 * getInternalBUForCustomerActivity is the only method that returns data.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The internal processing business units of the activities of a business unit (INTERNALBUACTIVITIES).
 */
@Repository
public class PDInternalBUActivities extends PersistenceDelegate<PersistentObject> implements IPDInternalBUActivities {

	@Override
	public BusinessUnit getInternalBUForCustomerActivity(long activityID, BusinessUnit processBusinessUnit) throws ServerArchipelException {
		// With no process business unit there is nothing to match, so null is returned without a
		// query.
		if (processBusinessUnit == null)
			return null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// the default row of the activity first
			stmt = Transaction.getConnection().prepareStatement("select INTERNALPROCESSINGBU_ID from INTERNALBUACTIVITIES "
					+ "where ACTIVITY_ID = ? and BUSINESSUNIT_ID = ? and INTERNALPROCESSINGBU_ID is not null "
					+ "order by case when DEFAULTVALUE = 'Y' then 0 else 1 end, INTERNALBUACTIVITIES_ID");
			// Parameter 1 is the activity and parameter 2 is the process business unit's ID.
			stmt.setLong(1, activityID);
			stmt.setLong(2, processBusinessUnit.getID());
			rs = stmt.executeQuery();
			// Only the first row counts. For example, rows 5 (DEFAULTVALUE 'N') and 9 ('Y') give
			// row 9's unit; with no default row, the lowest INTERNALBUACTIVITIES_ID wins. Rows
			// without a processing unit are skipped by the query.
			return rs.next() ? new BusinessUnit(rs.getLong(1)) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A handled error also yields null, which looks the same as finding no row.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// All four generic methods throw with the same message.
		throw new UnsupportedOperationException("PDInternalBUActivities reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInternalBUActivities reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDInternalBUActivities reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInternalBUActivities reads and writes with its own queries");
	}
}
