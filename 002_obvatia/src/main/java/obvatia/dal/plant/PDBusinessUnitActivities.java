/*
 * Persists the activities of a business unit as child rows keyed by the pair of business unit ID
 * and activity ID. The three SQL statements go to the PDPOChild superclass, and create, store and
 * remove bind them in their own parameter orders. Both loaders run through one private select,
 * which binds its parameters in order and builds each object with its invoicing unit and activity
 * code. The first query parameter must always be the business unit ID, because select also makes
 * it the parent of every row it reads.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The activities of a business unit (BUSINESSUNITACTIVITIES), each with its code and the business unit that
 * invoices it; the ID of a row is the ID of its activity, the parent is the business unit.
 */
@Repository
public class PDBusinessUnitActivities extends PDPOChild<BusinessUnitActivities> implements IPDBusinessUnitActivities {

	/**
	 * The activity code comes from a correlated subquery, so a row with no matching ACTIVITY row
	 * gets a null code but is still returned; callers append further conditions or an order by
	 * after BUSINESSUNIT_ID = ?.
	 */
	private static final String SELECT = "select ACTIVITY_ID, INVOICEDBYBUSINESSUNIT_ID, "
			+ "(select A.CODE from ACTIVITY A where A.ACTIVITY_ID = BUSINESSUNITACTIVITIES.ACTIVITY_ID) from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?";

	public PDBusinessUnitActivities() {
		// The placeholder orders differ: insert takes unit, activity, invoicer, while update takes
		// the invoicer first; create and store follow these orders.
		super("insert into BUSINESSUNITACTIVITIES (BUSINESSUNIT_ID, ACTIVITY_ID, INVOICEDBYBUSINESSUNIT_ID) values (?, ?, ?)",
				"update BUSINESSUNITACTIVITIES set INVOICEDBYBUSINESSUNIT_ID = ? where BUSINESSUNIT_ID = ? and ACTIVITY_ID = ?",
				"delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ? and ACTIVITY_ID = ?");
		TABLENAME = "BUSINESSUNITACTIVITIES";
	}

	/**
	 * Binds a NUMERIC null when no invoicing unit is set, otherwise its ID; create uses position 3
	 * and store uses position 1.
	 */
	private static void setInvoicedBy(PreparedStatement stmt, int idx, BusinessUnitActivities o) throws SQLException {
		if (o.getInvoicedbyBussinesUnit() == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, o.getInvoicedbyBussinesUnit().getID());
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, BusinessUnitActivities o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		// No new ID is drawn, because the activity's own ID is the second key column; it must
		// already be set, and create returns it as the row's ID.
		stmt.setLong(2, o.getID());
		setInvoicedBy(stmt, 3, o);
		stmt.executeUpdate();
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, BusinessUnitActivities o, long sysUserID) throws Exception {
		setInvoicedBy(stmt, 1, o);
		stmt.setLong(2, parentID);
		stmt.setLong(3, o.getID());
		// Zero updated rows means this unit has no row for the activity; this is reported as an
		// SQLException with NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, BusinessUnitActivities o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		// A delete that matches no row is reported the same way as a failed update.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the business unit that the activity was loaded for (storeAll(parentID, ...) names it itself), else -1 */
	@Override
	protected long getParentID(PersistentObject po) {
		BusinessUnit bu = ((BusinessUnitActivities) po).getBusinessUnit();
		return bu == null ? -1 : bu.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "BusinessUnitActivities " + po.getID();
	}

	private ArrayList<BusinessUnitActivities> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BusinessUnitActivities> result = new ArrayList<BusinessUnitActivities>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position with setObject, so their order must match the
			// placeholders: the business unit first, then any appended ones.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnitActivities o = new BusinessUnitActivities(rs.getLong(1));
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing invoicer
				// apart from ID 0.
				long invoicedBy = rs.getLong(2);
				o.setInvoicedbyBussinesUnit(rs.wasNull() ? null : new BusinessUnit(invoicedBy));
				o.setCode(rs.getString(3));
				// parameters[0] is the boxed business unit ID, so every row read is tied to the
				// unit it was selected for.
				o.setBusinessUnit(new BusinessUnit(((Number) parameters[0]).longValue()));
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<BusinessUnitActivities> loadAll(long parentID) throws ServerArchipelException {
		return select(SELECT + " order by ACTIVITY_ID", parentID);
	}

	/** @return the activity of the business unit, null if the unit does not have it */
	@Override
	public BusinessUnitActivities loadBUA(long activityID, long currentBusinessUnitID) throws ServerArchipelException {
		// The unit ID is passed before the activity ID, the reverse of the method's parameters, to
		// match the placeholders: loadBUA(7, 3) binds 3 and then 7.
		ArrayList<BusinessUnitActivities> result = select(SELECT + " and ACTIVITY_ID = ?", currentBusinessUnitID, activityID);
		return result.isEmpty() ? null : result.get(0);
	}
}
