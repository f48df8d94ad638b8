/*
 * Maps rows of CONTRACTEMBTEMPPRICE, prices that each hang off a CONTRACTEMBTEMP row, to
 * ContractEmbTempPrice objects and back. PDPOChild receives the insert, update and delete SQL from
 * the constructor, and create and store fill them through the shared bindValues. Here the parent
 * column is inside FIELDS, so the insert follows FIELDS exactly and every read restores the
 * template link. loadInfo, loadAll, getCollection and select all map rows through
 * readDataIntoObject.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempPrice;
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
 * Delegate of ContractEmbTempPrice (CONTRACTEMBTEMPPRICE).
 */
@Repository
public class PDContractEmbTempPrice extends PDPOChild<ContractEmbTempPrice> implements IPDContractEmbTempPrice {

	/**
	 * The insert, readDataIntoObject and every select follow this column order. The parent column
	 * sits second.
	 */
	private static final String FIELDS = "CONTRACTEMBTEMPPRICE_ID,CONTRACTEMBTEMP_ID,STARTDATE,PRICE,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractEmbTempPrice() {
		// Six placeholders in FIELDS order: create binds the id at 1, the parent at 2, and
		// bindValues fills 3 to 6.
		super("insert into CONTRACTEMBTEMPPRICE (" + FIELDS + ") values (" + getParams(6) + ")",
				"update CONTRACTEMBTEMPPRICE set STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTEMBTEMPPRICE_ID = ?",
				"delete from CONTRACTEMBTEMPPRICE where CONTRACTEMBTEMPPRICE_ID = ?");
		TABLENAME = "CONTRACTEMBTEMPPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTEMBTEMPPRICE where CONTRACTEMBTEMPPRICE_ID = ?";
		// Reads the row's last user and write time under a row lock that lasts until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTEMBTEMPPRICE where CONTRACTEMBTEMPPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractEmbTempPrice o, long sysUserID) throws Exception {
		// The new id is put on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTEMBTEMPPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractEmbTempPrice o, long sysUserID) throws Exception {
		// The update sets four columns at placeholders 1 to 4, so the id of the where clause goes
		// to index 5. The parent column is never updated.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the id is gone. This is reported as an SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractEmbTempPrice o, long sysUserID) throws SQLException {
		// A null start date binds as SQL NULL. Otherwise a timestamp keeps the time of day.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setLong(idx++, sysUserID);
		// Each create or store stamps the row with the server's current time. The object's
		// timestamp field is not touched.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractEmbTempPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises the same NO_DATA_FOUND SQLException as store.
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
	public int readDataIntoObject(ResultSet rs, ContractEmbTempPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for SQL NULL, so wasNull is what tells a missing template apart from id
		// 0.
		long contractEmbTempID = rs.getLong(idx++);
		// The template is only an id holder; none of its other fields are loaded.
		o.setContractEmbTemp(rs.wasNull() ? null : new ContractEmbTemp(contractEmbTempID));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Reads the id from the price's template, which must therefore be set.
		return ((ContractEmbTempPrice) po).getContractEmbTemp().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ContractEmbTempPrice " + po.getID();
	}

	@Override
	public ArrayList<ContractEmbTempPrice> loadAll(long parentID) throws ServerArchipelException {
		// A template's prices come in id order, that is, the order ids were drawn by create.
		return select("select " + FIELDS + " from CONTRACTEMBTEMPPRICE where CONTRACTEMBTEMP_ID = ? order by CONTRACTEMBTEMPPRICE_ID", parentID);
	}

	@Override
	public ArrayList<ContractEmbTempPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTempPrice> result = new ArrayList<ContractEmbTempPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria the query is unfiltered and nothing is bound. Results are ordered
			// by id.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTEMBTEMPPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTEMBTEMPPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTempPrice o = new ContractEmbTempPrice();
				readDataIntoObject(rs, o, 1);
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractEmbTempPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTempPrice> result = new ArrayList<ContractEmbTempPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Arguments bind by position starting at 1, so their order must match the
				// placeholders in sqlStatement.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTempPrice o = new ContractEmbTempPrice();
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
