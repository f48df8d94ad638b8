/*
 * Maps rows of CONTRACTEMBTEMPLINEPRICE, prices that each belong to a CONTRACTEMBTEMPLINE row, to
 * ContractEmbTempLinePrice objects and back. The constructor passes the insert, update and delete
 * SQL to PDPOChild and sets the load and lock queries. create and store fill those statements
 * through the shared bindValues, so both write start date, price, user and write time in the same
 * order. Every read path ends in readDataIntoObject, which reads the FIELDS columns positionally,
 * so every select here lists FIELDS first.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbTempLinePrice;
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
 * Delegate of ContractEmbTempLinePrice (CONTRACTEMBTEMPLINEPRICE).
 */
@Repository
public class PDContractEmbTempLinePrice extends PDPOChild<ContractEmbTempLinePrice> implements IPDContractEmbTempLinePrice {

	/**
	 * This is the order readDataIntoObject reads in. The parent column CONTRACTEMBTEMPLINE_ID is
	 * not part of it, so objects loaded here have no line set.
	 */
	private static final String FIELDS = "CONTRACTEMBTEMPLINEPRICE_ID,STARTDATE,PRICE,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractEmbTempLinePrice() {
		// The insert puts the parent column before FIELDS, six placeholders in all: parent, id,
		// start date, price, user, timestamp. create binds them in that order.
		super("insert into CONTRACTEMBTEMPLINEPRICE (CONTRACTEMBTEMPLINE_ID," + FIELDS + ") values (" + getParams(6) + ")",
				"update CONTRACTEMBTEMPLINEPRICE set STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTEMBTEMPLINEPRICE_ID = ?",
				"delete from CONTRACTEMBTEMPLINEPRICE where CONTRACTEMBTEMPLINEPRICE_ID = ?");
		TABLENAME = "CONTRACTEMBTEMPLINEPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTEMBTEMPLINEPRICE where CONTRACTEMBTEMPLINEPRICE_ID = ?";
		// Reads who last wrote the row and when, and locks the row with for update until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTEMBTEMPLINEPRICE where CONTRACTEMBTEMPLINEPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractEmbTempLinePrice o, long sysUserID) throws Exception {
		// The id comes from getTableNextID on the transaction's connection and is put on the
		// object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTEMBTEMPLINEPRICE");
		o.setID(id);
		stmt.setLong(1, parentID);
		stmt.setLong(2, id);
		int idx = 3;
		// bindValues fills placeholders 3 to 6. Its returned index, 7, is not needed because the
		// insert has no where clause.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractEmbTempLinePrice o, long sysUserID) throws Exception {
		// The four values take placeholders 1 to 4, so the id for the where clause lands on index
		// 5.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// When no row was updated, the id is not in the table. This is reported as an SQLException
		// carrying NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractEmbTempLinePrice o, long sysUserID) throws SQLException {
		// A null start date binds as SQL NULL. Otherwise its millisecond value becomes a
		// timestamp, so the time of day is kept.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setLong(idx++, sysUserID);
		// The write time is the server clock at bind time. The object's own timestamp is left
		// unchanged here.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractEmbTempLinePrice o) throws Exception {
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

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractEmbTempLinePrice o, int idx) throws SQLException {
		// Starting at idx lets a query with other columns before FIELDS reuse this mapping. Called
		// with idx 1, it returns 6.
		o.setID(rs.getLong(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ContractEmbTempLinePrice price = (ContractEmbTempLinePrice) po;
		// A price without a line gives parent id 0.
		return price.getContractEmbTempLine() == null ? 0 : price.getContractEmbTempLine().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ContractEmbTempLinePrice " + po.getID();
	}

	@Override
	public ArrayList<ContractEmbTempLinePrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CONTRACTEMBTEMPLINEPRICE where CONTRACTEMBTEMPLINE_ID = ? order by STARTDATE", parentID);
	}

	@Override
	public ArrayList<ContractEmbTempLinePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTempLinePrice> result = new ArrayList<ContractEmbTempLinePrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// When getSQLWhere returns null, the query is unfiltered and nothing is bound. Rows
			// come in id order either way.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTEMBTEMPLINEPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTEMBTEMPLINEPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTempLinePrice o = new ContractEmbTempLinePrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns rather than throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractEmbTempLinePrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTempLinePrice> result = new ArrayList<ContractEmbTempLinePrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Placeholders are 1-based. A long argument arrives boxed, so setObject binds it
				// as a Long.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTempLinePrice o = new ContractEmbTempLinePrice();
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
