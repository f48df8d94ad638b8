/*
 * Reads and writes the rows that give a postal code up to two sales employees for an activity, as
 * children of the postal code under PDPOChild. A row is found by the pair of postal code ID and
 * activity ID, so bindKey binds that pair for update, delete and load. The parent ID always comes
 * from the object's postal code. Reading fills in only IDs; loadDetails then fills the postal
 * code's code, the activity and the employees through their own delegates, and loadAll does this
 * for every row of a postal code.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PostalCode;
import obvatia.bl.customer.PostalCodeActivities;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Activity;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.product.IPDActivity;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PostalCodeActivities (POSTALCODEACTIVITIES): the two sales employees of a postal code for an activity. A
 * row is keyed by its postal code and activity; it has no ID of its own (the object's stays -1).
 */
@Repository
public class PDPostalCodeActivities extends PDPOChild<PostalCodeActivities> implements IPDPostalCodeActivities {

	/**
	 * Key columns come first, so the insert binds the key at 1 and 2 and the values from 3; the
	 * update sets only the last four.
	 */
	private static final String FIELDS = "POSTALCODE_ID,ACTIVITY_ID,SALESEMPLOYEE1_ID,SALESEMPLOYEE2_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPostalCodeActivities() {
		super("insert into POSTALCODEACTIVITIES (" + FIELDS + ") values (" + getParams(6) + ")",
				"update POSTALCODEACTIVITIES set SALESEMPLOYEE1_ID = ?, SALESEMPLOYEE2_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where POSTALCODE_ID = ? and ACTIVITY_ID = ?",
				"delete from POSTALCODEACTIVITIES where POSTALCODE_ID = ? and ACTIVITY_ID = ?");
		TABLENAME = "POSTALCODEACTIVITIES";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from POSTALCODEACTIVITIES where POSTALCODE_ID = ? and ACTIVITY_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PostalCodeActivities o, long sysUserID) throws Exception {
		// Insert order: postal code at 1, activity at 2, employees at 3 and 4, user at 5,
		// timestamp at 6.
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getActivity().getID());
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		// The table has no ID column, so -1 is returned and the object's ID is left as it is.
		return -1;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PostalCodeActivities o, long sysUserID) throws Exception {
		// The values take placeholders 1 to 4, so bindKey gets 5 and 6 for the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		bindKey(stmt, idx, parentID, o);
		// A key pair with no row is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, PostalCodeActivities o) throws SQLException {
		bindKey(stmt, 1, parentID, o);
		// Delete follows the same rule: a key pair that deletes nothing throws.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static void bindKey(PreparedStatement stmt, int idx, long parentID, PostalCodeActivities o) throws SQLException {
		// The object must have an activity; with a null activity this line throws a
		// NullPointerException.
		stmt.setLong(idx++, parentID);
		stmt.setLong(idx, o.getActivity().getID());
	}

	/** binds the sales employees, the user and the timestamp from idx on; @return the next index */
	private static int bindValues(PreparedStatement stmt, int idx, PostalCodeActivities o, long sysUserID) throws SQLException {
		// Both employees are optional and a missing one is stored as NULL; for example, with only
		// employee 1 set the columns get (its ID, NULL).
		for (Employee e : new Employee[] { o.getSalesEmployee1(), o.getSalesEmployee2() }) {
			if (e == null)
				stmt.setNull(idx++, Types.NUMERIC);
			else
				stmt.setLong(idx++, e.getID());
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the row of the object's postal code and activity */
	@Override
	public void loadInfo(PreparedStatement stmt, PostalCodeActivities o) throws Exception {
		ResultSet rs = null;
		try {
			// The parent ID is taken from the object's postal code, so that postal code must be
			// set before loading.
			bindKey(stmt, 1, getParentID(o), o);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PostalCodeActivities o, int idx) throws SQLException {
		// A new PostalCode that holds only its ID replaces any the object had; loadDetails adds
		// the code later.
		o.setPostalCode(new PostalCode());
		o.getPostalCode().setID(rs.getLong(idx++));
		o.setActivity(new Activity(rs.getLong(idx++)));
		// getLong gives 0 for NULL, so wasNull separates a missing employee from an ID.
		long id = rs.getLong(idx++);
		o.setSalesEmployee1(rs.wasNull() ? null : new Employee(id));
		id = rs.getLong(idx++);
		o.setSalesEmployee2(rs.wasNull() ? null : new Employee(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the postal code's code, the activity with its descriptions and the sales employees with their numbers and names, as the form shows them */
	@Override
	public void loadDetails(PostalCodeActivities o) throws ServerArchipelException {
		// The code is fetched with a single-value query and cast to String.
		o.getPostalCode().setPostalCode((String) SqlHelper.value("select POSTALCODE from POSTALCODE where POSTALCODE_ID = ?", getParentID(o)));
		getPD(IPDActivity.class).loadInfo(o.getActivity());
		// Only the employees that are set are loaded.
		for (Employee e : new Employee[] { o.getSalesEmployee1(), o.getSalesEmployee2() })
			if (e != null)
				getPD(IPDEmployee.class).loadInfo(e);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((PostalCodeActivities) po).getPostalCode().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		PostalCodeActivities o = (PostalCodeActivities) po;
		// For postal code 12 and activity 7 the text is "PostalCodeActivities 12 7".
		return "PostalCodeActivities " + getParentID(o) + " " + o.getActivity().getID();
	}

	/** the activities of the postal code, with their details */
	@Override
	public ArrayList<PostalCodeActivities> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PostalCodeActivities> result = new ArrayList<PostalCodeActivities>();
		try {
			// The rows of one postal code, ordered by activity.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from POSTALCODEACTIVITIES where POSTALCODE_ID = ? order by ACTIVITY_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PostalCodeActivities o = new PostalCodeActivities();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Details are loaded only after the result set and statement are closed; each row's
		// lookups run their own queries.
		for (PostalCodeActivities o : result)
			loadDetails(o);
		return result;
	}
}
