/*
 * Persists the amendments of contracts as rows of CONTRACTAMENDMENT, each with its own ID from
 * getTableNextID, under the contract as PDPOChild parent. The insert and update handed to the
 * parent class are both bound by createOrStore, which writes CONTRACT_ID from the parentID
 * argument, an optional amendment type, two dates, a document URL and the change stamp.
 * readDataIntoObject checks wasNull so that null foreign keys give no object instead of ID 0.
 * Lists from getCollection and loadAll come sorted by DATEACTIVE.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAmendment;
import obvatia.bl.contract.ContractAmendmentType;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence of the amendments of a contract (table CONTRACTAMENDMENT, parent CONTRACT).
 */
@Repository
public class PDContractAmendment extends PDPOChild<ContractAmendment> implements IPDContractAmendment {

	/**
	 * The insert has nine placeholders in TABLE_FIELDS order; the update sets the other eight
	 * columns and takes the ID last; LOCK_AND_GET_UPD_INFO reads the stamp under a row lock (for
	 * update).
	 */
	public PDContractAmendment() {
		super("insert into CONTRACTAMENDMENT (CONTRACTAMENDMENT_ID, CONTRACT_ID, CONTRACTAMENDMENTTYPE_ID, DESCRIPTION, DATEACTIVE, DATEINACTIVE, DOCUMENTURL, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")",
				"update CONTRACTAMENDMENT set CONTRACT_ID = ?, CONTRACTAMENDMENTTYPE_ID = ?, DESCRIPTION = ?, DATEACTIVE = ?, DATEINACTIVE = ?, DOCUMENTURL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTAMENDMENT_ID = ? ",
				"delete from CONTRACTAMENDMENT where CONTRACTAMENDMENT_ID = ? ");
		TABLENAME = "CONTRACTAMENDMENT";
		TABLE_FIELDS = "CONTRACTAMENDMENT_ID,CONTRACT_ID,CONTRACTAMENDMENTTYPE_ID,DESCRIPTION,DATEACTIVE,DATEINACTIVE,DOCUMENTURL,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTAMENDMENT where CONTRACTAMENDMENT_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTAMENDMENT where CONTRACTAMENDMENT_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractAmendment amendment, int idx) throws SQLException {
		amendment.setID(rs.getLong(idx++));
		long contractID = rs.getLong(idx++);
		// getLong returns 0 for SQL NULL, so wasNull tells a missing contract, which becomes null,
		// from a real ID.
		amendment.setContract(rs.wasNull() ? null : new Contract(contractID));
		long amendmentTypeID = rs.getLong(idx++);
		// With a null type column the amendment's type is left untouched, not set to null.
		if (!rs.wasNull()) {
			ContractAmendmentType amendmentType = new ContractAmendmentType();
			amendmentType.setID(amendmentTypeID);
			amendment.setAmendmentType(amendmentType);
		}
		amendment.setDescription(rs.getString(idx++));
		amendment.setDateActive(rs.getDate(idx++));
		amendment.setDateInactive(rs.getDate(idx++));
		amendment.setDocumentURL(rs.getString(idx++));
		amendment.setSystemUserID(rs.getLong(idx++));
		amendment.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractAmendment amendment) throws Exception {
		ResultSet rs = null;
		try {
			// Binds the ID; no row raises SQLException with NO_DATA_FOUND as vendor code.
			stmt.setLong(1, amendment.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, amendment, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ContractAmendment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Without a criteria clause all amendments of all contracts come back, sorted by
		// DATEACTIVE; a handled failure returns null.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CONTRACTAMENDMENT "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by CONTRACTAMENDMENT.DATEACTIVE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The statement belongs to the caller; only the result set is closed here.
	 */
	private ArrayList<ContractAmendment> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<ContractAmendment> list = new ArrayList<ContractAmendment>();
			while (rs.next()) {
				ContractAmendment amendment = new ContractAmendment();
				readDataIntoObject(rs, amendment, 1);
				list.add(amendment);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Binding trace on create: 1 ID, 2 parent, 3 type ID or NULL, 4 description, 5 and 6 dates, 7
	 * URL, 8 user, 9 time; on store the same without the ID at 1 to 8, then the ID at 9. Store
	 * thus rewrites CONTRACT_ID with the parentID passed, not with the amendment's own contract.
	 */
	private long createOrStore(PreparedStatement stmt, long parentID, ContractAmendment amendment, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = amendment.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTRACTAMENDMENT");
			amendment.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, parentID);
		// A missing type is written as SQL NULL of type NUMERIC, which readDataIntoObject reads
		// back as no type.
		if (amendment.getAmendmentType() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, amendment.getAmendmentType().getID());
		stmt.setString(index++, amendment.getDescription());
		stmt.setDate(index++, amendment.getDateActive());
		stmt.setDate(index++, amendment.getDateInactive());
		stmt.setString(index++, amendment.getDocumentURL());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// Only an update counts rows; zero means no row has this ID.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// The stamp reaches the object only after the statement succeeded.
		amendment.setSystemUserID(sysUserID);
		amendment.setTimestamp(timestamp);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractAmendment amendment, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, amendment, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractAmendment amendment, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, amendment, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ContractAmendment amendment = (ContractAmendment) po;
		// Returns -1 when no contract is set, instead of failing.
		return amendment.getContract() == null ? -1 : amendment.getContract().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The message is the description, which may be null.
		return ((ContractAmendment) po).getDescription();
	}

	/** @return the amendments of the contract, ordered by CONTRACTAMENDMENT.DATEACTIVE */
	@Override
	public ArrayList<ContractAmendment> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// A handled failure returns null, as in getCollection.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CONTRACTAMENDMENT where CONTRACT_ID = ? order by CONTRACTAMENDMENT.DATEACTIVE");
			stmt.setLong(1, parentID);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "CONTRACTAMENDMENT.CONTRACTAMENDMENT_ID";
		// Both the property name contract and the column name CONTRACT_ID map to the same column;
		// description, type and URL have no mapping and raise IllegalArgumentException.
		if (property.equals("contract") || property.equals("CONTRACT_ID"))
			return "CONTRACTAMENDMENT.CONTRACT_ID";
		if (property.equals("dateActive"))
			return "CONTRACTAMENDMENT.DATEACTIVE";
		if (property.equals("dateInactive"))
			return "CONTRACTAMENDMENT.DATEINACTIVE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
