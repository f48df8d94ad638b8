/*
 * Maps ContractAttribute objects to the CONTRACTATTRIBUTE table. The constructor fixes the insert,
 * update, delete, load and lock statements, and create and store bind through bindValues in the
 * column order of those statements. Every read ends in readDataIntoObject, which expects the six
 * READ_FIELDS columns in order, whether it comes from loadInfo by ID, from getCollection by
 * criteria, or from loadAll through select. Writes touch only the internal name, the user and the
 * timestamp. The group and sequence numbers are read only. loadAll gives the attributes that a
 * given compliancy template has no line for yet.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.DbUtils;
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
 * Delegate of ContractAttribute (CONTRACTATTRIBUTE). Loaded by a compliancy template (loadAll), a contract
 * attribute stands for itself: its parent ID is not stored.
 */
@Repository
public class PDContractAttribute extends PDPOChild<ContractAttribute> implements IPDContractAttribute {

	/**
	 * Order matters here: the insert binds the ID first and bindValues binds the rest in this
	 * order, so a new column has to be added in both places.
	 */
	private static final String FIELDS = "CONTRACTATTRIBUTE_ID,INTERNALNAME,SYSTEMUSER_ID,TIMESTAMP";

	/** the group and the place in it of the factory's attributes, which the compliancy screen lists per group; read, never written */
	private static final String READ_FIELDS = FIELDS + ",GROUPNUMBER,SEQUENCENUMBER";

	public PDContractAttribute() {
		// The insert has getParams(4), one placeholder per FIELDS column. The update lists the
		// value columns before the key, which is the order store binds them in.
		super("insert into CONTRACTATTRIBUTE (" + FIELDS + ") values (" + getParams(4) + ")",
				"update CONTRACTATTRIBUTE set INTERNALNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTATTRIBUTE_ID = ?",
				"delete from CONTRACTATTRIBUTE where CONTRACTATTRIBUTE_ID = ?");
		TABLENAME = "CONTRACTATTRIBUTE";
		TABLE_FIELDS = READ_FIELDS;
		// LOAD selects READ_FIELDS so that loadInfo can hand the row to readDataIntoObject from
		// column 1.
		LOAD = "select " + READ_FIELDS + " from CONTRACTATTRIBUTE where CONTRACTATTRIBUTE_ID = ?";
		// The for update clause locks the row while its user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTATTRIBUTE where CONTRACTATTRIBUTE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractAttribute o, long sysUserID) throws Exception {
		// The next ID comes from getTableNextID on the transaction's connection. It is set on the
		// object before the insert runs, so the object holds it even if execute fails.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTATTRIBUTE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The returned index is not needed: the insert has exactly four placeholders, the ID at 1
		// and the three values of bindValues at 2 to 4.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractAttribute o, long sysUserID) throws Exception {
		// This binds parameters 1 to 3 and returns 4, the place of the key in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID. The vendor code NO_DATA_FOUND marks that
		// case.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractAttribute o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getInternalName());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at binding time, not a value from the object, so each
		// write stamps a new time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractAttribute o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row throws instead of leaving the object unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here. The statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of READ_FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractAttribute o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setInternalName(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// GROUPNUMBER and SEQUENCENUMBER are read with getInt, so a null column gives 0.
		o.setGroupNumber(rs.getInt(idx++));
		o.setSequenceNumber(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractAttribute> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractAttribute> result = new ArrayList<ContractAttribute>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// When getSQLWhere returns null, the query has no where clause and returns every
			// attribute. Either way the rows come ordered by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + READ_FIELDS + " from CONTRACTATTRIBUTE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTATTRIBUTE_ID");
			if (sqlWhere != null) {
				// Variables are bound only when a where clause was built.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractAttribute o = new ContractAttribute();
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

	/** the objects of the rows of the statement, which selects READ_FIELDS, with the parameters */
	private ArrayList<ContractAttribute> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractAttribute> result = new ArrayList<ContractAttribute>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// setObject lets the driver pick the SQL type from each Java value. Parameters
				// bind at 1-based positions in the order given.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractAttribute o = new ContractAttribute();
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

	/** @return the contract attributes that the compliancy template has no line for yet */
	@Override
	public ArrayList<ContractAttribute> loadAll(long parentID) throws ServerArchipelException {
		// The not-exists subquery drops each attribute that already has a line in the template
		// given by parentID. E.g. with attributes 1, 2 and 3 and a template line for 2, loadAll
		// gives 1 and 3.
		return select("select " + READ_FIELDS + " from CONTRACTATTRIBUTE CA where not exists (select 1 from COMPLIANCYTEMPLATELINE CTL "
				+ "where CTL.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID and CTL.COMPLIANCYTEMPLATE_ID = ?) order by CONTRACTATTRIBUTE_ID", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Every attribute reports -1 as its parent ID, and no parent column is written.
		return -1;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives only the type name.
		return "ContractAttribute " + (po == null ? "" : ((ContractAttribute) po).getInternalName());
	}
}
