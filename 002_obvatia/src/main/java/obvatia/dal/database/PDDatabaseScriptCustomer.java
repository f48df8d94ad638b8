/*
 * Maps DatabaseScriptCustomer rows, which link a database script to a customer, for the PDPOChild
 * base. create and store tie each row to its DatabaseScript parent through setParent before
 * binding. loadAll reads one parent's links, and getCollection selects by criteria.
 * getDatabaseScriptsForInvoice goes the other way, from a customer to the active scripts linked to
 * it, and loads each one through the IPDDatabaseScript delegate after the query's resources are
 * closed.
 */
package obvatia.dal.database;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The database scripts that run for the invoices of a customer.
 */
@Repository
public class PDDatabaseScriptCustomer extends PDPOChild<DatabaseScriptCustomer> implements IPDDatabaseScriptCustomer {
	/**
	 * The five columns, in the order that bind and readDataIntoObject use, with the ID first.
	 */
	private static final String FIELDS = "databasescriptcustomer_id,customer_id,databasescript_id,systemuser_id,timestamp";

	@Autowired
	private IPDDatabaseScript pdDatabaseScript;

	public PDDatabaseScriptCustomer() {
		// The create, store and remove texts go to the PDPOChild constructor; the remaining texts
		// are assigned to the inherited fields below.
		super("insert into DATABASESCRIPTCUSTOMER (" + FIELDS + ") values (" + getParams(5) + ")",
				"update DATABASESCRIPTCUSTOMER set customer_id = ?, databasescript_id = ?, systemuser_id = ?, timestamp = ? where databasescriptcustomer_id = ?",
				"delete from DATABASESCRIPTCUSTOMER where databasescriptcustomer_id = ?");
		TABLENAME = "DATABASESCRIPTCUSTOMER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DATABASESCRIPTCUSTOMER where databasescriptcustomer_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from DATABASESCRIPTCUSTOMER where databasescriptcustomer_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, DatabaseScriptCustomer obj, long sysUserID) throws SQLException {
		// A missing customer or script is bound as NUMERIC NULL, and readDataIntoObject reads such
		// a NULL back as a null reference.
		if (obj.getCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCustomer().getID());
		if (obj.getDatabaseScript() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDatabaseScript().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DatabaseScriptCustomer obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long customerID = rs.getLong(idx++);
		obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long databasescriptID = rs.getLong(idx++);
		obj.setDatabaseScript(rs.wasNull() ? null : new DatabaseScript(databasescriptID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the customers of the DatabaseScript parentID */
	@Override
	public ArrayList<DatabaseScriptCustomer> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DatabaseScriptCustomer> result = new ArrayList<DatabaseScriptCustomer>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DATABASESCRIPTCUSTOMER where databasescript_id = ? order by databasescriptcustomer_id");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DatabaseScriptCustomer o = new DatabaseScriptCustomer();
				readDataIntoObject(rs, o, 1);
				// The where clause makes the row's script ID equal parentID, so setParent keeps
				// the reference read from the row. It replaces only a null or different reference.
				setParent(o, parentID);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** points the customer at its DatabaseScript parentID unless it already holds it */
	private static void setParent(DatabaseScriptCustomer o, long parentID) {
		// References are compared by ID only. A reference with the same ID is left as it is, so
		// any data already loaded into it stays.
		if (o.getDatabaseScript() == null || o.getDatabaseScript().getID() != parentID) {
			o.setDatabaseScript(new DatabaseScript(parentID));
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		DatabaseScript parent = ((DatabaseScriptCustomer) po).getDatabaseScript();
		// Returns 0 when the link has no script.
		return parent == null ? 0 : parent.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// For example "DatabaseScriptCustomer 42", or "DatabaseScriptCustomer " when po is null.
		return "DatabaseScriptCustomer " + (po == null ? "" : po.getID());
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, DatabaseScriptCustomer obj, long sysUserID) throws Exception {
		// The parent passed in overrides the object's script before binding, so the row always
		// goes under parentID.
		setParent(obj, parentID);
		// The new ID is returned but not set on obj here.
		long id = getTableNextID(Transaction.getConnection(), "DATABASESCRIPTCUSTOMER");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, DatabaseScriptCustomer obj, long sysUserID) throws Exception {
		setParent(obj, parentID);
		// bind fills parameters 1 to 4 and returns 5, the position of the where clause's ID.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DatabaseScriptCustomer obj) throws Exception {
		// The ID is bound before the try; only the result set is closed, and the statement passed
		// in is left to the caller.
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<DatabaseScriptCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 0 = 0" lets the criteria's where text be appended with " and ", or be left
			// off.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DATABASESCRIPTCUSTOMER where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by databasescriptcustomer_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<DatabaseScriptCustomer> result = new ArrayList<DatabaseScriptCustomer>();
			while (rs.next()) {
				DatabaseScriptCustomer obj = new DatabaseScriptCustomer();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only if ExceptionHandlerServer.handle returns; callers then get null, not an
			// empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names are matched exactly and case-sensitively. Any other property is used unchanged as
		// the column name.
		if (property.equals("id"))
			return "DATABASESCRIPTCUSTOMER_ID";
		if (property.equals("customer"))
			return "CUSTOMER_ID";
		if (property.equals("databaseScript"))
			return "DATABASESCRIPT_ID";
		return property;
	}

	/** @return the active scripts of the customer, loaded */
	@Override
	public List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DatabaseScript> scripts = new ArrayList<DatabaseScript>();
		try {
			// Returns only scripts marked active 'Y', ordered by their code. A script linked twice
			// to the same customer comes back twice, because the join has no distinct.
			stmt = Transaction.getConnection().prepareStatement("select ds.databasescript_id from DATABASESCRIPTCUSTOMER dsc, DATABASESCRIPT ds "
					+ "where ds.databasescript_id = dsc.databasescript_id and dsc.customer_id = ? and ds.active = 'Y' order by ds.code");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next())
				scripts.add(new DatabaseScript(rs.getLong(1)));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Each script is loaded by its ID alone through the script delegate, after the result set
		// and statement are closed.
		for (DatabaseScript script : scripts)
			pdDatabaseScript.loadInfo(script);
		return scripts;
	}
}
