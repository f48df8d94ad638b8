/*
 * Maps a customer's budget protection settings, four yes-or-no options and two percentages, to
 * CUSTOMERBUDGETPROTECTION rows as a child delegate whose parent is the customer. create takes a
 * new ID from getTableNextID and writes the parent into CUSTOMER_ID; store changes only the
 * settings, the user and the timestamp. bindValues serves both, in the column order of FIELDS.
 * loadInfo, loadAll, getCollection and select all read rows back through readDataIntoObject.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerBudgetProtection (CUSTOMERBUDGETPROTECTION).
 */
@Repository
public class PDCustomerBudgetProtection extends PDPOChild<CustomerBudgetProtection> implements IPDCustomerBudgetProtection {

	/**
	 * The order is the ID, the customer, the four flags, the two percentages, the user and the
	 * timestamp; the insert, bindValues and readDataIntoObject all rely on it.
	 */
	private static final String FIELDS = "CUSTOMERBUDGETPROTECTION_ID,CUSTOMER_ID,GARMENTSETUP,GARMENTMAINTENANCE,GARMENTLOSS,GARMENTREPAIR,MBYOPPERCENTAGE,MATERIALMAINTENANCEPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerBudgetProtection() {
		// Ten placeholders, one for each column of FIELDS; the update leaves CUSTOMER_ID alone, so
		// a protection stays with its customer.
		super("insert into CUSTOMERBUDGETPROTECTION (" + FIELDS + ") values (" + getParams(10) + ")",
				"update CUSTOMERBUDGETPROTECTION set GARMENTSETUP = ?, GARMENTMAINTENANCE = ?, GARMENTLOSS = ?, GARMENTREPAIR = ?, MBYOPPERCENTAGE = ?, MATERIALMAINTENANCEPERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBUDGETPROTECTION_ID = ?",
				"delete from CUSTOMERBUDGETPROTECTION where CUSTOMERBUDGETPROTECTION_ID = ?");
		TABLENAME = "CUSTOMERBUDGETPROTECTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERBUDGETPROTECTION where CUSTOMERBUDGETPROTECTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBUDGETPROTECTION where CUSTOMERBUDGETPROTECTION_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerBudgetProtection o, long sysUserID) throws Exception {
		// The ID is set on the object before the insert, so the caller sees it even before the
		// returned value.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERBUDGETPROTECTION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent customer's ID takes position 2, then bindValues fills 3 to 10.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerBudgetProtection o, long sysUserID) throws Exception {
		// bindValues binds positions 1 to 8 and returns 9, the position of the ID in the where
		// clause; parentID is not used.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table; that is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerBudgetProtection o, long sysUserID) throws SQLException {
		// Each flag is written as "Y" or "N"; on reading, only "Y" gives true.
		stmt.setString(idx++, o.isGarmentSetup() ? "Y" : "N");
		stmt.setString(idx++, o.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(idx++, o.isGarmentLoss() ? "Y" : "N");
		stmt.setString(idx++, o.isGarmentRepair() ? "Y" : "N");
		// The percentages are written as they are, with no check of their range here.
		stmt.setDouble(idx++, o.getMBYOPercentage());
		stmt.setDouble(idx++, o.getMaterialMaintenacePercentage());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the current time at binding, not the one the object holds.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBudgetProtection o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as NO_DATA_FOUND; only the result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, CustomerBudgetProtection o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// A Customer holding only its ID is always created; with no wasNull check, a NULL column
		// gives ID 0.
		o.setCustomer(new Customer(rs.getLong(idx++)));
		o.setGarmentSetup("Y".equals(rs.getString(idx++)));
		o.setGarmentMaintenance("Y".equals(rs.getString(idx++)));
		o.setGarmentLoss("Y".equals(rs.getString(idx++)));
		o.setGarmentRepair("Y".equals(rs.getString(idx++)));
		// getDouble returns 0 for a NULL percentage.
		o.setMBYOPercentage(rs.getDouble(idx++));
		o.setMaterialMaintenacePercentage(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The protection must hold its customer, or this call fails.
		return ((CustomerBudgetProtection) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerBudgetProtection " + po.getID();
	}

	@Override
	public ArrayList<CustomerBudgetProtection> loadAll(long parentID) throws ServerArchipelException {
		// A customer's protections come in order of their IDs.
		return select("select " + FIELDS + " from CUSTOMERBUDGETPROTECTION where CUSTOMER_ID = ? order by CUSTOMERBUDGETPROTECTION_ID", parentID);
	}

	@Override
	public ArrayList<CustomerBudgetProtection> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBudgetProtection> result = new ArrayList<CustomerBudgetProtection>();
		try {
			// A null where clause means no criteria: nothing is added to the query and nothing is
			// bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERBUDGETPROTECTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERBUDGETPROTECTION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerBudgetProtection o = new CustomerBudgetProtection();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to ExceptionHandlerServer.handle; the finally closes the result set and
			// the statement either way.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Property names are used as column names without mapping.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerBudgetProtection> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBudgetProtection> result = new ArrayList<CustomerBudgetProtection>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The parameters are bound in order from position 1 with setObject.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerBudgetProtection o = new CustomerBudgetProtection();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
