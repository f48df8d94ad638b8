/*
 * Records which contract attributes belong to a contract's compliancy as link rows of
 * COMPLIANCYGROUPATTRIBUTES, keyed by contract and attribute. There is no ID of its own: the
 * object's ID is the attribute's ID, and the contract is the parent ID for PDPOChild. Writes go
 * through the three statements handed to the parent class, bound by create, store and remove.
 * Reads join CONTRACTATTRIBUTE for the internal name and all pass through select, which binds
 * positional parameters and builds each object with readDataIntoObject.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.CompliancyGroupAttributes;
import obvatia.bl.contract.Contract;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the contract attributes that a contract's compliancy takes into account, per attribute group
 * (COMPLIANCYGROUPATTRIBUTES links the contract, the parent, to contract attributes); the object is the attribute.
 */
@Repository
public class PDCompliancyGroupAttributes extends PDPOChild<CompliancyGroupAttributes> implements IPDCompliancyGroupAttributes {

	/**
	 * The aliases CA and CGA mean FIELDS only works in a select joining both tables under those
	 * aliases, as both load methods do.
	 */
	private static final String FIELDS = "CA.CONTRACTATTRIBUTE_ID,CA.INTERNALNAME,CGA.CONTRACT_ID,CGA.SYSTEMUSER_ID,CGA.TIMESTAMP";

	/**
	 * Parameter orders differ per statement: the insert takes contract then attribute, the update
	 * takes the stamp first and both keys last, the delete takes attribute then contract; each
	 * binding method follows its statement.
	 */
	public PDCompliancyGroupAttributes() {
		super("insert into COMPLIANCYGROUPATTRIBUTES (CONTRACT_ID, CONTRACTATTRIBUTE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				"update COMPLIANCYGROUPATTRIBUTES set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and CONTRACTATTRIBUTE_ID = ?",
				"delete from COMPLIANCYGROUPATTRIBUTES where CONTRACTATTRIBUTE_ID = ? and CONTRACT_ID = ?");
		TABLENAME = "COMPLIANCYGROUPATTRIBUTES";
		TABLE_FIELDS = FIELDS;
	}

	/**
	 * No ID is generated: the attribute's ID is both part of the key and the return value. execute
	 * is used, so no row count is checked.
	 */
	@Override
	protected long create(PreparedStatement stmt, long parentID, CompliancyGroupAttributes o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return o.getID();
	}

	/**
	 * Only the stamp changes, as both key columns sit in the WHERE; zero rows means the link does
	 * not exist.
	 */
	@Override
	protected void store(PreparedStatement stmt, long parentID, CompliancyGroupAttributes o, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, parentID);
		stmt.setLong(4, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, CompliancyGroupAttributes o) throws SQLException {
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CompliancyGroupAttributes o, int idx) throws SQLException {
		// The contract becomes a new Contract holding only its ID, not a loaded contract.
		o.setID(rs.getLong(idx++));
		o.setInternalName(rs.getString(idx++));
		o.setContract(new Contract(rs.getLong(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The contract must be set; with a null contract this call throws NullPointerException.
		return ((CompliancyGroupAttributes) po).getContract().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CompliancyGroupAttributes " + po.getID();
	}

	/** the attributes of the contract's compliancy */
	@Override
	public ArrayList<CompliancyGroupAttributes> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from COMPLIANCYGROUPATTRIBUTES CGA, CONTRACTATTRIBUTE CA where CGA.CONTRACT_ID = ? "
				+ "and CA.CONTRACTATTRIBUTE_ID = CGA.CONTRACTATTRIBUTE_ID order by CA.CONTRACTATTRIBUTE_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CompliancyGroupAttributes> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CompliancyGroupAttributes> result = new ArrayList<CompliancyGroupAttributes>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind by position from 1 with setObject, so callers pass them in
			// placeholder order: loadAllForAttributeGroup passes the contract ID then the group
			// number, for example (7, 2).
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 is overwritten by readDataIntoObject.
				CompliancyGroupAttributes o = new CompliancyGroupAttributes(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the rows read before the failure come back, possibly none, but
			// never null.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the attributes of the contract's compliancy of the attribute group */
	@Override
	public ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long parentID, int groupNumber) throws ServerArchipelException {
		return select("select " + FIELDS + " from COMPLIANCYGROUPATTRIBUTES CGA, CONTRACTATTRIBUTE CA where CGA.CONTRACT_ID = ? "
				+ "and CA.CONTRACTATTRIBUTE_ID = CGA.CONTRACTATTRIBUTE_ID and CA.GROUPNUMBER = ? order by CA.CONTRACTATTRIBUTE_ID", parentID, groupNumber);
	}
}
