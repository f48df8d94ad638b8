/*
 * Child delegate (PDPOChild) for the customers of a general user instruction. The parent's ID
 * comes from getParentID and is written only on insert, because STORE does not set it. Reads go
 * through SELECT, whose left join with CUSTOMER adds the customer's number and name, and
 * readDataIntoObject reads those two columns after the six of FIELDS. loadAll lists the rows of
 * one instruction, getCollection filters by criteria, and removeGeneralUserInstructionPerCust
 * removes rows by instruction and customer.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.GeneralUserInstructionPerCust;
import obvatia.bl.customer.Customer;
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
 * Delegate of GeneralUserInstructionPerCust (GENERALUSERINSTRUCTIONPERCUST).
 */
@Repository
public class PDGeneralUserInstructionPerCust extends PDPOChild<GeneralUserInstructionPerCust> implements IPDGeneralUserInstructionPerCust {

	/**
	 * The ID and then the parent come first. CREATE, readDataIntoObject and SELECT depend on this
	 * order.
	 */
	private static final String FIELDS = "GENERALUSERINSTRUCTIONPERCUST_ID,GENERALUSERINSTRUCTION_ID,CUSTOMER_ID,DATEINACTIVE,SYSTEMUSER_ID,TIMESTAMP";

	/** the columns of FIELDS with the customer's number and name, which the grids of the instruction show */
	private static final String SELECT = "select G." + FIELDS.replace(",", ",G.") + ",C.CUSTOMERNUMBER,C.NAME from GENERALUSERINSTRUCTIONPERCUST G"
			+ " left join CUSTOMER C on C.CUSTOMER_ID = G.CUSTOMER_ID";

	public PDGeneralUserInstructionPerCust() {
		// The three statements go to PDPOChild. STORE does not set the parent column, so a row
		// stays under the instruction it was created for.
		super("insert into GENERALUSERINSTRUCTIONPERCUST (" + FIELDS + ") values (" + getParams(6) + ")",
				"update GENERALUSERINSTRUCTIONPERCUST set CUSTOMER_ID = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALUSERINSTRUCTIONPERCUST_ID = ?",
				"delete from GENERALUSERINSTRUCTIONPERCUST where GENERALUSERINSTRUCTIONPERCUST_ID = ?");
		TABLENAME = "GENERALUSERINSTRUCTIONPERCUST";
		TABLE_FIELDS = FIELDS;
		// Loads through SELECT, so loadInfo also fills the customer's number and name.
		LOAD = SELECT + " where G.GENERALUSERINSTRUCTIONPERCUST_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALUSERINSTRUCTIONPERCUST where GENERALUSERINSTRUCTIONPERCUST_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralUserInstructionPerCust o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GENERALUSERINSTRUCTIONPERCUST");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent goes at index 2, so bindValues binds indexes 3 to 6.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralUserInstructionPerCust o, long sysUserID) throws Exception {
		// Binds 1 to 4 and returns 5, where the ID goes.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralUserInstructionPerCust o, long sysUserID) throws SQLException {
		// A row without a customer is written as NULL, and readDataIntoObject turns NULL back into
		// a null customer.
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		stmt.setTimestamp(idx++, o.getDateInactive() == null ? null : new java.sql.Timestamp(o.getDateInactive().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralUserInstructionPerCust o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of SELECT from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, GeneralUserInstructionPerCust o, int idx) throws SQLException {
		// Starting at idx 1, the six columns of FIELDS are 1 to 6, the customer number is 7 and
		// the name is 8, and the method returns 9.
		o.setID(rs.getLong(idx++));
		// The instruction object carries only its ID.
		GeneralUserInstruction instruction = new GeneralUserInstruction();
		instruction.setID(rs.getLong(idx++));
		o.setGeneralUserInstruction(instruction);
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		o.setDateInactive(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Number and name are set only when a customer exists, but the return value skips both
		// columns either way, so a caller reading further columns lands on the same index.
		if (o.getCustomer() != null) {
			o.getCustomer().setNumber(rs.getLong(idx));
			o.getCustomer().setName(rs.getString(idx + 1));
		}
		return idx + 2;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The object has to carry its instruction to give its parent's ID.
		return ((GeneralUserInstructionPerCust) po).getGeneralUserInstruction().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralUserInstructionPerCust " + po.getID();
	}

	@Override
	public ArrayList<GeneralUserInstructionPerCust> loadAll(long parentID) throws ServerArchipelException {
		// Every row of one instruction, in ID order.
		return select(SELECT + " where G.GENERALUSERINSTRUCTION_ID = ? order by G.GENERALUSERINSTRUCTIONPERCUST_ID", parentID);
	}

	@Override
	public ArrayList<GeneralUserInstructionPerCust> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralUserInstructionPerCust> result = new ArrayList<GeneralUserInstructionPerCust>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// SELECT has no where clause, so the criteria open one. Their columns are qualified by
			// getDBColumnByProperty.
			stmt = Transaction.getConnection().prepareStatement(SELECT
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by G.GENERALUSERINSTRUCTIONPERCUST_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralUserInstructionPerCust o = new GeneralUserInstructionPerCust(0);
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

	/** the selection criteria select by the instruction, the customer or the customer's number or name; other names are its columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// For example, "customer.name" selects on C.NAME, and "dateInactive" becomes
		// G.dateInactive.
		if (property.equals("generaluserinstruction"))
			return "G.GENERALUSERINSTRUCTION_ID";
		if (property.equals("customer"))
			return "G.CUSTOMER_ID";
		if (property.equals("customer.number"))
			return "C.CUSTOMERNUMBER";
		if (property.equals("customer.name"))
			return "C.NAME";
		return "G." + property;
	}

	/** the objects of the rows of the statement, which selects the columns of SELECT, with the parameters */
	private ArrayList<GeneralUserInstructionPerCust> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralUserInstructionPerCust> result = new ArrayList<GeneralUserInstructionPerCust>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Values are bound in the order given, starting at 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralUserInstructionPerCust o = new GeneralUserInstructionPerCust(0);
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

	@Override
	public void removeGeneralUserInstructionPerCust(long generalUserInstructionID, long customerID) throws ServerArchipelException {
		// Passes the table and the two column and value pairs, the instruction and the customer,
		// to removeRecords.
		removeRecords("GENERALUSERINSTRUCTIONPERCUST", "GENERALUSERINSTRUCTION_ID", generalUserInstructionID, "CUSTOMER_ID", customerID);
	}
}
